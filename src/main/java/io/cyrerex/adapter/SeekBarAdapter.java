/*
 * Feeds a city index list. Each string in strData is one row, and chaTitle holds the section
 * character for the row at the same index, so it must be at least as long as strData. A section
 * header is shown only on the first row of each run of equal characters. "热" and "定" are expanded
 * into full header labels. The row text is whatever follows a "热门" marker, a "定位" marker or the
 * first "|".
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import io.cyrerex.R;
import io.cyrerex.library.views.HantiTextView;

import java.util.ArrayList;

public class SeekBarAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Raw row strings; each must carry text after its marker or after "|", or the [1] index below
	 * will fail.
	 */
	private ArrayList<String> strData;
	/**
	 * Section character for each position, compared with the one before it to decide whether a
	 * header is shown.
	 */
	private char[] chaTitle;
	private LayoutInflater layoutInflater;

	public SeekBarAdapter(Context context,ArrayList<String> strData,char[] chaTitle) {
		this.context = context;
		this.strData = strData;
		this.chaTitle = chaTitle;
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return strData.size();
	}

	@Override
	public Object getItem(int position) {
		return strData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.seekbar_item, null);
			viewHolder = new ViewHolder();
			viewHolder.text_char = (HantiTextView) convertView.findViewById(R.id.text_char);
			viewHolder.text_text = (HantiTextView) convertView.findViewById(R.id.text_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String data = strData.get(position);
		// For a hot-city entry, the text after "热门" is shown.
		if(data.contains("热门")){
			viewHolder.text_text.setText(data.split("热门")[1]);
		}else if(data.contains("定位")){
			String location = data.split("定位")[1];
			// The literal text "null" after "定位" shows the "获取定位中" placeholder until a real city
			// name is stored.
			if(location.equals("null")){
				viewHolder.text_text.setText("获取定位中");
			}else{
				viewHolder.text_text.setText(location);
			}
		} else{
			// "|" is escaped because split takes a regex; for example, "B|Beijing" shows
			// "Beijing".
			viewHolder.text_text.setText(data.split("\\|")[1]);
		}

		char cha = chaTitle[position];
		if(position>0){
			char chaBefore = chaTitle[position-1];
			// Same character as the row above, so this row belongs to the same section and its
			// header is hidden.
			if(cha==chaBefore){
				viewHolder.text_char.setVisibility(View.GONE);
			}else{
				// "热" becomes the header "热门城市" and "定" becomes "定位城市"; any other character is
				// shown as it is.
				if(String.valueOf(cha).equals("热")){
					viewHolder.text_char.setText(cha+"门城市");
				}else if(String.valueOf(cha).equals("定")){
					viewHolder.text_char.setText(cha+"位城市");
				}else{
					viewHolder.text_char.setText(""+cha);
				}
				// Set explicitly because a recycled view may have had the header hidden.
				viewHolder.text_char.setVisibility(View.VISIBLE);
			}
		}else{
			if(String.valueOf(cha).equals("热")){
				viewHolder.text_char.setText(cha+"门城市");
			}else if(String.valueOf(cha).equals("定")){
				viewHolder.text_char.setText(cha+"位城市");
			}else{
				viewHolder.text_char.setText(""+cha);
			}
			viewHolder.text_char.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		HantiTextView text_char;
		HantiTextView text_text;
	}



}
