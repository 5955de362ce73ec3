/*
 * Lets the user decline an interview invitation with a reason and sends it to the server. The
 * reason is either one of three preset radio buttons or free text of up to 100 characters. Both
 * paths write to jobPending's postscript, and each one clears the other: checking a preset empties
 * the text box, and typing text unchecks the preset. The refuse button sends the request only when
 * a reason exists. On status 1 it posts an InviteEvent and closes; otherwise it shows the server's
 * description.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiRadioButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.JobPending;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.InviteEvent;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_hrefuse)
public class RefuseActivity extends BaseActivity {

    @ViewById
    HantiTextView textNumber;
    @ViewById
    HantiEditText editRefuse;
    @ViewById
    RadioGroup radioGroup;
    @ViewById
    HantiRadioButton radioBtn1;
    @ViewById
    HantiRadioButton radioBtn2;
    @ViewById
    HantiRadioButton radioBtn3;
    /**
     * The radio button from the latest checked change, read back by onTextChange to uncheck it.
     */
    HantiRadioButton radiobutton;

    JobPending jobPending;

    private String jobId;
    /**
     * Whether that radio button was checked at its last change. onTextChange uses it to decide
     * whether to uncheck the button.
     */
    private Boolean isChecked = false;

    /**
     * Character limit for the typed reason; also the basis for the remaining-count label.
     */
    private int maxLength = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The job being declined, supplied by the starting intent under "jobId".
        jobId = this.getIntent().getStringExtra("jobId");
        jobPending = new JobPending();
    }

    @AfterViews
    void afterViews() {
        initTop("不合适", true, false, null, false);
        radioBtn1.setText("地点不合适");
        radioBtn2.setText("薪资不满意");
        radioBtn3.setText("职位不喜欢");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button is looked up from the group's current checked id.
                radiobutton = (HantiRadioButton) findViewById(group.getCheckedRadioButtonId());
                isChecked = radiobutton.isChecked();
                if (isChecked) {
                    // Clearing the text triggers onTextChange, which drops the typed reason; the
                    // preset reason is set after it, so it stays.
                    editRefuse.setText("");
                    jobPending.setPostscript(radiobutton.getText().toString());
                }
            }
        });
        editRefuse.addTextChangedListener(new TextWatcher() {
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Keeps the text as it stood before the edit, for the length check in
                // afterTextChanged.
                text = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到还可以输入的字符数 */
                int number = maxLength - s.length();
                // Shows the characters left. For example, 30 typed characters give "70字".
                textNumber.setText(number + "字");
                selectionStart = editRefuse.getSelectionStart();
                selectionEnd = editRefuse.getSelectionEnd();
                // Over the limit, the character before the cursor is deleted and the cursor is
                // placed at maxLength.
                if (text.length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    editRefuse.setText(s);
                    editRefuse.setSelection(maxLength);
                }
            }
        });
    }

    @AfterTextChange(R.id.editRefuse)
    public void onTextChange() {
        String refuse = editRefuse.getText().toString();
        if (!TextUtils.isEmpty(refuse)) {
            // Typed text takes over from a preset: the radio button is unchecked and the typed
            // text becomes the reason.
            if (isChecked) {
                radiobutton.setChecked(false);
            }
            jobPending.setPostscript(refuse);
        } else {
            // Typed text deleted again leaves no reason.
            jobPending.setPostscript(null);
        }
    }

    @Click(R.id.btnRefuse)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefuse:
                // An empty or null postscript means no reason was chosen, so a toast asks for one
                // and nothing is sent.
                if (!TextUtils.isEmpty(jobPending.getPostscript())) {
                    // User id and job id are filled in only at send time; only the postscript is
                    // built up while the user edits.
                    jobPending.setUserId(CacheManager.getId());
                    jobPending.setJobId(jobId);
                    showLoadingDialog();
                    ChanceClient.refuseInterview(jobPending, callback);
                } else {
                    ToastUtils.toast("请选择拒绝原因！");
                }
                break;
        }
    }

    ChanceCallback callback = new ChanceCallback(RefuseActivity.this) {
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            // Only status 1 counts as success. The InviteEvent lets other subscribers refresh
            // before this screen closes.
            if (result.getStatus() == 1) {
                ToastUtils.toast("已成功拒绝邀约！");
                bus.post(new InviteEvent());
                RefuseActivity.this.finish();
            } else {
                ToastUtils.toast(result.getDesc());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // A network failure only hides the dialog, leaving the screen open so the user can try
            // again.
            hideLoadingDialog();
        }
    };

}
