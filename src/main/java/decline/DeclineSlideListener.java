/*
 * Declines the ringing call, if there is one, when a swipe completes, then closes the
 * incoming-call screen in every case.
 */
package decline;

import exchange.mizban.superapp_call.incoming_call_ui.IncomingCallActivity;

import me.mutasem.slidetoanswer.SwipeToAnswerView;

import org.linphone.core.Call;
import org.linphone.core.Reason;

public class DeclineSlideListener implements SwipeToAnswerView.SlideListner {
    public final int value;
    public final IncomingCallActivity activity;

    public DeclineSlideListener(int value, IncomingCallActivity activity) {
        this.value = value;
        this.activity = activity;
    }

    @Override
    public void onSlideCompleted() {
        Call call = IncomingCallActivity.getIncomingCall();
        // Null means no call is ringing any more (the same test IncomingCoreListener uses);
        // decline is then skipped and only the screen closes.
        if (call != null)
            call.decline(Reason.Declined);
        activity.finish();
    }
}
