/* Stand-in for jfeinstein10's SlidingMenu library (not served as a jar): a view in one of three states
 * (content, left menu, right menu); an open menu covers the content up to the behind offset. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_NONE = 2;

    private static final int CONTENT = 0;
    private static final int MENU = 1;
    private static final int SECONDARY = 2;

    private final FrameLayout above;
    private final FrameLayout behind;
    private final FrameLayout secondary;
    private int state = CONTENT;
    private int mode = LEFT;
    private OnOpenListener secondaryOnOpenListener;

    public interface OnOpenListener {
        void onOpen();
    }

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context);
        behind = new FrameLayout(context);
        secondary = new FrameLayout(context);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(secondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        update();
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setSecondaryMenu(int layoutRes) {
        secondary.removeAllViews();
        inflate(getContext(), layoutRes, secondary);
    }

    public void setMode(int mode) {
        this.mode = mode;
        showContent();
    }

    /**
     * The touch mode is ignored, so no drag ever opens a menu; the library uses it to choose where
     * a swipe may open one.
     */
    public void setTouchModeAbove(int touchModeAbove) {
    }

    public void setBehindOffsetRes(int resId) {
        int behindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        ((LayoutParams) secondary.getLayoutParams()).leftMargin = behindOffset;
        requestLayout();
    }

    /**
     * Shadow and fade settings are no-ops in this stub, which draws neither.
     */
    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setSecondaryShadowDrawable(int resId) {
    }

    public void setFadeDegree(float fadeDegree) {
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOnOpenListener = listener;
    }

    /**
     * The animate flag is ignored and the menu appears at once, whereas the library slides the
     * content aside.
     */
    public void showMenu(boolean animate) {
        if (mode != RIGHT) {
            state = MENU;
            update();
        }
    }

    public void showSecondaryMenu(boolean animate) {
        if (mode != LEFT && state != SECONDARY) {
            state = SECONDARY;
            update();
            if (secondaryOnOpenListener != null) {
                secondaryOnOpenListener.onOpen();
            }
        }
    }

    public void showContent() {
        state = CONTENT;
        update();
    }

    public boolean isMenuShowing() {
        return state == MENU;
    }

    public boolean isSecondaryMenuShowing() {
        return state == SECONDARY;
    }

    /**
     * While a menu is open, a touch on the uncovered strip of content closes it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state != CONTENT && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View menu = state == MENU ? behind : secondary;
            if (ev.getX() < menu.getLeft() || ev.getX() >= menu.getRight()) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != CONTENT) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void update() {
        behind.setVisibility(state == MENU ? VISIBLE : GONE);
        secondary.setVisibility(state == SECONDARY ? VISIBLE : GONE);
    }
}
