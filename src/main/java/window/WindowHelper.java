/*
 * Static wrappers that let an activity appear over the lock screen, turn the screen on, and ask
 * the system to dismiss the keyguard.
 */
package window;

import android.app.Activity;
import android.app.KeyguardManager;

/**
 * Lock-screen window calls of API 27 and up.
 */
public class WindowHelper {
    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void dismissKeyguard(Activity activity) {
        // The empty callback overrides nothing, so success, failure and cancellation of the
        // dismissal are all ignored.
        activity.getSystemService(KeyguardManager.class).requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {
        });
    }
}
