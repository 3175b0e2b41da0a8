// Stand-in for the Linphone SDK's Log: writes to android.util.Log.
package org.linphone.core.tools;

public class Log {
    /**
     * Takes one string, unlike the SDK's varargs.
     */
    public static void i(String message) {
        android.util.Log.i("Linphone", message);
    }

    public static void w(String message) {
        android.util.Log.w("Linphone", message);
    }

    public static void e(String message) {
        android.util.Log.e("Linphone", message);
    }
}
