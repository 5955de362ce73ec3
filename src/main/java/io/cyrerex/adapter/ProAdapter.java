/*
 * Lists Profession names and highlights one row with the bg_pro_checked background. The
 * highlighted index is read from the ACache key "pro_last_item" each time a row is bound, so a
 * value stored in the cache shows at the next redraw. It is 0 when the key is absent.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.model.Profession;

import org.afinal.simplecache.ACache;

public class ProAdapter extends BaseListAdapter<Profession> {


	LayoutInflater inflater;
	int last_item=0;
	/**
	 * Disk-backed cache from which the selected index is read.
	 */
	ACache cache;

	public ProAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		cache = ACache.get(context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The stored object is cast to Integer, so the value under this key must be an Integer.
		if (cache.getAsObject("pro_last_item") != null) {
			last_item = (Integer) cache.getAsObject("pro_last_item");
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pro, null);
			holder = new ViewHolder();
			holder.textPro = (TextView) convertView.findViewById(R.id.textPro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Profession profession = getItem(position);
		if(last_item == position){
			convertView.setBackgroundResource(R.mipmap.bg_pro_checked);
		}else{
			// Resource 0 clears the background, so a recycled view that was highlighted before
			// does not keep the highlight.
			convertView.setBackgroundResource(0);
		}
		holder.textPro.setText(profession.getName());
		return convertView;
	}

	private static class ViewHolder {
		TextView textPro;
	}
}
