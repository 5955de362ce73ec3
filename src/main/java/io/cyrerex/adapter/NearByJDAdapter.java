/*
 * Binds JDDetail entries to item_companyjd rows showing company and title, a salary, location and
 * publish-time line, a trimmed description and the company's distance. The distance is kept on the
 * shared Company object: a negative value means unknown and hides the view, and getWay selects km
 * or m as the unit. When a location has been set and the distance is unknown, binding starts a
 * CalTimeRunnable whose callback refreshes the whole list so the stored distance is shown.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Company;
import io.cyrerex.model.JD;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.Loc;

import java.text.DecimalFormat;

public class NearByJDAdapter extends BaseListAdapter<JDDetail> {

	private DecimalFormat df1 = new DecimalFormat("####0.00");
	
	private LatLng loc;
	
	public NearByJDAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_companyjd, null);

			holder = new ViewHolder();
			holder.textCompany = (HantiTextView) convertView
					.findViewById(R.id.textCompany);
			holder.textCompany.getPaint().setFakeBoldText(true);
			holder.textSalary = (HantiTextView) convertView
					.findViewById(R.id.textSalary);
			holder.textDesc = (HantiTextView) convertView
					.findViewById(R.id.textDesc);
			holder.textDistance = (HantiTextView) convertView
					.findViewById(R.id.textDistance);
			

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		JDDetail jdDetail = this.getItem(position);
		JD jd = jdDetail.getJob();
		Company company = jdDetail.getCompany();
		// getLoc is called without a check, so every entry must carry a company.
		Loc companyLoc = company.getLoc();
		if (jd != null) {
			holder.textSalary.setText(jd.getMinSalary() + "-" + jd.getMaxSalary() + "K    "
					+ jd.getLocation() + "    " + TimeUtils.format(jd.getPublishTime()));
			holder.textDesc.setText(jd.getDescription().trim());
		}
		if (jd != null && company != null)
			holder.textCompany.setText(company.getName() + "    " + jd.getTitle());

		// A negative distance means not yet known and hides the view.
		if (company.getDistance() < 0) {
			holder.textDistance.setVisibility(View.GONE);
		} else {
			holder.textDistance
					.setVisibility(View.VISIBLE);
			// getWay 0 shows kilometres, otherwise meters, e.g. a distance of 3 gives "3km" or
			// "3m".
			if (company.getWay() == 0) {
				holder.textDistance.setText(company.getDistance() + "km");
			} else {
				holder.textDistance.setText(company.getDistance() + "m");
			}
		}

		// Distance not yet known: mark it pending and compute it once
		if (loc != null && companyLoc != null && company.getDistance() < 0) {
			company.setDistance(0);
			// run() is called directly, so the runnable runs on the thread doing the binding.
			CalTimeRunnable r = new CalTimeRunnable(
					company, loc);
			r.setOnDataLoaded(new CalTimeRunnable.OnDataLoaded() {

				@Override
				public void onDataLoaded() {
					// Rebinds the visible rows so the distance now stored on the company is
					// displayed.
					NearByJDAdapter.this.notifyDataSetChanged();
				}

			});
			r.run();
		}
		return convertView;
	}

	private class ViewHolder {
		HantiTextView textCompany;
		HantiTextView textSalary;
		HantiTextView textDesc;
		HantiTextView textDistance;
	}

	/**
	 * Distances are computed only after a non-null location has been set here.
	 */
	public void setLoc(LatLng loc) {
		this.loc = loc;
	}

}
