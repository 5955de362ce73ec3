/*
 * Shows a paged list of jobs matched to the current user's profile, with a header sentence built
 * from the user's profession, seniority, degree and salary. onCreate prepares the adapter and an
 * optional title, and afterViews wires the list, adds the header and starts the first load through
 * onRefresh. onRefresh and onLoadMore both call ChanceClient.getMatchJobs with one shared
 * callback. That callback updates totalPages, toggles pull-to-load, and either fills the adapter
 * or switches to the no-match layout. The page field is shared between the request methods and the
 * callback, so the callback judges results against the page most recently requested.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.adapter.MatchJobsAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.xlist.XListView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.JD;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.view.SXListView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_match_jobs)
public class MatchJobsActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * One-based page number of the last request; the failure callback steps it back when a
     * load-more fails.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Stays 0 until the first successful response, so onLoadMore does nothing but stop the footer
     * before then.
     */
    private int totalPages;

    private String title = "匹配的机会";

    private MatchJobsAdapter adapter;

    private HantiTextView tips;

    @ViewById
    SXListView listMatchJobs;

    @ViewById
    LinearLayout layoutMatch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new MatchJobsAdapter(this);

        // A non-empty "title" extra replaces the default heading; a missing or empty one keeps it.
        String t = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(t)) {
            title = t;
        }

    }

    @AfterViews
    void afterViews() {
        initTop(title, true, false, null, false);

        listMatchJobs.setAdapter(adapter);
        listMatchJobs.setXListViewListener(this);

        // App.user must already hold a profile here, since its basic data is read unguarded to
        // build the header.
        UserBasic userBasic = App.user.getBasic();

        tips = new HantiTextView(this);
        tips.setTextSize(14);
        tips.setTextColor(getResources().getColor(R.color.map_company_shortDesc));
        tips.setPadding(getPx(15), getPx(10), getPx(15), getPx(4));
        tips.setLineSpacing(getPx(20), 0f);

        StringBuilder sb = new StringBuilder();
        sb.append("根据").append(userBasic.getProfession()).append("、");

        // With no seniority the experience phrase is left out. A value of 100 reads as "10年以上经验",
        // and any other value n reads as "n年经验", for example 3 gives "3年经验".
        if (userBasic.getSeniority() != null) {
            int seniorty = userBasic.getSeniority().intValue();

            if (seniorty == 100) {
                sb.append("10年以上经验");
            } else {
                sb.append(seniorty).append("年经验");
            }

        }

        sb.append("、").append(JD.Degree.getName(userBasic.getDegree())).append("、").
                append(userBasic.getCurrentSalary()).append("K").append("等几项资料为您匹配到如下机会");

        tips.setText(sb.toString());
        // The header is added before the first load, so it is row 0 of the list.
        listMatchJobs.addHeaderView(tips);

        onRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The list is emptied before the request, so a refresh starts from a blank list even if
        // the request fails.
        adapter.clear();
        adapter.notifyDataSetChanged();
        showLoadingDialog();
        ChanceClient.getMatchJobs(page, pageSize, callback);
    }

    @Override
    public void onLoadMore() {

        // A further page is requested only while one is known to exist. For example, with page 3
        // of 3, only the footer is stopped.
        if (page < totalPages) {
            page++;
            showLoadingDialog();
            ChanceClient.getMatchJobs(page, pageSize, callback);
        } else {
            listMatchJobs.stopLoadMore();
        }
    }

    private Callback<Result<BaseList<JDDetail>>> callback = new Callback<Result<BaseList<JDDetail>>>() {
        @Override
        public void success(Result<BaseList<JDDetail>> result, Response response) {
            hideLoadingDialog();

            if (result.getContent() != null) {
                ArrayList<JDDetail> jdDetails = result.getContent().getList();

                totalPages = result.getContent().getTotalPages();

                // Pull-to-load stays on only while later pages remain: page 2 of 3 enables it, and
                // page 3 of 3 disables it.
                if (page < totalPages) {
                    listMatchJobs.setPullLoadEnable(true);
                } else {
                    listMatchJobs.setPullLoadEnable(false);
                }

                if (listMatchJobs.getPullLoading()) {
                    listMatchJobs.stopLoadMore();
                }


                if (listMatchJobs.getPullRefreshing()) {
                    listMatchJobs.stopRefresh();
                    // On a refresh, any rows added since onRefresh cleared the list are dropped,
                    // so the new first page replaces them.
                    adapter.clear();
                }

                // An empty page swaps the header for the no-match layout; this also fires when a
                // later page comes back empty. A page with jobs swaps them back.
                if (jdDetails == null || jdDetails.isEmpty()) {
                    tips.setVisibility(View.GONE);
                    layoutMatch.setVisibility(View.VISIBLE);
                } else {
                    tips.setVisibility(View.VISIBLE);
                    layoutMatch.setVisibility(View.GONE);
                    adapter.addAll(jdDetails);
                }

                adapter.notifyDataSetChanged();

            } else {
                // A response without content only stops the indicators; page and totalPages keep
                // their old values.
                listMatchJobs.stopRefresh();
                listMatchJobs.stopLoadMore();
            }

        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            // This undoes the increment made by onLoadMore, so the next load-more asks for the
            // same page again.
            if (listMatchJobs.getPullLoading()) page--;
            listMatchJobs.stopRefresh();
            listMatchJobs.stopLoadMore();
        }
    };

    @ItemClick(R.id.listMatchJobs)
    void itemClick(JDDetail jdDetail) {
        // The tips header row carries no job.
        if (jdDetail != null) {
            Intent intent = new Intent(this, JDDetailActivity_.class);
            // The detail screen is given only the job id, under the extra "id".
            intent.putExtra("id", jdDetail.getJob().getId());
            startActivity(intent);
        }
    }
}
