/*
 * Logs a user in with a phone number and a verification code sent by SMS or voice call, or hands
 * off to WeChat authorization. Listeners on the phone and code fields keep the get-code label, the
 * countdown and the login button in step with what is typed, and a get-code click starts a
 * one-second countdown driven by runnable on the shared handler. The login button fills profile
 * and posts it with ChanceClient.login, and registerCallBack then caches the token, id and type
 * and routes to the profile, role choice, welcome or main screen. The Otto bus is registered in
 * onCreate and unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.hactivity.HMainActivity_;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.IntegerUtils;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.Invite;
import io.cyrerex.model.Profile;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.CloseMainEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.view.ClearEditText;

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

@EActivity(R.layout.activity_verify)
public class VerifyActivity extends io.cyrerex.library.activity.BaseActivity {

    @ViewById
    LinearLayout layoutVoice;
    @ViewById
    HantiTextView textVoice;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView finish;
    @ViewById
    ClearEditText editPhone;
    @ViewById
    HantiEditText editCode;
    @ViewById
    HantiButton btnLogin;
    @ViewById
    HantiTextView textWeixin;
    @ViewById
    RelativeLayout layoutWeiXin;
    @ViewById
    HantiTextView textGetCode;

    @Bean
    OttoBus bus;

    /**
     * Request body for ChanceClient.login, created once in onCreate and refilled on every login
     * click.
     */
    private Profile profile;

    /**
     * Optional "phone" extra used to prefill the phone field.
     */
    private String phoneNumber;

    /**
     * Static, so one Handler is shared by every instance; removeCallbacks(runnable) cancels only
     * this instance's countdown runnable.
     */
    private final static Handler handler = new Handler();
    /**
     * Seconds left on the resend countdown; back at 60 whenever no countdown runs, since both the
     * last tick and the short-phone reset restore it.
     */
    private int seconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = new Profile();
        bus.register(this);
        phoneNumber = getIntent().getStringExtra("phone");
    }

    /**
     * Runs once a second while seconds is positive: a click shows 60 and posts it, the first run
     * shows 59, and so on until the run that takes seconds from 1 to 0 restores the get-code
     * label, makes it clickable and resets seconds to 60 without posting again, about 60 seconds
     * after the click.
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
                    // Keeps the voice-code row visible for the whole countdown.
                    layoutVoice.setVisibility(View.VISIBLE);
                    textGetCode.setText(seconds + "秒后可重新发送");
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Used by the get-code request; both outcomes only close the loading dialog and the result is
     * not read.
     */
    retrofit.Callback<Result> callback = new retrofit.Callback<Result>() {

        @Override
        public void success(Result result, Response response) {
            hideLoadingDialog();
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };


    private IWXAPI iwxapi;

    private String APP_ID = "YOUR_WX_APP_ID"; // 填应用AppId

    /**
     * The WeChat API object is created once and reused; the auth request with scope
     * snsapi_userinfo is sent only when WeChat is installed, otherwise nothing happens.
     */
    private void loginWithWeixin() {
        if (iwxapi == null)
            iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        if (iwxapi.isWXAppInstalled()) {
            iwxapi.registerApp(APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            iwxapi.sendReq(req);
        }
    }


    @AfterTextChange({R.id.editPhone, R.id.editCode})
    public void onAfterTextChange() {
        String phone = editPhone.getText().toString();
        String code = editCode.getText().toString();
        // Runs for changes to either field; the login button is enabled only when the phone passes
        // isMobileNO and the code is exactly 4 characters, and any other input leaves it disabled
        // with the grey background.
        if (isMobileNO(phone) && code.length() == 4) {

        } else {
            btnLogin.setClickable(false);
            btnLogin.setBackgroundResource(R.drawable.btn_right_corner_disable);
        }

        if (isMobileNO(phone) && code.length() == 4) {
            btnLogin.setClickable(true);
            btnLogin.setBackgroundResource(R.drawable.btn_right_corner);
        }

        // Shortening the phone below maxLen cancels a running countdown: seconds returns to 60,
        // the pending runnable is removed and the voice row hidden, e.g. deleting a digit from
        // 13812345678.
        if (phone.length() < maxLen) {
            seconds = 60;
            handler.removeCallbacks(runnable);
            textGetCode.setClickable(true);
            textGetCode.setText("获取验证码");
            textGetCode.setTextColor(getResources().getColor(R.color.text_small));
            layoutVoice.setVisibility(View.GONE);
        }

    }

    @AfterViews
    public void onAfterViews() {
        topTitle.setText("登录");
        finish.setVisibility(View.GONE);
        btnLeft.setImageResource(R.mipmap.btn_back);
        btnLogin.getPaint().setFakeBoldText(true);
        textWeixin.getPaint().setFakeBoldText(true);
        // The get-code label starts disabled; it is enabled by a prefilled phone below or by the
        // watcher once 11 characters are typed.
        textGetCode.setClickable(false);
        if (App.isWXApkInstalled()) {
            layoutWeiXin.setVisibility(View.VISIBLE);
        } else {
            layoutWeiXin.setVisibility(View.GONE);
        }
        // The prefill happens before the watcher below is added, so that watcher never sees it and
        // get-code is enabled here directly.
        if (!TextUtils.isEmpty(phoneNumber)) {
            editPhone.setText(phoneNumber);
            textGetCode.setClickable(true);
            textGetCode.setTextColor(getResources().getColor(R.color.btn_bg));
        }
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Editable editable = editPhone.getText();
                int len = editable.length();

                // Overlong input such as a pasted 8613812345678 matches isMobileWithOptional86 and
                // loses its leading 86, giving 13812345678; anything else, e.g. 138123456789, is
                // cut to its first 11 characters. setText runs this watcher again with the shorter
                // text.
                if (len > maxLen) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    if (isMobileWithOptional86(str)) {
                        // strip only the leading country code
                        String newStr = str.replaceFirst("^86", "");
                        editPhone.setText(newStr);
                        editable = editPhone.getText();
                    } else {
                        String newStr = str.substring(0, maxLen);
                        editPhone.setText(newStr);
                        editable = editPhone.getText();
                    }
                    // The old cursor position is clamped to the new length so setSelection stays
                    // in range.
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                } else if (len == maxLen
                        && !textGetCode.getText().toString().contains("重新发送")) {
                    // While no countdown runs (only the countdown label contains 重新发送), exactly 11
                    // characters enable get-code and fewer disable it; during a countdown the
                    // label is left alone.
                    textGetCode.setClickable(true);
                    textGetCode.setText("获取验证码");
                    textGetCode.setTextColor(getResources().getColor(R.color.btn_bg));
                } else if (len < maxLen
                        && !textGetCode.getText().toString().contains("重新发送")) {
                    textGetCode.setClickable(false);
                    textGetCode.setTextColor(getResources().getColor(R.color.text_small));
                }
            }
        });
    }

    @Click({R.id.textGetCode, R.id.btnLogin, R.id.textVoice, R.id.layoutWeiXin, R.id.btnLeft})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textGetCode:
                String phone = editPhone.getText().toString();
                // On a valid number the countdown starts before the request is sent: the label
                // shows the current seconds, any earlier runnable is removed so only one ticks,
                // and the first tick comes a second later.
                if (isMobileNO(phone)) {
                    textGetCode.setClickable(false);
                    textGetCode.setTextColor(getResources().getColor(R.color.text_small));
                    textGetCode.setText(seconds + "秒后可重新发送");
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1000);
                    layoutVoice.setVisibility(View.VISIBLE);
                    showLoadingDialog();
                    ChanceClient.getRegCode(phone, "mobile_code_login", callback);
                } else {
                    // An invalid number only shows a dialog whose button dismisses it.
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
            case R.id.btnLogin:
                String code = editCode.getText().toString();
                String phoneNum = editPhone.getText().toString();
                // The profile is refilled from the current fields; the push id comes from the
                // cached "objectId", which registerCallBack stores when the server answers 200028.
                profile.setDeviceType(2);
                profile.setMobilePhone(phoneNum);
                profile.setCode(code);
                profile.setLeanCloudPushId(cache.getAsString("objectId"));
                profile.setDeviceId(DeviceUtils.getDeviceId(this));
                showLoadingDialog();
                ChanceClient.login(profile, registerCallBack);
                break;
            case R.id.textVoice:
                String mobile = editPhone.getText().toString();
                // Sent with no phone check and no loading dialog; voiceCallback shows the server's
                // description.
                ChanceClient.sendVoiceCode(mobile, "mobile_code_login", voiceCallback);
                break;
            case R.id.layoutWeiXin:
                // The activity closes right after loginWithWeixin returns, whether or not a
                // request was sent.
                loginWithWeixin();
                finish();
                break;
            case R.id.btnLeft:
                finish();
                break;
        }

    }

    /**
     * A null result or a status other than 200028, 1 and 300004 only closes the loading dialog.
     */
    retrofit.Callback<Result<Invite>> registerCallBack = new retrofit.Callback<Result<Invite>>() {

        @Override
        public void success(Result<Invite> result, Response response) {
            hideLoadingDialog();
            if (result != null) {
                int status = result.getStatus();
                if (status == 200028) {
                    // On 200028 the push installation is saved first; once that succeeds its
                    // objectId is cached and performClick repeats the login, so the refilled
                    // profile carries that id. A failed save ends the flow with nothing shown.
                    AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                        public void done(AVException e) {
                            if (e == null) {
                                String objectId = AVInstallation.getCurrentInstallation().getObjectId();
                                LogUtils.e(objectId);
                                cache.put("objectId", objectId);
                                btnLogin.performClick();
                            }
                        }
                    });
                } else if (status == 1) {
                    Invite invite = result.getContent();
                    // Without an Invite or a token the login stops here, before the login flag is
                    // set or the countdown cancelled.
                    if (invite == null || TextUtils.isEmpty(invite.getToken())) {
                        return;
                    }
                    final String number = editPhone.getText().toString();
                    String id = invite.getId();
                    // Token, id and type are cached before any navigation, so the screens opened
                    // below can read them.
                    CacheManager.setToken(invite.getToken());
                    CacheManager.setId(invite.getId());
                    cache.put("type",invite.getType());
                    profile.setLeancloudId(id);
                    // A new user goes to the profile screen with their id while this activity
                    // stays open; an existing leader picks a role in a dialog that can't be
                    // cancelled, role 1 opening MainActivity_ and role 2 opening HMainActivity_
                    // and posting CloseMainEvent.
                    if (invite.getIsNew()) {
                        Intent intent = new Intent(VerifyActivity.this, CandidateInfoActivity_.class);
                        intent.putExtra("id", invite.getId());
                        startActivity(intent);
                    } else if (invite.getIsLeader()) {
                        final Dialog dialog = new Dialog(VerifyActivity.this, R.style.confirmDialog);
                        dialog.setContentView(R.layout.dialog_identity);
                        dialog.setCancelable(false);
                        dialog.show();
                        ImageView candidate = (ImageView) dialog.findViewById(R.id.imgCandidate);
                        ImageView leader = (ImageView) dialog.findViewById(R.id.imgLeader);
                        candidate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                CacheManager.setRole(1);
                                Intent intent = new Intent(VerifyActivity.this, MainActivity_.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        leader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                CacheManager.setRole(2);
                                Intent intent = new Intent(VerifyActivity.this, HMainActivity_.class);
                                startActivity(intent);
                                bus.post(new CloseMainEvent());
                                finish();
                            }
                        });
                    } else {
                        // Any other user reaches the main screen after the candidate info query; a
                        // failed query also leads there.
                        ChanceClient.queryCandidateInfo(id , new retrofit.Callback<Result<User>>() {
                            @Override
                            public void success(Result<User> candidateFullResult, Response response) {
                                if(candidateFullResult.getStatus() == 1){
                                    User user = candidateFullResult.getContent();
                                    UserBasic userBasic = user.getBasic();
                                    if(userBasic != null){
                                        int source = IntegerUtils.getInt(userBasic.getSource());
                                        // A source of 4 opens the welcome screen instead, unless
                                        // the cache already maps the phone number to itself.
                                        if(source == 4){
                                            String isWelcome = cache.getAsString(number);
                                            if(isWelcome == null || !isWelcome.equals(number)){
                                                Intent intent = new Intent(VerifyActivity.this, WelcomeActivity_.class);
                                                intent.putExtra("nickName" ,userBasic.getNickName());
                                                startActivity(intent);
                                                // The welcome screen's own buttons lead on to the main screen.
                                                finish();
                                                return;
                                            }
                                        }
                                    }
                                }
                                Intent intent = new Intent(VerifyActivity.this, MainActivity_.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Intent intent = new Intent(VerifyActivity.this, MainActivity_.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                    }
                    // Runs as soon as a branch is chosen, so the login flag and LoginEvent are set
                    // while the role dialog or candidate query may still be pending, and the
                    // countdown is cancelled.
                    CacheManager.setIsLogin(true);
                    bus.post(new LoginEvent());
                    handler.removeCallbacks(runnable);
                } else if (status == 300004) {
                    // On 300004 a dialog is shown whose button only dismisses it.
                    final Dialog dialog = ShowDialog.showDialog(VerifyActivity.this, "验证码错误，请重新输入", "", "确定");
                    HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A network failure only closes the loading dialog; nothing is shown.
            hideLoadingDialog();
        }
    };

    /**
     * Eleven characters, matching the 3-digit prefix plus 8 digits that isMobileNO requires; set
     * when the instance is built, before any listener above can read it.
     */
    private int maxLen = 11;


    /**
     * Matches the whole string as an optional 86 then 1 and ten digits: 8613812345678 and
     * 13812345678 match, 86138 does not. The pattern is compiled on every call.
     */
    public boolean isMobileWithOptional86(String text) {
        Pattern p = Pattern.compile("^((86){0,1})1[0-9]{10}");
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /**
     * Accepts exactly 11 digits starting with 13, 15, 17 or 18, e.g. 17012345678 passes and
     * 14812345678 fails.
     */
    public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Shows the voice request's description in a dialog; a failed request shows nothing.
     */
    retrofit.Callback<Result> voiceCallback = new retrofit.Callback<Result>() {

        @Override
        public void success(Result result, Response response) {
            final Dialog dialog = ShowDialog.showDialog(VerifyActivity.this, result.getDesc(), "", "确定");
            HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus joined in onCreate and detaches the WeChat API if
        // loginWithWeixin created it.
        bus.unregister(this);
        if (iwxapi != null)
            iwxapi.unregisterApp();
    }


}
