/*
 * Screen for arranging an interview with a candidate for a job. It prefills contact, phone,
 * address and note from an InterviewInfo cached under the current user's id; without one, it uses
 * the cached nickname, the app's mobile number and the company address fetched from the server.
 * Listeners keep the note within maxLength with a remaining-count label, keep the address within
 * three lines, and toggle the send button. Sending checks the four required fields, fills the
 * shared interviewInfo, optionally caches it and posts it. The alternative link posts a reduced
 * record instead, and both requests end in the same callback.
 */
package io.cyrerex.hactivity;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.BaseActivity;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.Company;
import io.cyrerex.model.InterviewInfo;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.InviteEvent;
import io.cyrerex.view.DateTimePickUtil;
import io.cyrerex.view.ScrollEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_arrange_interview)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class HArrangeInterviewActivity extends BaseActivity {
    @ViewById
    HantiTextView textTime;
    @ViewById
    HantiEditText editContacts, editPhone, editAddress;
    @ViewById
    ScrollEditText editNote;
    @ViewById
    HantiButton btnSend;
    @ViewById
    HantiTextView textNumber;
    @ViewById
    HantiTextView textOthers;
    @ViewById
    ScrollView scrollView;
    @ViewById
    CheckBox checkBox;

    /**
     * jobId and candidateId come from the launching intent; companyId and userId come from the
     * logged-in user and the cache, all read once in onCreate.
     */
    private String jobId, candidateId, companyId, userId;

    @Bean
    OttoBus bus;

    /**
     * A single instance is built in onAfterViews and reused by both the send path and the
     * alternative-arrangement path, so fields set by one attempt stay on it for the next.
     */
    InterviewInfo interviewInfo;

    /**
     * Shared by hInterviews and hOtherInterview. Either success closes this screen; a failure only
     * removes the loading dialog, leaving the form as filled.
     */
    retrofit.Callback<Result<InterviewInfo>> callback = new retrofit.Callback<Result<InterviewInfo>>() {

        @Override
        public void success(Result<InterviewInfo> result, Response response) {
            hideLoadingDialog();
            // Status 1 is the only success value; any other status shows the server's description
            // and keeps the screen open.
            if (result.getStatus() == 1) {
                ToastUtils.toast("安排面试成功！");
                // Other screens listening on the same bus can react to the new arrangement before
                // this activity finishes.
                bus.post(new InviteEvent());
                finish();
            } else {
                ToastUtils.toast(result.getDesc());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobId = getIntent().getStringExtra("jobId");
        candidateId = getIntent().getStringExtra("candidateId");
        companyId = App.user.getBasic().getCompanyId();
        userId = CacheManager.getId();
        // Registration here is paired with unregister in onDestroy, so the bus holds no reference
        // to this activity after it is destroyed.
        bus.register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    public void onAfterViews() {
        initTop("安排面试", true, false, null, false);
        // Underlines the alternative-arrangement text so it reads as a link; anti-aliasing keeps
        // the underlined glyphs smooth.
        textOthers.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textOthers.getPaint().setAntiAlias(true);
        interviewInfo = new InterviewInfo();
        // Hard cap on the note length. The TextWatcher below also trims any input past maxLength and
        // refreshes the counter.
        editNote.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength) // 限制输入的长度
        });
        // The cache key is the user id, the same key written on send when the save box is ticked,
        // so a saved form comes back on the next visit.
        InterviewInfo inter = (InterviewInfo) cache.getAsObject(userId);
        if (inter != null) {
            editContacts.setText(inter.getInterviewContact());
            editPhone.setText(inter.getInterviewPhone());
            editAddress.setText(TextUtil.getNotNullString(inter.getInterviewAddress()));
            editNote.setText(TextUtil.getNotNullString(inter.getPostscript()));
            // Starts the counter from the saved note, e.g. a 30-character postscript gives 100 -
            // 30 = 70 remaining; an empty or null one gives the full 100.
            int remaining = 0;
            if (TextUtils.isEmpty(inter.getPostscript())) {
                remaining = maxLength;
            } else {
                remaining = maxLength - inter.getPostscript().length();
            }
            textNumber.setText(remaining + "字");
        } else {
            // Without a saved form, the contact and phone default to the user's own details. The
            // address stays empty until getAddressCallback fills it, while a loading dialog covers
            // the screen.
            editContacts.setText(cache.getAsString("nickname"));
            editPhone.setText(App.getMobilePhone());
            showLoadingDialog();
            // 获取公司的地址
            ChanceClient.getCompany(companyId, getAddressCallback);
        }
        editNote.addTextChangedListener(new TextWatcher() {
            // temp holds the latest text from onTextChanged so afterTextChanged can measure it;
            // the selection fields capture the cursor just before any trimming.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is recomputed on every edit, e.g. 95 characters shows 5, so it also
                // tracks the setText calls made during trimming.
                int number = maxLength - s.length();
                textNumber.setText(number + "字");
                selectionStart = editNote.getSelectionStart();
                selectionEnd = editNote.getSelectionEnd();
                // When the text is over maxLength, the character just before the cursor is removed and
                // the cursor is put back where it was. This undoes the keystroke that pushed the
                // note past the limit.
                if (temp.length() > maxLength) {
                    // Deletes from one before the selection start to the selection end, e.g.
                    // cursor at 101 removes index 100. The cursor is then restored to the saved
                    // start.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    editNote.setText(s);
                    editNote.setSelection(tempSelection);
                }
            }
        });
        editAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only key events carrying Enter are reported as handled, so the editor does
                // nothing more with them. IME actions arriving with a null event fall through with
                // false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    // 获取公司的地址
    retrofit.Callback<Result<Company>> getAddressCallback = new retrofit.Callback<Result<Company>>() {

        // On status 1 the company address is written into the address field and the cursor is
        // placed after its last character.
        @Override
        public void success(Result<Company> result, Response response) {
            hideLoadingDialog();
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                Company company = result.getContent();
                String address = company.getAddress();
                editAddress.setText(address);
                editAddress.setSelection(address.length());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    /**
     * Runs after any change in the three text fields or the time label, including text set by the
     * cache, the company lookup or the date picker.
     */
    @TextChange({R.id.editAddress, R.id.editPhone, R.id.editContacts, R.id.textTime})
    public void onTextChange() {
        String address = editAddress.getText().toString();
        String phone = editPhone.getText().toString();
        String contacts = editContacts.getText().toString();
        String time = textTime.getText().toString();
        // The button is disabled only when all four values are empty; one filled value enables it.
        // Each required field is checked again on send.
        if (TextUtils.isEmpty(address) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(contacts) && TextUtils.isEmpty(time)) {
            btnSend.setBackgroundResource(R.drawable.btn_right_corner_disable);
            btnSend.setClickable(false);
        } else {
            btnSend.setBackgroundResource(R.drawable.btn_right_corner);
            btnSend.setClickable(true);
        }
        // 地址最多三行，超出时删掉刚输入的字符
        if (editAddress.getLineCount() > 3) {
            // Removes one character to get back to three lines. With a collapsed cursor inside the
            // text, e.g. "abcd" with the cursor at 2, the character before it goes ("acd").
            // Otherwise the last character is dropped.
            String str = editAddress.getText().toString();
            int cursorStart = editAddress.getSelectionStart();
            int cursorEnd = editAddress.getSelectionEnd();
            if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
                str = str.substring(0, cursorStart - 1)
                        + str.substring(cursorStart);
            } else {
                str = str.substring(0, str.length() - 1);
            }
            editAddress.setText(str);
            // The reset text re-enters this method through the text-change binding, so trimming
            // repeats until at most three lines remain. The cursor ends at the end of the text.
            editAddress.setSelection(editAddress.getText().length());
        }
    }

    /**
     * The time label and its surrounding layout both open the picker, which writes the chosen
     * value back into textTime.
     */
    @Click({R.id.textOthers, R.id.btnSend, R.id.textTime, R.id.layoutTime})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutTime:
            case R.id.textTime:
                DateTimePickUtil dataPicker = new DateTimePickUtil(this);
                dataPicker.dateTimePicKDialog(textTime);
                break;
            // 安排面试
            case R.id.btnSend:
                boolean isSave = checkBox.isChecked();
                String time = textTime.getText().toString();
                String phone = editPhone.getText().toString();
                String address = editAddress.getText().toString();
                String contacts = editContacts.getText().toString();
                String note = editNote.getText().toString();
                // Checks run in the order time, address, contact, phone; the first empty one shows
                // its prompt and stops the send before any request.
                if (TextUtils.isEmpty(time)) {
                    ToastUtils.toast("请填写面试时间！");
                    break;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.toast("请填写面试地点！");
                    break;
                }
                if (TextUtils.isEmpty(contacts)) {
                    ToastUtils.toast("请填写联系人！");
                    break;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.toast("请填写联系人电话！");
                    break;
                }
                // On this path the candidate goes into the userId field; the alternative path uses
                // setCandidateId instead.
                interviewInfo.setUserId(candidateId);
                interviewInfo.setJobId(jobId);

                interviewInfo.setInterviewAddress(address);
                interviewInfo.setInterviewContact(contacts);
                interviewInfo.setInterviewPhone(phone);
                // The displayed time text is turned into a timestamp by TimeUtils before sending.
                interviewInfo.setInterviewTime(TimeUtils.toDateTimeTamp(time));
                // An empty note leaves any postscript already on the shared interviewInfo
                // unchanged.
                if (!TextUtils.isEmpty(note)) {
                    interviewInfo.setPostscript(note);
                }
                // The form is cached before the request is made, so it is saved whether or not the
                // server accepts the arrangement.
                if (isSave) {
                    cache.put(userId, interviewInfo);
                }
                showLoadingDialog();
                ChanceClient.hInterviews(interviewInfo, callback);
                break;
            case R.id.textOthers:
                editNote.getText().toString();
                // Builds a confirm dialog with cancel and confirm buttons; the two buttons are
                // looked up by id in the dialog's own view.
                final Dialog dialog = ShowDialog.showDialog(this, "已通过其他途径安排面试", "取消", "确定", false);
                HantiTextView yes = (HantiTextView) dialog.findViewById(R.id.textYes);
                HantiTextView no = (HantiTextView) dialog.findViewById(R.id.textNo);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interviewInfo.setCandidateId(candidateId);
                        interviewInfo.setJobId(jobId);
                        // The postscript is cleared for this request. Other fields already on the
                        // shared interviewInfo from an earlier send attempt are still present.
                        interviewInfo.setPostscript(null);
                        showLoadingDialog();
                        // The dialog is dismissed right after the request starts, and the loading
                        // dialog stays up until the shared callback returns.
                        ChanceClient.hOtherInterview(interviewInfo, callback);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Field initializers run when the activity is constructed, so maxLength is already 100 by the time
     * onAfterViews reads it. It is the note's maximum length and the base of the "字" counter.
     */
    private int maxLength = 100;
}
