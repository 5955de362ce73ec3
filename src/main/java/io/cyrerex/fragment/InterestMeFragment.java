/*
 * Builds a four-tab screen: a FragmentTabHost supplies the tab strip and a ViewPager holds the
 * pages, one list fragment per tab from AppSectionsPagerAdapter. onPageSelected and onTabChanged
 * keep the selected tab and the pager's item on the same index, whichever one the user moves.
 * getTabItemView builds each tab's label view and keeps the badge view of the 待处理 tab in
 * imageTips. onPendingNumChanged fills that badge from the count IPendingFragment posts on the
 * bus.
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

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.otto.PendingNumChangedEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_interest_me)
public class InterestMeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener{

    FragmentTabHost mTabHost;
    ViewPager viewPager;
    HantiTextView imageTips;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hinvite, container, false);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), 0);
        mTabHost.setOnTabChangedListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The pages go to the activity's fragment manager (r7), tagged by the pager's id: one id per screen.
        viewPager.setId(View.generateViewId());
        // With the child fragment manager the pages belong to this fragment, and
        // FragmentPagerAdapter calls getItem only for a position whose fragment that manager does
        // not already hold.
        viewPager.setAdapter(new AppSectionsPagerAdapter(getChildFragmentManager()));
        viewPager.setOnPageChangeListener(this);

        /** Adding tabs; the pages themselves come from the ViewPager adapter **/
        mTabHost.addTab(mTabHost.newTabSpec("待处理").setIndicator(getTabItemView("待处理")), Fragment.class, null);
        mTabHost.setTag("待处理");
        mTabHost.addTab(mTabHost.newTabSpec("待反馈").setIndicator(getTabItemView("待反馈")), Fragment.class, null);
        mTabHost.setTag("待反馈");
        mTabHost.addTab(mTabHost.newTabSpec("已获得面试").setIndicator(getTabItemView("已获得面试")), Fragment.class, null);
        mTabHost.setTag("已获得面试");
        mTabHost.addTab(mTabHost.newTabSpec("不合适").setIndicator(getTabItemView("不合适")), Fragment.class, null);
        mTabHost.setTag("不合适");

        // Both start on index 0, so the strip and the pager agree before either listener runs.
        mTabHost.setCurrentTab(0);
        viewPager.setCurrentItem(0);
        return view;
    }

    @AfterViews
    public void afterViews() {
        initTop("收到邀约", true, true, null, false);
    }

    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            // Positions 0 to 3 follow the order in which the tabs are added above; any other index
            // returns null.
            switch (i) {
                case 0:
                    fragment = new IPendingFragment_();
                    break;
                case 1:
                    fragment = new IFeedbackFragment_();
                    break;
                case 2:
                    fragment = new IInterviewFragment_();
                    break;
                case 3:
                    fragment = new IRefuseFragment_();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the four tabs, because the listeners pass tab and page indexes straight
            // across to each other.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For example, position 2 gives "Section 3"; the tab strip uses its own labels from
            // getTabItemView instead.
            return "Section " + (position + 1);
        }
    }

    private View getTabItemView(String name) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflated with no parent, so the root's layout params from item_tab are not applied here.
        View view = layoutInflater.inflate(R.layout.item_tab, null);
        HantiTextView textTab = (HantiTextView) view.findViewById(R.id.textTab);
        textTab.setText(name);
        // Only the 待处理 tab keeps its badge view, so pending counts show on that tab alone, and
        // imageTips stays null until that tab is built.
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
        // Focus into the tab widget is blocked while the tab changes and restored afterwards, so a
        // swipe-driven tab change does not pull focus into the strip.
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        viewPager.setCurrentItem(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index is used as the pager position, so tab order and page order must stay the
        // same.
        viewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Subscribe
    public void onPendingNumChanged(PendingNumChangedEvent event) {
        // Events that arrive before the 待处理 tab's view exists are dropped.
        if (imageTips != null) {
            TextUtil.setTips(imageTips, event.getPengdingNum());
        }
    }
}
