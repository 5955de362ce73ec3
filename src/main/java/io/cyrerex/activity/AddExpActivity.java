package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.FloatDialog;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.AddExpOfProjectItem;
import io.cyrerex.method.AddListProjectItem;
import io.cyrerex.method.ShowDialog;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.ProjectList;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.CompanyCheckedEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.ProChildCheckedEvent;
import io.cyrerex.otto.ProjectEvent;
import io.cyrerex.view.DatePickerView;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adds a work entry, or edits/deletes the one passed as "detail". New projects of a new entry
 * come back from AddProjectActivity over the bus and are saved with it; an existing entry's
 * projects are saved by AddProjectActivity itself and reloaded here on resume.
 */
@EActivity(R.layout.activity_add_exp)
public class AddExpActivity extends BaseActivity {
    @ViewById
    HantiTextView textCancel, textCompany, textProfession, textStart, textEnd;
    @ViewById
    HantiEditText editDesc;
    @ViewById
    LinearLayout listProjectExp;
    @ViewById
    View btnDelete;

    CandidateWork work;
    boolean isEdit;
    String title, action;
    ArrayList<ProjectList> projects = new ArrayList<ProjectList>();
    private FloatDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        work = (CandidateWork) getIntent().getSerializableExtra("detail");
        isEdit = work != null;
        if (!isEdit) {
            work = new CandidateWork();
        }
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = isEdit ? "修改工作经历" : "添加工作经历";
        }
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    void afterViews() {
        initTop(title, false, false, "确定", true);
        textCancel.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        if (isEdit) {
            textCompany.setText(work.getCompany());
            textProfession.setText(work.getProfession());
            editDesc.setText(work.getDescription());
            if (work.getStartTime() != 0) {
                textStart.setText(TimeUtils.pointToDate(work.getStartTime()));
                textEnd.setText(work.getEndTime() == -1 ? "至今" : TimeUtils.pointToDate(work.getEndTime()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isEdit) {
            ChanceClient.searchProject(work.getId(), projectCallback);
        }
    }

    retrofit.Callback<Result<ArrayList<ProjectList>>> projectCallback = new retrofit.Callback<Result<ArrayList<ProjectList>>>() {
        @Override
        public void success(Result<ArrayList<ProjectList>> result, Response response) {
            if (result.getStatus() == 1 && result.getContent() != null) {
                projects = result.getContent();
                showProjects();
            }
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    private void showProjects() {
        listProjectExp.removeAllViews();
        for (ProjectList project : projects) {
            listProjectExp.addView(isEdit ? AddListProjectItem.getItemView(this, project)
                    : AddExpOfProjectItem.getItemView(this, project));
        }
    }

    @Click({R.id.textCancel, R.id.finish, R.id.textCompany, R.id.textProfession, R.id.textStart,
            R.id.textEnd, R.id.btnAddProject, R.id.btnDelete})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.textCancel:
                finish();
                break;
            case R.id.finish:
                save();
                break;
            case R.id.textCompany:
                Intent intent = new Intent(this, AddCompanyActivity_.class);
                intent.putExtra("company", textCompany.getText().toString());
                intent.putExtra("from", "addExp");
                startActivity(intent);
                break;
            case R.id.textProfession:
                startActivity(new Intent(this, ProActivity_.class));
                break;
            case R.id.textStart:
                pickDate(textStart, false);
                break;
            case R.id.textEnd:
                pickDate(textEnd, true);
                break;
            case R.id.btnAddProject:
                intent = new Intent(this, AddProjectActivity_.class);
                intent.putExtra("title", "添加项目经历");
                if (isEdit) {
                    intent.putExtra("candidateWork", work);
                }
                startActivity(intent);
                break;
            case R.id.btnDelete:
                ShowDialog.showDialog(this, "是否要删除该工作经历？", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        action = "删除工作经历";
                        showLoadingDialog();
                        ChanceClient.deleteCandidateExperience(work.getId(), callback);
                    }
                });
                break;
        }
    }

    /**
     * Writes "yyyy.MM", or "至今" from the end list, into the given field on confirm.
     */
    private void pickDate(final HantiTextView field, boolean end) {
        View view = DatePickerView.viewShow(this, end);
        mDialog = FloatDialog.floatUp(getSupportFragmentManager(), view, "datatime");
        final ArrayList<String> years = end ? DatePickerView.endYearList : DatePickerView.startYearList;
        final NumberPicker pickerYear = (NumberPicker) view.findViewById(R.id.pickerYear);
        final NumberPicker pickerMonth = (NumberPicker) view.findViewById(R.id.pickerMonth);
        ((HantiTextView) view.findViewById(R.id.textTitle)).setText(end ? "离职时间" : "入职时间");
        view.findViewById(R.id.textCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.textConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String year = years.get(pickerYear.getValue());
                field.setText(year.equals("至今") ? year : year + "." + DatePickerView.monthList.get(pickerMonth.getValue()));
                mDialog.dismiss();
            }
        });
    }

    private void save() {
        String company = textCompany.getText().toString();
        String start = textStart.getText().toString();
        String end = textEnd.getText().toString();
        if (TextUtils.isEmpty(company)) {
            ToastUtils.toast("公司名称必须输入！");
            return;
        }
        if (TextUtils.isEmpty(start) != TextUtils.isEmpty(end)) {
            ToastUtils.toast("请完善入职时间和离职时间！");
            return;
        }
        if (!TextUtils.isEmpty(start)) {
            long startTime = TimeUtils.toYearMonthTamp(start);
            long endTime = "至今".equals(end) ? -1L : TimeUtils.toYearMonthTamp(end);
            if (endTime != -1L && endTime < startTime) {
                ToastUtils.toast("离职时间不能早于入职时间");
                return;
            }
            work.setStartTime(startTime);
            work.setEndTime(endTime);
        }
        work.setCompany(company);
        work.setProfession(textProfession.getText().toString());
        work.setDescription(editDesc.getText().toString());
        action = title;
        work.setProjectList(projects);
        showLoadingDialog();
        if (isEdit) {
            ChanceClient.updateCandidateExp(work, work.getId(), callback);
        } else {
            ChanceClient.addCandidateExp(work, callback);
        }
    }

    ChanceCallback callback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                bus.post(new LoginEvent());
                ToastUtils.toast(action + result.getDesc());
                setResult(RESULT_OK);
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

    @Subscribe
    public void onCompanyChecked(CompanyCheckedEvent event) {
        textCompany.setText(event.getCompany());
    }

    @Subscribe
    public void onProChecked(ProChildCheckedEvent event) {
        textProfession.setText(event.getProfession().getName());
    }

    @Subscribe
    public void onProjectAdded(ProjectEvent event) {
        projects.add(event.getProjectList());
        showProjects();
    }
}
