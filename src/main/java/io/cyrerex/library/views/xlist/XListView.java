/*
 * A ListView whose header label grows when the user drags down at the top of the list and starts a
 * refresh when released past a threshold, and whose footer label loads more when tapped or when
 * the user scrolls to the end. onTouchEvent keeps the finger's raw Y between events, turns
 * downward movement into header height at a damped ratio, and on release either refreshes or
 * collapses the header. The view registers itself as its own scroll listener and forwards both
 * callbacks to any listener given through setOnScrollListener. Load-more does not start while a
 * refresh or another load is running, and the caller clears each state with stopRefresh or
 * stopLoadMore when its work ends.
 */
package io.cyrerex.library.views.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.cyrerex.library.R;

/**
 * List view with pull-down refresh and load-more at the end. It adds exactly one header view of
 * its own (the pull header) and a footer that loads more when tapped or scrolled to.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger movement is divided by this before it becomes header height, so a 90 px drag grows
     * the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private final TextView headerText;
    private final TextView footerText;
    /**
     * 60 dp in pixels, e.g. 120 px at density 2.0. It is the release threshold for refresh, the
     * header height while refreshing and the footer's fixed height.
     */
    private final int refreshHeight;
    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean pullRefreshing;
    private boolean pullLoading;
    /**
     * True while the scroll state is not idle, so onScroll starts load-more only while the list is
     * actually being scrolled, not on layout passes that also report the end as visible.
     */
    private boolean userScrolling;
    /**
     * Raw Y of the previous touch event; -1 means no gesture is in progress, so the first move
     * after it counts as zero distance.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        headerText = label(context);
        // The header starts collapsed at height 0 and only changes height through setHeaderHeight.
        headerText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Both labels sit in a LinearLayout so they carry LinearLayout.LayoutParams, which
        // setHeaderHeight casts to; the false makes the rows unselectable.
        addHeaderView(wrap(context, headerText), null, false);

        footerText = label(context);
        footerText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, refreshHeight));
        footerText.setText(R.string.library_xlist_more);
        // Hidden until setPullLoadEnable(true) shows it.
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(wrap(context, footerText), null, false);

        // Calls super because the override below only stores the outer listener and would not hook
        // this view into the list.
        super.setOnScrollListener(this);
    }

    private static TextView label(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFF9E9E9E);
        text.setTextSize(14);
        return text;
    }

    private static LinearLayout wrap(Context context, View child) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        layout.addView(child);
        return layout;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // While a refresh runs the header stays open; stopRefresh collapses it later.
        if (!enable && !pullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Stays visible during a running load even when disabled, so the loading text remains
        // until stopLoadMore hides it.
        footerText.setVisibility(enable || pullLoading ? VISIBLE : GONE);
    }

    public boolean getPullRefreshing() {
        return pullRefreshing;
    }

    public boolean getPullLoading() {
        return pullLoading;
    }

    /**
     * Shows the refreshing state without calling the listener (the caller is refreshing).
     */
    public void pullRefreshing() {
        pullRefreshing = true;
        headerText.setText(R.string.library_xlist_refreshing);
        setHeaderHeight(refreshHeight);
    }

    public void stopRefresh() {
        pullRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        pullLoading = false;
        footerText.setText(R.string.library_xlist_more);
        footerText.setVisibility(pullLoadEnable ? VISIBLE : GONE);
    }

    private void startLoadMore() {
        // A tap and a scroll to the end can both arrive; these checks keep a second load, or a
        // load during a refresh, from starting.
        if (!pullLoadEnable || pullLoading || pullRefreshing) {
            return;
        }
        pullLoading = true;
        footerText.setText(R.string.library_xlist_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void startRefresh() {
        pullRefreshing();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private int getHeaderHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        // Clamps to 0 because a fast upward drag can make the computed height negative.
        params.height = Math.max(height, 0);
        headerText.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down; zero on the first move after lastY was
                // reset.
                float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Handled only when the first row is at the top and the header is open or the
                // finger moves down, so upward moves shrink an open header. E.g. header 100,
                // refreshHeight 120, dy -36 gives 100 - 20 = 80 and the pull text.
                if (pullRefreshEnable && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || dy > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
                    headerText.setText(getHeaderHeight() >= refreshHeight
                            ? R.string.library_xlist_release : R.string.library_xlist_pull);
                    // Keeps the list pinned to the top while the header grows.
                    setSelection(0);
                    // Consuming the move stops the ListView from also scrolling.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // On release or cancel, an open header at or past refreshHeight refreshes; a
                // shorter one collapses.
                if (!pullRefreshing && getHeaderHeight() > 0) {
                    if (pullRefreshEnable && getHeaderHeight() >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored; this view stays the list's real scroll listener and forwards both
        // callbacks.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        userScrolling = scrollState != SCROLL_STATE_IDLE;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible position reaches the list's end, which with the footer in
        // the count means the footer row is on screen.
        if (userScrolling && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * The caller must answer onRefresh with stopRefresh and onLoadMore with stopLoadMore, or the
     * view stays in that state.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
