/*
 * Builds a screen of three list pages under a tab bar. A FragmentTabHost supplies only the tab
 * labels, while a ViewPager fed by AppSectionsPagerAdapter holds HFPendingFragment_,
 * HFInterviewFragment_ and HFRefusedFragment_ in that order. Selecting a tab moves the pager, and
 * swiping the pager selects the tab, so both stay on the same position. The first tab's label
 * holds a badge view that onPendingNumChanged fills from HFPendingNumChangedEvent.
 */
package io.cyrerex.hfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.fragment.BaseFragment;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.otto.HFPendingNumChangedEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 对我职位感兴趣
 * 
 * 
 */
@EFragment(R.layout.fragment_hinvite)
public class HFavFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		TabHost.OnTabChangeListener {

	FragmentTabHost mTabHost;
	ViewPager viewPager;
	HantiTextView imageTips;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_hinvite, container,
				false);
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// Container id 0 and the plain Fragment.class tab contents added below leave the tab host
		// supplying labels only; page content lives in the pager.
		mTabHost.setup(getActivity(), getChildFragmentManager(), 0);
		mTabHost.setOnTabChangedListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// The pages go to the activity's fragment manager (r7), tagged by the pager's id: one id per screen.
		viewPager.setId(View.generateViewId());
		// The child fragment manager scopes the three list pages to this fragment.
		viewPager.setAdapter(new AppSectionsPagerAdapter(
				getChildFragmentManager()));
		viewPager.setOnPageChangeListener(this);

		mTabHost.addTab(
				mTabHost.newTabSpec("未处理")
						.setIndicator(getTabItemView("未处理")), Fragment.class,
				null);
		mTabHost.setTag("未处理");
		mTabHost.addTab(
				mTabHost.newTabSpec("已安排面试").setIndicator(
						getTabItemView("已安排面试")), Fragment.class, null);
		mTabHost.setTag("已安排面试");
		mTabHost.addTab(
				mTabHost.newTabSpec("已拒绝").setIndicator(getTabItemView("已拒绝")),
				Fragment.class, null);
		mTabHost.setTag("已拒绝");
		// Tab bar and pager both start at position 0, the HFPendingFragment_ page.
		mTabHost.setCurrentTab(0);
		viewPager.setCurrentItem(0);

		return view;
	}

	@AfterViews
	public void afterViews() {
		initTop("对我职位感兴趣", true, true, null, false);
	}

	/**
	 * Inflates one tab label; only the "未处理" label's badge view is kept in imageTips.
	 */
	private View getTabItemView(String text) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_tab, null);
		HantiTextView textTab = (HantiTextView) view
				.findViewById(R.id.textTab);
		textTab.setText(text);
		if ("未处理".equals(text)) {
			imageTips = (HantiTextView) view.findViewById(R.id.imageTips);
		}
		return view;
	}

	/**
	 * Creates a new list fragment per position, mapping 0 to 2 onto HFPendingFragment_,
	 * HFInterviewFragment_ and HFRefusedFragment_.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			io.cyrerex.library.activity.BaseFragment fragment = null;
			// There is no default case, so any other position would give null, but getCount keeps
			// requests within 0 to 2.
			switch (position) {
			case 0:
				fragment = new HFPendingFragment_();
				break;

			case 1:
				fragment = new HFInterviewFragment_();
				break;

			case 2:
				fragment = new HFRefusedFragment_();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Example: position 0 gives "Section 1".
			return "Section " + (position + 1);
		}
	}

	/**
	 * Descendant focus in the tab widget is blocked during the tab switch, and the earlier setting
	 * is restored afterwards.
	 */
	@Override
	public void onPageSelected(int position) {
		TabWidget tabWidget = mTabHost.getTabWidget();
		final int oldFocusability = tabWidget.getDescendantFocusability();
		tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(position);
		viewPager.setCurrentItem(position);
		tabWidget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Also reached from onPageSelected's setCurrentTab, carrying the position the pager
		// already shows.
		int position = mTabHost.getCurrentTab();
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Subscribe
	public void onPendingNumChanged(HFPendingNumChangedEvent event) {
		// imageTips stays null until the "未处理" tab label has been inflated, so an earlier event is
		// ignored.
		if (imageTips != null) {
			TextUtil.setTips(imageTips, event.getPengdingNum());
		}
	}

}
