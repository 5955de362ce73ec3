package io.cyrerex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;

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
import io.cyrerex.otto.InviteEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_h_tab)
public class RespondFragment extends BaseFragment implements XListView.IXListViewListener{
    @ViewById
    XListView listPending;
    @ViewById
    ImageView imgInvite;
    @ViewById
    HantiTextView textNoInvite;
    @ViewById
    RelativeLayout layoutInvite;

    RespondAdapter adapter;
    private int page = 1;
    private int pageSize = 20;
    private int totalPages;
    public RespondFragment(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RespondAdapter(getActivity());
    }

    /**
     * Refreshes each time the tab becomes visible; a bus invite event also refreshes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onRefresh();
        }
    }
    @AfterViews
    public void onAftersView(){
        listPending.setAdapter(adapter);
        listPending.setXListViewListener(this);
    }

    @ItemClick(R.id.listPending)
    void itemClick(Fav detail) {
        if (detail != null) {
            Intent intent = new Intent(getActivity(), FavDetailActivity_.class);
            intent.putExtra("jobId", detail.getId());
            intent.putExtra("title", "等待回应");
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Clears and redraws at once so stale rows vanish while the request is in flight; the
        // adapter is null when visibility is reported before onCreate.
        if(adapter!=null){
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        page = 1;
        showLoadingDialog();
        ChanceClient.getLikedList(page,pageSize,callback);
    }

    @Override
    public void onLoadMore() {
        // totalPages stays 0 until the first response, so load more before that only stops the
        // footer.
        if(page<totalPages) {
            page++;
            showLoadingDialog();
            ChanceClient.getLikedList(page, pageSize, callback);
        }else{
            listPending.stopLoadMore();
        }
    }

    ChanceCallback callback = new ChanceCallback<BaseList<Fav>>() {
        @Override
        public void successed(Result<BaseList<Fav>> result, Response response) {
            hideLoadingDialog();
            // AA clears the views of a detached page; its reply is dropped.
            if (listPending == null) {
                return;
            }
            if(result.getContent()!=null) {
                BaseList<Fav> favArrayList = result.getContent();
                // Taken from the page just loaded; load more is enabled only while the current
                // page is below the total, for example page 1 of 4.
                totalPages = favArrayList.getTotalPages();
                if(page<totalPages){
                    listPending.setPullLoadEnable(true);
                }else{
                    listPending.setPullLoadEnable(false);
                }

                if (listPending.getPullLoading()){
                    listPending.stopLoadMore();
                }
                // A pull-to-refresh clears the list here so page 1 is not appended to the old
                // rows.
                if (listPending.getPullRefreshing()){
                    listPending.stopRefresh();
                    adapter.clear();
                }

                // The empty-state layout shows for an empty page and goes when items arrive.
                if(favArrayList==null||favArrayList.getList().isEmpty()) {
                    layoutInvite.setVisibility(View.VISIBLE);
                    imgInvite.setImageResource(R.mipmap.ic_favor_empty);
                    imgInvite.setVisibility(View.VISIBLE);
                    textNoInvite.setText("暂无职位");
                    textNoInvite.setVisibility(View.VISIBLE);
                } else {
                    layoutInvite.setVisibility(View.GONE);
                    adapter.addAll(favArrayList.getList());
                }
                adapter.notifyDataSetChanged();
            }else{
                // Stops both spinners when the response has no content; nothing is shown.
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

    /**
     * An invite change reloads the liked list from page 1.
     */
    @Subscribe
    public void inviteEventChecked(InviteEvent inviteEvent){
        onRefresh();
    }
}
