/*
 * XListView that passes each scroll callback to a ListScrollDistanceCalculator and turns its pixel
 * deltas into direction callbacks. A positive delta, when the list moves towards its end, calls
 * onDownScrolling, and a negative one calls onUpScrolling. The calculator forwards no zero deltas,
 * so a list that is not moving triggers neither callback.
 */
package io.cyrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import io.cyrerex.library.views.xlist.XListView;

/**
 * XListView that also reports the direction in which it is being scrolled.
 */
public class SXListView extends XListView {
    private final ListScrollDistanceCalculator calculator = new ListScrollDistanceCalculator();
    private OnDetectScrollListener onDetectScrollListener;

    public SXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calculator.setScrollDistanceListener(new ListScrollDistanceCalculator.ScrollDistanceListener() {
            @Override
            public void onScrollDistanceChanged(int delta, int total) {
                // A null listener only turns off the direction callbacks; the calculator keeps
                // tracking distances.
                if (onDetectScrollListener == null) {
                    return;
                }
                if (delta > 0) {
                    onDetectScrollListener.onDownScrolling();
                } else {
                    onDetectScrollListener.onUpScrolling();
                }
            }
        });
    }

    public void setOnDetectScrollListener(OnDetectScrollListener listener) {
        this.onDetectScrollListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The parent's scroll handling runs first, so XListView's own behaviour is kept unchanged.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // ListView reports a first scroll while the super constructor runs, before this field is set
        if (calculator != null) calculator.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
