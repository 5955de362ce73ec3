/*
 * Shows a company's news as a paged list, twenty items per request, for the company id passed in
 * the "cid" extra. afterViews and onRefresh load page 1, onLoadMore asks for the next page, and
 * every request goes through load to one shared callback. The callback reads the page field to
 * decide whether to clear the adapter before appending. stop() compares the adapter count with the
 * server's total to decide whether further loading is offered.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.adapter.NewsAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.News;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_news)
public class NewsActivity extends io.cyrerex.library.activity.BaseActivity implements XListView.IXListViewListener {
    private String cid;
    @ViewById
    ImageButton btnLeft;

    @ViewById
    HantiTextView finish;

    @ViewById
    HantiTextView topTitle;

    @ViewById
    XListView listNews;

    private NewsAdapter mNewsAdapter;

    /**
     * One-based; onLoadMore raises it before sending, so it always names the page last requested.
     */
    private int page;

    /**
     * The server's item count, set from each response and 0 until the first one arrives.
     */
    private int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cid = getIntent().getStringExtra("cid");
        mNewsAdapter = new NewsAdapter(this);
        page = 1;
    }

    @AfterViews
    void afterViews() {
        btnLeft.setImageResource(R.mipmap.btn_back);
        topTitle.setText("公司新闻");
        topTitle.getPaint().setFakeBoldText(true);

        finish.setVisibility(View.GONE);

        listNews.setXListViewListener(this);
        listNews.setAdapter(mNewsAdapter);

        load(page);
    }

    @ItemClick(R.id.listNews)
    void itemClick(News news) {
        Intent intent = new Intent(this, NewsDetailActivity_.class);
        intent.putExtra("news", news);
        intent.putExtra("from", "公司新闻");
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        page = 1;
        load(page);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: after page 1, this requests page 2 and leaves the field at 2.
        load(++page);
    }

    @Click(R.id.btnLeft)
    void click(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    /**
     * The parameter shadows the field, so the callback still reads the field to tell a first-page
     * response.
     */
    private void load(int page) {
        showLoadingDialog();
        ChanceClient.getCompanyNews(page, 20, cid, callback);
    }

    private void stop() {
        hideLoadingDialog();
        listNews.stopRefresh();
        listNews.stopLoadMore();

        // For example, with a total of 45, two pages give 40 items and keep loading on, and a
        // third page reaching 45 turns it off.
        if (mNewsAdapter.getCount() < total) {
            listNews.setPullLoadEnable(true);
        } else {
            listNews.setPullLoadEnable(false);
        }
    }

    private Callback<Result<BaseList<News>>> callback = new Callback<Result<BaseList<News>>>() {
        @Override
        public void success(Result<BaseList<News>> baseListResult, Response response) {
            BaseList<News> newsBaseList = baseListResult.getContent();
            total = newsBaseList.getTotal();
            // A first-page response replaces the list rather than extending it.
            if (page == 1) {
                mNewsAdapter.clear();
                mNewsAdapter.notifyDataSetChanged();
            }

            mNewsAdapter.addAll(newsBaseList.getList());
            mNewsAdapter.notifyDataSetChanged();

            stop();
        }

        @Override
        public void failure(RetrofitError error) {
            // A failure only stops the indicators; page keeps its raised value.
            stop();
        }
    };
}
