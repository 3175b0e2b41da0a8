/*
 * Holds the settings for a call notification, and NotificationBuilder.build passes it the platform
 * builder through apply. On API 31 and later, only the intents and colors matching callType are
 * used. Below API 31, answer and decline actions are always added.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class CallStyleBuilder {
    public int callType;
    public PersonInfo person;
    public PendingIntent answerIntent;
    public PendingIntent declineIntent;
    public PendingIntent hangupIntent;
    public int declineColor;
    public int answerColor;
    /**
     * Label of the answer action, read only below API 31; the decline label is fixed inside apply.
     */
    public String answerButtonText;

    /** API 31 and up: Notification.CallStyle (callType 1 incoming, else ongoing); below: actions. */
    public void apply(Context context, Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 1 matches the platform's incoming call type; any other value, including the default
            // 0, gives the ongoing style, which uses hangupIntent and ignores answer and decline.
            Notification.CallStyle style = callType == 1
                    ? Notification.CallStyle.forIncomingCall(person.toPerson(context), declineIntent, answerIntent)
                    : Notification.CallStyle.forOngoingCall(person.toPerson(context), hangupIntent);
            builder.setStyle(style.setAnswerButtonColorHint(answerColor).setDeclineButtonColorHint(declineColor));
        } else {
            // callType is not checked here: both buttons are added, with no icons, decline first,
            // whatever kind of call this is.
            builder.addAction(new Notification.Action.Builder(null, "رد", declineIntent).build());
            builder.addAction(new Notification.Action.Builder(null, answerButtonText, answerIntent).build());
        }
    }
}
