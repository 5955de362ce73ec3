/* Stand-in for PullZoomView's PullToZoomScrollViewEx (not served as a jar): a scroll view with a header
 * (the zoom view under the header view) above the content; pulling down at the top stretches
 * the header, which springs back on release. */
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToZoomScrollViewEx extends ScrollView {

    private static final float MAX_STRETCH = 1.5f;

    private final FrameLayout header;
    private final FrameLayout content;
    private View zoomView;
    private View headerView;
    private int headerHeight;
    private float lastY = -1;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new FrameLayout(context);
        content = new FrameLayout(context);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        header.setLayoutParams(params);
        headerHeight = params.height;
    }

    public void setZoomView(View view) {
        if (zoomView != null) {
            header.removeView(zoomView);
        }
        zoomView = view;
        header.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            header.removeView(headerView);
        }
        headerView = view;
        header.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View view) {
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerHeight > 0) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int current = header.getLayoutParams().height;
                    float dy = lastY < 0 ? 0 : ev.getY() - lastY;
                    lastY = ev.getY();
                    if (getScrollY() == 0 && (dy > 0 || current > headerHeight)) {
                        setHeaderHeight(current + (int) (dy / 2));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    // The header snaps back to its rest height at once, whereas the library eases
                    // it back with a short scaling animation.
                    setHeaderHeight(headerHeight);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = Math.max(headerHeight, Math.min(height, (int) (headerHeight * MAX_STRETCH)));
        header.setLayoutParams(params);
    }
}
