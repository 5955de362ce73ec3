package io.cyrerex.activity;

import android.text.TextUtils;

import io.cyrerex.R;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.otto.LoginEvent;

import org.androidannotations.annotations.EActivity;

/**
 * Edits the basic profile of the logged-in user: the same form as CandidateInfoActivity, with only
 * the nickname required, closing once saved.
 */
@EActivity(R.layout.activity_candidate_info)
public class CandidateEditDetailActivity extends CandidateInfoActivity {

    @Override
    String getTopTitle() {
        return "编辑资料";
    }

    /**
     * This replaces the full check of CandidateInfoActivity. Only the nickname is required, so
     * blank rows leave the loaded values as they were.
     */
    @Override
    boolean checkInput() {
        if (TextUtils.isEmpty(editName.getText().toString().trim())) {
            ToastUtils.toast("昵称不能为空");
            return false;
        }
        return true;
    }

    /**
     * LoginEvent makes other screens reload the profile. Unlike the parent, this screen only
     * closes and never opens the main screen.
     */
    @Override
    void onSaved() {
        bus.post(new LoginEvent());
        ToastUtils.toast("保存成功");
        finish();
    }
}
