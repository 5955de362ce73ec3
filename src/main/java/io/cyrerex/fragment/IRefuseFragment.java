/*
 * Shows the 不合适 tab of invitations as a paged, pull-to-refresh list fed by getInviteRefuseList.
 * onRefresh, onLoadMore and one shared callback work together to fill ReceiveAdapter and stop the
 * list's spinners. The fields page and totalPages carry the paging state between calls: page moves
 * forward before a load-more request and is given back when that request fails or returns no
 * content. The list reloads from page 1 whenever this page becomes visible, and a tapped row opens
 * FavDetailActivity_ for its job.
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
import io.cyrerex.api.ChanceCallback;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_h_tab)
public class IRefuseFragment extends BaseFragment implements XListView.IXListViewListener {
    @ViewById
    XListView listPending;
    @ViewById
    ImageView imgInvite;
    @ViewById
    RelativeLayout layoutInvite;
    @ViewById
    HantiTextView textNoInvite;

    ReceiveAdapter adapter;
    /**
     * Page numbers start at 1, and totalPages stays 0 until the first reply, so an early load-more
     * sends nothing and only stops the footer.
     */
    private int page = 1;
    private int pageSize = 20;
    private int totalPages;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onCreate, so it already exists when @AfterViews attaches it to
        // the list.
        adapter = new ReceiveAdapter(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time this page becomes the visible one it reloads from page 1, dropping the rows
        // loaded so far.
        if (isVisibleToUser) {
            onRefresh();
        }
    }

    @AfterViews
    public void onAftersView() {
        listPending.setAdapter(adapter);
        listPending.setXListViewListener(this);
    }

    @ItemClick(R.id.listPending)
    void itemClick(FavDetail fav) {
        if (fav != null) {
            Intent intent = new Intent(getActivity(), FavDetailActivity_.class);
            // The detail screen gets the tapped row's job id and a title that names this tab.
            intent.putExtra("jobId", fav.getJob().getId());
            intent.putExtra("title", "不合适");
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Reset before the request, so the callback compares totalPages against the first page.
        page = 1;
        showLoadingDialog();
        ChanceClient.getInviteRefuseList(page, pageSize, callback);
    }

    @Override
    public void onLoadMore() {
        // Example: at page 2 of 3 this asks for page 3; at page 3 of 3 no request is sent.
        if (page < totalPages) {
            page++;
            showLoadingDialog();
            ChanceClient.getInviteRefuseList(page, pageSize, callback);
        } else {
            listPending.stopLoadMore();
        }
    }

    ChanceCallback callback = new ChanceCallback<BaseList<FavDetail>>() {
        @Override
        public void successed(Result<BaseList<FavDetail>> result, Response response) {
            hideLoadingDialog();
            // AA clears the views of a detached page; its reply is dropped.
            if (listPending == null) {
                return;
            }
            // A null content stops both spinners, gives back the page a load-more advanced and
            // leaves the previous rows in place.
            if (result.getContent() == null) {
                if (listPending.getPullLoading()) page--;
                listPending.stopRefresh();
                listPending.stopLoadMore();
                return;
            }
            BaseList<FavDetail> favArrayList = result.getContent();
            // totalPages is updated from every reply, so the next onLoadMore compares against the
            // newest count.
            totalPages = result.getContent().getTotalPages();
            // Load-more stays on only while pages remain: page 1 of 3 enables it, and page 3 of 3
            // disables it.
            if (page < totalPages) {
                listPending.setPullLoadEnable(true);
            } else {
                listPending.setPullLoadEnable(false);
            }
            if (listPending.getPullLoading()) {
                listPending.stopLoadMore();
            }
            if (listPending.getPullRefreshing()) {
                // A pull-refresh clears the adapter here again, before addAll, so the new first
                // page replaces the old rows instead of being added after them.
                listPending.stopRefresh();
                adapter.clear();
            }
            // The empty views show for an empty page and go when rows arrive.
            if (favArrayList == null || favArrayList.getList().isEmpty()) {
                imgInvite.setVisibility(View.VISIBLE);
                layoutInvite.setVisibility(View.VISIBLE);
                textNoInvite.setVisibility(View.VISIBLE);
            } else {
                layoutInvite.setVisibility(View.GONE);
                adapter.addAll(favArrayList.getList());
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            if (listPending == null) return;
            // getPullLoading marks a load-more request, so its page++ is undone; for example, a
            // failed request for page 2 leaves page at 1, and the next pull retries page 2.
            if (listPending.getPullLoading()) page--;
            listPending.stopRefresh();
            listPending.stopLoadMore();
        }
    };
}
