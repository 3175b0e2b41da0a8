/*
 * Robolectric tests of CallService together with CallApplication's start-up and
 * ServiceCoreListener. ring adds a call to the shared core, whose listeners run before ring
 * returns. Each test then checks notification 100, the vibrator, the foreground state or
 * CallService's static fields.
 */
package exchange.mizban.superapp_call.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Intent;
import android.media.AudioManager;

import exchange.mizban.superapp_call.MainActivity;
import exchange.mizban.superapp_call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.service.CoreManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Core core = CoreManager.instance().getCore();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    private CallService startService() {
        // create followed by startCommand(0, 1), as for a first start; get returns the live
        // service.
        return Robolectric.buildService(CallService.class).create().startCommand(0, 1).get();
    }

    private Call ring(String caller) {
        return core.receiveCall(Factory.instance().createAddress(caller));
    }

    @Test
    public void startMakesChannelCoreAndServiceThatRingsForACallAlreadyThere() {
        // The channel was created by CallApplication.onCreate, which runs before every test.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("exchange_mizban_incoming_call").getImportance());
        ring("\"Sara\" <sip:sara@example.org>");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());
        // The call rang before the service existed; creating the service from the queued intent
        // must still post notification 100 and go foreground with id 1.
        CallService service = Robolectric.buildService(CallService.class, started).create().get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void incomingCallRingsWithEveryFieldInTheNotification() {
        CallService service = startService();
        ring("\"Sara\" <sip:sara@example.org>");
        Notification n = shadowOf(notifications).getNotification(100);
        assertEquals("sara", n.extras.getParcelable(Notification.EXTRA_CALL_PERSON, Person.class).getName());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, PendingIntent.class));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, PendingIntent.class));
        assertNotNull(n.fullScreenIntent);
        // Tapping the notification opens the same screen as the full-screen launch.
        assertEquals(n.fullScreenIntent, n.contentIntent);
        assertEquals(R.drawable.ic_phone, n.getSmallIcon().getResId());
        assertEquals(Notification.CATEGORY_CALL, n.category);
        assertEquals(1, n.number);
        assertEquals(0xFFE7A31B, n.color);
        int flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_HIGH_PRIORITY | Notification.FLAG_ONLY_ALERT_ONCE;
        // FLAG_AUTO_CANCEL is in the mask but not in the expected value, so it must be off; other
        // bits are ignored. For example, flags of ongoing, high priority, alert once and
        // foreground service mask to exactly the three expected bits.
        assertEquals(flags, n.flags & (flags | Notification.FLAG_AUTO_CANCEL));
        assertEquals(1, n.extras.getParcelableArrayList(Notification.EXTRA_PEOPLE_LIST, Person.class).size());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(service.vibrator).isVibrating());
        assertEquals("sara", CallService.callerName);
        assertEquals(Call.State.IncomingReceived, CallService.callState);
    }

    @Test
    public void callerWhoseFormattedNameIsEmptyIsRefused() {
        CallService service = startService();
        // A display name of one space trims to empty; the IllegalArgumentException surfaces from
        // ring because the listeners run inside receiveCall, and nothing rings or vibrates.
        assertThrows(IllegalArgumentException.class, () -> ring("\" \" <sip:example.org>"));
        assertNull(shadowOf(notifications).getNotification(100));
        assertFalse(shadowOf(service.vibrator).isVibrating());
    }

    @Test
    public void silentRingerPostsWithoutVibrating() {
        CallService service = startService();
        // With the ringer silent, the notification is still posted but the phone does not vibrate.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ring("\"Sara\" <sip:sara@example.org>");
        assertNotNull(shadowOf(notifications).getNotification(100));
        assertFalse(shadowOf(service.vibrator).isVibrating());
    }

    @Test
    public void callLeavingRingingStopsRingingThenForeground() {
        CallService service = startService();
        Call call = ring("\"Sara\" <sip:sara@example.org>");
        // accept passes through Connected and StreamsRunning: vibration stops and notification 100
        // is cancelled, but one call remains, so the service stays in the foreground.
        call.accept();
        assertFalse(shadowOf(service.vibrator).isVibrating());
        assertNull(shadowOf(notifications).getNotification(100));
        assertTrue(service.foregroundActive);
        // terminate's End state still counts the call; after it is removed, Released sees 0 calls
        // and the service leaves the foreground.
        call.terminate();
        assertFalse(service.foregroundActive);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(CoreManager.instance().isServiceRunningAsForeground());
    }

    @Test
    public void mainScreenShowsCallerCallAndRegistration() {
        startService();
        ring("\"Sara\" <sip:sara@example.org>");
        // Acts as the server's reply; every core listener gets the new state before this returns.
        core.setRegistrationState(RegistrationState.Ok);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built after both changes, so its onResume reads the final values.
        assertEquals("sara\nIncomingReceived\nOk", main.textView.getText().toString());
    }
}
