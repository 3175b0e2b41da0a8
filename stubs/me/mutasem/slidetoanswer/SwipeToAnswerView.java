// Stand-in for SwipeToAnswerView (served from JitPack only): a TextView that tells its listener
// when a horizontal drag crosses most of its width.
package me.mutasem.slidetoanswer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SwipeToAnswerView extends TextView {
    public interface SlideListner {
        void onSlideCompleted();
    }

    private SlideListner slideListner;
    private float downX;

    public SwipeToAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideListner(SlideListner slideListner) {
        this.slideListner = slideListner;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            downX = event.getX();
        else if (event.getAction() == MotionEvent.ACTION_UP && slideListner != null && Math.abs(event.getX() - downX) > getWidth() * 0.8f)
            slideListner.onSlideCompleted();
        return true;
    }
}
