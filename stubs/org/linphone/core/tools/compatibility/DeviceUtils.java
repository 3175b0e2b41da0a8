// Stand-in for the Linphone SDK's DeviceUtils, on the platform's own calls.
package org.linphone.core.tools.compatibility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.ContactsContract;

import org.linphone.core.Address;

public class DeviceUtils {
    public static void startCallForegroundService(Service service, int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        else
            service.startForeground(id, notification);
    }

    /** True when Do Not Disturb lets calls through, which starred contacts' calls always are then. */
    public static boolean checkIfDoNotDisturbAllowsExceptionForFavoriteContacts(Context context) {
        NotificationManager.Policy policy = context.getSystemService(NotificationManager.class).getNotificationPolicy();
        return policy != null && (policy.priorityCategories & NotificationManager.Policy.PRIORITY_CATEGORY_CALLS) != 0;
    }

    /** True when a starred contact holds the caller's username or display name. */
    public static boolean checkIfIsFavoriteContact(Context context, Address address) {
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data._ID},
                ContactsContract.Data.STARRED + " = 1 AND (" + ContactsContract.Data.DATA1 + " = ? OR " + ContactsContract.Data.DISPLAY_NAME + " = ?)",
                new String[]{String.valueOf(address.getUsername()), String.valueOf(address.getDisplayName())}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    public static void vibrate(Vibrator vibrator) {
        vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 1000, 1000}, 1));
    }
}
