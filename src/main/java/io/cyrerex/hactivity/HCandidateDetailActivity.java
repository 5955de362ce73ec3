/*
 * Shows one candidate's profile to the hiring side and lets them send that candidate an invitation
 * for a job. onCreate reads the candidateId and jobId extras and starts two requests. The detail
 * reply fills the profile, job and list views, and the invitation reply fills the invitation grid.
 * The detail callback also stores userBasic and suitJobId, which the click handler later reads to
 * build the invite request and to open the matched job. sendInvite posts the invite and, on
 * success, switches the button to the same disabled state that the detail reply uses for an
 * already-invited candidate.
 */
package io.cyrerex.hactivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.BaseActivity;
import io.cyrerex.activity.JDDetailActivity_;
import io.cyrerex.activity.TemplateActivity_;
import io.cyrerex.adapter.InvitationAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.IntegerUtils;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.GridViewForScrollView;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.TagViewV2.TagsLayout;
import io.cyrerex.method.AddListEduItem;
import io.cyrerex.method.AddListExpItem;
import io.cyrerex.method.AddListHomePageItem;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.JD;
import io.cyrerex.model.ReceiveInvitation;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_h_checkcandidate)
public class HCandidateDetailActivity extends BaseActivity {

    @ViewById ImageView imgHead;
    @ViewById HantiTextView textName;
    @ViewById HantiTextView textProfession;
    @ViewById HantiTextView textHintExp;
    @ViewById LinearLayout listExp;
    @ViewById HantiTextView textHintEdu;
    @ViewById LinearLayout listEdu;
    @ViewById HantiTextView textHomepage;
    @ViewById LinearLayout listHomepage;
    @ViewById RelativeLayout layoutSuit;
    @ViewById HantiTextView textSuit;
    @ViewById HantiTextView textSuitInfo;
    @ViewById HantiButton btnInvite;
    @ViewById HantiTextView textPerson;
    @ViewById HantiTextView textInvitation;
    @ViewById GridViewForScrollView gridInvitation;
    @ViewById HantiTextView textBaseInfo;
    @ViewById LinearLayout   layoutDesc;
    @ViewById HantiTextView textHintSuit;
    @ViewById HantiTextView textHomepageHint;
    @ViewById ImageView imgRecommend;
    @ViewById TagsLayout tagsLayout;
    /**
     * Read from the launching intent in onCreate. A null jobId hides the invite button in
     * onAfterViews.
     */
    private String       candidateId;
    private String       jobId;
    /**
     * Null until the detail reply succeeds with content, so the invite click checks it before
     * building a request.
     */
    private UserBasic    userBasic;
    /**
     * Set only when the detail reply carries a job, and read when layoutSuit is clicked.
     */
    private String       suitJobId;
    InvitationAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view binding so that it exists both when onAfterViews attaches it to
        // the grid and when the invitation reply adds items to it.
        adapter=new InvitationAdapter(this);
        candidateId = getIntent().getStringExtra("candidateId");
        jobId = getIntent().getStringExtra("jobId");
        // Both requests start at once and finish in any order. Each callback only touches its own
        // views, so their order does not matter.
        ChanceClient.getHCandidateDetailList(candidateId, jobId, callback);
        ChanceClient.getCReceiveInvitationList(candidateId, receiveCallback);

    }

    @AfterViews
    public void onAfterViews() {
        initTop(null, true, false, null, false);
        gridInvitation.setFocusable(false);
        gridInvitation.setAdapter(adapter);
        // With no job to invite for, the invite map would carry a null jobId, so the button is
        // removed.
        if(jobId==null){
            btnInvite.setVisibility(View.GONE);
        }
    }

    /**
     * On success with a list, the count is appended to the label's existing text: three
     * invitations add "(3个)". A null list hides both the label and the grid. notifyDataSetChanged
     * runs in either case.
     */
    retrofit.Callback<Result<ArrayList<ReceiveInvitation>>> receiveCallback=new Callback<Result<ArrayList<ReceiveInvitation>>>() {
        @Override
        public void success(Result<ArrayList<ReceiveInvitation>> result, Response response) {
            hideLoadingDialog();
            ArrayList<ReceiveInvitation> invitation = result.getContent();
            if (invitation != null) {
                textInvitation.append("(" + invitation.size() + "个)");
                adapter.addAll(invitation);
            }else {
                textInvitation.setVisibility(View.GONE);
                gridInvitation.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    Callback<Result<User>> callback = new Callback<Result<User>>() {

        @Override
        public void success(Result<User> result, Response response) {
            hideLoadingDialog();
            // When the reply has no content, nothing is rendered and the views keep their layout
            // defaults.
            if (result.getContent() != null) {
                User user = result.getContent();
                userBasic = user.getBasic();
                final ArrayList<CandidateWork> candidateWork = user.getWork();
                final ArrayList<CandidateEdu> candidateEdu = user.getEdu();
                final ArrayList<String> homePage = userBasic.getHomePage();
                final String profession = userBasic.getProfession();
                final String description = userBasic.getDescription();
                final JD jd = user.getJob();
                final int isInvite=user.getIsInvite();
                // A value of 1 puts the button into the same disabled, white, grey-text state that
                // a successful sendInvite sets.
                if (isInvite==1){
                    btnInvite.setEnabled(false);
                    btnInvite.setText("已发送邀约");
                    btnInvite.setBackgroundColor(Color.WHITE);
                    btnInvite.setTextColor(getResources().getColor(R.color.text_small_desc));
                }
                // IntegerUtils.getInt turns the source into an int for the comparison. The same
                // value 5 also makes the invite click show a confirmation dialog first.
                if (IntegerUtils.getInt(userBasic.getSource())==5){
                    imgRecommend.setVisibility(View.VISIBLE);
                }else{
                    imgRecommend.setVisibility(View.GONE);
                }
                if (jd != null) {
                    textSuit.setText(jd.getTitle());
                    ArrayList<String> suitList=new ArrayList<String>();
                    // The salary bounds are joined as they are, so a job with min 15 and max 25
                    // gives "15-25K". The seniority bounds 3 and 5 give "3-5年".
                    String jobSalary = jd.getMinSalary()+"-"+jd.getMaxSalary()+"K";
                    String jobPlace = jd.getLocation();
                    int maxSeniority = jd.getMaxSeniority();
                    int minSeniority = jd.getMinSeniority();
                    String jobSeniority = minSeniority + "-" + maxSeniority + "年";
                    suitList.add(jobSalary);
                    suitList.add(jobPlace);
                    suitList.add(jobSeniority);
                    Integer jobDegree=jd.getDegreeLevel();
                    // Kept so the layoutSuit click can open this job's detail screen.
                    suitJobId = jd.getId();
                    if (jobDegree != null) {
                        // The degree is appended only when present, so suitList holds three or
                        // four parts, which getBaseString joins with "·".
                        suitList.add(JD.Degree.getName(jobDegree));
                    }
                    textSuitInfo.setText(getBaseString(suitList));

                }else{
                    layoutSuit.setVisibility(View.GONE);
                    textHintSuit.setVisibility(View.GONE);
                }

                if (userBasic.getTags() != null && !userBasic.getTags().isEmpty()) {
                    // Clears the tags before adding them, so a second reply does not duplicate
                    // tags.
                    tagsLayout.removeAllViews();
                    for (int i = 0; i < userBasic.getTags().size(); i++) {
                        tagsLayout.addTag(userBasic.getTags().get(i));
                    }
                }else{
                    tagsLayout.setVisibility(View.GONE);
                }


                // This list is rendered here with only the profession. The current company is
                // appended further down and the list is rendered again, so the final text can be
                // profession·company.
                final ArrayList<String> professionList=new ArrayList<String>();
                if(!TextUtils.isEmpty(profession)){
                    professionList.add(profession);
                }
                if (professionList.isEmpty()) {
                    textProfession.setVisibility(View.GONE);
                } else {
                    textProfession.setText(getBaseString(professionList));
                }

                if (TextUtils.isEmpty(description)) {
                    textPerson.setVisibility(View.GONE);
                } else {
                    textPerson.setText(description.trim());
                }

                String picUrl=userBasic.getPicUrl();
                String name=userBasic.getNickName();
                // Requests a 70dp-square image through QiniuUtils.getUrl1 and shows the default
                // avatar as the placeholder.
                Picasso.loadc(QiniuUtils.getUrl1(picUrl, getPx(70), getPx(70)), imgHead, R.mipmap.default_user_avatar);
                if (!TextUtils.isEmpty(name)) {
                    textName.setText(name);
                    // The name also becomes the screen title. An empty name leaves both views
                    // unchanged.
                    topTitle.setText(name);
                }
                String sex=userBasic.getSex();
                String age=userBasic.getAge();
                String location=userBasic.getLocation();
                String currentCompany=userBasic.getCurrentCompany();
                Integer degree=userBasic.getDegree();
                // Parts are added in a fixed order: sex, location, age, degree, seniority, salary.
                // Each empty or null value is skipped, not left blank.
                ArrayList<String> baseInfoList=new ArrayList<String>();
                if(!TextUtils.isEmpty(sex)){
                    baseInfoList.add(sex);
                }
                if(!TextUtils.isEmpty(location)){
                    baseInfoList.add(location);
                }
                if(!TextUtils.isEmpty(age)){
                    // The exact string "100" maps to a fixed label. Any other value gets a suffix,
                    // so "28" becomes "28岁".
                    if(age.equals("100")){
                        baseInfoList.add("40岁以上");
                    }else{
                        baseInfoList.add(age+"岁");
                    }
                }
                if(degree!=null){
                    baseInfoList.add(JD.Degree.getName(degree));
                }
                if(!TextUtils.isEmpty(currentCompany)){
                    professionList.add(currentCompany);
                }
                if(userBasic.getSeniority()!=null){
                    int seniorty=userBasic.getSeniority();
                    // 100 maps to a fixed label. Any other value gets a suffix, so 6 becomes
                    // "6年经验".
                    if (seniorty == 100) {
                        baseInfoList.add("10年以上经验");
                    } else {
                        baseInfoList.add(seniorty + "年经验");
                    }
                }
                if(userBasic.getCurrentSalary()!=null){
                    int salary=userBasic.getCurrentSalary();
                    // The salary is shown with a K suffix, so 20 becomes "20K".
                    baseInfoList.add(salary + "K");
                }
                if (baseInfoList.isEmpty()) {
                    textBaseInfo.setVisibility(View.GONE);
                } else {
                    textBaseInfo.setText(getBaseString(baseInfoList));
                }
                // Visibility is set again here because the first check may have hidden the view
                // when the profession was empty while the current company is present.
                if (professionList.isEmpty()) {
                    textProfession.setVisibility(View.GONE);
                } else {
                    textProfession.setVisibility(View.VISIBLE);
                    textProfession.setText(getBaseString(professionList));
                }
                // An empty description hides the whole description block, not just the text view.
                if (TextUtils.isEmpty(description)) {
                    layoutDesc.setVisibility(View.GONE);
                } else {
                    textPerson.setText(description);
                }
                // Each list is cleared before it is filled, and each entry gets its own item view
                // built with a false flag.
                if (candidateEdu.isEmpty()) {
                    textHintEdu.setVisibility(View.GONE);
                    listEdu.removeAllViews();
                } else {
                    listEdu.removeAllViews();
                    for (int i = 0; i < candidateEdu.size(); i++) {
                        listEdu.addView(AddListEduItem.getItemView(HCandidateDetailActivity.this, candidateEdu.get(i), false));
                    }
                }
                if (!candidateWork.isEmpty()) {
                    listExp.removeAllViews();
                    for (int i = 0; i < candidateWork.size(); i++) {
                        listExp.addView(AddListExpItem.getItemView(HCandidateDetailActivity.this, candidateWork.get(i), false));
                    }
                } else {
                    textHintExp.setVisibility(View.GONE);
                    listExp.removeAllViews();
                }
                // Each homepage item receives its URL, the whole list and userBasic. A null list
                // hides the hint and empties the container.
                if (homePage != null) {
                    listHomepage.removeAllViews();
                    for (int i = 0; i < homePage.size(); i++) {
                        listHomepage.addView(AddListHomePageItem.getItemView(HCandidateDetailActivity.this, homePage.get(i), userBasic, homePage, false));
                    }
                }else{
                    textHomepageHint.setVisibility(View.GONE);
                    listHomepage.removeAllViews();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }

    };
    /**
     * Handles the invite button, the recommend image and the matched-job row, each identified by
     * its view id.
     */
    @Click({R.id.btnInvite, R.id.imgRecommend, R.id.layoutSuit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInvite :
                // Nothing to send until the detail reply has set userBasic.
                if (userBasic == null) break;
                // The request carries the job id and the candidate id under the keys jobId and
                // userId.
                final Map<String,String> map=new HashMap<String,String>();
                map.put("jobId",jobId);
                map.put("userId", candidateId);
                // For source 5 the invite waits for the dialog. Send dismisses the dialog and then
                // calls sendInvite, Cancel only dismisses, and the underlined text opens the
                // agreement page.
                if (IntegerUtils.getInt(userBasic.getSource())==5){
                    final Dialog dialog=new Dialog(this,R.style.dealDialog);
                    dialog.setContentView(R.layout.dialog_recommend);
                    HantiTextView textDeal=(HantiTextView)dialog.findViewById(R.id.textDeal);
                    HantiButton btnCancel=(HantiButton)dialog.findViewById(R.id.btnCancel);
                    HantiButton btnSend=(HantiButton)dialog.findViewById(R.id.btnSend);
                    // Paint.setFlags replaces every flag on the paint, so anti-aliasing has to be
                    // switched back on afterwards.
                    textDeal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    textDeal.getPaint().setAntiAlias(true);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            sendInvite(map);
                        }
                    });
                    textDeal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(HCandidateDetailActivity.this, TemplateActivity_.class);
                            // App.DEBUG picks the staging page or the production page. Both pages
                            // get the same title.
                            if (App.DEBUG) {
                                intent.putExtra("url", "http://staging.example/declaration/hunter_agreement.html");
                                intent.putExtra("title", "服务协议");
                                startActivity(intent);
                            }else {
                                intent.putExtra("url", "http://production.example/declaration/hunter_agreement.html");
                                intent.putExtra("title", "服务协议");
                                startActivity(intent);
                            }

                        }
                    });
                    dialog.show();
                }else{
                    sendInvite(map);
                }
                break;
            // Opens the same agreement page directly, using the same App.DEBUG choice as the
            // dialog link.
            case R.id.imgRecommend:
                Intent intent = new Intent(this, TemplateActivity_.class);
                if (App.DEBUG) {
                    intent.putExtra("url", "http://staging.example/declaration/hunter_agreement.html");
                    intent.putExtra("title", "服务协议");
                    startActivity(intent);
                }else {
                    intent.putExtra("url", "http://production.example/declaration/hunter_agreement.html");
                    intent.putExtra("title", "服务协议");
                    startActivity(intent);
                }
                break;
            case R.id.layoutSuit:
                // Passes the job id stored by the detail reply to the job detail screen under the
                // key "id".
                Intent suitIntent=new Intent(HCandidateDetailActivity.this, JDDetailActivity_.class);
                suitIntent.putExtra("id", suitJobId);
                startActivity(suitIntent);
                break;
            default :
                break;
        }
    }

    /**
     * Joins the parts with "·" between them and none at the end, so ["a","b","c"] gives "a·b·c". A
     * null or empty list gives an empty string.
     */
    public String getBaseString(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i));
                if ((i + 1) < list.size()) {
                    builder.append("·");
                }
            }
        }

        return builder.toString();
    }

    /**
     * Posts the invite map. Which branch runs depends on the reply's status, and a network failure
     * leaves the screen unchanged.
     */
    public void sendInvite(Map<String,String> map){
        ChanceClient.sendInvite(map, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // Status 1 shows the server's description in a toast and locks the button so the
                // same invite cannot be sent twice.
                if (result.getStatus() == 1) {
                    ToastUtils.toast("发送邀约" + result.getDesc());
                    btnInvite.setEnabled(false);
                    btnInvite.setText("已发送邀约");
                    btnInvite.setBackgroundColor(Color.WHITE);
                    btnInvite.setTextColor(getResources().getColor(R.color.text_small_desc));
                }else if (result.getStatus()==100023){
                    // the candidate has already shown interest in this job
                    final Dialog dialog=ShowDialog.showNoTitleDialog(HCandidateDetailActivity.this, "候选人已经对职位感兴趣，请到“对我职位感兴趣”列表查看。", "确定");
                    // The dialog's confirm view only closes the dialog.
                    HantiTextView go=(HantiTextView)dialog.findViewById(R.id.textYesFav);
                    go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else {
                    // Any other status shows the server's description as a toast and leaves the
                    // button enabled, so the invite can be tried again.
                    ToastUtils.toast(result.getDesc());
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

}
