/*
 * Runs the app end to end and prints what happens instead of asserting. It takes the service that
 * CallApplication started and rings a caller. It then prints every posted notification, opens the
 * incoming-call screen through the full-screen intent, and saves that screen as a PNG. It fails
 * only by an exception.
 */
package exchange.mizban.superapp_call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Person;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import exchange.mizban.superapp_call.incoming_call_ui.IncomingCallActivity;
import exchange.mizban.superapp_call.service.CallService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Factory;
import org.linphone.core.tools.service.CoreManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the host's part around the app, then a call from -Dcaller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Robolectric has already run CallApplication.onCreate, so its startService intent waits
        // in this queue; getNextStartedService gives null if nothing was started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Flags 0 and startId 1, as for a first start.
        Robolectric.buildService(CallService.class, started).create().startCommand(0, 1);
        // -Dcaller can replace the default address; a caller whose name formats to empty makes
        // receiveCall throw (see CallServiceTest).
        CoreManager.instance().getCore().receiveCall(Factory.instance().createAddress(System.getProperty("caller", "\"Sara\" <sip:sara@example.org>")));

        Notification ringing = null;
        for (StatusBarNotification posted : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            // Only call-style notifications carry this extra, so for other notifications caller is
            // null and only the title and text are printed.
            Person caller = n.extras.getParcelable(Notification.EXTRA_CALL_PERSON, Person.class);
            System.out.println("notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (caller == null ? "" : " | caller " + caller.getName() + " | actions:" + (n.extras.containsKey(Notification.EXTRA_DECLINE_INTENT) ? " decline" : "") + (n.extras.containsKey(Notification.EXTRA_ANSWER_INTENT) ? " answer" : "")));
            // The last notification with a full-screen intent wins; if none has one, ringing stays
            // null and send throws NullPointerException.
            if (n.fullScreenIntent != null)
                ringing = n;
        }

        ringing.fullScreenIntent.send();
        // Robolectric records the activity start that the intent triggered instead of launching
        // it; the recorded intent is read back here.
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup runs the activity through create, start, resume and visible, so the views are laid
        // out before they are drawn.
        IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class, screen).setup().get();
        System.out.println("screen: " + ((TextView) activity.findViewById(R.id.name)).getText());
        View root = activity.getWindow().getDecorView();
        // Uses the laid-out size; createBitmap throws if the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws with the native graphics mode set on the class, so the PNG holds real pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist there,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }
}
