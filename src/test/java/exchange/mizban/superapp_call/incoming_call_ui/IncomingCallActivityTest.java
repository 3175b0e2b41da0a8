/*
 * Robolectric tests of the incoming-call screen and of the notification actions. Before each test,
 * CallService is created and a call from Sara is ringing. Each test then opens the screen through
 * one of the notification's PendingIntents, or sends broadcasts. It acts by swipes, core calls or
 * broadcasts and checks the call's state or reason.
 */
package exchange.mizban.superapp_call.incoming_call_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.AppHolder;

import exchange.mizban.superapp_call.MainActivity;
import exchange.mizban.superapp_call.R;
import exchange.mizban.superapp_call.notification.NotificationBroadcastReceiver;
import exchange.mizban.superapp_call.service.CallService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.Reason;
import org.linphone.core.tools.service.CoreManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {
    /**
     * These fields are set when the test instance is built, after Robolectric has run
     * CallApplication, so the core is already started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Core core = CoreManager.instance().getCore();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private Call call;
    private Notification ringing;

    @Before
    public void ring() {
        // Created before the call arrives, with no start command; the call then posts notification
        // 100, which the tests open.
        Robolectric.buildService(CallService.class).create();
        call = receiveCall();
        // The full-screen, answer and decline intents are all taken from this one notification.
        ringing = shadowOf(notifications).getNotification(100);
    }

    private Call receiveCall() {
        // Each call adds a new Call to the core; calls that were released earlier are never
        // reused.
        return core.receiveCall(Factory.instance().createAddress("\"Sara\" <sip:sara@example.org>"));
    }

    private IncomingCallActivity open(PendingIntent intent) throws Exception {
        intent.send();
        // Sending the intent only records the start, so the activity is built from the recorded
        // intent; getNextStartedActivity also removes that intent from the queue.
        return Robolectric.buildActivity(IncomingCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void swipe(View view) {
        // A down at x 0 and an up at the view's full width. For example, a width of 1000 gives a
        // drag of 1000, more than the 800 that SwipeToAnswerView needs; a width of 0 would never
        // count as a swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth(), 10, 0));
    }

    /**
     * The queue has already given up the screen's own start, so the next recorded start must be
     * MainActivity.
     */
    private void assertAnswered(IncomingCallActivity activity) {
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertNull(shadowOf(notifications).getNotification(100));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenIntentShowsCallerOverLockScreen() throws Exception {
        IncomingCallActivity activity = open(ringing.fullScreenIntent);
        assertEquals("sara", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // Robolectric records these window calls, so the test can prove the screen asked to show
        // over the lock screen and to wake the device.
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void swipeAcrossAnswerViewAnswers() throws Exception {
        // Static state shared across tests, so it is put back to null at the end.
        AppHolder.lowBandwidth = true;
        IncomingCallActivity activity = open(ringing.fullScreenIntent);
        swipe(activity.findViewById(R.id.answer_swipe_view));
        assertAnswered(activity);
        // getParams stays null unless the call was accepted with params, so this also shows that
        // answering passed params.
        assertTrue(call.getParams().isLowBandwidthEnabled());
        AppHolder.lowBandwidth = null;
    }

    @Test
    public void answerActionAnswersOnLaunch() throws Exception {
        // Opening the screen through the answer action must answer at once, with no swipe.
        assertAnswered(open(ringing.extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent.class)));
    }

    @Test
    public void swipeAcrossHangupViewDeclines() throws Exception {
        IncomingCallActivity activity = open(ringing.fullScreenIntent);
        swipe(activity.findViewById(R.id.hangup_swipe_view));
        // The reason is set only when the call was still ringing at the time it was declined.
        assertEquals(Reason.Declined, call.getReason());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenClosesWhenNoCallRings() throws Exception {
        IncomingCallActivity activity = open(ringing.fullScreenIntent);
        // Accepted through the core, not through the screen, so the screen can only close through
        // its core listener.
        call.accept();
        assertTrue(activity.isFinishing());
        // A second screen, built with no intent while no call rings, is already finishing after
        // setup; destroy must then release the latest wake lock.
        assertTrue(Robolectric.buildActivity(IncomingCallActivity.class).setup().destroy().get().isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void receiverDeclinesWhileRingingEndsOnceConnectedAndAnswers() throws Exception {
        PendingIntent decline = ringing.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent.class);
        // The decline intent is delivered to a receiver; idling the main looper runs it before the
        // check.
        decline.send();
        ShadowLooper.idleMainLooper();
        assertEquals(Reason.Declined, call.getReason());

        call = receiveCall();
        call.accept();
        // The same decline intent, sent after the next call was accepted, ends that call all the
        // way to Released.
        decline.send();
        ShadowLooper.idleMainLooper();
        assertEquals(Call.State.Released, call.getState());

        call = receiveCall();
        Intent action = new Intent(app, NotificationBroadcastReceiver.class);
        // Sent as a copy, so action keeps no action string; a hang-up broadcast leaves a ringing
        // call ringing.
        app.sendBroadcast(new Intent(action).setAction("org.linphone.HANGUP_CALL_ACTION"));
        ShadowLooper.idleMainLooper();
        assertEquals(Call.State.IncomingReceived, call.getState());
        // Here setAction changes the shared intent itself; an answer broadcast naming sara answers
        // the ringing call.
        app.sendBroadcast(action.setAction("org.linphone.ANSWER_CALL_ACTION").putExtra("REMOTE_ADDRESS", "sara"));
        ShadowLooper.idleMainLooper();
        assertEquals(Call.State.StreamsRunning, call.getState());
    }
}
