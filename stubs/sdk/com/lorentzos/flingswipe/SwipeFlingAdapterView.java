/* Stand-in for the Swipecards view com.lorentzos.flingswipe (a fork of it; not served as a jar): shows
 * the adapter's first items as a stack of cards; the top card leaves left or right by a swipe or
 * through getTopCardListener(), reported to the fling listener. */
package com.lorentzos.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeFlingAdapterView extends FrameLayout {

    private static final int MAX_VISIBLE = 4;
    private static final int ABOUT_TO_EMPTY = 2;

    private Adapter adapter;
    private onFlingListener flingListener;
    private OnItemClickListener onItemClickListener;
    private final TopCardListener topCardListener = new TopCardListener();
    private final int touchSlop;
    private int dxY;
    private View topCard;
    private float downX;
    private float downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject, boolean isTouch);

        void onRightCardExit(Object dataObject, boolean isTouch);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    public class TopCardListener {

        public void selectLeft(boolean isTouch) {
            exit(true, isTouch);
        }

        public void selectRight(boolean isTouch) {
            exit(false, isTouch);
        }
    }

    /**
     * Only the frame's own XML attributes take effect, so the stack depth stays four and cards
     * never tilt, unlike the library, which reads its own attributes for these.
     */
    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refresh();
    }

    /**
     * Vertical step, in pixels, between the stacked cards.
     */
    public void setDxY(int dxY) {
        this.dxY = dxY;
        refresh();
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public TopCardListener getTopCardListener() {
        return topCardListener;
    }

    private void refresh() {
        removeAllViews();
        topCard = null;
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            addView(card, lp);
            card.setTranslationY(i * dxY);
            topCard = card;
        }
    }

    /**
     * No view is moved here: the card stays put until the listener removes the item and the
     * adapter's change notice rebuilds the stack, whereas the library flies the card off screen
     * first.
     */
    private void exit(boolean left, boolean isTouch) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        Object item = adapter.getItem(0);
        if (flingListener != null) {
            if (left) {
                flingListener.onLeftCardExit(item, isTouch);
            } else {
                flingListener.onRightCardExit(item, isTouch);
            }
            flingListener.removeFirstObjectInAdapter();
            if (adapter.getCount() <= ABOUT_TO_EMPTY) {
                flingListener.onAdapterAboutToEmpty(adapter.getCount());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (topCard == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return Math.abs(ev.getX() - downX) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topCard == null) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(dx) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    // Only the horizontal offset follows the finger; the library also moves and
                    // tilts the card while it is dragged.
                    topCard.setTranslationX(dx);
                    if (flingListener != null) {
                        flingListener.onScroll(progress(dx));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (onItemClickListener != null && adapter != null && adapter.getCount() > 0) {
                        onItemClickListener.onItemClicked(0, adapter.getItem(0));
                    }
                } else if (Math.abs(progress(dx)) >= 0.5f) {
                    exit(dx < 0, true);
                } else {
                    // The card jumps straight back, where the library animates its return.
                    reset();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private float progress(float dx) {
        float half = Math.max(1, getWidth() / 2f);
        return Math.max(-1f, Math.min(1f, dx / half));
    }

    private void reset() {
        if (topCard != null) {
            topCard.setTranslationX(0);
        }
        if (flingListener != null) {
            flingListener.onScroll(0);
        }
    }
}
