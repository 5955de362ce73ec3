/*
 * Paged list of jobs, 20 per request, either a hunter's own jobs or a company's, chosen by the
 * type extra and keyed by the hid extra. Pull to refresh resets to page 1 and load-more asks for
 * the next page. Both go through load and the same callback. The callback clears the adapter when
 * page is 1 and then appends the new page. After a good reply, stop turns load-more on only while
 * fewer items are shown than the server's total.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.adapter.CompanyJDAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.JD;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_jdlist)
public class JDListActivity extends BaseActivity implements XListView.IXListViewListener {

    @ViewById
    HantiTextView topTitle, finish;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    XListView listJob;
    private BaseList<JD> jdBaseList;
    CompanyJDAdapter adapter;
    /**
     * The 1-based page last requested; the callback reads this field, not the argument passed to
     * load, to decide whether to clear the list.
     */
    private int page;
    private String hid;
    /**
     * The item count the server last reported; stop compares the adapter size against it.
     */
    private int total;
    private int type;//1 own 2 company

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hid = getIntent().getStringExtra("hid");
        adapter = new CompanyJDAdapter(JDListActivity.this);
        // A missing type falls back to 1, the hunter's own jobs; only 2 selects the company list.
        type = getIntent().getIntExtra("type", 1);//默认是hunter的职位列表

        this.page = 1;
    }

    @AfterViews
    public void onAfterViews() {
        topTitle.setText("职位列表");
        btnLeft.setImageResource(R.mipmap.btn_back);
        finish.setVisibility(View.GONE);
        listJob.setXListViewListener(JDListActivity.this);
        listJob.setAdapter(adapter);
        load(page);
    }

    @Click(value = {R.id.btnLeft})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        load(page);
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request; a failed load gives it back.
        page++;
        load(page);
    }

    private void load(int page) {
        showLoadingDialog();
        // hid is passed as the owner key in both branches, whether it names a hunter or a company.
        if (type == 2) {//公司职位列表
            ChanceClient.getCompanyJobDesc(page, 20, hid, callback);
        } else {//own职位列表
            ChanceClient.getOwnJobDesc(page, 20, hid, callback);
        }
    }

    Callback<Result<BaseList<JD>>> callback = new Callback<Result<BaseList<JD>>>() {
        @Override
        public void success(Result<BaseList<JD>> baseListResult, Response response) {
            hideLoadingDialog();
            // A status other than 1 leaves the list as it is and only stops the refresh and
            // load-more indicators.
            if (baseListResult.getStatus() == 1) {
                jdBaseList = baseListResult.getContent();
                total = jdBaseList.getTotal();
                // Only a first page replaces the adapter's contents; later pages are appended, so
                // a refresh never mixes old and new results.
                if (page == 1) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                adapter.addAll(jdBaseList.getList());
                adapter.notifyDataSetChanged();
                stop();
            } else {
                listJob.stopRefresh();
                listJob.stopLoadMore();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            // Only a failed load-more gives the page back; a failed refresh leaves page at 1.
            if (listJob.getPullLoading()) page--;
            listJob.stopRefresh();
            listJob.stopLoadMore();
        }
    };

    private void stop() {
        hideLoadingDialog();
        listJob.stopRefresh();
        listJob.stopLoadMore();
        // With a total of 45 and 20 per page, two pages give 40 items and keep load-more on, and a
        // third page brings 45 and turns it off.
        if (adapter.getCount() < total) {
            listJob.setPullLoadEnable(true);
        } else {
            listJob.setPullLoadEnable(false);
        }
    }

    @ItemClick(R.id.listJob)
    void itemClick(JD jd) {
        Intent intent = new Intent(JDListActivity.this, JDDetailActivity_.class);
        intent.putExtra("id", jd.getId());
        startActivity(intent);
    }
}
