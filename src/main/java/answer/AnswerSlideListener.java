/*
 * Answers the ringing call when a swipe on its SwipeToAnswerView completes, by calling answerCall
 * on the IncomingCallActivity it was built with; each completed swipe makes one such call.
 */
package answer;

import exchange.mizban.superapp_call.incoming_call_ui.IncomingCallActivity;

import me.mutasem.slidetoanswer.SwipeToAnswerView;

public class AnswerSlideListener implements SwipeToAnswerView.SlideListner {
    public final int value;
    public final IncomingCallActivity activity;

    public AnswerSlideListener(int value, IncomingCallActivity activity) {
        this.value = value;
        this.activity = activity;
    }

    @Override
    public void onSlideCompleted() {
        activity.answerCall();
    }
}
