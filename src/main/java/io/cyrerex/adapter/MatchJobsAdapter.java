/*
 * Binds JDDetail entries to item_re_jd rows: a company banner whose height is 9/16 of the screen
 * width, then the job's title, salary, single-line description and requirements. The background
 * image goes through Picasso directly with RGB_565 and no fade, while the logo uses the library's
 * Picasso wrapper with a default logo. ViewHolder, its imageBg and text fields, and height are
 * public, so code holding a row's tag can read the bound company name and banner view.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Company;
import io.cyrerex.model.JD;
import io.cyrerex.model.JDDetail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchJobsAdapter extends BaseListAdapter<JDDetail> {

	private Context context;
	private int width;
	public int height;

	public MatchJobsAdapter(Context context) {
		super(context);
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		// Integer math, e.g. a width of 1080 gives 9720 / 16 = 607.
		height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_re_jd, null);

			holder = new ViewHolder();
			holder.layoutCompany = (RelativeLayout) convertView
					.findViewById(R.id.layoutCompany);
			holder.imageBg = (ImageView) convertView.findViewById(R.id.imageBg);
			holder.imageLogo = (ImageView) convertView
					.findViewById(R.id.imageLogo);
			holder.textCompanyName = (HantiTextView) convertView
					.findViewById(R.id.textCompanyName);
			holder.textCompanyShortDesc = (HantiTextView) convertView
					.findViewById(R.id.textCompanyShortDesc);

			holder.textTitle = (HantiTextView) convertView
					.findViewById(R.id.textTitle);
			holder.textSalary = (HantiTextView) convertView
					.findViewById(R.id.textSalary);
			holder.textRecommend = (HantiTextView) convertView
					.findViewById(R.id.textRecommend);
			holder.textLocation = (HantiTextView) convertView
					.findViewById(R.id.textLocation);

			// The banner's height is fixed once per new row; these LinearLayout params suit a
			// layoutCompany that sits in a LinearLayout.
			LinearLayout.LayoutParams lclp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			holder.layoutCompany.setLayoutParams(lclp);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JDDetail jdDetail = getItem(position);
		Company company = jdDetail.getCompany();
		JD jd = jdDetail.getJob();

		if (company != null) {
			holder.text = company.getName();
			// The background is requested at half the banner size, e.g. 540 x 303 on a 1080-pixel
			// screen, and RGB_565 stores 2 bytes per pixel instead of 4.
			Picasso.with(context)
					.load(QiniuUtils.getUrl1(company.getBackgroundImage(),
							width / 2, height / 2)).config(Bitmap.Config.RGB_565)
					.noFade().into(holder.imageBg);
			io.cyrerex.library.picasso.Picasso.loadc(QiniuUtils.getUrl1(
					company.getLogoUrl(), getPx(50), getPx(50)),
					holder.imageLogo, R.mipmap.default_logo);

			holder.textCompanyName.setText(company.getName());
			holder.textCompanyShortDesc.setText(company.getShortDesc());
		}

		if (jd != null) {
			holder.textTitle.setText(jd.getTitle());
			// Salary is stored in thousands and shown in full, e.g. 10 and 20 give "￥10000-20000".
			holder.textSalary.setText("￥" + jd.getMinSalary() * 1000 + "-"
					+ jd.getMaxSalary() * 1000);

			String desc = jd.getDescription();
			// Every CR, LF or CRLF is removed, so the description reads as one line; the
			// description must not be null.
			Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
			Matcher matcher = pattern.matcher(desc);
			if (matcher.find()) {
				desc = matcher.replaceAll("");
			}
			holder.textRecommend.setText(desc);

			// Joins location, the seniority range in years and the degree name from JD.Degree,
			// separated by "·".
			holder.textLocation.setText(jd.getLocation() + "·"
					+ jd.getMinSeniority() + "-" + jd.getMaxSeniority() + "年·"
					+ JD.Degree.getName(jd.getDegreeLevel()));

		}

		return convertView;
	}

	public class ViewHolder {
		RelativeLayout layoutCompany;
		public ImageView imageBg;
		ImageView imageLogo;
		public String text;
		HantiTextView textCompanyName;
		HantiTextView textCompanyShortDesc;

		HantiTextView textTitle;
		HantiTextView textSalary;
		HantiTextView textRecommend;
		HantiTextView textLocation;
	}

}
