/*
 * Thin wrapper over the system NotificationManager, fetched once per instance; callers create a
 * new helper for each use.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public void notify(String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }

    /**
     * Takes the id before the tag, the reverse of notify and of NotificationManager.cancel;
     * ServiceCoreListener passes 100 with a null tag.
     */
    public void cancel(int id, String tag) {
        manager.cancel(tag, id);
    }

    public void createChannel(NotificationChannel channel) {
        manager.createNotificationChannel(channel);
    }
}
