/*
 * Shows three pages of liked jobs, one per answer state, in a ViewPager under a FragmentTabHost
 * that only supplies the tab indicators. The pager and the tab host follow each other: a swipe
 * selects the tab with the same index and a tab tap selects the same page. TABS order, getItem
 * order and tab indices must therefore stay aligned. The views are built by hand in onCreateView;
 * afterViews then sets the title bar and posts a DotMyFavEvent on the bus.
 */
package io.cyrerex.fragment;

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

import io.cyrerex.R;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.otto.DotMyFavEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * 我感兴趣: the jobs I liked, in three tabs by the leader's answer. Tab index and page index are
 * the same.
 */
@EFragment(R.layout.fragment_hinvite)
public class MyFavFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    private static final String[] TABS = {"等待回应", "获得面试", "未获得面试"};

    FragmentTabHost mTabHost;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hinvite, container, false);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), 0);
        mTabHost.setOnTabChangedListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The pages go to the activity's fragment manager (r7), tagged by the pager's id: one id per screen.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new AppSectionsPagerAdapter(getChildFragmentManager()));
        viewPager.setOnPageChangeListener(this);

        for (String tab : TABS) {
            // Each tab carries a bare Fragment as content and a custom indicator; the visible
            // pages come from the pager, matched by index.
            mTabHost.addTab(mTabHost.newTabSpec(tab).setIndicator(getTabItemView(tab)), Fragment.class, null);
        }
        mTabHost.setCurrentTab(0);
        viewPager.setCurrentItem(0);
        return view;
    }

    @AfterViews
    public void afterViews() {
        initTop("我感兴趣", true, true, null, false);
        bus.post(new DotMyFavEvent());
    }

    private View getTabItemView(String name) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab, null);
        HantiTextView textTab = (HantiTextView) view.findViewById(R.id.textTab);
        textTab.setText(name);
        // The tab layout's tips image is hidden, so the indicator shows only the name.
        view.findViewById(R.id.imageTips).setVisibility(View.GONE);
        return view;
    }

    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Indices 0 to 2 follow TABS; getCount is TABS.length, so default only ever receives
            // 2, the third TABS entry.
            switch (i) {
                case 0:
                    return new RespondFragment_();
                case 1:
                    return new InterviewFragment_();
                default:
                    return new RefuseFragment_();
            }
        }

        @Override
        public int getCount() {
            return TABS.length;
        }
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
        int oldFocusability = widget.getDescendantFocusability();
        // Blocking descendant focus while switching keeps the tab widget from taking focus away
        // from the pager; the old setting is restored right after.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // This fires onTabChanged, which asks the pager for the page it is already on, so the two
        // listeners do not keep calling each other.
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onTabChanged(String tabId) {
        viewPager.setCurrentItem(mTabHost.getCurrentTab());
    }
}
