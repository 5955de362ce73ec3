/*
 * Shows a paged news list with pull-to-refresh and load-more. onRefresh resets to page 1 and
 * clears the list, and onLoadMore asks for the next page while pages remain. One shared callback
 * appends the results, records totalPages and sets whether loading more is allowed. Tapping an
 * item opens its detail.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import io.cyrerex.R;
import io.cyrerex.adapter.HotNewsAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.News;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_hotnews)
public class HotNewsActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewById
    XListView listNews;

    private HotNewsAdapter adapter;
    private int page = 1;
    private int totalPages;
    private int pageSize = 20;
    /**
     * This is the default title; a non-empty "title" extra replaces it.
     */
    String title = "行业热点";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new HotNewsAdapter(this);
        String intentTitle = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(intentTitle)) {
            title = intentTitle;
        }
    }

    @AfterViews
    void afterViews() {
        initTop(title, true, false, null, false);
        listNews.setAdapter(adapter);
        listNews.setXListViewListener(this);
        // The first page loads through the same path a pull refresh uses.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;
        adapter.clear();
        adapter.notifyDataSetChanged();
        showLoadingDialog();
        ChanceClient.hotNews(page, pageSize, callback);
    }

    @Override
    public void onLoadMore() {
        // totalPages is 0 until a reply arrives, so load-more before then just stops. For example,
        // at page 2 of 3 it moves to page 3 and requests it, while at 3 of 3 it stops.
        if (page < totalPages) {
            page += 1;
            showLoadingDialog();
            ChanceClient.hotNews(page, pageSize, callback);
        } else {
            listNews.stopLoadMore();
        }
    }

    @ItemClick(R.id.listNews)
    void itemClick(News news) {
        if (news != null) {
            Intent intent = new Intent(HotNewsActivity.this, NewsDetailActivity_.class);
            intent.putExtra("news", news);
            // The "from" extra is fixed text, not this screen's possibly replaced title.
            intent.putExtra("from", "行业热点");
            startActivity(intent);
        }
    }

    retrofit.Callback<Result<BaseList<News>>> callback = new retrofit.Callback<Result<BaseList<News>>>() {
        @Override
        public void success(
                Result<BaseList<News>> newsListResult,
                Response response) {
            hideLoadingDialog();
            if (newsListResult.getContent() != null) {
                ArrayList<News> news = newsListResult.getContent().getList();
                totalPages = newsListResult.getContent().getTotalPages();
                // Load-more is enabled only while pages remain: page 2 of 5 enables it, and page 5
                // of 5 disables it.
                if (page < totalPages) {
                    listNews.setPullLoadEnable(true);
                } else {
                    listNews.setPullLoadEnable(false);
                }
                if (listNews.getPullLoading()) {
                    listNews.stopLoadMore();
                }
                if (listNews.getPullRefreshing()) {
                    listNews.stopRefresh();
                    // A pull refresh clears the adapter again here, just before the new page is
                    // added.
                    adapter.clear();
                }
                if (news != null && !news.isEmpty()) {
                    adapter.addAll(news);
                }
                adapter.notifyDataSetChanged();
            } else {
                // With no content, both indicators stop and the list is left as it was.
                listNews.stopRefresh();
                listNews.stopLoadMore();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            // onLoadMore advanced page before the request, so a failed load-more steps it back and
            // the same page is requested next time.
            if (listNews.getPullLoading()) page--;
            listNews.stopRefresh();
            listNews.stopLoadMore();
        }
    };
}
