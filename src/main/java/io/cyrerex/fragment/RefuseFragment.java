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
public class RefuseFragment extends io.cyrerex.library.activity.BaseFragment implements XListView.IXListViewListener{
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
    public RefuseFragment(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RespondAdapter(getActivity());
    }

    /**
     * Refreshes every time the tab becomes visible, so switching back to it always reloads from
     * page 1.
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
        // Replaces the adapter made in onCreate; refresh and the callback use whichever adapter
        // the field holds when they run.
        adapter = new RespondAdapter(getActivity());
        listPending.setAdapter(adapter);
        listPending.setXListViewListener(this);
    }

    @ItemClick(R.id.listPending)
    void itemClick(Fav detail) {
        if (detail != null) {
            Intent intent = new Intent(getActivity(), FavDetailActivity_.class);
            intent.putExtra("jobId", detail.getId());
            intent.putExtra("title", "未获得面试");
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // The adapter is null when visibility is reported before onCreate has run.
        if(adapter!=null) adapter.clear();
        page = 1;
        showLoadingDialog();
        ChanceClient.getRefuseList(page,pageSize,callback);
    }

    @Override
    public void onLoadMore() {
        // totalPages is 0 until the first response arrives, so load more does nothing before then.
        if(page<totalPages) {
            page++;
            showLoadingDialog();
            ChanceClient.getRefuseList(page, pageSize, callback);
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
                totalPages = result.getContent().getTotalPages();
                // With page 2 of 3 loaded, load more stays enabled; on the last page it turns off.
                if(page<totalPages){
                    listPending.setPullLoadEnable(true);
                }else{
                    listPending.setPullLoadEnable(false);
                }

                if (listPending.getPullLoading()){
                    listPending.stopLoadMore();
                }
                // A pull-to-refresh discards the items added so far so that the new page 1
                // replaces them.
                if (listPending.getPullRefreshing()){
                    listPending.stopRefresh();
                    adapter.clear();
                }

                // The empty-state view shows for an empty page and goes when items arrive.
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
