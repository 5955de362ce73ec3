/*
 * Edits one work-experience record passed in the launching Intent as a serialized CandidateWork,
 * and saves or deletes it on the server through ChanceClient. afterViews fills the form from that
 * record. onAfterTextChange re-checks the start and end dates whenever either field changes and
 * enables or greys out the confirm text. onClick routes taps to the date pickers, the delete
 * prompt, back, or save. Dates live in the fields as "year.month" strings and are converted with
 * TimeUtils only when saving, with an end time of -1 standing for 至今; both server callbacks finish
 * the activity with RESULT_OK.
 */
package io.cyrerex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.ProChildCheckedEvent;
import io.cyrerex.view.DatePickerView;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_exp_modify)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class ExpModifyActivity extends BaseActivity{
    // Injected by AndroidAnnotations from the layout, matched to view ids by field name; available
    // only from afterViews onward.
    @ViewById
    HantiTextView topTitle, finish, textNumber;
    @ViewById
    HantiEditText editCompany, editStart, editEnd, editProfession, editDuty;
    @ViewById
    HantiButton btnDelete;
    @ViewById
    ImageButton btnLeft;
    // Event bus injected by AndroidAnnotations; it must be registered before onProChecked can
    // receive ProChildCheckedEvent.
    @Bean
    OttoBus bus;
    // Record being edited; form values are copied onto it before each update request.
    CandidateWork candidateWork;
    // Only num is initialised: 1000 is the description length limit. currentYear and currentMonth
    // are filled in onCreate, and type in afterViews.
    private int currentYear, currentMonth,type,num = 1000;

    // Currently open picker dialog, replaced on each date tap; the picker's confirm and cancel
    // listeners dismiss it.
    private FloatDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy so the bus never keeps a
        // reference to a destroyed activity.
        bus.register(this);
        Time time = new Time();
        time.setToNow();
        currentYear = time.year;
        // Time.month counts from 0, so January is 0; onAfterTextChange adds 1 before comparing it
        // with a parsed month.
        currentMonth = time.month;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    public void afterViews() {
        topTitle.setText("编辑工作经历");
        finish.setText("确定");
        btnLeft.setImageResource(R.mipmap.btn_back);

        // The cached value is unboxed to int; type is later used to block deletion when it equals
        // 2.
        type = (Integer) cache.getAsObject("type");
        candidateWork = (CandidateWork) getIntent().getSerializableExtra("detail");
        editCompany.setText(candidateWork.getCompany());
        // Puts the cursor after the last character of the company name.
        editCompany.setSelection(editCompany.getText().toString().length());

        editProfession.setText(candidateWork.getProfession());
        String description = candidateWork.getDescription();

        editDuty.setText(description);
        // Remaining-character counter, e.g. a 40-character description shows "960字".
        int number = num - description.length();
        textNumber.setText(number+"字");

        long startTime = candidateWork.getStartTime();
        long endTime = candidateWork.getEndTime();
        // A start time of 0 leaves both date fields empty; only when a start exists is the end
        // shown, with -1 rendered as 至今.
        if(startTime != 0){
            editStart.setText(String.valueOf(TimeUtils.pointToDate(startTime)));
            if(endTime == -1){
                editEnd.setText("至今");
            }else{
                editEnd.setText(String.valueOf(TimeUtils.pointToDate(endTime)));
            }
        }
        // 显示剩余字数，并限制描述不超过 num 个字
        editDuty.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            public void afterTextChanged(Editable s) {
                // Recomputed on every edit, so the counter follows typing as well as the setText
                // below.
                int number = num - s.length();
                textNumber.setText(number+"字");
                selectionStart = editDuty.getSelectionStart();
                selectionEnd = editDuty.getSelectionEnd();
                // Over the limit, the character before the cursor is removed, the trimmed text is
                // written back, and the cursor is placed at position num.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    editDuty.setText(s);
                    editDuty.setSelection(num);
                }
            }
        });
    }

    // Runs after either date field changes, including text set by the picker's confirm button.
    // Returns early while either field is empty, leaving the confirm button in its previous state.
    @AfterTextChange({R.id.editStart,R.id.editEnd})
    public void onAfterTextChange() {
        String startTime = editStart.getText().toString();
        String endTime = editEnd.getText().toString();
        if (TextUtils.isEmpty(endTime) || TextUtils.isEmpty(startTime)) {
            return;
        }
        if (!endTime.equals("至今")) {
            // split takes a regex, so the dot is escaped; "2015.03" yields year 2015 and month 3,
            // because Integer.valueOf accepts the leading zero.
            String[] endTimeArray = endTime.split("\\.");
            String endYear = endTimeArray[0];
            String endMonth = endTimeArray[1];
            int endYearInt = Integer.valueOf(endYear);
            int endMonthInt = Integer.valueOf(endMonth);

            String[] startTimeArray = startTime.split("\\.");
            String startYear = startTimeArray[0];
            String startMonth = startTimeArray[1];
            int startYearInt = Integer.valueOf(startYear);
            int startMonthInt = Integer.valueOf(startMonth);

            // Start after end, by year or by month within the same year, disables confirm by
            // greying it and making it unclickable.
            if (startYearInt > endYearInt) {
                ToastUtils.toast("离职时间不能早于入职时间");
                finish.setTextColor(getResources().getColor(R.color.gray));
                finish.setClickable(false);
            } else if(startYearInt == endYearInt &&  startMonthInt > endMonthInt){
                ToastUtils.toast("离职时间不能早于入职时间");
                finish.setTextColor(getResources().getColor(R.color.gray));
                finish.setClickable(false);
            }else if (endYearInt == currentYear && endMonthInt > currentMonth+1) {
                ToastUtils.toast("离职月份不能晚于当前月份");
                finish.setTextColor(getResources().getColor(R.color.gray));
                finish.setClickable(false);
            }else{
                finish.setTextColor(getResources().getColor(R.color.bg_enable));
                finish.setClickable(true);
            }
        }else{
            finish.setTextColor(getResources().getColor(R.color.bg_enable));
            finish.setClickable(true);
        }
    }

    @Click({R.id.editStart,R.id.editEnd,R.id.finish,R.id.btnLeft,R.id.btnDelete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editStart:
                // The picker dialog is shown first; startPickerView then wires its year/month
                // pickers to the tapped field and its year list.
                View dialogView = DatePickerView.viewShow(this, false);
                mDialog = FloatDialog.floatUp(getSupportFragmentManager(), dialogView, "datatime");
                startPickerView(dialogView, editStart, DatePickerView.startYearList,"入职时间");
                break;

            case R.id.editEnd:
                View endView = DatePickerView.viewShow(this, true);
                mDialog = FloatDialog.floatUp(getSupportFragmentManager(), endView, "datatime");
                startPickerView(endView, editEnd, DatePickerView.endYearList,"离职时间");
                break;

            case R.id.btnDelete:
                // With type 2 the delete button does nothing.
                if(type == 2) return;
                final Dialog dialog = ShowDialog.showDialog(this, "是否要删除该工作经历？","取消","确定");
                HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                HantiTextView cancel = (HantiTextView) dialog.findViewById(R.id.textNo);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingDialog();
                        // The prompt is dismissed right after the request starts;
                        // deleteExpCallback handles the result.
                        ChanceClient.deleteCandidateExperience(candidateWork.getId(), deleteExpCallback);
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

            case R.id.btnLeft:
                finish();
                break;

            case R.id.finish:
                String company = editCompany.getText().toString();
                String profesion = editProfession.getText().toString();
                String duty = editDuty.getText().toString();
                String startTime = editStart.getText().toString();
                String endTime = editEnd.getText().toString();
                // Company is the only required text field; an empty value stops the save before
                // anything is copied onto candidateWork.
                if(TextUtils.isEmpty(company)){
                    ToastUtils.toast("公司名称必须输入！");
                    return;
                }
                // Text fields are copied onto the record before the date checks, so they go into
                // whichever update request follows.
                candidateWork.setCompany(company);
                candidateWork.setProfession(profesion);
                candidateWork.setDescription(duty);
                if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                    // With both dates empty the record is sent with its existing times. With
                    // exactly one empty, only a toast is shown and no request is made.
                    if(TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)){
                        showLoadingDialog();
                        ChanceClient.updateCandidateExp(candidateWork, candidateWork.getId(), updateExpCallback);
                    }else{
                        ToastUtils.toast("请完善入职时间和离职时间！");
                    }
                } else {
                    if (endTime.equals("至今")) {
                        // 至今 is stored as end time -1, the same value afterViews turns back into
                        // 至今.
                        candidateWork.setEndTime(-1L);
                        candidateWork.setStartTime(TimeUtils.toYearMonthTamp(startTime));
                    } else {
                        String[] endTimeArray = endTime.split("\\.");
                        String endYear = endTimeArray[0];
                        String endMonth = endTimeArray[1];
                        int endYearInt = Integer.valueOf(endYear);
                        int endMonthInt = Integer.valueOf(endMonth);

                        String[] startTimeArray = startTime.split("\\.");
                        String startYear = startTimeArray[0];
                        String startMonth = startTimeArray[1];
                        int startYearInt = Integer.valueOf(startYear);
                        int startMonthInt = Integer.valueOf(startMonth);

                        // When start is after end, only a toast is shown and the record's start
                        // and end times are left as they were.
                        if (startYearInt > endYearInt) {
                            ToastUtils.toast("离职时间不能早于入职时间");
                        } else if(startYearInt == endYearInt &&  startMonthInt > endMonthInt){
                            ToastUtils.toast("离职时间不能早于入职时间");
                        } else{
                            candidateWork.setEndTime(TimeUtils.toYearMonthTamp(endTime));
                            candidateWork.setStartTime(TimeUtils.toYearMonthTamp(startTime));
                        }
                    }
                    // Reached on every path where both dates are filled.
                    showLoadingDialog();
                    ChanceClient.updateCandidateExp(candidateWork, candidateWork.getId(), updateExpCallback);
                }
                break;
        }
    }

    // Bus subscriber; fills the profession field and the record from the event, ignoring empty
    // names.
    @Subscribe
    public void onProChecked(ProChildCheckedEvent event) {
        String profession = event.getProfession().getName();
        if (!TextUtils.isEmpty(profession)) {
            editProfession.setText(profession);
            candidateWork.setProfession(profession);
        }
    }


    // Update result: the loading dialog is always hidden. A LoginEvent is posted and a toast shown
    // only when the result has content, but the activity finishes with RESULT_OK either way.
    ChanceCallback updateExpCallback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            if (result.getContent() != null) {
                bus.post(new LoginEvent());
                ToastUtils.toast("修改" + result.getDesc());
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            super.failure(error);
        }
    };

    // Delete result: the bus post and toast depend on status 1, while setResult and finish run on
    // every success callback.
    ChanceCallback deleteExpCallback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                bus.post(new LoginEvent());
                ToastUtils.toast("删除" + result.getDesc());
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            super.failure(error);
        }
    };
    // Presets the two pickers from the field's current text, then makes the confirm button write
    // "year.month" or 至今 back into that field and close mDialog.
    public void startPickerView(View view, final HantiEditText editText, final ArrayList<String> arrayList,String titleString) {
        HantiTextView cancel = (HantiTextView) view.findViewById(R.id.textCancel);
        HantiTextView title = (HantiTextView) view.findViewById(R.id.textTitle);
        HantiTextView btn = (HantiTextView) view.findViewById(R.id.textConfirm);
        title.setText(titleString);
        final NumberPicker pickerYear = (NumberPicker) view.findViewById(R.id.pickerYear);
        final NumberPicker pickerMonth = (NumberPicker) view.findViewById(R.id.pickerMonth);
        String date = editText.getText().toString();
        if(!TextUtils.isEmpty(date)){
            if(date.equals("至今")){
                // For 至今 the year picker is set to the list size rather than a searched index.
                pickerYear.setValue(arrayList.size());
            }else {
                pickerMonth.setVisibility(View.VISIBLE);
                String[] array = date.split("\\.");
                String year = array[0];
                String month = array[1];
                // When the shown year is the current year, the year picker gets a fixed index (0
                // for the start field, 1 for the end field) instead of a search through arrayList.
                if(year.equals(String.valueOf(currentYear))){
                    if(editText.getId() == R.id.editStart){
                        pickerYear.setValue(0);
                    }else{
                        pickerYear.setValue(1);
                    }
                    // The loop has no break, so if several entries match, the last one wins; with
                    // no match the picker keeps its default.
                    for (int i = 0; i < DatePickerView.monthList.size(); i++) {
                        if (DatePickerView.monthList.get(i).equals(month)) {
                            pickerMonth.setValue(i);
                        }
                    }
                }else{
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).equals(year)) {
                            pickerYear.setValue(i);
                        }
                    }
                    for (int i = 0; i < DatePickerView.monthList.size(); i++) {
                        if (DatePickerView.monthList.get(i).equals(month)) {
                            pickerMonth.setValue(i);
                        }
                    }
                }
            }
        }else{
            // An empty start field opens at year 2011, month 07; an empty end field keeps the
            // picker defaults.
            if(editText.getId() == editStart.getId()){
                for(int i = 0; i < DatePickerView.startYearList.size(); i++){
                    if(DatePickerView.startYearList.get(i).equals("2011")){
                        pickerYear.setValue(i);
                    }
                }
                for(int i = 0; i< DatePickerView.monthList.size(); i++){
                    if(DatePickerView.monthArray[i].equals("07")){
                        pickerMonth.setValue(i);
                    }
                }
            }
        }


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year picker's value is used as an index into arrayList, and the month
                // picker's value as an index into DatePickerView.monthList.
                String yearDate = arrayList.get(pickerYear.getValue());
                String finalDate;
                // The 至今 entry becomes the whole text, without a month.
                if (yearDate.equals("至今")) {
                    finalDate = yearDate;
                }else{
                    if(yearDate.equals(String.valueOf(currentYear))){
                        String monthString = DatePickerView.monthList.get(pickerMonth.getValue());
                        finalDate = yearDate + "." + monthString;
                    }else{
                        String monthString = DatePickerView.monthList.get(pickerMonth.getValue());
                        finalDate = yearDate + "." + monthString;
                    }
                }
                // Setting the text triggers onAfterTextChange, which re-validates the date pair.
                editText.setText(finalDate);
                mDialog.dismiss();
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
