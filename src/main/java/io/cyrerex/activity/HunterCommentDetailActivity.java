/*
 * Shows one hunter comment on a saved job: the header comes from the FavDetail extra, and the
 * comment is fetched on every resume. onCreate and onNewIntent both take the leader and job from
 * that extra. afterViews draws the avatar, name, position line and job summary from them. onResume
 * asks for hunter comments on the current user's job, and the callback fills the rating, text and
 * time from the first entry it gets. Once a comment has arrived, the commit button opens the
 * comment editor with the detail and that comment.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.IntegerUtils;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.BaseList;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.HunterComment;
import io.cyrerex.model.JD;
import io.cyrerex.model.Publisher;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_hunter_comment_detail)
public class HunterCommentDetailActivity extends BaseActivity {
    @ViewById
    HantiTextView topTitle, finish, textName, textPos, textAddress, textRate, textComment,
            textRecommend, textTime;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    ImageView imageAvatar;
    /**
     * Set from the intent's FavDetail before any view code runs; afterViews and onResume read
     * publisher and jd without null checks.
     */
    Publisher publisher;
    JD jd;
    FavDetail favDetail;
    /**
     * Stays null until a response with at least one entry arrives; the commit button does nothing
     * while it is null.
     */
    HunterComment comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favDetail = (FavDetail) this.getIntent().getSerializableExtra("favDetail");
        publisher = favDetail.getLeader();
        jd = favDetail.getJob();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hunter argument is null and only the user id and job id select the comment; the
        // reply lands in callback, which runs again on every resume and so shows edits made in the
        // comment screen.
        ChanceClient.getHunterComment(null, CacheManager.getId(), jd.getId(), 1, 1, callback);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        favDetail = (FavDetail) intent.getSerializableExtra("favDetail");
        publisher = favDetail.getLeader();
        jd = favDetail.getJob();
        // Android calls onResume after onNewIntent, so the comment for the new job is requested
        // again without a call here; only the header has to be redrawn by hand.
        afterViews();
    }

    @AfterViews
    void afterViews() {
        btnLeft.setImageResource(R.mipmap.btn_back);
        topTitle.setText("评价详情");
        topTitle.getPaint().setFakeBoldText(true);
        finish.setVisibility(View.GONE);
        Picasso.loadc(publisher.getPicUrl(), getPx(70), getPx(70), imageAvatar,
                R.mipmap.default_user_avatar);
        textName.setText(publisher.getNickName());
        // A minimum seniority of 100 gets a more-than-ten-years label; any other value is printed
        // as is, so a value of 3 gives "company  title  3年经验".
        if (IntegerUtils.getInt(jd.getMinSeniority()) == 100) {
            textPos.setText(publisher.getCompanyName() + "  " + publisher.getTitle() + "  "
                    + "10年以上经验");
        } else {
            textPos.setText(publisher.getCompanyName() + "  " + publisher.getTitle() + "  "
                    + jd.getMinSeniority() + "年经验");
        }
        textAddress.setText(jd.getLocation());
        // The salary range is shown in thousands, so a min of 10 and a max of 20 read as "10-20K"
        // before the location.
        textRecommend.setText("职位：" + publisher.getCompanyName() + "  " + publisher.getTitle()
                + " " + jd.getMinSalary() + "-" + jd.getMaxSalary() + "K" + "  " + jd.getLocation());

    }

    @Click({R.id.btnCommit, R.id.btnLeft})
    void click(View view) {
        switch (view.getId()) {
            case R.id.btnCommit:
                if (comment != null) {
                    Intent intent =
                            new Intent(HunterCommentDetailActivity.this, HunterCommentActivity_.class);
                    intent.putExtra("favDetail", favDetail);
                    intent.putExtra("comment", comment);
                    startActivity(intent);
                }
                break;
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    private Callback<Result<BaseList<HunterComment>>> callback =
            new Callback<Result<BaseList<HunterComment>>>() {

                @Override
                public void success(Result<BaseList<HunterComment>> baseListResult, Response response) {
                    BaseList<HunterComment> commentBaseList = baseListResult.getContent();
                    // Only the first list entry is used. A reply without one shows nothing and
                    // leaves the commit button as it was.
                    if (commentBaseList == null || commentBaseList.getList() == null
                            || commentBaseList.getList().isEmpty()) {
                        return;
                    }
                    comment = commentBaseList.getList().get(0);
                    if (comment.getRate() == 5) {
                        textRate.setText("已好评");
                        Drawable left = getResources().getDrawable(R.mipmap.ic_heart);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to the icon's minimum size first or it would not show.
                        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                        textRate.setCompoundDrawables(left, null, null, null);
                        textRate.setTextColor(getResources().getColor(R.color.btn_bg));
                    } else if (comment.getRate() == 1) {
                        textRate.setText("已差评");
                        Drawable left = getResources().getDrawable(R.mipmap.ic_broken_heart);
                        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                        textRate.setCompoundDrawables(left, null, null, null);
                        textRate.setTextColor(Color.argb(255, 255, 40, 81));
                    }
                    textComment.setText(comment.getContent());
                    textTime.setText(TimeUtils.format(comment.getModifiedTime()));
                }

                // A failed request changes nothing, so the screen keeps what it last showed and
                // the commit button stays inactive if no comment had loaded.
                @Override
                public void failure(RetrofitError error) {

                }
            };
}
