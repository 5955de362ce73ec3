/*
 * Shows one candidate's record against one job: it reads jobId, candidateId and title from the
 * launching intent, fetches the detail from the server on each resume, and fills in the candidate
 * header, a job summary line and a vertical timeline. initTimeline adds rows through newItem in a
 * fixed order (refusal, interview, interest, feedback, invite), and only the topmost row that
 * exists is marked as current. The same pass enables or greys out the message and phone entries
 * and decides whether the action buttons are shown. click sends taps to other screens, passing
 * jobId and candidateId on. userBasic is written by initView and read by the message and phone
 * taps.
 */
package io.cyrerex.hactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avoscloud.leanchat.model.UserInfo;

import io.cyrerex.R;
import io.cyrerex.activity.BaseActivity;
import io.cyrerex.activity.ChatActivity;
import io.cyrerex.activity.JDDetailActivity_;
import io.cyrerex.activity.VerifyActivity_;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.IntegerUtils;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.FeedbackInfo;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.JD;
import io.cyrerex.model.RefuseInfo;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.view.ItemExpandAnimation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_hfavdetail)
public class HFavDetailActivity extends BaseActivity {

    @ViewById
    ImageView imageAvatar, imgRecommend, imgMsg, imgPhone;
    @ViewById
    HantiTextView textName, textJobTitle, textPos, textJobDesc, textMsg, textPhone;
    @ViewById
    LinearLayout layoutTimeline, layoutMessage, layoutTel;
    @ViewById
    View layoutBtns;

