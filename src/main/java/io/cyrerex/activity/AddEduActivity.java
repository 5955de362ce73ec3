/*
 * Collects an education entry: school, major, a degree chosen from a fixed list and a graduation
 * year picked in a floating dialog. Confirm requires a non-empty school, then fills a CandidateEdu
 * and sends it through ChanceClient.addCandidateEdu with a loading dialog showing. On success it
 * posts a LoginEvent, returns RESULT_OK and closes. The bus stays registered from onCreate to
 * onDestroy.
 */
package io.cyrerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowPicker;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.Dict;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @desc 添加教育经历
 */
@EActivity(R.layout.activity_add_edu)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AddEduActivity extends BaseActivity {

    @ViewById
    HantiEditText editSchool, editMajor, editGraduation;

    @ViewById
    HantiTextView textDegree, finish, topTitle;

    @ViewById
    ImageButton btnLeft;

    @Bean
    OttoBus bus;

    /**
     * The device width, read in onCreate and passed to the degree picker dialog.
     */
    private int width;
    private int type;
    /**
     * Choices for the degree picker; the chosen label is turned into a number by
     * JD.Degree.getIndex on confirm.
     */
    private String[] degreeArray = new String[]{"大专", "本科", "硕士", "博士", "其他"};
    /**
     * Holds the open year dialog so the buttons wired in setPicker can dismiss it; it is assigned
     * before setPicker runs.
     */
    private FloatDialog mDialog;
    /**
     * Created once in onCreate and filled only when confirm passes validation.
     */
    CandidateEdu candidateEdu;
    Dict dict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = (int) cache.getAsObject("type");
        dict = CacheManager.getDict();
        width = DeviceUtils.getWidth(this);
        candidateEdu = new CandidateEdu();
        // Registered here and unregistered in onDestroy, so the subscription lasts while the
        // activity is in the background too.
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    public void afterViews() {
        topTitle.setText("添加教育背景");
        finish.setText("确定");
        finish.setVisibility(View.VISIBLE);
        btnLeft.setImageResource(R.mipmap.btn_back);
        finish.setTextColor(getResources().getColor(R.color.gray));
        // This watcher only recolors confirm to signal readiness; confirm stays clickable either
        // way, and the real empty-school check is in onClick.
        editSchool.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editSchool.getText().toString().length() != 0) {
                    finish.setTextColor(getResources().getColor(R.color.bg_enable));
                } else {
                    finish.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    @Click({R.id.btnLeft, R.id.finish, R.id.textDegree, R.id.editGraduation, R.id.textDegree})
    public void onClick(View v) {
        String endtime = null;
        switch (v.getId()) {

            case R.id.textDegree:
                // The picker writes the chosen label into textDegree, which is read back when
                // confirm is pressed.
                textDegree.setTextColor(this.getResources().getColor(R.color.text_desc));
                ShowPicker.showDialog(this, degreeArray, textDegree, width, "学历");
                break;
            case R.id.editGraduation:
                // The dialog is stored in mDialog before setPicker wires its buttons, because
                // those buttons dismiss it.
                View view = YearPickerView.showYearPickerView(this);
                mDialog = FloatDialog.floatUp(getSupportFragmentManager(), view, "eduactionYear");
                setPicker(view, YearPickerView.yearList);
                break;
            case R.id.btnLeft:
                this.finish();
                break;
            case R.id.finish:
                String school = editSchool.getText().toString();
                String major = editMajor.getText().toString();
                String edDegree = textDegree.getText().toString();
                endtime = editGraduation.getText().toString();
                // Only the school is required: the major may be empty, and the year text is
                // converted by TimeUtils.toYearTamp as it stands. The degree is set only if one
                // was picked, otherwise CandidateEdu keeps its own default.
                if (!TextUtils.isEmpty(school)) {
                    candidateEdu.setSchool(school);
                    candidateEdu.setMajor(major);
                    candidateEdu.setEndTime(TimeUtils.toYearTamp(endtime));
                    if (edDegree.length() != 0) {
                        int degree = JD.Degree.getIndex(edDegree);
                        candidateEdu.setDegree(degree);
                    }
                    // Both callback paths hide this loading dialog, success first and failure
                    // before delegating.
                    showLoadingDialog();
                    ChanceClient.addCandidateEdu(candidateEdu, callback);
                } else {
                    ToastUtils.toast("院校名称不能为空！");
                }
        }
    }


    /**
     * The LoginEvent and toast depend on non-null content, but any success still sets RESULT_OK
     * and finishes.
     */
    ChanceCallback callback = new ChanceCallback(AddEduActivity.this) {
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            if (result.getContent() != null) {
                bus.post(new LoginEvent());
                ToastUtils.toast("添加教育背景" + result.getDesc());
            }
            AddEduActivity.this.setResult(Activity.RESULT_OK);
            AddEduActivity.this.finish();
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            // Delegates to ChanceCallback's own failure handling after the dialog is hidden.
            super.failure(error);
        }
    };


    /**
     * Wires the year dialog. It preselects the picker by matching the field's text against
     * arrayList, falling back to "2011" when the field is empty, and on confirm writes
     * arrayList.get(value) back into the field. The picker value is used directly as a list index:
     * with ["2010", "2011", "2012"] and an empty field it starts at 1, and a confirm at value 2
     * writes "2012".
     */
    public void setPicker(View view, final ArrayList<String> arrayList) {
        HantiTextView cancel = (HantiTextView) view.findViewById(R.id.textCancel);
        HantiTextView title = (HantiTextView) view.findViewById(R.id.textTitle);
        HantiTextView btn = (HantiTextView) view.findViewById(R.id.textConfirm);
        title.setText("毕业时间");
        final NumberPicker pickerYear = (NumberPicker) view.findViewById(R.id.pickerYear);

        String date = editGraduation.getText().toString();
        if (!TextUtils.isEmpty(date)) {
            // The loop has no break, so if a year appeared twice the last match would be selected;
            // if nothing matches, the picker keeps its current value.
            for (int i = 0; i < arrayList.size(); i++) {
                String str = arrayList.get(i);
                if (str.equals(date)) {
                    pickerYear.setValue(i);
                }
            }
        } else {
            for (int i = 0; i < arrayList.size(); i++) {
                String str = arrayList.get(i);
                if (str.equals("2011")) {
                    pickerYear.setValue(i);
                }
            }
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the selected year text is copied into
                // the graduation field.
                mDialog.dismiss();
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
