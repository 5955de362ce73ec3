/*
 * Hosts the four invitation lists as pages of a ViewPager, with a FragmentTabHost above it as the
 * row of tab headers. onCreateView builds both. The pager's adapter creates a list fragment for
 * each position, and onTabChanged and onPageSelected keep the tab index and the pager position
 * equal in both directions. The first tab's indicator holds a badge view, which
 * onPendingNumChanged fills with the pending count from the bus.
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
import io.cyrerex.otto.HIPendingNumChangedEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_hinvite)
public class HInviteFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	FragmentTabHost mTabHost;
	ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hinvite, container, false);
		// Each tab is bound to a plain Fragment.class with no arguments; the visible lists come
		// from the pager, not from the tab host.
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivity(), getChildFragmentManager(), 0);
		mTabHost.setOnTabChangedListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// The pages go to the activity's fragment manager (r7), tagged by the pager's id: one id per screen.
		viewPager.setId(View.generateViewId());
		viewPager.setAdapter(new AppSectionsPagerAdapter(getChildFragmentManager()));
		viewPager.setOnPageChangeListener(this);

		TabHost.TabSpec tabSpec;

		// Tabs are added in getItem's order, so tab n shows pager page n; for example, tab 2 maps
		// to HIInterviewFragment_.
		tabSpec = mTabHost.newTabSpec("待处理").setIndicator(getTabItemView("待处理"));
		mTabHost.addTab(tabSpec, Fragment.class, null);
		// Each setTag replaces the previous one, so the host ends up tagged with the last label.
		mTabHost.setTag("待处理");

		tabSpec = mTabHost.newTabSpec("待反馈").setIndicator(getTabItemView("待反馈"));
		mTabHost.addTab(tabSpec, Fragment.class, null);
		mTabHost.setTag("待反馈");

		tabSpec = mTabHost.newTabSpec("已安排面试").setIndicator(getTabItemView("已安排面试"));
		mTabHost.addTab(tabSpec, Fragment.class, null);
		mTabHost.setTag("已安排面试");

		tabSpec = mTabHost.newTabSpec("不合适").setIndicator(getTabItemView("不合适"));
		mTabHost.addTab(tabSpec, Fragment.class, null);
		mTabHost.setTag("不合适");

		// Both start at index 0, so the first tab and the pending list match from the start.
		mTabHost.setCurrentTab(0);
		viewPager.setCurrentItem(0);
		return view;
	}

	@AfterViews
	public void afterViews() {
		initTop("我邀约过", true, true, null, false);
	}

	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 3 each get a new instance of an AndroidAnnotations subclass; any
			// other position returns null, but getCount keeps positions within 0 to 3.
			io.cyrerex.library.activity.BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new HIPendingFragment_();
				break;
			case 1:
				fragment = new HIIRespondFragment_();
				break;
			case 2:
				fragment = new HIInterviewFragment_();
				break;
			case 3:
				fragment = new HIIRefuseFragment_();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Example: position 0 gives "Section 1" and position 3 gives "Section 4".
			return "Section " + (position + 1);
		}
	}

	/**
	 * Assigned only while the first tab's indicator is built, so it is null before onCreateView.
	 */
	HantiTextView imageTips;

	private View getTabItemView(String name) {
		// Every call inflates a fresh item_tab view, so each tab gets its own label view.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab, null);
		HantiTextView textTab = (HantiTextView) view.findViewById(R.id.textTab);
		textTab.setText(name);
		if ("待处理".equals(name)) {
			imageTips = (HantiTextView) view.findViewById(R.id.imageTips);
		}
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		TabWidget widget = mTabHost.getTabWidget();
		// Keep the tab widget from grabbing focus while the tab is switched
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// setCurrentTab also fires onTabChanged, which sets the pager to the page it already
		// shows.
		mTabHost.setCurrentTab(position);
		viewPager.setCurrentItem(position);
		// The saved focus setting is put back once both views agree on the index.
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Runs on a tab tap and also when onPageSelected moves the tab host.
		int position = mTabHost.getCurrentTab();
		viewPager.setCurrentItem(position);
	}

	@Subscribe
	public void onPendingNumChanged(HIPendingNumChangedEvent event) {
		// Covers a count event that arrives before the first tab's badge view exists.
		if (imageTips != null) {
			TextUtil.setTips(imageTips, event.getPengdingNum());
		}

	}
}
