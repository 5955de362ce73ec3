/*
 * Shows the 待处理 tab of invitations as a paged, pull-to-refresh list fed by getInviteList, with
 * page and totalPages shared between onRefresh, onLoadMore and the callback. A status-1 reply
 * fills the adapter and also posts a PendingNumChangedEvent carrying the total count on the bus;
 * InterestMeFragment shows that count on its first tab. When a page comes back empty, profile
 * completion decides the next step. Above 80 the no-invite views appear; otherwise a second
 * request, getCheckedCompany, is sent, and checkedCallback picks which improve prompt to show. An
 * InviteEvent from the bus reloads the list from page 1.
 */
package io.cyrerex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.CandidateDetailActivity_;
import io.cyrerex.activity.FavDetailActivity_;
import io.cyrerex.adapter.ReceiveAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.InviteEvent;
import io.cyrerex.otto.PendingNumChangedEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 收到邀约--待处理
 */
@EFragment(R.layout.fragment_h_tab)
public class IPendingFragment extends BaseFragment implements XListView.IXListViewListener {

    @ViewById
    XListView listPending;
    @ViewById
    ImageView imgInvite;
    @ViewById
    RelativeLayout layoutInvite;
    @ViewById
    HantiTextView textCheckInfo;
    @ViewById
    HantiTextView textImprove1;
    @ViewById
    HantiTextView textImprove2;
    @ViewById
    HantiButton btnImprove;
    @ViewById
    HantiTextView textNoInvite;

    ReceiveAdapter adapter;
    private int page = 1;
    private int pageSize = 20;
    private int totalPages;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onCreate, so it already exists when @AfterViews attaches it to
        // the list.
        adapter = new ReceiveAdapter(getActivity());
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
            intent.putExtra("jobId", fav.getJob().getId());
            // The detail screen gets the tapped row's job id and a title that names this tab.
            intent.putExtra("title", "待处理");
            startActivity(intent);
        }
    }

    @Click({R.id.btnImprove})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnImprove:
                // The improve button opens CandidateDetailActivity_ with no extras.
                Intent intent = new Intent(getActivity(), CandidateDetailActivity_.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Reset before the request, so the callback's page < totalPages test starts from the first
        // page.
        page = 1;
        showLoadingDialog();
        ChanceClient.getInviteList(page, pageSize, callback);
    }

    @Override
    public void onLoadMore() {
        // Example: at page 2 of 3 this asks for page 3; at page 3 of 3 no request is sent and only
        // the footer stops.
        if (page < totalPages) {
            page++;
            showLoadingDialog();
            ChanceClient.getInviteList(page, pageSize, callback);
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

            // Status 1 shows the page (no content counts as an empty one); any other status only
            // stops the spinners.
            if (result.getStatus() == 1) {
                BaseList<FavDetail> favArrayList = result.getContent();
                // No content counts as zero pages and a zero total, so load-more is disabled (1 <
                // 0 fails) and the posted event carries 0.
                totalPages = favArrayList == null ? 0 : favArrayList.getTotalPages();
                PendingNumChangedEvent event = new PendingNumChangedEvent(favArrayList == null ? 0 : favArrayList.getTotal());
                // The total is posted on every status-1 reply, load-more pages included, so the
                // tab count always follows the latest reply.
                bus.post(event);
                if (listPending.getPullLoading()) {
                    listPending.stopLoadMore();
                }
                if (listPending.getPullRefreshing()) {
                    listPending.stopRefresh();
                }
                if (page < totalPages) {
                    listPending.setPullLoadEnable(true);
                } else {
                    listPending.setPullLoadEnable(false);
                }
                if (favArrayList == null || favArrayList.getList().isEmpty()) {
                    // Only completion strictly above 80 shows the plain no-invite views; at
                    // exactly 80 or below, the fragment asks getCheckedCompany and leaves the
                    // choice to checkedCallback.
                    if (App.getExpand().getInfoCompletePercent() > 80) {
                        layoutInvite.setVisibility(View.VISIBLE);
                        imgInvite.setVisibility(View.VISIBLE);
                        textNoInvite.setVisibility(View.VISIBLE);
                    } else {
                        ChanceClient.getCheckedCompany(checkedCallback);
                    }
                } else {
                    adapter.addAll(favArrayList.getList());
                    layoutInvite.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            } else {
                // Like failure, this gives back the page a load-more advanced; for example, a
                // failed request for page 3 leaves page at 2.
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

    Callback checkedCallback = new Callback<Result>() {
        @Override
        public void success(Result result, Response response) {
            // AA clears the views of a detached page; its reply is dropped.
            if (layoutInvite == null) {
                return;
            }
            // Status 1 with non-empty text shows that text along with the first improve prompt and
            // the button. Status -2 shows the image, the second prompt and the button. Any other
            // status changes no view.
            int status = result.getStatus();
            if (status == 1) {
                // The content's string form is the text placed in textCheckInfo; an empty string
                // shows nothing.
                String checkCompany = result.getContent().toString();
                if (!TextUtils.isEmpty(checkCompany)) {
                    layoutInvite.setVisibility(View.VISIBLE);
                    textCheckInfo.setText(checkCompany);
                    textCheckInfo.setVisibility(View.VISIBLE);
                    textImprove1.setVisibility(View.VISIBLE);
                    btnImprove.setVisibility(View.VISIBLE);
                }
            } else if (status == -2) {
                layoutInvite.setVisibility(View.VISIBLE);
                imgInvite.setVisibility(View.VISIBLE);
                textImprove2.setVisibility(View.VISIBLE);
                btnImprove.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    @Subscribe
    public void inviteEventChecked(InviteEvent event) {
        onRefresh();
    }

}