    /**
     * Set by initView from the fetched detail and read by the message and tel cases in click, so
     * it is null until a fetch succeeds.
     */
    UserBasic userBasic;
    /**
     * All three come from intent extras in onCreate; title is passed to initTop and compared
     * against a fixed string in initTimeline.
     */
    String jobId, candidateId,title;
    /**
     * One flag for the whole activity, not one per row: each interview row built by newItem sets
     * it to true, and that row's click listener flips it to pick the arrow icon.
     */
    boolean isExpanded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobId=getIntent().getStringExtra("jobId");
        candidateId=getIntent().getStringExtra("candidateId");
        // title is read here, before afterViews passes it to initTop.
        title=getIntent().getStringExtra("title");
    }

    @Override
    public void onResume(){
        super.onResume();
        // This runs on every resume, so returning from the refuse or interview screens fetches the
        // detail again and rebuilds the view.
        ChanceClient.getFavJdDetail(jobId, candidateId, new ChanceCallback<FavDetail>(this) {
            @Override
            public void successed(Result<FavDetail> result, Response response) {
                FavDetail favDetail = result.getContent();
                // A response with no content leaves the screen as it was.
                if (favDetail != null) {
                    initView(favDetail);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @AfterViews
    void afterViews() {
        initTop(title, true,false,null,false);
    }

    private void initView(FavDetail favDetail) {
        userBasic = favDetail.getUserBasic();
        if (userBasic != null) {
            Picasso.loadc(QiniuUtils.getUrl1(userBasic.getPicUrl(), getPx(40), getPx(40)), imageAvatar, R.mipmap.default_user_avatar);
            textName.setText(userBasic.getNickName());
            textPos.setText(userBasic.getProfession());
            // Only a source value of 5 shows the recommend badge; every other value hides it
            // explicitly.
            if(IntegerUtils.getInt(userBasic.getSource())==5){
                imgRecommend.setVisibility(View.VISIBLE);
            }else{
                imgRecommend.setVisibility(View.GONE);
            }
        }

        JD jd = favDetail.getJob();
        if (jd != null) {
            textJobTitle.setText(jd.getTitle());
            // For example, salary 10 and 20, location L, seniority 1 and 3 and a degree level give
            // "10-20K · L · 1-3年 · " followed by that level's name from JD.Degree.
            textJobDesc.setText(jd.getMinSalary() + "-" + jd.getMaxSalary() + "K" + " · " + jd.getLocation() + " · " + jd.getMinSeniority() + "-" + jd.getMaxSeniority() + "年" + " · " + JD.Degree.getName(jd.getDegreeLevel()));
        }
        initTimeline(layoutTimeline, favDetail);

    }

    /**
     * One handler covers six ids. The intent variable is declared in the first case and reused by
     * the later ones under Java switch scoping. The JD screen gets jobId under the key "id", the
     * refuse and interview screens get both ids, and the candidate screen gets only candidateId.
     */
    @Click({R.id.layoutJD, R.id.btnRefuse, R.id.btnInterview,R.id.layoutCandidate,R.id.layoutMessage,R.id.layoutTel})
    void click(View v) {
        switch (v.getId()) {
            case R.id.layoutJD:
                Intent intent=new Intent(this, JDDetailActivity_.class);
                intent.putExtra("id",jobId);
                startActivity(intent);
                break;
            case R.id.btnRefuse:
                intent=new Intent(this,HRefuseActivity_.class);
                intent.putExtra("jobId",jobId);
                intent.putExtra("candidateId",candidateId);
                startActivity(intent);
                break;
            case R.id.btnInterview:
                intent=new Intent(this,HArrangeInterviewActivity_.class);
                intent.putExtra("jobId",jobId);
                intent.putExtra("candidateId",candidateId);
                startActivity(intent);
                break;
            case R.id.layoutCandidate:
                intent=new Intent(this,HCandidateDetailActivity_.class);
                intent.putExtra("candidateId",candidateId);
                startActivity(intent);
                break;
            case R.id.layoutMessage:
                // A user who is not logged in is sent to VerifyActivity_ instead of the chat.
                if(CacheManager.isLogin()) {
                    // userBasic is only set once the detail request has succeeded; until then a
                    // tap here and in the tel case does nothing.
                    if (userBasic == null) break;
                    UserInfo candidate = new UserInfo(candidateId, userBasic.getNickName(),
                            userBasic.getPicUrl());
                    // The current user is built from the cached id, plus the nickname and avatar
                    // kept in the cache inherited from BaseActivity.
                    UserInfo currentUser = new UserInfo(CacheManager.getId(),
                            cache.getAsString("nickname"), cache.getAsString("avatar"));
                    ChatActivity.chatByUserId(this, candidate, currentUser,1,2);
                }else{
                    intent=new Intent(this,VerifyActivity_.class);
                    startActivity(intent);
                }
                break;
            case R.id.layoutTel:
                if (userBasic == null) break;
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call itself.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + userBasic.getMobilePhone()));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Rows are appended top to bottom in the order below. isFirst is true only for the first event
     * present in that order. For example, with no refusal and no interview but a like time set,
     * the interest row is current and any feedback or invite row below it is not. The contact
     * controls end up in the state set by the last block that changes them.
     */
    private void initTimeline(LinearLayout layoutTimeline, FavDetail favDetail) {
        // Needed because each resume refetches and calls this again; without it, rows would pile
        // up.
        layoutTimeline.removeAllViews();
        RefuseInfo refuseInfo = favDetail.getRefuseInfo();
        InterviewInfo interviewInfo = favDetail.getInterviewInfo();
        FeedbackInfo feedbackInfo=favDetail.getFeedbackInfo();
        // A refusal turns the message and phone entries green and clickable.
        if(refuseInfo!=null){
            newItem(layoutTimeline, TimeUtils.toYDateTime(refuseInfo.getSendInterviewTime()) + " 我拒绝", refuseInfo.getPostscript(), null, true, true);
            textMsg.setTextColor(getResources().getColor(R.color.leadergreen));
            textPhone.setTextColor(getResources().getColor(R.color.leadergreen));
            imgMsg.setImageResource(R.mipmap.ic_message);
            imgPhone.setImageResource(R.mipmap.ic_phone);
            layoutMessage.setClickable(true);
            layoutTel.setClickable(true);

        }
        if(interviewInfo!=null){
            newItem(layoutTimeline, TimeUtils.toYDateTime(interviewInfo.getSendInterviewTime()) + " 安排面试成功", interviewInfo.getPostscript(), interviewInfo, true, refuseInfo==null);
        }
        // A like time of 0 means there was no interest event, so no row is added.
        if(favDetail.getLikeTime() != 0) {
            newItem(layoutTimeline, TimeUtils.toYDateTime(favDetail.getLikeTime()) + " 对方感兴趣", null, null, false, refuseInfo==null && interviewInfo==null);
        }

        // Feedback state 2 enables contact and state 3 disables it. Any other state adds a row
        // with only the time and leaves the controls as the earlier steps set them.
        if(feedbackInfo!=null) {
            //结束回复邀约
            boolean isFirst = refuseInfo==null && interviewInfo==null && favDetail.getLikeTime()==0?true:false;
            String feedbackstatus = "";
            if (feedbackInfo.getFeedbackState() == 2) {
                feedbackstatus = " 对方接受邀约";
                textMsg.setTextColor(getResources().getColor(R.color.leadergreen));
                textPhone.setTextColor(getResources().getColor(R.color.leadergreen));
                imgMsg.setImageResource(R.mipmap.ic_message);
                imgPhone.setImageResource(R.mipmap.ic_phone);
                layoutMessage.setClickable(true);
                layoutTel.setClickable(true);
            } else if (feedbackInfo.getFeedbackState() == 3) {
                feedbackstatus = " 对方拒绝邀约";
                textMsg.setTextColor(getResources().getColor(R.color.text_small_desc));
                textPhone.setTextColor(getResources().getColor(R.color.text_small_desc));
                imgMsg.setImageResource(R.mipmap.ic_message_disable);
                imgPhone.setImageResource(R.mipmap.ic_call_disable);
                layoutMessage.setClickable(false);
                layoutTel.setClickable(false);
            }
            newItem(layoutTimeline, TimeUtils.toYDateTime(feedbackInfo.getFeedbackInviteTime()) + feedbackstatus, feedbackInfo.getPostscript(), null, true, isFirst);
        }

        // The invite row greys out contact only when it is the sole event, that is, an invite was
        // sent and nothing followed.
        if (favDetail.getInviteTime() != 0) {
            boolean isFirst=refuseInfo==null && interviewInfo==null && favDetail.getLikeTime()==0 && feedbackInfo==null?true:false;
            newItem(layoutTimeline, TimeUtils.toYDateTime(favDetail.getInviteTime()) + " 我发出邀约", null, null, false, isFirst);
            if(isFirst){
                textMsg.setTextColor(getResources().getColor(R.color.text_small_desc));
                textPhone.setTextColor(getResources().getColor(R.color.text_small_desc));
                imgMsg.setImageResource(R.mipmap.ic_message_disable);
                imgPhone.setImageResource(R.mipmap.ic_call_disable);
                layoutMessage.setClickable(false);
                layoutTel.setClickable(false);
            }
        }


        // On the screen with this title, the buttons stay visible only while there is no refusal,
        // interview or feedback. On any other screen, they are visible only when the feedback
        // state is 2 and there is neither a refusal nor an interview.
        if(title.equals("对我职位感兴趣")){
            layoutBtns.setVisibility(refuseInfo==null && interviewInfo==null && feedbackInfo==null ? View.VISIBLE : View.GONE);
        }else{
            //回复邀约
            if(refuseInfo==null && interviewInfo==null && feedbackInfo!=null && feedbackInfo.getFeedbackState()==2){
                layoutBtns.setVisibility(View.VISIBLE);
            }else{
                layoutBtns.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds one timeline row, adds it to viewGroup, and, when diviver is true, adds a separator
     * of height getPx(1) with a left margin of getPx(41). isFirst selects the current-row colour
     * and circle icon.
     */
    public void newItem(ViewGroup viewGroup, String status, String statusDesc, final InterviewInfo interviewInfo, boolean diviver, boolean isFirst) {
        View view = getLayoutInflater().inflate(R.layout.layout_timeline, null);
        final ImageView imageCircle = (ImageView) view.findViewById(R.id.imageCircle);
        final HantiTextView textStatus = (HantiTextView) view.findViewById(R.id.textStatus);
        textStatus.setText(status);
        if(isFirst){
            textStatus.setTextColor(getResources().getColor(R.color.leadergreen));
            imageCircle.setImageResource(R.mipmap.ic_circle_current);
        }else{
            textStatus.setTextColor(getResources().getColor(R.color.text_small_desc));
            imageCircle.setImageResource(R.mipmap.ic_circle);
        }
        // Plain rows show statusDesc in the note. Interview rows handle the note in the block
        // below.
        if (statusDesc != null && interviewInfo == null) {
            final HantiTextView textNote = (HantiTextView) view.findViewById(R.id.textNote);
            textNote.setVisibility(View.VISIBLE);
            textNote.setText(statusDesc);
        }

        if (interviewInfo != null) {
            // Reset to true as this row's details panel is made visible. The first tap flips it to
            // false and shows the down arrow.
            isExpanded = true;
            final ImageView imageArrow = (ImageView) view.findViewById(R.id.imageArrow);
            final LinearLayout layoutInterview = (LinearLayout) view.findViewById(R.id.layoutInterview);
            HantiTextView textInterviewTime = (HantiTextView) view.findViewById(R.id.textInterviewTime);
            HantiTextView textInterviewAddress = (HantiTextView) view.findViewById(R.id.textInterviewAddress);
            HantiTextView textInterviewContract = (HantiTextView) view.findViewById(R.id.textInterviewContract);
            HantiTextView textInterviewPhone = (HantiTextView) view.findViewById(R.id.textInterviewPhone);
            HantiTextView textInterviewRemark = (HantiTextView) view.findViewById(R.id.textInterviewRemark);
            final HantiTextView textAttention = (HantiTextView) view.findViewById(R.id.textAttention);
            // An empty interview address means no details: the panel and arrow stay as inflated,
            // no expand listener is added, and statusDesc goes in the plain note instead.
            if (!TextUtils.isEmpty(interviewInfo.getInterviewAddress())) {
                layoutInterview.setVisibility(View.VISIBLE);
                imageArrow.setVisibility(View.VISIBLE);
                textInterviewTime.setText(TimeUtils.toDateTime(interviewInfo.getInterviewTime()));
                textInterviewAddress.setText(interviewInfo.getInterviewAddress());
                textInterviewContract.setText(interviewInfo.getInterviewContact());
                textInterviewPhone.setText(interviewInfo.getInterviewPhone());
                String remark = interviewInfo.getPostscript();
                // An empty remark hides both the remark and the attention text.
                if(TextUtils.isEmpty(remark)){
                    textInterviewRemark.setVisibility(View.GONE);
                    textAttention.setVisibility(View.GONE);
                }else {
                    textInterviewRemark.setText(interviewInfo.getPostscript());
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isExpanded = !isExpanded;
                        if (isExpanded) {
                            imageArrow.setImageResource(R.mipmap.ic_arrow_up_green);
                        } else {
                            imageArrow.setImageResource(R.mipmap.ic_arrow_down_green);
                        }
                        // The flag only picks the arrow icon; the panel itself is animated by
                        // ItemExpandAnimation on each tap.
                        layoutInterview.startAnimation(new ItemExpandAnimation(layoutInterview));
                    }
                });

            }else{
                final HantiTextView textNote = (HantiTextView) view.findViewById(R.id.textNote);
                textNote.setVisibility(View.VISIBLE);
                textNote.setText(statusDesc);
            }
        }

        viewGroup.addView(view);

        if (diviver) {
            View v = new View(this);
            v.setBackgroundResource(R.color.background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getPx(1));
            params.leftMargin=getPx(41);
            viewGroup.addView(v, params);
        }

    }


}
