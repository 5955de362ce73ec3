package io.cyrerex.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.library.utils.TextUtil;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.OnOpenEvent;
import io.cyrerex.otto.MessageDotEvent;
import io.cyrerex.otto.NotiDotEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_right_notification)
public class RightNotificationFragment extends BaseFragment {
    FragmentTabHost mTabHost;
    ImageView notiImageTips;
    HantiTextView messageImageTips;


    /**
     * Builds the layout itself instead of relying on the annotation's layout, so the tab host can
     * be set up with child fragments before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_right_notification, container, false);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        TabHost.TabSpec messageTab = mTabHost.newTabSpec("消息").setIndicator(getMessageTabItemView("消息"));
        mTabHost.addTab(messageTab, ConversationFragment.class, null);
        // Each setTag call overwrites the previous one, so the host's tag ends up as "通知".
        mTabHost.setTag("消息");

        TabHost.TabSpec notifyTab = mTabHost.newTabSpec("通知").setIndicator(getNotiTabItemView("通知"));
        mTabHost.addTab(notifyTab, NotificationFragment_.class, null);
        mTabHost.setTag("通知");
        // Opens on the message tab.
        mTabHost.setCurrentTab(0);
        return view;
    }

    @AfterViews
    public void afterViews() {
    }

    private View getNotiTabItemView(String tag) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_message, null);
        HantiTextView textTab = (HantiTextView) view.findViewById(R.id.textTab);
        textTab.setText(tag);
        // The badge views are captured while the tab indicators are built, so the event handlers
        // below need onCreateView to have run first.
        notiImageTips = (ImageView) view.findViewById(R.id.imageTips);
        return view;
    }

    private View getMessageTabItemView(String tag) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_noti, null);
        HantiTextView textTab = (HantiTextView) view.findViewById(R.id.textTab);
        textTab.setText(tag);
        messageImageTips = (HantiTextView) view.findViewById(R.id.imageTips);
        return view;
    }

    @Subscribe
    @Override
    public void onMessageEvent(MessageDotEvent rightDotEvent) {
        if(rightDotEvent.getCount()>0){
            messageImageTips.setVisibility(View.VISIBLE);
            // A message count above zero is shown as text; the notification badge only toggles
            // visibility.
            messageImageTips.setText(TextUtil.getTips(rightDotEvent.getCount()));
        }else{
            messageImageTips.setVisibility(View.GONE);
        }
    }

    @Subscribe
    @Override
    public void onNotiEvent(NotiDotEvent rightDotEvent) {
        if(rightDotEvent.getCount()>0){
            notiImageTips.setVisibility(View.VISIBLE);
        }else{
            notiImageTips.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onOpenEvent(OnOpenEvent event) {
        // The tab host is null if this event arrives before onCreateView; the exception is caught
        // and printed.
        try {
            mTabHost.setCurrentTab(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
