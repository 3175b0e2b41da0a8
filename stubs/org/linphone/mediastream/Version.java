// Stand-in for the Linphone SDK's Version: the device's API level.
package org.linphone.mediastream;

import android.os.Build;

public class Version {
    public static boolean sdkAboveOrEqual(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean sdkStrictlyBelow(int version) {
        return Build.VERSION.SDK_INT < version;
    }
}
