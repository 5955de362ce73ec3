/*
 * Loads the cached user's candidate profile on every resume and renders it into the header, two
 * "·"-joined summary lines, the description block and the education and work lists. cid is read
 * once in onCreate and reused by each onResume query. The shared callback does all rendering, and
 * only when the reply has status 1 and non-null content; in every other case it just hides the
 * loading dialog. The edit and add buttons open other screens, and their changes show up through
 * the reload on the next onResume.
 */
package io.cyrerex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.activity.AddEduActivity_;
import io.cyrerex.activity.AddExpActivity_;
import io.cyrerex.activity.CandidateEditDetailActivity_;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.method.AddListEduItem;
import io.cyrerex.method.AddListExpItem;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.JD;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.activity_candidate_detail)
public class CandidateDetailFragment extends BaseFragment {
    @ViewById
    ImageView imgHead;

    @ViewById
    HantiTextView textName;

    @ViewById
    HantiTextView textProfession;

    @ViewById
    LinearLayout listEdu;

    @ViewById
    LinearLayout listExp;

    @ViewById
    HantiTextView textPerson;

    @ViewById
    HantiTextView textBaseInfo;

    @ViewById
    LinearLayout layoutDesc;

    /**
     * Candidate id captured in onCreate; every later query uses this value, so a change to the
     * cached id is only picked up when the fragment is created again.
     */
    private String cid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cid = CacheManager.getId();
    }

    @AfterViews
    void afterViews() {
        initTop("我", true, false, null, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query runs on each resume, not only once, so coming back from the edit or add
        // screens reloads the profile; both callback paths hide this dialog.
        showLoadingDialog();
        ChanceClient.queryCandidateInfo(cid, callback);
    }

    /**
     * One callback instance is reused by every onResume request.
     */
    Callback<Result<User>> callback = new Callback<Result<User>>() {
        @Override
        public void success(Result<User> result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                if (result.getContent() != null) {
                    User user = result.getContent();
                    UserBasic basic = user.getBasic();
                    ArrayList<CandidateEdu> education = user.getEdu();
                    ArrayList<CandidateWork> work = user.getWork();
                    String name = basic.getNickName();
                    String sex = basic.getSex();
                    String age = basic.getAge();
                    String location = basic.getLocation();
                    String picUrl = basic.getPicUrl();
                    String profession = basic.getProfession();
                    String currentCompany = basic.getCurrentCompany();
                    String description = basic.getDescription();
                    Integer degree = basic.getDegree();
                    // Items reach this list in a fixed order: sex, location, age, degree, then
                    // seniority and salary below. For example sex "男", location "北京", age "28",
                    // seniority 3 and salary 15 with no degree give "男·北京·28岁·3年经验·15K".
                    ArrayList<String> baseInfoList = new ArrayList<String>();
                    if (!TextUtils.isEmpty(sex)) {
                        baseInfoList.add(sex);
                    }
                    if (!TextUtils.isEmpty(location)) {
                        baseInfoList.add(location);
                    }
                    if (!TextUtils.isEmpty(age)) {
                        // The age string "100" is shown as the fixed "40岁以上" label instead of
                        // "100岁"; any other non-empty value just gets "岁" appended.
                        if (age.equals("100")) {
                            baseInfoList.add("40岁以上");
                        } else {
                            baseInfoList.add(age + "岁");
                        }
                    }
                    if (degree != null) {
                        baseInfoList.add(JD.Degree.getName(degree));
                    }
                    // The second summary line holds only profession then current company, for
                    // example "Engineer·Acme".
                    ArrayList<String> professionList = new ArrayList<String>();
                    if (!TextUtils.isEmpty(profession)) {
                        professionList.add(profession);
                    }
                    if (!TextUtils.isEmpty(currentCompany)) {
                        professionList.add(currentCompany);
                    }
                    // Seniority goes into the base-info line, not the profession line; 100 is
                    // shown as "10年以上经验", any other value n as "n年经验".
                    if (basic.getSeniority() != null) {
                        int seniorty = basic.getSeniority();
                        if (seniorty == 100) {
                            baseInfoList.add("10年以上经验");
                        } else {
                            baseInfoList.add(seniorty + "年经验");
                        }
                    }
                    if (basic.getCurrentSalary() != null) {
                        int salary = basic.getCurrentSalary();
                        baseInfoList.add(salary + "K");
                    }
                    // Each block is hidden when it has nothing to show, so no empty row is left in
                    // the layout.
                    if (baseInfoList.isEmpty()) {
                        textBaseInfo.setVisibility(View.GONE);
                    } else {
                        textBaseInfo.setVisibility(View.VISIBLE);
                        textBaseInfo.setText(getBaseString(baseInfoList));
                    }
                    if (professionList.isEmpty()) {
                        textProfession.setVisibility(View.GONE);
                    } else {
                        textProfession.setVisibility(View.VISIBLE);
                        textProfession.setText(getBaseString(professionList));
                    }
                    if (TextUtils.isEmpty(description)) {
                        layoutDesc.setVisibility(View.GONE);
                    } else {
                        layoutDesc.setVisibility(View.VISIBLE);
                        textPerson.setText(description);
                    }
                    // Both branches clear the container first, so repeated resumes replace the
                    // rows instead of appending duplicates.
                    if (education.isEmpty()) {
                        listEdu.removeAllViews();
                    } else {
                        listEdu.removeAllViews();
                        for (int i = 0; i < education.size(); i++) {
                            listEdu.addView(AddListEduItem.getItemView(getActivity(), education.get(i), true));
                        }
                    }
                    if (!work.isEmpty()) {
                        listExp.removeAllViews();
                        for (int i = 0; i < work.size(); i++) {
                            listExp.addView(AddListExpItem.getItemView(getActivity(), work.get(i), true));
                        }
                    } else {
                        listExp.removeAllViews();
                    }
                    // The avatar is requested at getPx(70) in each dimension, with
                    // default_user_avatar passed as the fallback image.
                    Picasso.loadc(picUrl, getPx(70), getPx(70), imgHead, R.mipmap.default_user_avatar);
                    if (TextUtils.isEmpty(name)) {
                        textName.setVisibility(View.GONE);
                    } else {
                        textName.setVisibility(View.VISIBLE);
                        textName.setText(name);
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };


    /**
     * Each of the three views opens its own screen with no extras; the fragment does not wait for
     * a result.
     */
    @Click({R.id.btnEdit, R.id.textExp, R.id.textEdu})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnEdit:
                intent = new Intent(getActivity(), CandidateEditDetailActivity_.class);
                startActivity(intent);
                break;
            case R.id.textExp:
                intent = new Intent(getActivity(), AddExpActivity_.class);
                startActivity(intent);
                break;
            case R.id.textEdu:
                intent = new Intent(getActivity(), AddEduActivity_.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Joins the items with "·" between neighbours and none after the last one, so ["a","b","c"]
     * becomes "a·b·c" and ["a"] becomes "a"; a null or empty list gives "".
     */
    public String getBaseString(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i));
                if (i + 1 < list.size()) {
                    builder.append("·");
                }
            }
        }
        return builder.toString();
    }
}
