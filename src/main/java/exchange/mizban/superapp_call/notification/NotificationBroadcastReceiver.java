/*
 * Handles the answer and hang-up buttons of the incoming-call notification. For either action it
 * cancels notification 100. Then, when the intent carries REMOTE_ADDRESS and the core is ready, it
 * acts on the core's current call.
 */
package exchange.mizban.superapp_call.notification;

import notifications.NotificationHelper;

import app.AppHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Reason;
import org.linphone.core.tools.service.CoreManager;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("org.linphone.ANSWER_CALL_ACTION") || intent.getAction().equals("org.linphone.HANGUP_CALL_ACTION")) {

            Context appContext = AppHolder.components.contextHolder.context;
            NotificationHelper notificationHelper = new NotificationHelper(appContext);
            notificationHelper.cancel(100, null);
            // Only the presence of REMOTE_ADDRESS is checked. Its value, which may be an empty
            // string, doesn't select the call.
            if (intent.getStringExtra("REMOTE_ADDRESS") != null && CoreManager.isReady()) {
                Core core = CoreManager.instance().getCore();
                Call call = core.getCurrentCall();
                if (call != null) {
                    // Hang-up declines a call that is still ringing and terminates a call in any
                    // other state.
                    if (intent.getAction().equals("org.linphone.ANSWER_CALL_ACTION"))
                        call.acceptWithParams(core.createCallParams(call));
                    else if (call.getState() == Call.State.IncomingReceived || call.getState() == Call.State.IncomingEarlyMedia)
                        call.decline(Reason.Declined);
                    else
                        call.terminate();
                }
            }
        }
    }
}
