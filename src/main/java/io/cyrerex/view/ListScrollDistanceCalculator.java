package io.cyrerex.view;

import android.view.View;
import android.widget.AbsListView;

/**
 * Scroll listener that turns list scrolling into pixel distances: the change since the last
 * scroll event and the total since it was attached (positive when the list moves on towards its
 * end). Distances are measured on the row that was first before, so a jump past it counts 0.
 */
public class ListScrollDistanceCalculator implements AbsListView.OnScrollListener {
    private ScrollDistanceListener scrollDistanceListener;
    /**
     * -1 means no row has been seen yet, so the first event gives no distance.
     */
    private int lastFirst = -1;
    private int lastTop;
    private int total;

    public void setScrollDistanceListener(ScrollDistanceListener listener) {
        this.scrollDistanceListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        int delta = 0;
        if (lastFirst >= 0) {
            // The old first row's place among the current children, e.g. lastFirst 5 and first 3
            // gives child 2; out of range gives null.
            View tracked = view.getChildAt(lastFirst - firstVisibleItem);
            if (tracked != null) {
                // Positive when the row moved up, e.g. a top going from 0 to -30 gives 30.
                delta = lastTop - tracked.getTop();
            }
        }
        lastFirst = firstVisibleItem;
        lastTop = first.getTop();
        // A zero change is not reported, so listeners hear only of real movement.
        if (delta != 0) {
            total += delta;
            if (scrollDistanceListener != null) {
                scrollDistanceListener.onScrollDistanceChanged(delta, total);
            }
        }
    }

    public interface ScrollDistanceListener {
        void onScrollDistanceChanged(int delta, int total);
    }
}
