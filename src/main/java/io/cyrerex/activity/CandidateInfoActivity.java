/*
 * The profile is held in text views plus a few fields. save turns the displayed labels back into
 * stored values and chooses between a server update and a hand-off to phone binding, depending on
 * whether a WeChat result came in the intent. Saving runs as a chain: checkInput, the profile
 * update, an optional education add, then onSaved. Picker screens answer through the bus
 * subscriptions, which is why the activity registers in onCreate and unregisters in onDestroy.
 * Subclasses override the title, the validation and the final step.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.api.ChanceCallback;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.TagView;
import io.cyrerex.method.ShowPicker;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.JD;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.WXResult;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.ChanceCheckedEvent;
import io.cyrerex.otto.CompanyCheckedEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.MajorCheckedEvent;
import io.cyrerex.otto.PersonalInfoEvent;
import io.cyrerex.otto.ProChildCheckedEvent;
import io.cyrerex.otto.SchoolCheckedEvent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Profile form for a new or incomplete profile. Logged in, it loads the profile, saves it with
 * PATCH /user and adds the school as a first education entry; for a new WeChat user ("wxResult")
 * it hands the filled profile on to BindPhoneActivity, which saves it after login. The pickers
 * answer over the bus; CityActivity and SchoolActivity post the same event, told apart by the row
 * last opened.
 */
@EActivity(R.layout.activity_candidate_info)
public class CandidateInfoActivity extends BaseActivity {
    private static final String[] SEX = {"男", "女"};
    private static final String[] DEGREE = {"大专", "本科", "硕士", "博士", "其他"};

    @ViewById
    HantiEditText editName, editSalary;
    @ViewById
    HantiTextView textSex, textAge, textLocation, textProfession, textCompany, textSeniority,
            textDegree, textSchool, textMajor, textDesc, textSkill, textChance;
    @ViewById
    View layoutEdu;

    /**
     * Non-null only in the WeChat sign-up flow. It decides both whether the profile is loaded and
     * where save sends the result.
     */
    WXResult wxResult;
    /**
     * Stays null until the load succeeds with a basic part. save then creates one, so a new user's
     * form builds the profile from scratch.
     */
    UserBasic basic;
    /**
     * Skill and wish lists kept as plain strings. They are converted to TagView.Tag lists only
     * when handed to a picker screen.
     */
    ArrayList<String> tags = new ArrayList<String>();
    ArrayList<String> wishTags = new ArrayList<String>();
    /**
     * Starts empty rather than null, so PersonalInfoActivity and setDescription get a string even
     * if no description was loaded.
     */
    String desc = "";
    /**
     * Id of the row last clicked. It is recorded for every click, including finish, and read by
     * onSchoolChecked to route the shared event.
     */
    int picking;
    private String[] ages, seniorities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxResult = (WXResult) getIntent().getSerializableExtra("wxResult");
        // 24 labels: indices 0 to 22 cover 18 to 40 years (ages[22] is 40岁), and index 23 is the
        // open-ended label stored as "100".
        ages = new String[24];
        for (int i = 0; i < 23; i++) {
            ages[i] = (18 + i) + "岁";
        }
        ages[23] = "40岁以上";
        // 11 labels: indices 0 to 9 cover 1 to 10 years, and index 10 is the open-ended label
        // stored as 100.
        seniorities = new String[11];
        for (int i = 0; i < 10; i++) {
            seniorities[i] = (i + 1) + "年";
        }
        seniorities[10] = "10年以上";
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    void afterViews() {
        initTop(getTopTitle(), true, false, "完成", true);
        // Hidden by default. Only the load callback reveals it, for a profile with no education
        // entries, so WeChat and logged-out users never see it.
        layoutEdu.setVisibility(View.GONE);
        // A WeChat sign-up starts blank, and nothing is fetched without a login id.
        if (wxResult == null && CacheManager.isLogin()) {
            showLoadingDialog();
            ChanceClient.queryCandidateInfo(CacheManager.getId(), userCallback);
        }
    }

