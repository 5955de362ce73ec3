/*
 * Shows a paged list of who has viewed the user's profile, fetched with ChanceClient.leaderList in
 * pages of 20, in an XListView with pull-to-refresh and load-more. page and totalPages are shared
 * between the listener methods and the one callback, which decides from the list's refresh/load
 * state whether to replace or append rows. Tapping a row opens the viewer's detail screen.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;

import io.cyrerex.R;
import io.cyrerex.adapter.ReadedAdapter;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Readed;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_readed_myprofile)
public class ReadedMyProfileActivity extends BaseActivity implements XListView.IXListViewListener {

    @ViewById
    XListView listReaded;
    ReadedAdapter adapter;
    /**
     * Stays 0 until the first successful response, so load-more does nothing before then.
     */
    private int totalPages;
    private int page = 1;
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it exists before afterViews attaches it to the list.
        adapter = new ReadedAdapter(this);
    }

    @AfterViews
    void afterViews() {
        initTop("看过我的资料", true, false, null, false);
        listReaded.setAdapter(adapter);
        listReaded.setXListViewListener(this);
        // Loads page 1 as soon as the views are ready.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;
        showLoadingDialog();
        ChanceClient.leaderList(page, pageSize, callback);
    }

    @Override
    public void onLoadMore() {
        // Fetches only while pages remain. For example, with page 3 of 3 it just ends the
        // load-more spinner.
        if (page < totalPages) {
            page++;
            showLoadingDialog();
            ChanceClient.leaderList(page, pageSize, callback);
        } else {
            listReaded.stopLoadMore();
        }
    }

    @ItemClick(R.id.listReaded)
    void itemClick(Readed readed){
        if (readed != null) {
            Intent intent = new Intent(this, HunterDetailActivity_.class);
            // Passes the viewer's leader id under the "hid" extra.
            intent.putExtra("hid", readed.getLeader().getId());
            startActivity(intent);
        }
    }

    ChanceCallback<BaseList<Readed>> callback = new ChanceCallback<BaseList<Readed>>() {

        @Override
        public void successed(Result<BaseList<Readed>> result, Response response) {
            hideLoadingDialog();
            BaseList<Readed> readedBaseList = result.getContent();
            if (readedBaseList != null) {
                totalPages = readedBaseList.getTotalPages();
                // Load-more stays enabled only while the current page is before the last one.
                if (page < totalPages) {
                    listReaded.setPullLoadEnable(true);
                } else {
                    listReaded.setPullLoadEnable(false);
                }
                if (listReaded.getPullLoading()) {
                    listReaded.stopLoadMore();
                }
                // A pull-refresh fetched page 1, so the old rows are cleared before adding; a
                // load-more response is appended instead.
                if (listReaded.getPullRefreshing()) {
                    listReaded.stopRefresh();
                    adapter.clear();
                }
                if (readedBaseList != null && !readedBaseList.getList().isEmpty()) {
                    adapter.addAll(readedBaseList.getList());
                }
                adapter.notifyDataSetChanged();
            } else {
                // A response with no content still ends both spinners so the list is not left
                // waiting.
                listReaded.stopRefresh();
                listReaded.stopLoadMore();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            // Undoes the increment from onLoadMore, so a retry requests the same page. For
            // example, a failed page 2 resets page to 1.
            if (listReaded.getPullLoading()) page--;
            listReaded.stopRefresh();
            listReaded.stopLoadMore();
        }
    };
}
