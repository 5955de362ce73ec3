/*
 * Shows an interview invitation for one job, looked up by the jobId extra. afterViews shows a
 * loading dialog and requests the saved-job detail. On success the interview time, place, contact
 * and note are filled in, along with the hunter card and the job summary. It then asks for the
 * user's comment on that hunter, as onResume also does each time the screen returns. favDetail and
 * comment decide where taps lead: back always works, the other targets need the detail, and the
 * comment button opens either the comment view or the comment editor.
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
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.TimeUtils;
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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_invite_interview)
public class InviteInterviewActivity extends BaseActivity {
    @ViewById
    HantiTextView topTitle, finish, textStatusDesc, textInterviewTime, textInterviewAddress,
            textInterviewContract, textInterviewPhone, textInterviewRemark, textHunterName,
            textOwn, textCompany, textSalary, textDesc;
    @ViewById
    HantiButton btnComment;
    Publisher publisher;
    JD jd;
    @ViewById
    View layoutHunter, layoutJD;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    ImageView imageAvatar;
    /**
     * Null until the detail request succeeds; jd and publisher are set in the same callback, and
     * click relies on all three being set together.
     */
    FavDetail favDetail;
    String jobId;
    /**
     * Holds the first comment returned for this hunter and job; its presence chooses between
     * showing the comment and writing a new one.
     */
    HunterComment comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobId = getIntent().getStringExtra("jobId");
    }

    @AfterViews
    void afterViews() {
        btnLeft.setImageResource(R.mipmap.btn_back);
        topTitle.setText("获得面试");
        topTitle.getPaint().setFakeBoldText(true);
        finish.setVisibility(View.GONE);
        showLoadingDialog();
        ChanceClient.getLikeJobDetail(CacheManager.getId(), jobId, new Callback<Result<FavDetail>>() {

            @Override
            public void success(Result<FavDetail> favDetailResult, Response response) {
                hideLoadingDialog();
                favDetail = favDetailResult.getContent();
                jd = favDetail.getJob();
                // The hunter here is taken from getHunter, and refreshComment uses its id to find
                // the comment.
                publisher = favDetail.getHunter();
                InterviewInfo info = favDetail.getInterviewInfo();

                //文字
                textStatusDesc.setText("恭喜你获得了面试通知，详情如下：");
                textInterviewTime.setText(TimeUtils.toYDateTime(info.getInterviewTime()));
                textInterviewAddress.setText(info.getInterviewAddress());
                textInterviewContract.setText(info.getInterviewContact());
                textInterviewPhone.setText(info.getInterviewPhone());
                textInterviewRemark.setText(info.getPostscript());
                //猎头信息
                Picasso.loadc(publisher.getPicUrl() + "?imageView2/2/w/" + getPx(40), getPx(40),
                        getPx(40), imageAvatar, R.mipmap.default_user_avatar);
                textHunterName.setText(publisher.getNickName());
                String likeRate = "";
                // A like rate of "0" hides the rating, so a hunter with 12 jobs and rate "85"
                // reads "拥有12个职位   85%好评", while rate "0" leaves only the job count.
                if (!"0".equals(publisher.getLikeRate())) {
                    likeRate = publisher.getLikeRate() + "%好评";
                }
                textOwn.setText("拥有" + publisher.getJdCount() + "个职位   " + likeRate);
                textCompany.setText(jd.getCompany().getName() + "    " + jd.getTitle());
                textSalary.setText(jd.getMinSalary() + "-" + jd.getMaxSalary() + "K    "
                        + jd.getLocation());
                textDesc.setText(jd.getDescription().trim());
                // refreshComment does nothing while publisher is null, so the first comment
                // request is made here once the hunter is known.
                refreshComment();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the dialog is closed; favDetail stays null and the click guard
                // then lets just the back button work.
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the screen, for instance after the comment editor closes,
        // so the button label follows a comment that was just written.
        refreshComment();
    }

    private void refreshComment() {
        if (publisher != null) {
            // The query names the hunter, the current user and this job.
            ChanceClient.getHunterComment(publisher.getId(), CacheManager.getId(), jobId, 1, 1,
                    new Callback<Result<BaseList<HunterComment>>>() {

                        @Override
                        public void success(Result<BaseList<HunterComment>> baseListResult,
                                            Response response) {
                            if (baseListResult.getContent() == null) {
                                return;
                            }
                            ArrayList<HunterComment> commentArrayList =
                                    baseListResult.getContent().getList();
                            // No content, or an empty or missing list, leaves comment and the
                            // label unchanged. A comment cached from an earlier result is
                            // therefore kept.
                            if (commentArrayList != null && !commentArrayList.isEmpty()) {
                                comment = commentArrayList.get(0);
                                // The first entry can itself be null, and then the button returns
                                // to the plain comment label.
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

    @Click(value = {R.id.btnLeft, R.id.layoutHunter, R.id.btnComment, R.id.layoutJD})
    void click(View view) {
        // Until the detail request succeeds there is no job, hunter or detail to open.
        if (favDetail == null && view.getId() != R.id.btnLeft) {
            return;
        }
        switch (view.getId()) {
            case R.id.layoutJD:
                Intent intent1 = new Intent(InviteInterviewActivity.this, JDDetailActivity_.class);
                intent1.putExtra("id", jd.getId());
                startActivity(intent1);
                break;
            case R.id.layoutHunter:
                Intent intent = new Intent(this, HunterDetailActivity_.class);
                intent.putExtra("hid", publisher.getId());
                startActivity(intent);
                break;
            case R.id.btnComment:
                if (comment != null) {
                    Intent intent2 =
                            new Intent(InviteInterviewActivity.this, HunterCommentDetailActivity_.class);
                    // The detail screen reads only favDetail from this intent and fetches the
                    // comment itself.
                    intent2.putExtra("favDetail", favDetail);
                    intent2.putExtra("comment", comment);
                    startActivity(intent2);
                } else {
                    // With no comment yet, the editor gets only the detail and starts a new
                    // comment.
                    Intent intent2 = new Intent(InviteInterviewActivity.this, HunterCommentActivity_.class);
                    intent2.putExtra("favDetail", favDetail);
                    startActivity(intent2);
                }
                break;
            case R.id.btnLeft:
                finish();
                break;
        }
    }

}
