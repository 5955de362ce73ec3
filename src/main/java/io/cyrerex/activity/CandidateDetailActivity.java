/*
 * Shows the profile of the candidate whose id is read from CacheManager when the activity is
 * created, re-fetching it through ChanceClient on every resume. The Retrofit callback builds text
 * lines, tags, education, work and homepage lists and the avatar from the response, rebuilding
 * each list from scratch. A loading dialog is shown before each request and hidden in both success
 * and failure. Clicks open the edit and add screens, or dismiss the tips banner, which is
 * remembered in CacheManager and announced on the bus with a CloseEvent.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.TagViewV2.TagsLayout;
import io.cyrerex.method.AddListEduItem;
import io.cyrerex.method.AddListExpItem;
import io.cyrerex.method.AddListHomePageItem;
import io.cyrerex.model.CandidateEdu;
import io.cyrerex.model.CandidateWork;
import io.cyrerex.model.Expand;
import io.cyrerex.model.JD;
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.CloseEvent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 求职者详情页
 */
@EActivity(R.layout.activity_candidate_detail)
public class CandidateDetailActivity extends BaseActivity {

	/**
	 * Read once in onCreate and reused for every query in onResume, so a later change to the
	 * cached id is not seen until the activity is recreated.
	 */
	private String cid;
	@ViewById
	ImageView imgHead;
	@ViewById
	HantiTextView textBaseInfo, textName;
	@ViewById
	LinearLayout listEdu, listExp, listHomepage;
	@ViewById
	TagsLayout tagsLayout;
	@ViewById
	HantiTextView textTips, textProfession, textPerson;
	@ViewById
	View layoutTips;
	@ViewById
	ImageButton btnClose;
	@ViewById
	HantiTextView textHomepage, textBrokers;
	/**
	 * Filled only by a successful response; basic and homePage are passed on to
	 * AddHomepageActivity_, so they are still null if that screen is opened before any load
	 * succeeds.
	 */
	User user;
	UserBasic basic;
	ArrayList<String> homePage;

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
		// Querying on every resume means returning from the edit and add screens redraws the page
		// with the saved changes.
		showLoadingDialog();
		ChanceClient.queryCandidateInfo(cid, callback);
	}

	retrofit.Callback<Result<User>> callback = new retrofit.Callback<Result<User>>() {

		@Override
		public void success(Result<User> result, Response response) {
			hideLoadingDialog();
			// Any status other than 1, or empty content, leaves the views as they were and shows
			// no message.
			if (result.getStatus() == 1 && result.getContent() != null) {
				user = result.getContent();
				basic = user.getBasic();
				// 教育经历，工作经历，其他链接
				ArrayList<CandidateEdu> education = user.getEdu();
				ArrayList<CandidateWork> work = user.getWork();
				homePage = basic.getHomePage();
				// 个人基本信息
				String name = basic.getNickName();
				String sex = basic.getSex();
				String age = basic.getAge();
				String locaton = basic.getLocation();
				String headPic = basic.getPicUrl();
				String profession = basic.getProfession();
				String currentCompany = basic.getCurrentCompany();
				String des = basic.getDescription();
				Integer degree = basic.getDegree();
				// 统计信息
				Expand expand = user.getExpand();

				// 判断tips的显示和隐藏
				if (CacheManager.isClose()) {
					layoutTips.setVisibility(View.GONE);
				} else {
					if (expand.getInfoCompletePercent() < 80) {
						layoutTips.setVisibility(View.VISIBLE);
						textTips.setText("当前资料完成度"
								+ expand.getInfoCompletePercent()
								+ "%,完善资料有助于获得更多的邀约");
					} else {
						layoutTips.setVisibility(View.GONE);
					}
				}

				// The first list feeds textBaseInfo and the second feeds textProfession; each is
				// joined by getBaseString.
				ArrayList<String> list = new ArrayList<String>();
				ArrayList<String> listProfession = new ArrayList<String>();
				if (!TextUtils.isEmpty(sex)) {
					list.add(sex);
				}
				if (!TextUtils.isEmpty(age)) {
					// An age of "100" is shown as "40岁以上"; any other value gets the suffix, e.g.
					// "28" becomes "28岁".
					if (age.equals("100")) {
						list.add("40岁以上");
					} else {
						age = age + "岁";
						list.add(age);
					}
				}
				if (!TextUtils.isEmpty(locaton)) {
					// Keeps only the text before the first "市", e.g. "上海市浦东新区" becomes "上海".
					locaton = locaton.split("市")[0];
					list.add(locaton);
				}
				if (degree != null) {
					list.add(JD.Degree.getName(degree));
				}
				if (!TextUtils.isEmpty(profession)) {
					listProfession.add(profession);
				}
				if (!TextUtils.isEmpty(currentCompany)) {
					listProfession.add(currentCompany);
				}
				if (basic.getSeniority() != null) {
					int seniorty = basic.getSeniority();
					// A seniority of 100 is shown as "10年以上经验"; otherwise e.g. 3 becomes "3年经验".
					if (seniorty == 100) {
						list.add("10年以上经验");
					} else {
						list.add(seniorty + "年经验");
					}
				}
				if (basic.getCurrentSalary() != null) {
					int salary = basic.getCurrentSalary();
					// The salary number gets a "K" suffix, e.g. 15 becomes "15K".
					list.add(salary + "K");
				}

				if (list.isEmpty()) {
					textBaseInfo.setVisibility(View.GONE);
				} else {
					textBaseInfo.setVisibility(View.VISIBLE);
					textBaseInfo.setText(getBaseString(list));
				}

				if (listProfession.isEmpty()) {
					textProfession.setVisibility(View.GONE);
				} else {
					textProfession.setVisibility(View.VISIBLE);
					textProfession.setText(getBaseString(listProfession));
				}

				if (TextUtils.isEmpty(des)) {
					textPerson.setVisibility(View.GONE);
				} else {
					textPerson.setVisibility(View.VISIBLE);
					textPerson.setText(des.trim());
				}

				// 添加标签
				if (basic.getTags() != null && !basic.getTags().isEmpty()) {
					tagsLayout.setVisibility(View.VISIBLE);
					// Clearing first keeps repeated resumes from stacking duplicate tags; the
					// three lists below are cleared for the same reason.
					tagsLayout.removeAllViews();
					for (int i = 0; i < basic.getTags().size(); i++) {
						tagsLayout.addTag(basic.getTags().get(i));
					}
				} else {
					tagsLayout.setVisibility(View.GONE);
				}

				// 添加教育经历
				if (education.isEmpty()) {
					listEdu.removeAllViews();
				} else {
					listEdu.removeAllViews();
					for (int i = 0; i < education.size(); i++) {
						listEdu.addView(AddListEduItem.getItemView(
								CandidateDetailActivity.this,
								education.get(i), true));
					}
				}

				// 添加工作经历
				if (!work.isEmpty()) {
					listExp.removeAllViews();
					for (int i = 0; i < work.size(); i++) {
						listExp.addView(AddListExpItem.getItemView(
								CandidateDetailActivity.this, work.get(i), true));
					}
				} else {
					listExp.removeAllViews();
				}
				// 其他链接
				if (homePage != null) {
					listHomepage.removeAllViews();
					for (int i = 0; i < homePage.size(); i++) {
						// Each row also receives basic and the whole homePage list, along with its
						// own entry.
						listHomepage.addView(AddListHomePageItem.getItemView(
								CandidateDetailActivity.this, homePage.get(i),
								basic, homePage, true));
					}
				} else {
					listHomepage.removeAllViews();
				}
				// The avatar is requested at 70 converted by getPx, with the default avatar as
				// placeholder.
				Picasso.loadc(headPic, getPx(70), getPx(70), imgHead,
						R.mipmap.default_user_avatar);
				if (TextUtils.isEmpty(name)) {
					textName.setVisibility(View.GONE);
				} else {
					textName.setVisibility(View.VISIBLE);
					textName.setText(name);
				}
			}
		}

		@Override
		public void failure(RetrofitError error) {
			hideLoadingDialog();
		}
	};

	@Click({ R.id.btnEdit, R.id.textExp, R.id.textEdu, R.id.btnClose,
			R.id.textHomepage, R.id.textBrokers })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEdit:
			Intent myIntent = new Intent(CandidateDetailActivity.this,
					CandidateEditDetailActivity_.class);
			startActivity(myIntent);
			break;

		case R.id.btnClose:
			// Persisting the flag keeps the banner hidden on later loads, and the CloseEvent lets
			// other bus subscribers react to the dismissal.
			CacheManager.setIsClose(true);
			bus.post(new CloseEvent());
			layoutTips.setVisibility(View.GONE);
			break;

		case R.id.textExp:
			Intent intent = new Intent(CandidateDetailActivity.this,
					AddExpActivity_.class);
			// Only the work-experience screen receives a title extra.
			intent.putExtra("title", "添加工作经历");
			startActivity(intent);
			break;
		case R.id.textEdu:
			intent = new Intent(CandidateDetailActivity.this,
					AddEduActivity_.class);
			startActivity(intent);
			break;

		case R.id.textHomepage:
			intent = new Intent(CandidateDetailActivity.this,
					AddHomepageActivity_.class);
			// Sends the values kept from the last successful load, so the homepage editor starts
			// from the current links.
			intent.putExtra("basic", basic);
			intent.putExtra("homePage", homePage);
			startActivity(intent);
			break;

		case R.id.textBrokers:
			intent = new Intent(CandidateDetailActivity.this,
					BrokersActivity_.class);
			startActivity(intent);
			break;

		}
	}

	/*
	 * 拼接基本信息
	 */
	public String getBaseString(ArrayList<String> list) {
		// Joins the items with "·", e.g. ["男", "28岁", "上海"] gives "男·28岁·上海"; a null or empty list
		// gives an empty string.
		StringBuilder sb = new StringBuilder();
		if (list == null || list.isEmpty()) {
			return sb.toString();
		}
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i + 1 < list.size()) {
				sb.append("·");
			}
		}
		return sb.toString();
	}

}
