/*
 * Two requests start together: the company, which drives the loading dialog, and the first page of
 * its jobs. The company callback fills the card, images and album label. It also stores company,
 * which the address and album rows need; until that arrives, tapping them does nothing. The job
 * callback replaces the list contents and shows the server's total rather than the number of rows
 * loaded. The jobs, news and comments rows need only the id from the intent, so they work at once.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.adapter.CompanyJDAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.Company;
import io.cyrerex.model.JD;
import io.cyrerex.model.base.Result;
import io.cyrerex.view.MyListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One company ("companyId"): its card, address, album, the first jobs it has open, and the way on
 * to all its jobs, its news and its comments.
 */
@EActivity(R.layout.activity_company_detail)
public class CompanyDetailActivity extends BaseActivity {
    /**
     * Size of the first page shown inline. The jobs row opens the full list.
     */
    private static final int JOB_COUNT = 5;

    @ViewById
    ImageView imageBg, imageLogo;
    @ViewById
    HantiTextView textCompanyName, textCompanyDesc, textAddress, textGallery, textJobs;
    @ViewById
    MyListView listJob;

    String companyId;
    Company company;
    CompanyJDAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companyId = getIntent().getStringExtra("companyId");
        adapter = new CompanyJDAdapter(this);
    }

    @AfterViews
    void afterViews() {
        initTop("公司详情", true, false, null, false);
        listJob.setAdapter(adapter);
        showLoadingDialog();
        ChanceClient.getCompany(companyId, callback);
        // Page 1 with JOB_COUNT rows. It runs in parallel with getCompany and does not touch the
        // loading dialog.
        ChanceClient.getCompanyJobDesc(1, JOB_COUNT, companyId, jobCallback);
    }

    retrofit.Callback<Result<Company>> callback = new retrofit.Callback<Result<Company>>() {
        @Override
        public void success(Result<Company> result, Response response) {
            hideLoadingDialog();
            // On a bad status the screen stays open with an empty card, and company stays null.
            if (result.getStatus() != 1 || result.getContent() == null) {
                ToastUtils.toast("公司不存在");
                return;
            }
            company = result.getContent();
            topTitle.setText(company.getName());
            textCompanyName.setText(company.getName());
            textCompanyDesc.setText(company.getShortDesc());
            textAddress.setText(company.getAddress());
            int width = getResources().getDisplayMetrics().widthPixels;
            // The background is requested at 16:9 for the screen width, e.g. 1080 wide gives
            // 1080*9/16 = 607 after integer division.
            Picasso.load(QiniuUtils.getUrl1(company.getBackgroundImage(), width, width * 9 / 16), imageBg, R.mipmap.default_bg);
            // The logo is requested at 50 units converted by getPx, for both sides.
            Picasso.loadc(QiniuUtils.getUrl1(company.getLogoUrl(), getPx(50), getPx(50)), imageLogo, R.mipmap.default_logo);
            // A null gallery counts as zero, which hides the album row.
            int pics = company.getGalleryUrls() == null ? 0 : company.getGalleryUrls().size();
            textGallery.setText("公司相册（" + pics + "）");
            textGallery.setVisibility(pics == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    retrofit.Callback<Result<BaseList<JD>>> jobCallback = new retrofit.Callback<Result<BaseList<JD>>>() {
        @Override
        public void success(Result<BaseList<JD>> result, Response response) {
            BaseList<JD> jobs = result.getContent();
            if (jobs == null) {
                return;
            }
            adapter.clear();
            adapter.addAll(jobs.getList());
            adapter.notifyDataSetChanged();
            // The total comes from the server, so it can exceed the five rows listed.
            textJobs.setText("在招职位（" + jobs.getTotal() + "）");
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    @ItemClick(R.id.listJob)
    void jobClick(JD jd) {
        Intent intent = new Intent(this, JDDetailActivity_.class);
        intent.putExtra("id", jd.getId());
        startActivity(intent);
    }

    @Click({R.id.textAddress, R.id.textGallery, R.id.textJobs, R.id.textNews, R.id.textComment})
    void onClick(View v) {
        // Stays null for the address and album rows until company has loaded, so those taps start
        // nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.textAddress:
                if (company != null) {
                    intent = new Intent(this, MapActivity_.class);
                    intent.putExtra("loc", company.getLoc());
                    intent.putExtra("address", company.getAddress());
                }
                break;
            case R.id.textGallery:
                if (company != null) {
                    intent = new Intent(this, ImageActivity_.class);
                    intent.putExtra("pics", company.getGalleryUrls());
                    intent.putExtra("position", 0);
                }
                break;
            case R.id.textJobs:
                intent = new Intent(this, JDListActivity_.class);
                intent.putExtra("hid", companyId);
                // Type 2 is sent with a company id here, while HunterDetailActivity sends 1 with a
                // leader id to the same screens.
                intent.putExtra("type", 2);
                break;
            case R.id.textNews:
                intent = new Intent(this, NewsActivity_.class);
                intent.putExtra("cid", companyId);
                break;
            case R.id.textComment:
                intent = new Intent(this, CommentActivity_.class);
                intent.putExtra("cid", companyId);
                intent.putExtra("type", 2);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
