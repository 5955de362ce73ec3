/*
 * Shows a paged list of interview entries fetched from ChanceClient.getInterviewList and opens a
 * detail screen for a tapped entry. Becoming visible or pulling down calls onRefresh, which
 * empties the adapter and requests page 1. Pulling up calls onLoadMore, which asks for the next
 * page while pages remain. Both send their replies to one shared callback, which tells the two
 * cases apart by the list's pull state, stores totalPages, stops the spinners and either appends
 * the page or shows the empty layout. The page field is the state shared between the requests and
 * that callback.
 */
package io.cyrerex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.cyrerex.R;
import io.cyrerex.activity.FavDetailActivity_;
import io.cyrerex.adapter.RespondAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Fav;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_h_tab)
public class InterviewFragment extends io.cyrerex.library.activity.BaseFragment implements XListView.IXListViewListener {
    /**
     * Created in onCreate, before the views exist, and attached to the list in onAftersView;
     * onRefresh and the refresh branch of the callback both clear it.
     */
    RespondAdapter adapter;

    @ViewById
    XListView listPending;

    @ViewById
    HantiTextView textNoInvite;

    @ViewById
    ImageView imgInvite;

    @ViewById
    RelativeLayout layoutInvite;

    /**
     * Pages are 1-based; page holds the last page requested (a load-more that fails gives it
     * back), and the callback compares it with totalPages to decide whether pull-to-load stays
     * enabled.
     */
    private int page = 1;
    /**
     * Number of items asked for in every request, whether refresh or load-more.
     */
    private int pageSize = 20;
    /**
     * Page count from the last reply that had content; it stays 0 until then, so a load-more
     * before the first reply only stops its spinner.
     */
    private  int totalPages;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible it reloads from page 1, so returning to this tab
        // discards the earlier list.
        if (isVisibleToUser) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RespondAdapter(getActivity());
    }

    @AfterViews
    public void onAftersView() {
        listPending.setAdapter(adapter);
        listPending.setXListViewListener(this);
    }

    @ItemClick(R.id.listPending)
    void itemClick(Fav fav) {
        if (fav != null) {
            Intent intent = new Intent(getActivity(), FavDetailActivity_.class);
            intent.putExtra("jobId", fav.getId());
            intent.putExtra("title", "获得面试");
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // The check covers a visibility change that arrives before onCreate has created the
        // adapter.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        page = 1;
        showLoadingDialog();
        ChanceClient.getInterviewList(page,pageSize,callback);
    }

    @Override
    public void onLoadMore() {
        // Example: with totalPages 3, page 2 advances to 3 and requests it; at page 3 the spinner
        // is stopped and nothing is sent.
        if (page < totalPages) {
            page++;
            showLoadingDialog();
            ChanceClient.getInterviewList(page,pageSize,callback);
        } else {
            listPending.stopLoadMore();
        }
    }

    /**
     * A single callback handles replies to both refresh and load-more requests, so it reads the
     * list's pull state rather than knowing which call made the request.
     */
    ChanceCallback callback = new ChanceCallback<BaseList<Fav>>() {
        @Override
        public void successed(Result<BaseList<Fav>> result, Response response) {
            hideLoadingDialog();
            // AA clears the views of a detached page; its reply is dropped.
            if (listPending == null) {
                return;
            }
            if (result.getContent() != null) {
                BaseList<Fav> favArrayList = result.getContent();

                totalPages = result.getContent().getTotalPages();
                // Example: page 1 of 3 keeps pull-to-load on; page 3 of 3 turns it off, so the
                // user cannot pull past the last page.
                if (page < totalPages) {
                    listPending.setPullLoadEnable(true);
                } else {
                    listPending.setPullLoadEnable(false);
                }

                if (listPending.getPullLoading()) {
                    listPending.stopLoadMore();
                }

                // A pull-to-refresh reply clears the adapter again before adding, so items that
                // arrived after onRefresh cleared it do not stay above the new page 1.
                if (listPending.getPullRefreshing()) {
                    listPending.stopRefresh();
                    adapter.clear();
                }

                if (favArrayList != null && !favArrayList.getList().isEmpty()) {
                    listPending.setVisibility(View.VISIBLE);
                    layoutInvite.setVisibility(View.GONE);
                    adapter.addAll(favArrayList.getList());
                } else {
                    // The list is hidden for any empty page, including an empty page after
                    // load-more; a page with items shows it again.
                    listPending.setVisibility(View.GONE);
                    layoutInvite.setVisibility(View.VISIBLE);
                    imgInvite.setImageResource(R.mipmap.ic_favor_empty);
                    imgInvite.setVisibility(View.VISIBLE);
                    textNoInvite.setText("暂无职位");
                    textNoInvite.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                // A response with no content stops both spinners and gives back the page a
                // load-more advanced.
                if (listPending.getPullLoading()) page--;
                listPending.stopRefresh();
                listPending.stopLoadMore();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            if (listPending == null) return;
            // As with a reply without content, a failed load-more moves page back by one so the
            // next pull asks for the same page again.
            if (listPending.getPullLoading()) page--;
            listPending.stopRefresh();
            listPending.stopLoadMore();
        }
    };
}
