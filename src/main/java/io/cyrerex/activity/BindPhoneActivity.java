/*
 * Binds a phone number to a login that arrives with WeChat identifiers and candidate data in the
 * intent. Tapping the code link first asks the server whether the number exists; status 100012
 * requests an SMS code and starts a 60-second countdown on the handler, while status 1 offers to
 * switch to VerifyActivity_. Finishing sends the number, code and device data to login, and on
 * success the token and id are cached and the candidate data is sent to updateCandidate. Only
 * after that update succeeds is a LoginEvent posted and MainActivity_ opened. The bus is
 * registered in onCreate and unregistered in onDestroy.
 */
package io.cyrerex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.Invite;
import io.cyrerex.model.Profile;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.LoginEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_bind_phone)
public class BindPhoneActivity extends io.cyrerex.library.activity.BaseActivity {

    @ViewById
    HantiTextView topTitle, finish;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiEditText editPhone, editCode;
    @ViewById
    HantiTextView textGetCode;
    @ViewById
    HantiButton btnFinish;
    /**
     * Same length as the numbers isMobileNO accepts (3-character prefix plus 8 digits); the phone
     * field is trimmed to it and the code link enabled at exactly this length.
     */
    private int maxLen = 11;
    /**
     * Countdown state shared with runnable, which counts it down to 0 and then puts it back to 60
     * for the next request.
     */
    private int seconds = 60;
    /**
     * Created at field initialisation, so runnable runs on the thread that builds the activity and
     * can touch the views.
     */
    private Handler handler = new Handler();
    @Bean
    OttoBus bus;
    private String openId, unionId;
    UserBasic userBasicFull;
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.register(this);
        profile = new Profile();
        // candidateInfo is only used after login, as the body of updateCandidate; openId and
        // unionId go into the login profile.
        userBasicFull = (UserBasic) getIntent().getSerializableExtra("candidateInfo");
        openId = getIntent().getStringExtra("openId");
        unionId = getIntent().getStringExtra("unionId");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    public void afterViews() {
        topTitle.setText("绑定手机");
        topTitle.getPaint().setFakeBoldText(true);
        finish.setVisibility(View.GONE);
        btnLeft.setImageResource(R.mipmap.btn_back);
        btnFinish.getPaint().setFakeBoldText(true);
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = editPhone.getText();
                int len = editable.length();
                // Calling setText here fires this watcher again; the re-entered call sees exactly
                // 11 characters and takes the len == maxLen branch, which enables the code link.
                if (len > maxLen) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    if (isMobileWithOptional86(str)) {
                        // Past 11 characters this matches only "86" plus 11 digits starting with 1.
                        // For example, "8613812345678" becomes "13812345678".
                        String newStr = str.substring(2);
                        editPhone.setText(newStr);
                        editable = editPhone.getText();
                    } else {
                        // Keeps the first 11 characters, so "138123456789" becomes "13812345678".
                        String newStr = str.substring(0, maxLen);
                        editPhone.setText(newStr);
                        editable = editPhone.getText();
                    }

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);

                } else if (len == maxLen) {
                    textGetCode.setClickable(true);
                    textGetCode.setText("获取验证码");
                    textGetCode.setTextColor(getResources().getColor(R.color.btn_bg));
                } else if (len < maxLen && !textGetCode.getText().toString().contains("重新发送")){
                    textGetCode.setClickable(false);
                    textGetCode.setTextColor(getResources().getColor(R.color.text_small));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Runs after either field changes; the finish button is enabled only for a valid number
     * together with a 4-character code, otherwise it is disabled and gets the disabled background.
     */
    @AfterTextChange({R.id.editPhone,R.id.editCode})
    public void onAfterTextChange(){
        String phone = editPhone.getText().toString();
        String code = editCode.getText().toString();
        if (isMobileNO(phone) && code.length() == 4) {
            if (isMobileNO(phone) && code.length() == 4) {
                btnFinish.setClickable(true);
                btnFinish.setBackgroundResource(R.drawable.btn_right_corner);
            }
        } else {
            btnFinish.setClickable(false);
            btnFinish.setBackgroundResource(R.drawable.btn_right_corner_disable);
        }
    }

    @Click({R.id.textGetCode, R.id.btnFinish, R.id.btnLeft})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.textGetCode:
                String phone = editPhone.getText().toString();
                // An invalid number shows a one-button dialog whose confirm only dismisses it.
                if (isMobileNO(phone)) {
                    showLoadingDialog();
                    // The loading dialog is hidden in existCallback, on success or failure.
                    ChanceClient.getPhoneExist(phone, existCallback);
                } else {
                    final Dialog dialog = ShowDialog.showDialog(this, "请输入正确的手机号", "", "确定");
                    HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.btnFinish:
                // Profile is built from the current field values rather than re-validated; the
                // button was only clickable if onAfterTextChange saw a valid number and code.
                String code = editCode.getText().toString();
                String phoneNum = editPhone.getText().toString();
                profile.setMobilePhone(phoneNum);
                profile.setCode(code);
                profile.setDeviceId(DeviceUtils.getDeviceId(this));
                // The push id is read from the cache key objectId.
                profile.setLeanCloudPushId(cache.getAsString("objectId"));
                profile.setWxAppOpenId(openId);
                profile.setWxUnionId(unionId);
                profile.setDeviceType(2);
                showLoadingDialog();
                // The reply goes to loginCallback, which hides the loading dialog.
                ChanceClient.login(profile, loginCallback);
                break;
        }
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        // matches() must cover the whole string: 11 digits starting with 13, 15, 17 or 18, so
        // "13812345678" passes and "14812345678" fails.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 是否包含86前缀的手机号
     */
    public boolean isMobileWithOptional86(String phone) {
        // matches() requires the whole string to fit, so any extra character after the 11 digits
        // makes it fail.
        Pattern p = Pattern.compile("^((86){0,1})1[0-9]{10}");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Each run lowers seconds once and reposts itself after a second; with seconds at 60 the first
     * run shows 59, and the run that reaches 0 restores the link and resets seconds to 60 without
     * reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (seconds > 0) {
                seconds--;
                if (seconds == 0) {
                    textGetCode.setClickable(true);
                    textGetCode.setText("获取验证码");
                    textGetCode.setTextColor(getResources().getColor(R.color.btn_bg));
                    seconds = 60;
                } else {
                    textGetCode.setClickable(false);
                    textGetCode.setTextColor(getResources().getColor(R.color.text_small));
                    textGetCode.setText(seconds + "秒后可重新发送");
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Status 1 with a non-empty token caches the token, id, type, phone and login flag, then calls
     * updateCandidate; status 300004 shows the wrong-code dialog, and any other status only hides
     * the loading dialog.
     */
    retrofit.Callback<Result<Invite>> loginCallback = new retrofit.Callback<Result<Invite>>() {

        @Override
        public void success(Result<Invite> result, Response response) {
            hideLoadingDialog();
            int status = result.getStatus();
            if (status == 1) {
                final Invite invite = result.getContent();
                if (invite != null && !TextUtils.isEmpty(invite.getToken())) {
                    String id = invite.getId();
                    CacheManager.setToken(invite.getToken());
                    CacheManager.setId(id);
                    cache.put("type", invite.getType());
                    App.setMobilePhone(editPhone.getText().toString());
                    CacheManager.setIsLogin(true);
                    // Uses the id that was just stored two lines above, so the order of these
                    // calls matters.
                    ChanceClient.updateCandidate(userBasicFull, CacheManager.getId(), updateCallBack);
                }
            } else if (status == 300004) {
                final Dialog dialog = ShowDialog.showDialog(BindPhoneActivity.this, "验证码错误，请重新输入", "", "确定");
                HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    /**
     * Only status 1 moves on: the LoginEvent is posted while this activity is still registered on
     * the bus, then MainActivity_ starts and this activity closes.
     */
    ChanceCallback updateCallBack = new ChanceCallback(this) {
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                bus.post(new LoginEvent());
                Intent intent = new Intent(BindPhoneActivity.this, MainActivity_.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    /**
     * Status 100012 leads straight to the code request; status 1 means the number is already
     * registered and offers the login screen; other statuses only hide the loading dialog.
     */
    retrofit.Callback<Result> existCallback = new retrofit.Callback<Result>() {

        @Override
        public void success(Result result, Response response) {
            hideLoadingDialog();
            int status = result.getStatus();
            if (status == 100012) {
                ChanceClient.getRegCode(editPhone.getText().toString(), "mobile_code_login", callback);
            } else if (status == 1) {
                final Dialog dialog = ShowDialog.showDialog(BindPhoneActivity.this,
                        "该手机号已被注册，是否直接登录？", "否", "去登录");
                HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                // Only the confirm button gets a listener here; it passes the typed number to
                // VerifyActivity_ and closes this activity.
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(BindPhoneActivity.this, VerifyActivity_.class);
                        intent.putExtra("phone", editPhone.getText().toString());
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    /**
     * 请求验证码
     */
    retrofit.Callback<Result> callback = new retrofit.Callback<Result>() {
        @Override
        public void success(Result result, Response response) {
            // The countdown starts only once the code request succeeds, and its first tick comes a
            // second later; a failed request leaves the link unchanged.
            handler.postDelayed(runnable, 1000);
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };
}
