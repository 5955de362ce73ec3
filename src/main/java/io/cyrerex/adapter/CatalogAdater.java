/*
 * List adapter for job states, where each row reads "<title> <total> 人". The row whose job id
 * matches the selected jobId gets a radio-on icon on its right edge. setJobId changes the
 * selection and redraws the list, so exactly the matching rows are marked.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.JD;
import io.cyrerex.model.State;

public class CatalogAdater extends BaseListAdapter<State> {
	private Context context;
	/**
	 * Selected job id; it stays null until setJobId is called, and it is compared in getView with
	 * TextUtils.equals, which also treats two nulls as equal.
	 */
	private String jobId;

	public CatalogAdater(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_catalog, null);
			holder = new ViewHolder();
			holder.textCatalog = (HantiTextView) convertView.findViewById(R.id.textCatalog);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		State state = getItem(position);

		JD job = state.getJob();
		String catalogJobId = job.getId();

		if (TextUtils.equals(catalogJobId, jobId)) {
			Drawable drawable = context.getResources().getDrawable(R.mipmap.btn_radio_on);
			// setCompoundDrawables uses the drawable's current bounds, so they must be set first;
			// without bounds the icon would not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.textCatalog.setCompoundDrawables(null, null, drawable, null);
		} else
			holder.textCatalog.setCompoundDrawables(null, null, null, null);
		// A job titled "Android" with a total of 12 shows "Android 12 人".
		holder.textCatalog.setText(job.getTitle() + " " + state.getTotal() + " 人");

		return convertView;
	}

	public void setJobId(String id) {
		jobId = id;
		// Redraws every visible row so the marker moves to the newly selected job.
		this.notifyDataSetChanged();
	}

	public String getJobId() {
		return jobId;
	}

	private static class ViewHolder {
		HantiTextView textCatalog;
	}
}
