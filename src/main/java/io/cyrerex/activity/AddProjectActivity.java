/*
 * Collects one project entry (name, role, description, optional start and end dates) and either
 * saves it through ChanceClient or hands it back on the event bus. The title extra picks the mode:
 * the edit title loads the "detail" ProjectList, fills the form and shows a delete button, while
 * any other title starts blank. onAfterTextChange re-checks the name and dates after each change
 * and turns the finish button on or off. startPickerView writes picked dates back into those same
 * text views, so the check runs again, and the shared callbacks close the screen when the server
 * reports status 1.
 */
package io.cyrerex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.ProjectList;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.ProjectEvent;
import io.cyrerex.view.DatePickerView;
import io.cyrerex.view.ScrollEditText;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_add_project)
public class AddProjectActivity extends BaseActivity {
    @ViewById
    HantiTextView textCancel, finish, textStart, topTitle, textEnd, textNumber;
    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiEditText editName, editDuty;
    @ViewById
    ScrollEditText editInfo;
    @ViewById
    ViewStub viewStub;
    @ViewById
    HantiButton btnAdd;
    @ViewById
    LinearLayout listProjectExp;
    /**
     * Found only after the view stub is inflated in edit mode, so it stays null when adding a new
     * entry.
     */
    HantiButton btnDelete;

    /**
     * The date dialog most recently opened by onClick; the picker's confirm and cancel listeners
     * dismiss whichever dialog this holds.
     */
    private FloatDialog mDialog;

