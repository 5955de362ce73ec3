/*
 * Shows a paged list of pending feedback entries from getCInviteRespond and reloads it from page 1
 * each time the page becomes visible to the user or is pulled to refresh. page and totalPages
 * decide whether load-more requests another page or only stops the indicator. One shared callback
 * handles both refresh and load-more replies: it clears old rows during a refresh, otherwise
 * appends, and rolls page back when a load-more fails. Tapping an entry opens the detail screen
 * for that entry's job.
 */
package io.cyrerex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.cyrerex.R;
import io.cyrerex.activity.FavDetailActivity_;
import io.cyrerex.adapter.ReceiveAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_h_tab)
public class IFeedbackFragment extends io.cyrerex.library.activity.BaseFragment implements XListView.IXListViewListener {
    @ViewById
    XListView listPending;

    @ViewById
    ImageView imgInvite;

    @ViewById
    HantiTextView textNoInvite;

    @ViewById
    RelativeLayout layoutInvite;

    ReceiveAdapter adapter;

    /**
     * Each time the page becomes visible it reloads from page 1; this can run before the views are
     * bound.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onRefresh();
        }
    }

    /**
     * Pages are 1-based. totalPages comes from the last successful reply and is 0 before any, so
     * an early load-more only stops the indicator.
     */
    private int page = 1;
    private int pageSize = 20;
    private int totalPages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the adapter here means an onRefresh that runs before the views exist still
        // finds it non-null; onAftersView replaces it with a new one bound to listPending.
        adapter = new ReceiveAdapter(getActivity());
    }

    @AfterViews
    public void onAftersView() {
        adapter = new ReceiveAdapter(getActivity());
        listPending.setAdapter(adapter);
        listPending.setXListViewListener(this);
    }

    @ItemClick(R.id.listPending)
    void itemClick(FavDetail favDetail) {
        if (favDetail != null) {
            Intent intent = new Intent(getActivity(), FavDetailActivity_.class);
            // Passes the entry's job id together with a fixed "待反馈" title.
            intent.putExtra("jobId", favDetail.getJob().getId());
            intent.putExtra("title", "待反馈");
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            // Clears the rows and resets to page 1 before requesting, so the reply starts a fresh
            // list.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        page = 1;
        showLoadingDialog();
        ChanceClient.getCInviteRespond(page, pageSize, callback);
    }

    @Override
    public void onLoadMore() {
        // Requests a page only while one remains; with totalPages 3 and page 3, it just stops the
        // load-more indicator.
        if (page < totalPages) {
            page++;
            showLoadingDialog();
            ChanceClient.getCInviteRespond(page, pageSize, callback);
        } else {
            listPending.stopLoadMore();
        }
    }

    /**
     * This raw-typed callback serves both refresh and load-more; page is already updated before
     * each request goes out.
     */
    Callback callback = new Callback<Result<BaseList<FavDetail>>>() {
        @Override
        public void success(Result<BaseList<FavDetail>> result, Response response) {
            hideLoadingDialog();
            // AA clears the views of a detached page; its reply is dropped.
            if (listPending == null) {
                return;
            }
            if (result.getContent() != null) {
                final BaseList<FavDetail> favArrayList = result.getContent();
                totalPages = favArrayList.getTotalPages();
                // Load-more stays enabled only while the current page is before the last one, for
                // example page 1 of 2.
                if (page < totalPages) {
                    listPending.setPullLoadEnable(true);
                } else {
                    listPending.setPullLoadEnable(false);
                }
                if (listPending.getPullLoading()) {
                    listPending.stopLoadMore();
                }
                // A reply that arrives during a pull refresh clears the adapter again, so the new
                // page replaces rows instead of being appended.
                if (listPending.getPullRefreshing()) {
                    listPending.stopRefresh();
                    adapter.clear();
                }
                // An empty page shows the empty-state views; a non-empty page hides the
                // layoutInvite container and appends its entries.
                if (favArrayList == null || favArrayList.getList().isEmpty()) {
                    imgInvite.setVisibility(View.VISIBLE);
                    layoutInvite.setVisibility(View.VISIBLE);
                    textNoInvite.setVisibility(View.VISIBLE);
                } else {
                    layoutInvite.setVisibility(View.GONE);
                    adapter.addAll(favArrayList.getList());
                }
                adapter.notifyDataSetChanged();
            } else {
                // A reply without content during load-more rolls page back, so the next attempt
                // asks for the same page again; for example page 2 goes back to 1, and the next
                // load-more requests 2.
                if (listPending.getPullLoading()) page--;
                listPending.stopRefresh();
                listPending.stopLoadMore();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            if (listPending == null) return;
            if (listPending.getPullLoading()) page--;
            listPending.stopRefresh();
            listPending.stopLoadMore();
        }
    };
}
