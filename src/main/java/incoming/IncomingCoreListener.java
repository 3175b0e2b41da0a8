/*
 * Core listener tied to one IncomingCallActivity. On every call-state change of any call, it asks
 * the activity whether a call still rings.
 */
package incoming;

import exchange.mizban.superapp_call.incoming_call_ui.IncomingCallActivity;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

/**
 * Closes the incoming-call screen once no call rings: the call ended or was answered elsewhere.
 */
public class IncomingCoreListener extends CoreListenerStub {
    private final IncomingCallActivity activity;

    public IncomingCoreListener(IncomingCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        // The changed call and its new state are ignored; any change that leaves no ringing call
        // finishes the screen, so a later change finishes it again.
        if (IncomingCallActivity.getIncomingCall() == null)
            activity.finish();
    }
}
