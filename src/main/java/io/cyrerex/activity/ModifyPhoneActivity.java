/*
 * Lets the user change their account phone number: they enter a new number, request an SMS or
 * voice verification code, type the four-digit code and submit. A TextWatcher on the phone field
 * trims overlong input and enables the get-code link at eleven characters. onAfterTextChange
 * enables the submit button only for a valid number with a four-digit code, and cancels any
 * countdown when the number gets shorter. Requesting a code first asks the server whether the
 * number exists; the countdown and the code request follow only for the status marked as not
 * found. A successful change posts a PhoneChangedEvent on the Otto bus, which the activity joins
 * in onCreate and leaves in onDestroy.
 */
package io.cyrerex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.Profile;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.PhoneChangedEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 更改手机号
 */
@EActivity(R.layout.activity_modify_phone)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ModifyPhoneActivity extends io.cyrerex.library.activity.BaseActivity {

    @ViewById
    ImageButton btnLeft;

    @ViewById
    HantiEditText editPhone;

    @ViewById
    HantiEditText editCode;

    @ViewById
    HantiButton btnModify;

    @ViewById
    HantiTextView topTitle;

    @ViewById
    HantiTextView textPhone;

    @ViewById
    HantiTextView textGetCode;

    @ViewById
    HantiTextView finish;

    @ViewById
    HantiTextView textVoice;

    @ViewById
    LinearLayout layoutVoice;

    @Bean
    OttoBus bus;

    /**
     * Eleven is the length isMobileNO accepts; it drives both the truncation and the enabling of
     * the get-code link.
     */
    private int maxLen = 11;
    /**
     * Countdown counter shared by runnable and onAfterTextChange; both put it back to 60 when a
     * countdown ends or is cancelled.
     */
    private int seconds = 60;
    /**
     * Built during field initialisation on the main thread, so runnable's view updates run on the
     * main looper.
     */
    private Handler handler = new Handler();
    /**
     * One Profile object is reused for every submit; each click overwrites its phone, code and id.
     */
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profile = new Profile();

        // Registration lasts for the whole activity lifetime and is balanced by the unregister in
        // onDestroy.
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    public void afterView() {
        topTitle.setText("修改手机号");
        topTitle.getPaint().setFakeBoldText(true);

        finish.setVisibility(View.GONE);

        // append keeps the label text from the layout in front of the current number.
        textPhone.append(TextUtil.getNotNullString(App.getMobilePhone()));

        btnModify.getPaint().setFakeBoldText(true);

        btnLeft.setImageResource(R.mipmap.btn_back);

        // Both controls start disabled and are enabled only by the text listeners once input
        // qualifies.
        btnModify.setClickable(false);

        textGetCode.setClickable(false);

        editPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /**得到新的文本内容 s*/
                Editable editable = editPhone.getText();
                int len = editable.length();
                /**如果字数超过最大字符数，执行删除方法*/
                if (len > maxLen) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    /** 拿到新的string类型内容，判断，如果已经含有86，必须全部删除*/
                    if (isMobileWithOptional86(str)) {
                        String newStr = str.replace("86", "");
                        // setText runs this watcher again with the shortened text. At eleven
                        // characters that nested pass takes the len == maxLen branch and enables
                        // the get-code link.
                        editPhone.setText(newStr);
                        editable = editPhone.getText();
                    }//没有86 取左边11位
                    else {
                        // For example, "1381234567899" becomes "13812345678".
                        String newStr = str.substring(0, maxLen);
                        editPhone.setText(newStr);
                        editable = editPhone.getText();
                    }

                    /**新字符串的长度*/
                    int newLen = editable.length();
                    // The old cursor position can lie past the end of the shortened text, and
                    // setting a selection beyond the length would throw, so it is clamped.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    /**设置新光标所在的位置*/
                    Selection.setSelection(editable, selEndIndex);

                } else if (len == maxLen) {
                    textGetCode.setClickable(true);
                    textGetCode.setText("获取验证码");
                    textGetCode.setTextColor(getResources().getColor(R.color.btn_bg));
                } else if (len < maxLen) {
                    // While a countdown is showing, the link text contains "重新发送", so it keeps its
                    // countdown look instead of being greyed out here.
                    if (!textGetCode.getText().toString().contains("重新发送")) {
                        textGetCode.setClickable(false);
                        textGetCode.setTextColor(getResources().getColor(R.color.text_small));
                    }

                }
            }

        });
    }

    @AfterTextChange({R.id.editPhone, R.id.editCode})
    public void onAfterTextChange() {
        String phone = editPhone.getText().toString();
        String code = editCode.getText().toString();

        // The submit button needs both a number that isMobileNO accepts and a code of exactly four
        // characters.
        if (isMobileNO(phone) && code.length() == 4) {
            if (isMobileNO(phone) && code.length() == 4) {
                btnModify.setClickable(true);
                btnModify.setBackgroundResource(R.drawable.btn_right_corner);
            }
        } else {
            btnModify.setClickable(false);
            btnModify.setBackgroundResource(R.drawable.btn_right_corner_disable);
        }//phone number less then 11 cancel counting

        // Shortening the number cancels any countdown. The pending tick is removed, seconds
        // returns to 60 for the next run, the link is restored and the voice option is hidden.
        if (phone.length() < maxLen) {
            seconds = 60;
            handler.removeCallbacks(runnable);
            textGetCode.setClickable(true);
            textGetCode.setText("获取验证码");
            textGetCode.setTextColor(getResources().getColor(R.color.text_small));
            layoutVoice.setVisibility(View.GONE);
        }

    }

    @Click({R.id.btnLeft, R.id.btnModify, R.id.textGetCode, R.id.textVoice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.textGetCode:
                //验证手机号是否存在，并获取验证码
                String phone = editPhone.getText().toString();

                // An invalid number only shows a dialog; no request is sent.
                if (isMobileNO(phone)) {
                    showLoadingDialog();

                    // No code is requested here; existCallback decides from the returned status
                    // whether to start the countdown and request one.
                    ChanceClient.getPhoneExist(phone, existCallback);

                } else {
                    final Dialog dialog = ShowDialog.showDialog(this, "请输入正确的手机号！", "", "确定");
                    final HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }

                break;
            case R.id.textVoice:
                //语音验证码
                String mobile = editPhone.getText().toString();
                // This uses the same "reset_mobile" purpose as the SMS code. The link lives in
                // layoutVoice, which runnable shows only while a countdown is running.
                ChanceClient.sendVoiceCode(mobile, "reset_mobile", voiceCallback);
                break;
            case R.id.btnModify:
                String code = editCode.getText().toString();
                String phoneNum = editPhone.getText().toString();

                profile.setMobilePhone(phoneNum);
                profile.setCode(code);
                // The account id comes from CacheManager rather than from the screen.
                profile.setId(CacheManager.getId());

                showLoadingDialog();

                ChanceClient.modifyPhone(profile, modifyCallback);
                break;
            default:
                break;
        }

    }

    public boolean isMobileWithOptional86(String text) {
        // This pattern accepts an optional leading "86" followed by "1" and ten digits. matches()
        // needs the whole string, so only 11- or 13-character inputs pass.
        Pattern p = Pattern.compile("^((86){0,1})1[0-9]{10}");
        Matcher m = p.matcher(text);
        return m.matches();
    }

    public boolean isMobileNO(String mobiles) {
        // Accepts eleven digits beginning 13, 15, 17 or 18. For example, "13812345678" passes and
        // "14812345678" fails.
        Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    /**
     * Each tick lowers seconds by one. The first tick, posted one second after the request, shows
     * "59秒后可重新发送" and reposts itself. The tick that reaches 0 restores the link, resets seconds to
     * 60, hides the voice option and stops reposting.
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

                    layoutVoice.setVisibility(View.GONE);

                } else {
                    layoutVoice.setVisibility(View.VISIBLE);

                    textGetCode.setClickable(false);
                    textGetCode.setTextColor(getResources().getColor(R.color.text_small));
                    textGetCode.setText(new StringBuilder().append(seconds).append("秒后可重新发送").toString());
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    Callback<Result> existCallback = new Callback<Result>() {
        @Override
        public void success(Result result, Response response) {
            hideLoadingDialog();
            int status = result.getStatus();


            if (status == 100012) {//手机号不存在
                // Removing pending ticks first keeps repeated requests from running two chains
                // that would count down twice per second.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
                // The result of the SMS code request goes to callback, which does nothing with it.
                ChanceClient.getRegCode(editPhone.getText().toString(), "reset_mobile", callback);

            } else if (status == 1) {
                // Status 1 here means the number is already registered. Any status other than this
                // one and 100012 gets no feedback.
                final Dialog dialog = ShowDialog.showDialog(ModifyPhoneActivity.this, "该手机号已被注册，请更换手机号！", "", "确定");
                final HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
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

    Callback<Result> modifyCallback = new Callback<Result>() {
        @Override
        public void success(Result result, Response response) {
            hideLoadingDialog();
            int status = result.getStatus();

            if (status == 300004) {//验证码错误
                final Dialog dialog = ShowDialog.showDialog(ModifyPhoneActivity.this, "验证码错误，请重新输入！", "", "确定");
                final HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else if (status == 1) {
                // On success, the new number is read back from the field and broadcast as a
                // PhoneChangedEvent.
                final Dialog dialog = ShowDialog.showDialog(ModifyPhoneActivity.this, "手机号修改成功，下次登录可使用新手机号登录", "", "确定");
                final HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                String phoneNumber = editPhone.getText().toString();
                bus.post(new PhoneChangedEvent(phoneNumber));

                // This replaces the dismiss listener set just above, so confirming the success
                // dialog finishes the activity.
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
     * Ignores the outcome of the SMS code request; the countdown has already started by the time
     * it is sent.
     */
    Callback<Result> callback = new Callback<Result>() {
        @Override
        public void success(Result result, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    Callback<Result> voiceCallback = new Callback<Result>() {
        @Override
        public void success(Result result, Response response) {
            // The dialog shows the server's description text whatever the status; a failed request
            // shows nothing.
            final Dialog dialog = ShowDialog.showDialog(ModifyPhoneActivity.this, result.getDesc(), "", "确定");
            final HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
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

}
