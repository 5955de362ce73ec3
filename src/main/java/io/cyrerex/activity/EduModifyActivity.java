/*
 * Lets the user edit or delete one education entry that was passed in through the intent, and
 * sends the change to the server. onCreate reads the entry and the screen width, and registers on
 * the event bus. onAfterViews then fills the fields from the entry. onClick drives the degree
 * picker, the graduation-year picker, the confirm-delete dialog and the save. Both server
 * callbacks post a LoginEvent when the result has content, then report RESULT_OK to the caller.
 */
package io.cyrerex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.method.ShowPicker;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.JD;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.view.YearPickerView;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@WindowFeature(Window.FEATURE_NO_TITLE)
@EActivity(R.layout.activity_edu_modify)
public class EduModifyActivity extends io.cyrerex.library.activity.BaseActivity {
    /**
     * The entry under edit, taken from the "detail" extra; save writes the form into this same
     * object and sends it whole, and its id also selects the row to delete.
     */
    CandidateEdu candidateEdu;
    private int type;
    /**
     * Screen width from DeviceUtils, stored once in onCreate and handed to the degree picker
     * dialog.
     */
    private int width;
    @Bean
    OttoBus bus;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView finish;
    @ViewById
    HantiTextView textCancel;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    HantiEditText editSchool;
    @ViewById
    HantiTextView textDegree;
    @ViewById
    HantiEditText editMajor;
    @ViewById
    HantiEditText editGraduation;
    @ViewById
    HantiButton btnDelete;
    private FloatDialog mDialog;//时间选择控件