    private String title;
    private ProjectList projectList;
    /**
     * Filled from Time in onCreate, where month is zero-based (0 for January), so comparisons with
     * the one-based months in the text add one.
     */
    private int currentYear, currentMonth;
    CandidateWork candidateWork;
    /**
     * Maximum description length, used both by the LengthFilter and as the base for the
     * remaining-character count.
     */
    private int num = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title extra doubles as the mode switch: only the exact string "修改项目经历" turns on edit
        // mode here and in the finish branch, and the caller must supply it because title.equals
        // is called on it.
        title = getIntent().getStringExtra("title");
        // Optional; only when it is present with a non-empty id is a new entry sent with
        // addCandidateExp instead of posted on the bus.
        candidateWork = (CandidateWork) getIntent().getSerializableExtra("candidateWork");
        Time time = new Time();
        time.setToNow();
        currentYear = time.year;
        currentMonth = time.month;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    public void onAfterViews() {
        topTitle.setText(title);
        btnLeft.setVisibility(View.GONE);
        textCancel.setVisibility(View.VISIBLE);
        editInfo.setSingleLine(false);
        finish.setText("确定");
        finish.setVisibility(View.VISIBLE);
        setFinishFalse();
        //设置可输入描述的字数
        editInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num)});
        //监听字数文本变化
        editInfo.addTextChangedListener(new TextWatcher() {
            // Holds the sequence passed to beforeTextChanged, which afterTextChanged uses for its
            // over-length check.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining characters: with num 1000 and 250 typed, textNumber shows 750.
                int number = num - s.length();
                textNumber.setText(String.valueOf(number));
                selectionStart = editInfo.getSelectionStart();
                selectionEnd = editInfo.getSelectionEnd();
                // When the captured text is longer than num, the range from selectionStart - 1 to
                // selectionEnd is removed, the text is written back and the caret is placed at
                // position num.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    editInfo.setText(s);
                    editInfo.setSelection(num);
                }
            }
        });
        if(title.equals("修改项目经历")) {
            projectList = (ProjectList) getIntent().getSerializableExtra("detail");
            editName.setText(projectList.getName());
            editDuty.setText(projectList.getProfession());
            editInfo.setText(projectList.getDescription());
            // A startTime of 0 marks an entry without dates, so both fields stay empty; an endTime
            // of -1 is the "至今" marker, the same value the finish branch writes.
            long startTime = projectList.getStartTime();
            long endTime = projectList.getEndTime();
            if (startTime != 0) {
                textStart.setText(String.valueOf(TimeUtils.pointToDate(startTime)));
                if(endTime == -1) {
                    textEnd.setText("至今");
                } else {
                    textEnd.setText(String.valueOf(TimeUtils.pointToDate(endTime)));
                }
            }
            // The stub holds the delete button and is inflated only in edit mode, which is the
            // only place btnDelete gets assigned.
            viewStub.inflate();
            btnDelete = (HantiButton) findViewById(R.id.btnDelete);
            btnDelete.setText("删除项目经历");
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request goes out only after the dialog's textYes view is tapped;
                    // the loading dialog shown here is hidden again in deleteExpCallback.
                    final Dialog dialog = ShowDialog.showDialog(AddProjectActivity.this, "确定要删除该项目经历？", "取消", "删除");
                    HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showLoadingDialog();
                            ChanceClient.deleteProject(projectList.getId(), deleteExpCallback);
                        }
                    });
                }
            });
        }
    }

    @AfterTextChange({R.id.editName, R.id.textStart, R.id.textEnd})
    public void onAfterTextChange() {
        // The name is trimmed, so a name made only of spaces counts as empty and keeps finish
        // disabled.
        String name = editName.getText().toString().trim();
        String start = textStart.getText().toString();
        String end = textEnd.getText().toString();
        if (TextUtils.isEmpty(name)) {
            setFinishFalse();
        } else {
            // Dates are optional but must come as a pair: if both are filled they are checked
            // below, if both are empty finish is enabled, and if only one is filled finish is
            // disabled.
            if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
                if(!end.equals("至今")) {
                    // Both values have the form "year.month", for example "2011.07", which is
                    // split on the literal dot into year 2011 and month 7.
                    String[] endTime = end.split("\\.");
                    String endYear = endTime[0];
                    String endMonth = endTime[1];
                    int endYearInt = Integer.valueOf(endYear);
                    int endMonthInt = Integer.valueOf(endMonth);

                    String[] startTime = start.split("\\.");
                    String startYear = startTime[0];
                    String startMonth = startTime[1];
                    int startYearInt = Integer.valueOf(startYear);
                    int startMonthInt = Integer.valueOf(startMonth);

                    // Example: a start of "2011.07" and an end of "2011.03" share the year, and
                    // because 7 > 3 finish is disabled with a toast.
                    if(startYearInt > endYearInt) {
                        ToastUtils.toast("结束时间不能早于开始时间");
                        setFinishFalse();
                    } else if(startYearInt == endYearInt && startMonthInt > endMonthInt) {
                        ToastUtils.toast("结束时间不能早于开始时间");
                        setFinishFalse();
                    } else if (endYearInt == currentYear && endMonthInt > currentMonth + 1) {
                        ToastUtils.toast("结束月份不能晚于当前月份");
                        setFinishFalse();
                    } else {
                        setFinishTrue();
                    }
                } else {
                    setFinishTrue();
                }
            } else if(TextUtils.isEmpty(start) && TextUtils.isEmpty(end)){
                setFinishTrue();
            } else {
                setFinishFalse();
            }
        }
    }

    /**
     * Grays the finish text and makes it non-clickable, so taps on it don't reach onClick.
     */
    public void setFinishFalse() {
        finish.setTextColor(getResources().getColor(R.color.gray));
        finish.setClickable(false);
    }

    public void setFinishTrue() {
        finish.setTextColor(getResources().getColor(R.color.bg_enable));
        finish.setClickable(true);
    }

    /**
     * btnSave has no view in this layout and no case below. The switch routes
     * textCancel and finish by id.
     */
    @Click({R.id.textCancel, R.id.finish, R.id.btnSave, R.id.textStart, R.id.textEnd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textStart:
                // Each field opens its own picker view and passes its own year list (startYearList
                // or endYearList); the dialog is kept in mDialog so startPickerView's buttons can
                // close it.
                View dialogView = DatePickerView.viewShow(this, false);
                mDialog = FloatDialog.floatUp(getSupportFragmentManager(), dialogView, "datatime");
                startPickerView(dialogView, textStart, DatePickerView.startYearList, "开始时间");
                break;
            case R.id.textEnd:
                View endView = DatePickerView.viewShow(this, true);
                mDialog = FloatDialog.floatUp(getSupportFragmentManager(), endView, "datatime");
                startPickerView(endView, textEnd, DatePickerView.endYearList, "结束时间");
                break;
            case R.id.textCancel:
                finish();
                break;
            case R.id.finish:
                String name = editName.getText().toString();
                String duty = editDuty.getText().toString();
                String desc = editInfo.getText().toString();
                String startTime = textStart.getText().toString();
                String endTime = textEnd.getText().toString();
                ProjectList list = new ProjectList();
                // The end text "至今" is stored as -1; any other end text is converted by
                // toYearMonthTamp.
                if(!TextUtils.isEmpty(endTime)) {
                    long end = TimeUtils.toYearMonthTamp(endTime);
                    if("至今".equals(endTime)) {
                        list.setEndTime(-1L);
                    } else {
                        list.setEndTime(end);
                    }
                }
                // The start time and the description are set only when present, while the name and
                // the profession are always set.
                if(!TextUtils.isEmpty(startTime)) {
                    long start = TimeUtils.toYearMonthTamp(textStart.getText().toString());
                    list.setStartTime(start);
                }
                list.setProfession(duty);
                if(!TextUtils.isEmpty(desc)) {
                    list.setDescription(desc);
                }
                list.setName(name);
                // Edit mode updates the existing entry by its id; if the id is empty, nothing is
                // sent and the screen stays open.
                if(title.equals("修改项目经历")) {
                    if(!TextUtils.isEmpty(projectList.getId())) {
                        ChanceClient.updateProject(projectList.getId(), list, callback);
                    }
                } else {
                    // With no candidateWork, or with one that has no id yet, the entry is posted
                    // as a ProjectEvent and the screen closes at once; only a candidateWork with
                    // an id is sent to the server, carrying a one-element project list.
                    if(candidateWork == null) {
                        bus.post(new ProjectEvent(list));
                        finish();
                    } else {
                        ArrayList<ProjectList> candidateProjectList = new ArrayList<>();
                        if(!TextUtils.isEmpty(candidateWork.getId())) {
                            candidateProjectList.add(list);
                            candidateWork.setProjectList(candidateProjectList);
                            ChanceClient.addCandidateExp(candidateWork, callback);
                        } else {
                            bus.post(new ProjectEvent(list));
                            finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Connects a picker view shown in mDialog to one text field: it presets the year and month
     * pickers from the field's current text, and on confirm writes the chosen value back as
     * "year.month" or "至今".
     */
    public void startPickerView(View view, final HantiTextView editText, final ArrayList<String> arrayList, String titleString) {
        HantiTextView cancel = (HantiTextView) view.findViewById(R.id.textCancel);
        HantiTextView title = (HantiTextView) view.findViewById(R.id.textTitle);
        HantiTextView btn = (HantiTextView) view.findViewById(R.id.textConfirm);
        title.setText(titleString);
        final NumberPicker pickerYear = (NumberPicker) view.findViewById(R.id.pickerYear);
        final NumberPicker pickerMonth = (NumberPicker) view.findViewById(R.id.pickerMonth);
        String date = editText.getText().toString();
        if (!TextUtils.isEmpty(date)) {
            // For "至今" the year picker is set to arrayList.size(); a dated value selects the month
            // whose index matches in monthList.
            if (date.equals("至今")) {
                pickerYear.setValue(arrayList.size());
            } else {
                String[] array = date.split("\\.");
                String year = array[0];
                String month = array[1];
                pickerMonth.setVisibility(View.VISIBLE);
                int i;
                for (i = 0; i < DatePickerView.monthList.size(); i++) {
                    if (DatePickerView.monthList.get(i).equals(month)) {
                        pickerMonth.setValue(i);
                    }
                }
                // A date in the current year maps to a fixed index without searching arrayList: 0
                // on the start field and 1 on any other; any other year selects the index whose
                // entry equals the year string.
                if (year.equals(String.valueOf(currentYear))) {
                    if (editText.getId() == R.id.textStart) {
                        pickerYear.setValue(0);
                    } else {
                        pickerYear.setValue(1);
                    }
                } else {
                    for (i = 0; i < arrayList.size(); i++) {
                        if (arrayList.get(i).equals(year)) {
                            pickerYear.setValue(i);
                        }
                    }
                }
            }
        } else {
            // An empty start field defaults to year "2011" and month "07"; an empty end field
            // keeps the pickers' initial values.
            if (editText.getId() == textStart.getId()) {
                int i;
                for (i = 0; i < DatePickerView.startYearList.size(); i++) {
                    if (DatePickerView.startYearList.get(i).equals("2011")) {
                        pickerYear.setValue(i);
                    }
                }
                for (i = 0; i < DatePickerView.monthList.size(); i++) {
                    if (DatePickerView.monthArray[i].equals("07")) {
                        pickerMonth.setValue(i);
                    }
                }
            }
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year comes from arrayList at the picker's index and the month from
                // monthList, so "2011" and "07" give "2011.07"; setting the text fires
                // onAfterTextChange, which checks the new range.
                String year = arrayList.get(pickerYear.getValue());
                String string = "";
                if (year.equals("至今")) {
                    string = year;
                } else {
                    if (year.equals(String.valueOf(currentYear))) {
                        String month = DatePickerView.monthList.get(pickerMonth.getValue());
                        string = year + "." + month;
                    } else {
                        String month = DatePickerView.monthList.get(pickerMonth.getValue());
                        string = year + "." + month;
                    }
                }
                editText.setText(string);
                mDialog.dismiss();
            }
        });
        cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Shared by updateProject and addCandidateExp: status 1 posts a LoginEvent, toasts the title
     * plus the server's desc and closes the screen; any other status only hides the loading dialog
     * and leaves the form open.
     */
    ChanceCallback callback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, retrofit.client.Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                bus.post(new LoginEvent());
                ToastUtils.toast(title + result.getDesc());
                finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            super.failure(error);
        }
    };

    /**
     * Built the same way as callback but posts no LoginEvent; status 1 closes the screen after the
     * delete toast.
     */
    ChanceCallback deleteExpCallback = new ChanceCallback(AddProjectActivity.this) {
        @Override
        public void successed(Result result, retrofit.client.Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                ToastUtils.toast("删除项目经历" + result.getDesc());
                finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
            super.failure(error);
        }
    };
}
