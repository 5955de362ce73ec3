/*
 * List adapter for candidate summaries. It reuses row views through a ViewHolder kept in each
 * view's tag. Each row is filled with the nickname, the modified time formatted by TimeUtils, the
 * position joined with the age, and a 40-size avatar.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.UserBasic;

public class CandidateAdapter extends BaseListAdapter<UserBasic> {
	private LayoutInflater inflater;

	public CandidateAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_candidate, null);
			holder = new ViewHolder();
			holder.name = (HantiTextView) convertView.findViewById(R.id.textNickName);
			holder.time = (HantiTextView) convertView.findViewById(R.id.textTime);
			holder.desc = (HantiTextView) convertView.findViewById(R.id.textDesc);
			holder.avatar = (ImageView) convertView.findViewById(R.id.imageAvatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserBasic userBasic = getItem(position);
		holder.name.setText(userBasic.getNickName());
		holder.time.setText(TimeUtils.toTime(userBasic.getModifiedTime()));
		// Position and age are joined with a middle dot, for example "设计师·28".
		holder.desc.setText(userBasic.getPosition() + "·" + userBasic.getAge());
		// The default avatar shows until the image loads, or if it fails to load.
		Picasso.loadc(userBasic.getPicUrl(), getPx(40), getPx(40), holder.avatar, R.mipmap.default_user_avatar);

		return convertView;
	}

	private static class ViewHolder {
		HantiTextView name, desc, time;
		ImageView avatar;
	}
}
