/*
 * Lets the user apply for staff to fill in their profile data. onCreate shows the loading dialog
 * and asks for service info, and callback keeps the apply button active when manualCompleteInfo is
 * 0 or disables and relabels it otherwise. Clicking apply calls applyService, and serviceCallback
 * shows the server's description in a toast. The title bar comes from initTop with only the back
 * button shown.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.view.View;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_brokers)
public class BrokersActivity extends BaseActivity {

    @ViewById
    HantiButton btnApply;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoadingDialog();
        ChanceClient.getServiceInfoInfo(callback);
    }

    @AfterViews
    public void onAfterViews() {
        // No right-hand text is shown, so passing null for it is paired with textRightVisibility
        // false.
        initTop("申请代填资料", true, false, null, false);
    }

    @Click(R.id.btnApply)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnApply:
                showLoadingDialog();
                ChanceClient.applyService(serviceCallback);
                break;
        }
    }

    /**
     * Only status 1 changes the button; any other status or a failure leaves the button in its
     * layout state after hiding the loading dialog.
     */
    retrofit.Callback<Result<UserBasic>> callback = new retrofit.Callback<Result<UserBasic>>() {

        @Override
        public void success(Result<UserBasic> result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                UserBasic userBasic = result.getContent();
                int applied = userBasic.getManualCompleteInfo();//是否申请过代填资料，0表示未申请，非0表示已申请
                if (applied == 0) {
                    btnApply.setBackgroundResource(R.drawable.btn_right_corner);
                } else {
                    btnApply.setBackgroundResource(R.drawable.btn_gray_corner);
                    btnApply.setClickable(false);
                    btnApply.setText("已申请过");
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    /**
     * A status 1 reply always shows the toast, but the button is disabled only when the
     * description is exactly "成功"; any other description leaves it clickable for another attempt.
     */
    retrofit.Callback<Result> serviceCallback = new retrofit.Callback<Result>() {
        @Override
        public void success(Result result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                ToastUtils.toast("申请客服代填资料" + result.getDesc());
                if (result.getDesc().equals("成功")) {
                    btnApply.setText("已申请过");
                    btnApply.setBackgroundResource(R.drawable.btn_gray_corner);
                    btnApply.setClickable(false);
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

}
