/*
 * Edit text that asks its parent not to intercept touches while its own text can scroll, so a
 * surrounding scroll view leaves the gesture to the text.
 */
package io.cyrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Multi-line edit text that scrolls its own text when it sits inside a scroll view.
 */
public class ScrollEditText extends EditText {

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
            int action = event.getActionMasked();
            // The request is released on up or cancel, so the parent gets its scrolling back after
            // each gesture, and text that fits never blocks the parent.
            getParent().requestDisallowInterceptTouchEvent(canScroll
                    && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}