    String getTopTitle() {
        return "完善资料";
    }

    retrofit.Callback<Result<User>> userCallback = new retrofit.Callback<Result<User>>() {
        @Override
        public void success(Result<User> result, Response response) {
            hideLoadingDialog();
            // On a bad status or empty content, the form keeps its current contents and basic
            // stays null.
            if (result.getStatus() != 1 || result.getContent() == null) {
                return;
            }
            User user = result.getContent();
            basic = user.getBasic();
            // Checked before the basic null check, so the education row appears even when the user
            // has no basic profile yet.
            if (user.getEdu() == null || user.getEdu().isEmpty()) {
                layoutEdu.setVisibility(View.VISIBLE);
            }
            if (basic == null) {
                return;
            }
            editName.setText(basic.getNickName());
            textSex.setText(basic.getSex());
            if (!TextUtils.isEmpty(basic.getAge())) {
                // A stored "100" shows as the last label. Any other value, e.g. "25", shows as 25
                // followed by the age suffix.
                textAge.setText("100".equals(basic.getAge()) ? ages[ages.length - 1] : basic.getAge() + "岁");
            }
            textLocation.setText(basic.getLocation());
            textProfession.setText(basic.getProfession());
            textCompany.setText(basic.getCurrentCompany());
            if (basic.getSeniority() != null) {
                int seniority = basic.getSeniority();
                // 100 shows as the open-ended label, e.g. 3 shows as 3 with the year suffix.
                textSeniority.setText(seniority == 100 ? seniorities[seniorities.length - 1] : seniority + "年");
            }
            if (basic.getDegree() != null) {
                textDegree.setText(JD.Degree.getName(basic.getDegree()));
            }
            if (basic.getCurrentSalary() != null) {
                editSalary.setText(String.valueOf(basic.getCurrentSalary()));
            }
            if (basic.getDescription() != null) {
                setDesc(basic.getDescription());
            }
            if (basic.getTags() != null) {
                // Copied so later picker results replace this activity's own list, not the one
                // inside basic.
                tags = new ArrayList<String>(basic.getTags());
            }
            if (basic.getWishTags() != null) {
                wishTags = new ArrayList<String>(basic.getWishTags());
            }
            // Joined with the enumeration comma. An empty list gives an empty label.
            textSkill.setText(TextUtils.join("、", tags));
            textChance.setText(TextUtils.join("、", wishTags));
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    @Click({R.id.textSex, R.id.textAge, R.id.textLocation, R.id.textProfession, R.id.textCompany,
            R.id.textSeniority, R.id.textDegree, R.id.textSchool, R.id.textMajor, R.id.textDesc,
            R.id.textSkill, R.id.textChance, R.id.finish})
    void onClick(View v) {
        // Screen width for the picker dialogs, read on every click even when no dialog is shown.
        int width = DeviceUtils.getWidth(this);
        Intent intent = null;
        picking = v.getId();
        switch (v.getId()) {
            case R.id.textSex:
                ShowPicker.showDialog(this, SEX, textSex, width, "性别");
                break;
            case R.id.textAge:
                ShowPicker.showDialog(this, ages, textAge, width, "年龄");
                break;
            case R.id.textSeniority:
                ShowPicker.showDialog(this, seniorities, textSeniority, width, "行业经验");
                break;
            case R.id.textDegree:
                ShowPicker.showDialog(this, DEGREE, textDegree, width, "最高学历");
                break;
            case R.id.textLocation:
                intent = new Intent(this, CityActivity_.class);
                break;
            case R.id.textProfession:
                intent = new Intent(this, ProActivity_.class);
                break;
            case R.id.textCompany:
                intent = new Intent(this, AddCompanyActivity_.class);
                intent.putExtra("company", textCompany.getText().toString());
                intent.putExtra("from", "info");
                break;
            case R.id.textSchool:
                intent = new Intent(this, SchoolActivity_.class);
                intent.putExtra("schoolName", textSchool.getText().toString());
                break;
            case R.id.textMajor:
                intent = new Intent(this, MajorActivity_.class);
                intent.putExtra("majorName", textMajor.getText().toString());
                break;
            case R.id.textDesc:
                intent = new Intent(this, PersonalInfoActivity_.class);
                intent.putExtra("desc", desc);
                break;
            case R.id.textSkill:
                intent = new Intent(this, SkillActivity_.class);
                intent.putExtra("skill", tags);
                intent.putExtra("tags", toTags(tags));
                break;
            case R.id.textChance:
                intent = new Intent(this, TagsActivity_.class);
                intent.putExtra("tags", toTags(wishTags));
                break;
            case R.id.finish:
                save();
                break;
        }
        // Picker dialogs and finish leave intent null, so only the screen-opening rows start an
        // activity.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Wraps each string as a tag for the skill and wish pickers, keeping the list's order.
     */
    private ArrayList<TagView.Tag> toTags(ArrayList<String> list) {
        ArrayList<TagView.Tag> result = new ArrayList<TagView.Tag>();
        for (String s : list) {
            result.add(new TagView.Tag(s, true, false));
        }
        return result;
    }

    /**
     * A null list gives an empty list, so tags and wishTags never become null and the later join
     * and save need no checks.
     */
    private ArrayList<String> toStrings(ArrayList<TagView.Tag> list) {
        ArrayList<String> result = new ArrayList<String>();
        if (list != null) {
            for (TagView.Tag tag : list) {
                result.add(tag.getTag());
            }
        }
        return result;
    }

    /**
     * Keeps desc and its label in step. desc is what gets passed to PersonalInfoActivity and
     * saved.
     */
    private void setDesc(String text) {
        desc = text;
        textDesc.setText(text);
    }

    /**
     * A complete profile has every row of the basic and career groups except the company.
     */
    boolean checkInput() {
        TextView[] required = {editName, textSex, textAge, textLocation, textProfession, textSeniority,
                textDegree, editSalary};
        for (TextView view : required) {
            if (TextUtils.isEmpty(view.getText().toString().trim())) {
                ToastUtils.toast("请完善昵称、性别、年龄、城市、职业、行业经验、学历和薪资");
                return false;
            }
        }
        return true;
    }

    /**
     * Empty text becomes null, so an optional row left blank is sent as null rather than as "".
     */
    private String valueOf(HantiTextView view) {
        String text = view.getText().toString().trim();
        return text.length() == 0 ? null : text;
    }

    private void save() {
        if (!checkInput()) {
            return;
        }
        String salary = editSalary.getText().toString().trim();
        String age = textAge.getText().toString();
        String seniority = textSeniority.getText().toString();
        String degree = textDegree.getText().toString();
        if (basic == null) {
            basic = new UserBasic();
        }
        basic.setNickName(editName.getText().toString().trim());
        basic.setSex(valueOf(textSex));
        // These emptiness checks matter for subclasses whose checkInput requires only the
        // nickname. A blank age, seniority, degree or salary keeps whatever basic already held,
        // while the rows read through valueOf are cleared to null.
        if (!TextUtils.isEmpty(age)) {
            // Reverses the mapping in the load callback. The last label saves as "100"; otherwise
            // the suffix is stripped, so "25岁" saves as "25".
            basic.setAge(age.equals(ages[ages.length - 1]) ? "100" : age.replace("岁", ""));
        }
        basic.setLocation(valueOf(textLocation));
        basic.setProfession(valueOf(textProfession));
        basic.setCurrentCompany(valueOf(textCompany));
        if (!TextUtils.isEmpty(seniority)) {
            // Same reversal as the age: "3年" becomes 3, and the open-ended label becomes 100.
            basic.setSeniority(seniority.equals(seniorities[seniorities.length - 1]) ? 100 : Integer.valueOf(seniority.replace("年", "")));
        }
        if (!TextUtils.isEmpty(degree)) {
            basic.setDegree(JD.Degree.getIndex(degree));
        }
        if (!TextUtils.isEmpty(salary)) {
            basic.setCurrentSalary(Integer.valueOf(salary));
        }
        basic.setDescription(desc);
        basic.setTags(tags);
        basic.setWishTags(wishTags);
        // In the WeChat flow nothing is sent from here. The filled profile and the WeChat ids
        // travel to BindPhoneActivity, and this screen closes.
        if (wxResult != null) {
            Intent intent = new Intent(this, BindPhoneActivity_.class);
            intent.putExtra("candidateInfo", basic);
            intent.putExtra("openId", wxResult.getOpenid());
            intent.putExtra("unionId", wxResult.getUnionid());
            startActivity(intent);
            finish();
            return;
        }
        showLoadingDialog();
        // Updates the profile of the cached user id with the whole basic object, including fields
        // this form did not touch.
        ChanceClient.updateCandidate(basic, CacheManager.getId(), updateCallback);
    }

    ChanceCallback updateCallback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() != 1) {
                ToastUtils.toast(result.getDesc());
                return;
            }
            String school = textSchool.getText().toString();
            // The school is added as an education entry only when the education row was revealed
            // and a school was picked. Otherwise the chain ends here.
            if (layoutEdu.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(school)) {
                CandidateEdu edu = new CandidateEdu();
                edu.setSchool(school);
                edu.setMajor(textMajor.getText().toString());
                // The entry reuses the degree index just saved on the profile.
                edu.setDegree(basic.getDegree());
                ChanceClient.addCandidateEdu(edu, eduCallback);
            } else {
                onSaved();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    /**
     * Both outcomes end in onSaved, so a failed education add does not keep the user on the form
     * once the profile itself has been saved.
     */
    ChanceCallback eduCallback = new ChanceCallback(this) {
        @Override
        public void successed(Result result, Response response) {
            onSaved();
        }

        @Override
        public void failure(RetrofitError error) {
            onSaved();
        }
    };

    /**
     * Reloads the profile everywhere (LoginEvent), then returns to the main screen unless the
     * caller passed "isBackMain" = false.
     */
    void onSaved() {
        bus.post(new LoginEvent());
        // Defaults to true, so callers that pass nothing return to the main screen.
        if (getIntent().getBooleanExtra("isBackMain", true)) {
            Intent intent = new Intent(this, MainActivity_.class);
            intent.putExtra("toMain", true);
            // CLEAR_TOP with SINGLE_TOP brings an existing main screen forward, closing the
            // activities above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Subscribe
    public void onSchoolChecked(SchoolCheckedEvent event) {
        // CityActivity and SchoolActivity both post SchoolCheckedEvent, so the row clicked last
        // decides which label takes the name.
        if (picking == R.id.textLocation) {
            textLocation.setText(event.getSchool());
        } else {
            textSchool.setText(event.getSchool());
        }
    }

    @Subscribe
    public void onMajorChecked(MajorCheckedEvent event) {
        textMajor.setText(event.getMajor());
    }

    @Subscribe
    public void onProChecked(ProChildCheckedEvent event) {
        textProfession.setText(event.getProfession().getName());
    }

    @Subscribe
    public void onCompanyChecked(CompanyCheckedEvent event) {
        textCompany.setText(event.getCompany());
    }

    @Subscribe
    public void onDescChanged(PersonalInfoEvent event) {
        setDesc(event.getDesc());
    }

    /**
     * Otto matches subscribers by the posted object's class, so any ArrayList posted on the bus
     * reaches this method and replaces the skill list.
     */
    @Subscribe
    public void onSkillChecked(ArrayList<TagView.Tag> skills) {
        tags = toStrings(skills);
        textSkill.setText(TextUtils.join("、", tags));
    }

    @Subscribe
    public void onChanceChecked(ChanceCheckedEvent event) {
        // Replaces the wish list entirely with the tags in the event.
        wishTags = toStrings(event.getChanceInfo());
        textChance.setText(TextUtils.join("、", wishTags));
    }
}
