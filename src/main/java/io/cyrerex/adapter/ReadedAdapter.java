/*
 * Binds Readed records into item_readed rows. Each row shows the leader's avatar, nickname and
 * "company·title", the fixed subtitle "查看了我的资料", and the formatted read time. The leader of each
 * record is used without a null check.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Readed;
import io.cyrerex.model.UserBasic;

public class ReadedAdapter extends BaseListAdapter<Readed> {
	private static class ViewHolder {
		ImageView imageIcon;
		HantiTextView textTitle;
		HantiTextView textCompany;
		HantiTextView textSubTitle;
		HantiTextView textTime;
	}

	
	public ReadedAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_readed, null);
			holder = new ViewHolder();
			holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
			holder.textTitle = (HantiTextView) convertView.findViewById(R.id.textTitle);
			holder.textCompany=(HantiTextView)convertView.findViewById(R.id.textCompany);
			holder.textSubTitle=(HantiTextView) convertView.findViewById(R.id.textSubTitle);
			holder.textTime=(HantiTextView)convertView.findViewById(R.id.textTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Readed readed = getItem(position);
		UserBasic userBasic = readed.getLeader();
		String imageUrl = userBasic.getPicUrl();
		// Rewrites the avatar URL through QiniuUtils for a getPx(50) square before it is loaded.
		// The default avatar resource is passed along to loadc with it.
		imageUrl = QiniuUtils.getUrl1(imageUrl, getPx(50), getPx(50));
		Picasso.loadc(imageUrl, holder.imageIcon, R.mipmap.default_user_avatar);
		
		holder.textTitle.setText(userBasic.getNickName());
		// The company and the title are joined with the same "·" separator that the other list
		// rows use.
		holder.textCompany.setText(userBasic.getCompanyName()+"·"+userBasic.getTitle());
		holder.textSubTitle.setText("查看了我的资料");
		// TimeUtils.format is used here, while the pending and receive rows use TimeUtils.toDate.
		holder.textTime.setText(TimeUtils.format(readed.getReadTime()));
		
		return convertView;
	}
	
}