    /**
     * Delete result: RESULT_OK is set first, but the screen closes only when the result carries
     * content; otherwise it stays open with the caller's result already set.
     */
    ChanceCallback deleteEduCallback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, retrofit.client.Response response) {
            hideLoadingDialog();
            setResult(RESULT_OK);
            if (result.getContent() != null) {
                bus.post(new LoginEvent());
                ToastUtils.toast("删除" + result.getDesc());
                finish();
            }
        }

        @Override
        public void failure(retrofit.RetrofitError error) {
            hideLoadingDialog();
            super.failure(error);
        }
    };

    /**
     * Update result: unlike delete, the screen always closes with RESULT_OK after a reply, and the
     * event and toast appear only when content is present.
     */
    ChanceCallback updateEduCallback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, retrofit.client.Response response) {
            hideLoadingDialog();
            if (result.getContent() != null) {
                bus.post(new LoginEvent());
                ToastUtils.toast("修改" + result.getDesc());
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void failure(retrofit.RetrofitError error) {
            hideLoadingDialog();
            super.failure(error);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast unboxes whatever the cache holds under "type".
        type = (int) cache.getAsObject("type");
        candidateEdu = (CandidateEdu) getIntent().getSerializableExtra("detail");

        width = DeviceUtils.getWidth(this);

        // Registered here and unregistered in onDestroy, so the bus never holds this activity past
        // its life.
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    public void onAfterViews() {
        topTitle.setText("编辑教育经历");
        finish.setText("确定");
        btnLeft.setImageResource(R.mipmap.btn_back);

        // Degree and graduation fields stay untouched when the entry has no degree or an end time
        // of 0, so a blank entry opens with empty fields.
        editSchool.setText(candidateEdu.getSchool());
        if (candidateEdu.getDegree() != null)
            textDegree.setText(JD.Degree.getName(candidateEdu.getDegree()));
        editMajor.setText(candidateEdu.getMajor());
        long endTime = candidateEdu.getEndTime();
        if (endTime != 0) {
            editGraduation.setText(TimeUtils.pointToYear(endTime));
        }

    }

    @Click({R.id.btnLeft, R.id.finish, R.id.textDegree, R.id.editGraduation, R.id.btnDelete})
    public void onClick(View v) {
        String degree;
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;

            case R.id.textDegree:
                textDegree.setTextColor(getResources().getColor(R.color.text_desc));
                // Shows the fixed degreeArray labels in a dialog sized from the stored screen
                // width, and writes the choice into textDegree.
                ShowPicker.showDialog(this, degreeArray, textDegree, width, "学历");
                break;
            //选择时间
            case R.id.editGraduation:
                View dialogView = YearPickerView.showYearPickerView(this);
                // mDialog must be assigned before setPicker runs, because both picker buttons
                // dismiss it through this field.
                mDialog = FloatDialog.floatUp(getSupportFragmentManager(), dialogView, "eduactionYear");
                setPicker(dialogView, YearPickerView.yearList);
                break;
            case R.id.btnDelete:
                // The buttons are found inside the dialog's layout by id, and the request goes out
                // only from the confirm button.
                final Dialog dialog = ShowDialog.showDialog(this, "是否要删除该教育经历？", "取消", "确定");
                final HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                HantiTextView cancel = (HantiTextView) dialog.findViewById(R.id.textNo);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingDialog();
                        ChanceClient.deleteCandidateEducation(candidateEdu.getId(), deleteEduCallback);
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.finish:
                // Reads all four fields as shown text; the degree is a label that must be mapped
                // back to its index before sending.
                String school = editSchool.getText().toString();
                String major = editMajor.getText().toString();
                degree = textDegree.getText().toString();
                String time = editGraduation.getText().toString();
                // School is the only required field; each other field overwrites the entry only
                // when non-empty, so clearing it keeps the old value.
                if (!TextUtils.isEmpty(school)) {
                    candidateEdu.setSchool(school);
                    // The fixed label checked here is skipped, so it is never sent as a degree.
                    if (!TextUtils.isEmpty(degree) && !degree.equals("可选")) {
                        candidateEdu.setDegree(JD.Degree.getIndex(degree));
                    }
                    if (!TextUtils.isEmpty(major)) {
                        candidateEdu.setMajor(major);
                    }
                    if (!TextUtils.isEmpty(time)) {
                        // A year string such as "2015" becomes a timestamp here; onAfterViews
                        // turns it back with pointToYear.
                        candidateEdu.setEndTime(TimeUtils.toYearTamp(time));
                    }
                    showLoadingDialog();
                    ChanceClient.updateCandidateEdu(candidateEdu, candidateEdu.getId(), updateEduCallback);
                } else {
                    ToastUtils.toast("请填写学校名称！");
                }
                break;

        }
    }


    /**
     * Picker labels in display order; JD.Degree.getName and getIndex convert between these labels
     * and the stored degree.
     */
    private String[] degreeArray = new String[]{
            "大专",
            "本科",
            "硕士",
            "博士",
            "其他"
    };

    /**
     * Wires the year dialog's buttons and preselects a year; the picker value is used directly as
     * an index into arrayList.
     */
    public void setPicker(View view, final ArrayList<String> arrayList) {
        final HantiTextView cancel = (HantiTextView) view.findViewById(R.id.textCancel);
        HantiTextView title = (HantiTextView) view.findViewById(R.id.textTitle);
        HantiTextView btn = (HantiTextView) view.findViewById(R.id.textConfirm);
        title.setText("毕业时间");
        final NumberPicker pickerYear = (NumberPicker) view.findViewById(R.id.pickerYear);
        // If the field shows "2015" and the list holds it at index i, the picker opens at i; if no
        // entry matches, its value is left as set.
        String date = this.editGraduation.getText().toString();
        if (!TextUtils.isEmpty(date)) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).equals(date)) {
                    pickerYear.setValue(i);
                }
            }
        } else {
            // An empty field opens the picker on "2011" when that year is in the list.
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).equals("2011")) {
                    pickerYear.setValue(i);
                }
            }
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Copies the chosen year label into the field; nothing reaches the entry until
                // save is pressed.
                editGraduation.setText(arrayList.get(pickerYear.getValue()));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

}
