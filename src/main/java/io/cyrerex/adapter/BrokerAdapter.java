/*
 * Feeds a ViewPager with one page per broker, each showing the broker's photo, name, speciality
 * and description. Every call to instantiateItem inflates a fresh page and adds it to the
 * container. destroyItem removes that same view, and because the page view itself is the key
 * object, isViewFromObject only needs an identity comparison.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Broker;

import java.util.ArrayList;

public class BrokerAdapter extends PagerAdapter {

	LayoutInflater inflater;
	/**
	 * The list is held by reference, and getCount reads its size on every call, so changes to the
	 * list must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Broker> brokers;

	public BrokerAdapter(Context context, ArrayList<Broker> broker) {
		brokers = broker;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return brokers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		// The page is inflated without a parent, so the layout's root params are ignored; addView
		// below supplies MATCH_PARENT in both directions instead.
		View view = inflater.inflate(R.layout.item_broker, null);
		ImageView photoView = (ImageView) view.findViewById(R.id.photoView);
		HantiTextView textName = (HantiTextView) view.findViewById(R.id.textName);
		HantiTextView textPoint = (HantiTextView) view.findViewById(R.id.textPoint);
		HantiTextView textDesc = (HantiTextView) view.findViewById(R.id.textDesc);

		Broker broker = brokers.get(position);
		// The photo is requested at quality 100 through QiniuUtils, and the divider colour is
		// shown until it loads.
		Picasso.load(QiniuUtils.getUrlQuality(broker.getPicUrl(), 100), photoView, R.color.divider);
		textName.setText(broker.getName());
		textPoint.setText(broker.getSpeciality());
		textDesc.setText(broker.getDesc());

		container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
