/*
 * Callers fill the public fields, may set flags on the notification field and attach a
 * CallStyleBuilder, and then call build. build copies everything into a fresh Notification.Builder
 * for the given channel and returns a new Notification. The notification field only carries icon,
 * when and flags into it.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a notification's fields and builds it through Notification.Builder.
 */
public class NotificationBuilder {
    private final Context context;
    private final String channelId;
    private CallStyleBuilder style;
    /**
     * Not the object that build returns: build reads only its icon, when and flags, and adds the
     * flags to the result after the platform builder has set its own.
     */
    public final Notification notification = new Notification();
    public final List<PersonInfo> people = new ArrayList<>();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public String category;
    public int priority;
    public int number;
    public int color;
    public boolean ongoing;
    public boolean showWhen;
    public boolean onlyAlertOnce;
    public PendingIntent contentIntent;
    public PendingIntent fullScreenIntent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Caps a text at 5120 chars; null stays null. */
    public static CharSequence formatText(CharSequence text) {
        // For example, a 6000-char text comes back as its first 5120 chars, while a text of
        // exactly 5120 chars comes back unchanged.
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    /**
     * Changes only the carried flags. A bit that a builder setter turns on, such as the ongoing
     * bit from setOngoing, stays set even after setFlag(..., false), because build only ORs these
     * flags in.
     */
    public void setFlag(int flag, boolean on) {
        if (on)
            notification.flags |= flag;
        else
            notification.flags &= ~flag;
    }

    public void setStyle(CallStyleBuilder style) {
        this.style = style;
    }

    public Notification build() {
        // The small icon is whatever int the caller stored in notification.icon; it stays 0 unless
        // set, and NotificationManager refuses to post a notification without a valid small icon.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon).setWhen(notification.when).setShowWhen(showWhen)
                .setContentTitle(contentTitle).setContentText(contentText).setCategory(category)
                .setPriority(priority).setNumber(number).setColor(color).setOngoing(ongoing)
                .setOnlyAlertOnce(onlyAlertOnce).setContentIntent(contentIntent);
        // Passing true asks for heads-up priority, and the platform then sets FLAG_HIGH_PRIORITY,
        // which CallServiceTest checks for.
        if (fullScreenIntent != null)
            builder.setFullScreenIntent(fullScreenIntent, true);
        // Person exists only from API 28, so below that the people list is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            for (PersonInfo person : people)
                builder.addPerson(person.toPerson(context));
        // Without a style, the notification gets no answer or decline buttons at all.
        if (style != null)
            style.apply(context, builder);
        Notification built = builder.build();
        // ORs the carried flags onto the ones the platform set; no bit is ever cleared here.
        built.flags |= notification.flags;
        return built;
    }
}
