/*
 * Binds JD items to rows of the item_jd layout, reusing each row's views through a ViewHolder kept
 * as the row's tag. getView looks up the child views once for a new row, then on every call writes
 * the item's title, salary, location, formatted modified time, trimmed description, company name,
 * and liked and comment counts into them.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.activity.JDListActivity;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.JD;

public class JDAdapter extends BaseListAdapter<JD> {
	
	JDListActivity activity;
	LayoutInflater inflater;
	
	public JDAdapter(Context context) {
		super(context);
		// The cast requires the adapter to be built with a JDListActivity; any other Context
		// throws ClassCastException here.
		activity = (JDListActivity) context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means a fresh row, so the findViewById lookups run only once per row
		// and are then reused from the tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_jd, null);
			holder = new ViewHolder();
			holder.textTitle = (HantiTextView) convertView
					.findViewById(R.id.textTitle);
			holder.textSalary = (HantiTextView) convertView
					.findViewById(R.id.textSalary);
			holder.textLocation = (HantiTextView) convertView
					.findViewById(R.id.textLocation);
			holder.textDate = (HantiTextView) convertView
					.findViewById(R.id.textDate);
			holder.textDesc = (HantiTextView) convertView
					.findViewById(R.id.textDesc);
		
			holder.imageIcon = (ImageView) convertView
					.findViewById(R.id.imageIcon);

			holder.textCompany = (HantiTextView) convertView
					.findViewById(R.id.textCompany);

			holder.textLike = (HantiTextView) convertView
					.findViewById(R.id.textLike);

			holder.textComment = (HantiTextView) convertView
					.findViewById(R.id.textComment);
			holder.textSend = (HantiTextView) convertView
					.findViewById(R.id.textSend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JD jd = this.getItem(position);
		
		holder.textTitle.setText(jd.getTitle());
		holder.textSalary.setText(jd.getSalary());
		holder.textLocation.setText(jd.getLocation());
		holder.textDate.setText(TimeUtils.toDate(jd.getModifiedTime()));
		// trim is called on the description, so the item's description must not be null.
		holder.textDesc.setText(jd.getDescription().trim());
		holder.textCompany.setText(jd.getCompanyName());
		// Counts are turned into text with String.valueOf before being shown.
		holder.textLike.setText(String.valueOf(jd.getLikedCount()));
		
		holder.textComment.setText(String.valueOf(jd.getCommentCount()));
		
		// A new listener is attached on every bind and replaces the one left from the row's
		// previous item.
		holder.textSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}	
		});
		
		return convertView;
	}

	/**
	 * Caches a row's child views so rebinding a recycled row needs no further lookups.
	 */
	private class ViewHolder {
		HantiTextView textTitle;
		HantiTextView textSalary;
		HantiTextView textLocation;
		HantiTextView textDate;
		HantiTextView textDesc;
		ImageView imageIcon;
		HantiTextView textCompany;
		HantiTextView textLike;
		HantiTextView textComment;
		HantiTextView textSend;
	}
}
