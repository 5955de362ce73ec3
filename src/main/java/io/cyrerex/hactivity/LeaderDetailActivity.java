package io.cyrerex.hactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.activity.AddEduActivity_;
import io.cyrerex.activity.AddExpActivity_;
import io.cyrerex.activity.AddHomepageActivity_;
import io.cyrerex.activity.BaseActivity;
import io.cyrerex.activity.CandidateEditDetailActivity_;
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
import io.cyrerex.model.User;
import io.cyrerex.model.UserBasic;
import io.cyrerex.model.base.Result;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Profile of the cached current user. It is reloaded on every resume, so edits made in the screens
 * opened from here appear on return.
 */
@EActivity(R.layout.activity_leader_detail)
public class LeaderDetailActivity extends BaseActivity {

	@ViewById
	TagsLayout tagsLayout;
	@ViewById
	HantiTextView textName, textBaseInfo, textDesc, textProfession, 
		textPerson, textHomepage, textTips;
	@ViewById
	LinearLayout listEdu, listExp, layoutDesc, listHomepage;
	@ViewById
	ImageView imgHead;
	@ViewById
	ImageButton btnClose;
	
	User user;
	UserBasic basic;
	ArrayList<String> homePage;
	
	
	private String cid;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cid = CacheManager.getId();
	}

	@AfterViews
	void afterViews(){
		initTop("我", true, false, null, true);
		

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		showLoadingDialog();
		ChanceClient.queryCandidateInfo(cid, callback);
	}
	
	/**
	 * 数据回调
	 */
	retrofit.Callback<Result<User>> callback = new retrofit.Callback<Result<User>>() {
		@Override
		public void success(Result<User> result, Response response) {
			hideLoadingDialog();
			
			// Only status 1 with content updates the views. Otherwise the previously shown data
			// stays on screen.
			if(result.getStatus() == 1 && result.getContent() != null) {				
				user = result.getContent();
				
				basic = user.getBasic();
				ArrayList<CandidateEdu> education = user.getEdu();
				ArrayList<CandidateWork> work = user.getWork();
				// homePage is kept in a field because the homepage editor is launched with it and
				// with basic.
				homePage = basic.getHomePage();
				
				String name = basic.getNickName();
				String desc = basic.getDescription();
				String sex = basic.getSex();
				String age = basic.getAge();
				String location = basic.getLocation();
				String picUrl = basic.getPicUrl();
				String profession = basic.getTitle();
				String currentCompany = basic.getCompanyName();
				
				user.getExpand();
				
				
				ArrayList<String> baseInfo = new ArrayList<String>();
				if(!TextUtils.isEmpty(sex)) {					
					baseInfo.add(sex);
				}
				if(!TextUtils.isEmpty(location)) {					
					baseInfo.add(location);
				}
				if(!TextUtils.isEmpty(age)) {					
					// Age "100" is shown as the open bucket "40岁以上". Other ages get "岁" appended,
					// so "28" becomes "28岁".
					if(age.equals("100")) {
						baseInfo.add("40岁以上");
					} else {						
						baseInfo.add(age + "岁");
					}
				}
				
				if(basic.getTags() != null && !basic.getTags().isEmpty()) {
					tagsLayout.setVisibility(View.VISIBLE);
					// Views are cleared before filling because this callback runs on every resume.
					// Without the clear, tags and list items would pile up.
					tagsLayout.removeAllViews();
					for(int i=0; i<basic.getTags().size(); i++) {
						tagsLayout.addTag(basic.getTags().get(i));					
					}
				}else {
					tagsLayout.setVisibility(View.GONE);
				}
				
				ArrayList<String> professionList = new ArrayList<String>();
				
				if(!TextUtils.isEmpty(profession)) {					
					professionList.add(profession);
				}
				if(!TextUtils.isEmpty(currentCompany)) {					
					professionList.add(currentCompany);
				}
				
				if(!TextUtils.isEmpty(desc)) {
					textDesc.setVisibility(View.VISIBLE);
					textDesc.setText(desc.trim());
				} else {
					textDesc.setVisibility(View.GONE);
				}
				
				// Seniority is added last, so the line reads sex·location·age·seniority, skipping
				// empty parts. A value of 100 shows as "10年以上经验", and 5 shows as "5年经验".
				if(basic.getSeniority() != null) {
					int seniorty = basic.getSeniority();
					if(seniorty == 100) {
						baseInfo.add("10年以上经验");
					} else {
						baseInfo.add(seniorty + "年经验");
					}
				}
				
				// Each summary line is hidden when it has no parts, rather than showing an empty
				// row.
				if(baseInfo.isEmpty()) {
					textBaseInfo.setVisibility(View.GONE);
				} else {
					textBaseInfo.setVisibility(View.VISIBLE);
					textBaseInfo.setText(getBaseString(baseInfo));
				}
				
				if(professionList.isEmpty()) {
					textProfession.setVisibility(View.GONE);
				} else {
					textProfession.setVisibility(View.VISIBLE);
					textProfession.setText(getBaseString(professionList));
				}
				
				if(education.isEmpty()) {
					listEdu.removeAllViews();
				} else{
					listEdu.removeAllViews();
					for(int i=0; i<education.size(); i++) {
						listEdu.addView(AddListEduItem.getItemView(LeaderDetailActivity.this, education.get(i), true));
					}
				}				
				if(!work.isEmpty()) {
					listExp.removeAllViews();
					for(int i=0; i<work.size(); i++) {
						listExp.addView(AddListExpItem.getItemView(LeaderDetailActivity.this, work.get(i), true));
					}
				}else {
					listExp.removeAllViews();
				}
				if(homePage != null && !homePage.isEmpty()) {
					listHomepage.removeAllViews();
					for(int i=0; i<homePage.size(); i++) {
						listHomepage.addView(AddListHomePageItem.getItemView(LeaderDetailActivity.this, homePage.get(i), basic, homePage, true));
					}
				}else {	
					listHomepage.removeAllViews();								
				}
				
				Picasso.loadc(picUrl, getPx(70), getPx(70), imgHead, R.mipmap.default_user_avatar);
				if(TextUtils.isEmpty(name)) {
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
	
	@Click({R.id.btnEdit, R.id.textExp, R.id.textHomepage, R.id.textEdu})
	public void onClick(View view){
		Intent intent;
		switch (view.getId()) {
			case R.id.btnEdit://详细信息编辑
				intent = new Intent(LeaderDetailActivity.this, CandidateEditDetailActivity_.class);
				
				startActivity(intent);
				break;
				
			case R.id.textExp://添加经历
				intent = new Intent(this, AddExpActivity_.class);
				intent.putExtra("title", "添加工作经历");
				
				startActivity(intent);
				break;
				
			case R.id.textEdu://添加学历
				intent = new Intent(this, AddEduActivity_.class);
				
				startActivity(intent);
				break;
				
			case R.id.textHomepage://添加个人主页
				intent = new Intent(this, AddHomepageActivity_.class);
				// basic and homePage stay null until the first successful load, so an early tap
				// passes nulls.
				intent.putExtra("basic", basic);
				intent.putExtra("homePage", homePage);
				
				startActivity(intent);
				break;
		
			default:
				break;
		}
	}
	
	/**
	 * Joins the entries with "·" and adds no trailing separator. For example, ["男","北京","28岁"]
	 * gives "男·北京·28岁". A null or empty list gives "".
	 */
	public String getBaseString(ArrayList<String> list) {
		
		StringBuilder baseString = new StringBuilder();
		if(list != null && !list.isEmpty()) {			
			for(int i=0; i<list.size(); i++) {
				baseString.append(list.get(i));
				if(i+1 < list.size()) {
					baseString.append("·");
				}
			}
		}		
		
		return baseString.toString();
		
	}
}
