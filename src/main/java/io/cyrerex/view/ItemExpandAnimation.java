/*
 * Animation that toggles a view. The constructor picks the direction from the current visibility
 * and records the full height. When expanding, it also makes the view visible at height 1. Each
 * frame, applyTransformation scales the layout height by the interpolated time. At the end it
 * restores WRAP_CONTENT and hides the view if it was collapsing. The target's layout params are
 * changed in place.
 */
package io.cyrerex.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Folds a view away when it is shown and unfolds it when it is hidden, by animating its height.
 */
public class ItemExpandAnimation extends Animation {
    private final View target;
    private final ViewGroup.LayoutParams params;
    private final boolean expanding;
    private final int fullHeight;

    public ItemExpandAnimation(View target) {
        this.target = target;
        this.params = target.getLayoutParams();
        setDuration(300);
        expanding = target.getVisibility() != View.VISIBLE;
        if (expanding) {
            View parent = (View) target.getParent();
            int width = parent == null ? 0 : parent.getWidth();
            // Measures with the parent's width as an upper bound, so wrapping content gets its
            // real height. Without a laid-out parent, the width is left unbounded.
            target.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullHeight = target.getMeasuredHeight();
            // A height of 1 keeps the view drawn, so the animation gets its frames.
            params.height = 1;
            target.setVisibility(View.VISIBLE);
        } else {
            fullHeight = target.getHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1f) {
            float part = expanding ? interpolatedTime : 1f - interpolatedTime;
            // For example, fullHeight 200 at time 0.25 gives 50 when expanding and 150 when
            // collapsing, and never less than 1.
            params.height = Math.max(1, (int) (fullHeight * part));
        } else {
            // The final frame hands the height back to the content, so later changes in the
            // content still resize the view.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!expanding) {
                target.setVisibility(View.GONE);
            }
        }
        target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
