/*
 * Takes the profile and the homepage list from the launching intent. When the top-bar finish
 * button is tapped, it appends the trimmed address the user typed and sends the whole profile in
 * one update call. The list is changed in place before the request goes out. So each callback
 * branch that reports a problem removes the last element again, leaving the list as it was before
 * the tap. A status of 1 closes the screen.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Appends one link to the user's homepage list ("homePage", may be null) and saves the whole
 * UserBasic ("basic").
 */
@EActivity(R.layout.activity_add_homepage)
public class AddHomepageActivity extends BaseActivity {
    @ViewById
    HantiTextView textCancel;
    @ViewById
    HantiEditText editHomepage;

    /**
     * Never null after onCreate. It holds the list from the intent, or an empty one, and the
     * pending address sits at its last index until the server answers.
     */
    ArrayList<String> homePage;
    UserBasic basic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basic = (UserBasic) getIntent().getSerializableExtra("basic");
        homePage = (ArrayList<String>) getIntent().getSerializableExtra("homePage");
        // A missing extra falls back to an empty list, so the first address becomes the only
        // entry.
        if (homePage == null) {
            homePage = new ArrayList<String>();
        }
    }

    @AfterViews
    public void afterViews() {
        initTop("添加个人主页", false, false, "完成", true);
        textCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Both ids share one handler. Cancel just closes, while finish validates and sends.
     */
    @Click({R.id.finish, R.id.textCancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textCancel:
                finish();
                break;
            case R.id.finish:
                String page = editHomepage.getText().toString().trim();
                if (TextUtils.isEmpty(page)) {
                    ToastUtils.toast("请输入个人主页地址");
                    return;
                }
                // Without a profile from the caller, a fresh UserBasic still gives the update a
                // body, with the homepage list as the only field set here.
                if (basic == null) {
                    basic = new UserBasic();
                }
                homePage.add(page);
                basic.setHomePage(homePage);
                showLoadingDialog();
                ChanceClient.updateCandidate(basic, CacheManager.getId(), callback);
                break;
        }
    }

    ChanceCallback callback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                ToastUtils.toast("添加个人主页" + result.getDesc());
                finish();
            } else {
                // Undoes the append from onClick, so a second attempt does not send the rejected
                // address twice.
                homePage.remove(homePage.size() - 1);
                ToastUtils.toast(result.getDesc());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            // Same rollback when the request itself fails.
            homePage.remove(homePage.size() - 1);
        }
    };
}
