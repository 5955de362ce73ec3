/*
 * Shows UserBasic avatars as square tiles in a gallery strip. The tile side is computed once in
 * the constructor, and both the image request and the view size use it.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.model.UserBasic;

public class RecentGalleryAdapter extends BaseListAdapter<UserBasic> {

	int width;

	private class ViewHolder {
		ImageView imageIcon;
	}

	public RecentGalleryAdapter(Context context) {
		super(context);
		width = DeviceUtils.getWidth(context);
		// Seven tiles share the screen width after getPx(90) is taken off; for example, if the
		// width is 1080 and getPx(90) is 270, then (1080 - 270) / 7 = 115 after truncation.
		width = (width - getPx(90)) / 7;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recentgallery, null);
			holder = new ViewHolder();
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			// Square size is set only when the view is inflated, because every tile shares the
			// same side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
			holder.imageIcon.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserBasic basic = getItem(position);
		// The URL is rewritten for a width × width image, and loadc is given the same size.
		String picUrl = QiniuUtils.getUrl1(basic.getPicUrl(), width, width);
		Picasso.loadc(picUrl, width, width, holder.imageIcon, R.mipmap.default_user_avatar);
		return convertView;
	}

}
