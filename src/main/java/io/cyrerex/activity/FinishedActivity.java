/*
 * Shows a saved job for which the user got no interview. It reads jobId from the launching intent,
 * loads the saved-job detail, and fills the hunter card, job card and status note. It then checks
 * whether the user has already commented on the hunter. favDetail, jd and publisher are set
 * together in the detail callback, and they gate every tap except back. refreshComment runs after
 * the detail loads and again on each resume, so the button label updates after the user returns
 * from the comment screens. The comment button opens the existing comment when one was found, and
 * otherwise the form for writing one.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.HunterComment;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.JD;
import io.cyrerex.model.Publisher;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_finished)
public class FinishedActivity extends io.cyrerex.library.activity.BaseActivity {

    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    HantiTextView finish;
    @ViewById
    View layoutJD;
    @ViewById
    View layoutHunter;
    @ViewById
    ImageView imageAvatar;
    @ViewById
    HantiTextView textHunterName;
    @ViewById
    HantiTextView textOwn;
    @ViewById
    HantiTextView textCompany;
    @ViewById
    HantiTextView textSalary;
    @ViewById
    HantiTextView textDesc;
    @ViewById
    HantiButton btnComment;
    @ViewById
    HantiTextView textStatusDesc;

    String jobId;
    JD jd;
    Publisher publisher;
    FavDetail favDetail;
    HunterComment comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // jobId must be read here, before afterViews, because the detail request and every comment
        // lookup send it. A missing extra leaves it null.
        jobId = getIntent().getStringExtra("jobId");
    }

    @AfterViews
    void afterViews() {
        btnLeft.setImageResource(R.mipmap.btn_back);
        topTitle.setText("未获得面试");
        topTitle.getPaint().setFakeBoldText(true);
        // This hides the view field named finish, which is separate from the Activity.finish()
        // method that the back button calls.
        finish.setVisibility(View.GONE);
        showLoadingDialog();
        // The detail request sets favDetail, jd and publisher; until it succeeds all three stay
        // null, and taps on layoutJD, layoutHunter or btnComment do nothing.
        ChanceClient.getLikeJobDetail(CacheManager.getId(), jobId,
                new retrofit.Callback<Result<FavDetail>>() {
                    @Override
                    public void success(Result<FavDetail> favDetailResult,
                                        Response response) {
                        hideLoadingDialog();
                        favDetail = favDetailResult.getContent();
                        jd = favDetail.getJob();
                        publisher = favDetail.getHunter();
                        InterviewInfo interviewInfo = favDetail.getInterviewInfo();
                        textStatusDesc.setText(interviewInfo.getPostscript());
                        // The avatar URL gets a query carrying getPx(40) and is loaded into a
                        // getPx(40) square, with default_user_avatar passed as the default image.
                        Picasso.loadc(publisher.getPicUrl() + "?imageView2/2/w/" + getPx(40),
                                getPx(40), getPx(40), imageAvatar, R.mipmap.default_user_avatar);
                        textHunterName.setText(publisher.getNickName());
                        // A like rate of "0" shows no rating. Any other value, e.g. "95", becomes
                        // "95%好评", so with jdCount 12 the line reads "拥有12个职位   95%好评".
                        String rate = "";
                        if (!"0".equals(publisher.getLikeRate())) {
                            rate = publisher.getLikeRate() + "%好评";
                        }
                        textOwn.setText("拥有" + publisher.getJdCount() + "个职位" + "   " + rate);
                        textCompany.setText(jd.getCompany().getName() + "    " + jd.getTitle());
                        // The salary shows as min-max in K followed by the location; for example,
                        // 10 and 20 give "10-20K".
                        textSalary.setText(jd.getMinSalary() + "-" + jd.getMaxSalary() + "K" + "    " + jd
                                .getLocation());
                        textDesc.setText(jd.getDescription().trim());
                        // The comment lookup needs publisher, so the first real lookup happens
                        // here, right after publisher is set.
                        refreshComment();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the three fields stay null, so the cards stay empty and only
                        // back responds.
                        hideLoadingDialog();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start this runs before the detail arrives, so publisher is null and
        // refreshComment returns at once. Later resumes, e.g. after leaving the comment form,
        // fetch the comment again.
        refreshComment();
    }

    private void refreshComment() {
        if (publisher != null) {
            // Asks for the user's comment on this hunter for this job, sending the hunter id, the
            // cached user id and jobId. Failures are ignored and the button keeps its label.
            ChanceClient.getHunterComment(publisher.getId(), CacheManager.getId(), jobId,1, 1, new retrofit.Callback<Result<BaseList<HunterComment>>>() {
                @Override
                public void success(Result<BaseList<HunterComment>> baseListResult, Response response) {
                    if (baseListResult.getContent() == null) {
                        return;
                    }
                    ArrayList<HunterComment> list = baseListResult.getContent().getList();
                    // No content, or an empty or null list, leaves the button text and the
                    // comment field as they were.
                    if (list != null && !list.isEmpty()) {
                        // Only the first list entry is kept as the current comment. A null first
                        // entry clears comment and labels the button for writing a new one.
                        comment = list.get(0);
                        if (comment != null) {
                            btnComment.setText("查看评价");
                        } else {
                            btnComment.setText("评价");
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    @Click({R.id.btnLeft, R.id.layoutJD, R.id.layoutHunter, R.id.btnComment})
    void click(View v) {
        // Until the detail loads, favDetail is null and only the back button acts. The other
        // targets would read jd, publisher or favDetail.
        if (favDetail == null && v.getId() != R.id.btnLeft) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnLeft:
                FinishedActivity.this.finish();
                break;
            case R.id.layoutJD:
                Intent i = new Intent(this, JDDetailActivity_.class);
                i.putExtra("id", jd.getId());
                startActivity(i);
                break;
            case R.id.layoutHunter:
                Intent intent = new Intent(this, HunterDetailActivity_.class);
                intent.putExtra("hid", publisher.getId());
                startActivity(intent);
                break;
            case R.id.btnComment:
                // With a found comment, the detail screen gets both favDetail and the comment.
                // Otherwise the form gets only favDetail and opens blank.
                if (comment != null) {
                    Intent intent1 = new Intent(this, HunterCommentDetailActivity_.class);
                    intent1.putExtra("favDetail", favDetail);
                    intent1.putExtra("comment", comment);
                    startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(this, HunterCommentActivity_.class);
                    intent1.putExtra("favDetail", favDetail);
                    startActivity(intent1);
                }
                break;
            default:
                break;
        }
    }
}
