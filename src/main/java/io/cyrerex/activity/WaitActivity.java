/*
 * Shows one job the user has marked as interesting, together with the recruiter who posted it.
 * onCreate reads the job id from the launching Intent, and afterViews requests the detail through
 * ChanceClient using the cached user id. The success callback stores the job and recruiter in
 * fields and then fills the text and avatar views. The click handler reads those same fields, so
 * taps on the job or recruiter panels do nothing until a request has succeeded.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.FavDetail;
import io.cyrerex.model.JD;
import io.cyrerex.model.Publisher;
import io.cyrerex.model.base.Result;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_wait)
public class WaitActivity extends BaseActivity {
	@ViewById
	HantiTextView topTitle, textCompany, textSalary, textStatusDesc, textHunterName, textOwn, textDesc;
	@ViewById
	HantiTextView finish;
	@ViewById
	View layoutJD, layoutHunter;
	@ViewById
	ImageView imageAvatar;
	@ViewById
	ImageButton btnLeft;
	/**
	 * Set in onCreate from the "jobId" extra; afterViews sends it to the server as the job to look
	 * up.
	 */
	String jobId;
	/**
	 * favDetail, jd and publisher stay null until the success callback runs; click() checks jd and
	 * publisher for null before using them.
	 */
	FavDetail favDetail;
	JD jd;
	Publisher publisher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jobId = getIntent().getStringExtra("jobId");
	}

	@AfterViews
	void afterViews() {
		btnLeft.setImageResource(R.mipmap.btn_back);
		topTitle.setText("等待反馈");
		topTitle.getPaint().setFakeBoldText(true);
		// The finish view is hidden on this screen.
		finish.setVisibility(View.GONE);
		// Both the success and the failure callback hide this dialog, so it is dismissed whichever
		// way the request ends.
		showLoadingDialog();
		ChanceClient.getLikeJobDetail(CacheManager.getId(), jobId, new Callback<Result<FavDetail>>() {

			@Override
			public void success(Result<FavDetail> result, Response response) {
				hideLoadingDialog();
				favDetail = result.getContent();
				jd = favDetail.getJob();
				publisher = favDetail.getHunter();

				textStatusDesc.setText("我已经收到你的感兴趣了，我会尽快给你反馈。");

				// The same getPx(40) value serves as the width in the image URL suffix and as the
				// target width and height, so the requested image matches the 40-size avatar slot.
				Picasso.loadc(publisher.getPicUrl() + "?imageView2/2/w/" + getPx(40), getPx(40), getPx(40), imageAvatar,
						R.mipmap.default_user_avatar);

				textHunterName.setText(publisher.getNickName());
				textHunterName.getPaint().setFakeBoldText(true);
				// The rating suffix is left out when the like rate is the string "0"; for example
				// a rate of "95" with 5 jobs gives "拥有5个职位   95%好评", while a rate of "0" gives
				// "拥有5个职位   ".
				String rate = "";
				if (!"0".equals(publisher.getLikeRate()))
					rate = publisher.getLikeRate() + "%好评";
				textOwn.setText("拥有" + publisher.getJdCount() + "个职位   " + rate);

				textCompany.setText(jd.getCompany().getName() + "    " + jd.getTitle());
				textCompany.getPaint().setFakeBoldText(true);
				// A minimum of 10 and a maximum of 20 give a line such as "10-20K    " followed by
				// the location.
				textSalary.setText(jd.getMinSalary() + "-" + jd.getMaxSalary() + "K    " + jd.getLocation());
				textDesc.setText(jd.getDescription().trim());
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure the fields stay null and the views keep their layout defaults, so the
				// JD and hunter panels ignore taps.
				hideLoadingDialog();
			}
		});
	}

	@Click({ R.id.layoutJD, R.id.layoutHunter, R.id.btnLeft })
	void click(View v) {
		switch (v.getId()) {
		// Opens the job detail screen with the job id under the "id" extra, but only once the job
		// has loaded.
		case R.id.layoutJD:
			if (jd != null) {
				Intent intent = new Intent(this, JDDetailActivity_.class);
				intent.putExtra("id", jd.getId());
				startActivity(intent);
			}
			break;
		// Opens the recruiter's profile with the recruiter id under the "hid" extra, but only once
		// the recruiter has loaded.
		case R.id.layoutHunter:
			if (publisher != null) {
				Intent intent = new Intent(this, HunterDetailActivity_.class);
				intent.putExtra("hid", publisher.getId());
				startActivity(intent);
			}
			break;
		case R.id.btnLeft:
			finish();
			break;
		}
	}

}
