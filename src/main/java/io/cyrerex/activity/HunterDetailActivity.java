/*
 * Fetches one user by id, fills the name, position, city, description and avatar, and rebuilds the
 * work and education lists from the response. basic is kept because the chat button needs the
 * leader's name and picture. Chat first checks login, then profile completeness, sending the user
 * to VerifyActivity or the profile form instead when either is missing. The jobs and ratings rows
 * need only the id, so they work before the load.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avoscloud.leanchat.model.UserInfo;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.AddListEduItem;
import io.cyrerex.method.AddListExpItem;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A leader's public profile ("hid"), with the way on to the leader's jobs, the candidates'
 * ratings of the leader, and a chat.
 */
@EActivity(R.layout.activity_hunter_detail)
public class HunterDetailActivity extends BaseActivity {
    @ViewById
    ImageView imgHead;
    @ViewById
    HantiTextView textName, textPos, textLocation, textPerson;
    @ViewById
    LinearLayout listExp, listEdu;

    /**
     * Id from the intent, used for the fetch, both lists opened from here and the chat peer.
     */
    String hid;
    /**
     * Null until the load succeeds, and the chat branch ignores taps while it is.
     */
    UserBasic basic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hid = getIntent().getStringExtra("hid");
    }

    @AfterViews
    void afterViews() {
        initTop("TA的主页", true, false, null, false);
        showLoadingDialog();
        ChanceClient.getHunterDetail(hid, callback);
    }

    retrofit.Callback<Result<User>> callback = new retrofit.Callback<Result<User>>() {
        @Override
        public void success(Result<User> result, Response response) {
            hideLoadingDialog();
            // A user without a basic part is treated as missing, so basic stays null and chat
            // stays inactive.
            if (result.getStatus() != 1 || result.getContent() == null || result.getContent().getBasic() == null) {
                ToastUtils.toast("用户不存在");
                return;
            }
            User user = result.getContent();
            basic = user.getBasic();
            textName.setText(basic.getNickName());
            // Company name then title, or the title alone when the company name is empty. A null
            // title after a company leaves the company name and a trailing space.
            textPos.setText(TextUtils.isEmpty(basic.getCompanyName()) ? basic.getTitle()
                    : basic.getCompanyName() + " " + (basic.getTitle() == null ? "" : basic.getTitle()));
            textLocation.setText(basic.getLocation());
            textPerson.setText(basic.getDescription());
            Picasso.loadc(QiniuUtils.getUrl1(basic.getPicUrl(), getPx(70), getPx(70)), imgHead, R.mipmap.default_user_avatar);
            // Cleared before filling, so the lists hold only this response's entries. A null work
            // list leaves the section empty.
            listExp.removeAllViews();
            if (user.getWork() != null) {
                for (CandidateWork work : user.getWork()) {
                    listExp.addView(AddListExpItem.getItemView(HunterDetailActivity.this, work, false));
                }
            }
            listEdu.removeAllViews();
            if (user.getEdu() != null) {
                for (CandidateEdu edu : user.getEdu()) {
                    listEdu.addView(AddListEduItem.getItemView(HunterDetailActivity.this, edu, false));
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    @Click({R.id.textJobs, R.id.textComment, R.id.btnChat})
    void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.textJobs:
                intent = new Intent(this, JDListActivity_.class);
                intent.putExtra("hid", hid);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.textComment:
                intent = new Intent(this, CommentActivity_.class);
                intent.putExtra("cid", hid);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.btnChat:
                if (!CacheManager.isLogin()) {
                    startActivity(new Intent(this, VerifyActivity_.class));
                } else if (!CacheManager.isInfoComplete()) {
                    ToastUtils.toast(R.string.info_not_complete);
                    intent = new Intent(this, CandidateInfoActivity_.class);
                    // With isBackMain false, the profile form just finishes after saving and
                    // returns here instead of going to the main screen.
                    intent.putExtra("isBackMain", false);
                    startActivity(intent);
                } else if (basic != null) {
                    UserInfo leader = new UserInfo(hid, basic.getNickName(), basic.getPicUrl());
                    // Own id from CacheManager, with the name and avatar read from the cache keys
                    // "nickname" and "avatar".
                    UserInfo me = new UserInfo(CacheManager.getId(), cache.getAsString("nickname"), cache.getAsString("avatar"));
                    ChatActivity.chatByUserId(this, leader, me, 2, 1);
                }
                break;
        }
    }
}
