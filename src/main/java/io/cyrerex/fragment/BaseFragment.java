/*
 * Base for fragments with a top bar: initTop finds and sets up the bar's title, side buttons,
 * right-hand text and badge dots, and wires the side buttons to the primary and secondary menus of
 * the SlidingMenu passed to setSm. Badge counts live in static fields on App, so every registered
 * fragment writes the same counts and then refreshes its own dots; onResume redraws them from
 * those fields. Registration lasts from onCreate to onDestroy, so events can arrive before initTop
 * has run.
 */
package io.cyrerex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.activity.SearchActivity_;
import io.cyrerex.library.otto.OttoBus_;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.otto.LeftDotEvent;
import io.cyrerex.otto.MessageDotEvent;
import io.cyrerex.otto.NotiDotEvent;

import org.androidannotations.annotations.EFragment;

/**
 * Shared base for screens with the top bar; registers itself on the Otto bus for badge-dot events
 * for its whole lifetime. @EFragment has each subclass's generated Foo_ declare the dot handlers
 * again, since Otto finds only the methods declared on the registered class.
 */
@EFragment
public class BaseFragment extends io.cyrerex.library.activity.BaseFragment {
    ImageButton btnLeft;
    ImageButton btnRight;

    HantiTextView finish;
    HantiTextView topTitle;

    ImageView dotLeft;
    ImageView dotRight;


    SlidingMenu mSm;

    public OttoBus_ bus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two must stay paired or the bus keeps
        // delivering to a destroyed fragment.
        bus = OttoBus_.getInstance_(getActivity());
        bus.register(this);
    }


    /**
     * Must run after the fragment's view exists, since every lookup goes through getView(); both
     * dots start hidden and only the show*Dot methods reveal them.
     */
    public void initTop(String top, boolean left, boolean right, String textRight, boolean textRightVisibility) {
        topTitle = (HantiTextView) getView().findViewById(R.id.topTitle);
        topTitle.getPaint().setFakeBoldText(true);
        topTitle.setText(top);

        btnLeft = (ImageButton) getView().findViewById(R.id.btnLeft);
        btnLeft.setVisibility(left ? View.VISIBLE : View.GONE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSm must have been set with setSm before this button is tapped.
                mSm.showMenu(true);
            }
        });
        btnRight = (ImageButton) getView().findViewById(R.id.btnRight);
        btnRight.setVisibility(right ? View.VISIBLE : View.GONE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSm.showSecondaryMenu(true);
            }
        });

        finish = (HantiTextView) getView().findViewById(R.id.finish);
        finish.setText(textRight);
        finish.setVisibility(textRightVisibility ? View.VISIBLE : View.GONE);

        dotLeft = (ImageView) getView().findViewById(R.id.dotLeft);
        dotLeft.setVisibility(View.GONE);
        dotRight = (ImageView) getView().findViewById(R.id.dotRight);
        dotRight.setVisibility(View.GONE);
    }

    /**
     * When search is false, the search layout's visibility is left as the layout defines it.
     */
    public void initTop(String top, boolean left, boolean right, String textRight, boolean textRightVisibility, boolean search) {
        initTop(top, left, right, textRight, textRightVisibility);

        if (search) {
            View layoutSearch = getView().findViewById(R.id.layoutSearch);
            layoutSearch.setVisibility(View.VISIBLE);
            layoutSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchActivity_.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        }
    }

    public void setSm(SlidingMenu sm) {
        this.mSm = sm;
    }

    public SlidingMenu getSm() {
        return mSm;
    }


    /**
     * Does nothing until initTop has found dotLeft; any positive App.leftDot count shows the dot.
     */
    public void showLeftDot() {
        boolean leftDot = App.leftDot > 0;
        if (dotLeft != null) {
            dotLeft.setVisibility(leftDot ? View.VISIBLE : View.GONE);
        }
    }

    public void showRightDot() {
        // Message and notice counts are summed; for example, 2 messages and 0 notices give 2,
        // which shows the dot.
        boolean rightDot = App.messageDot + App.notiDot > 0;
        // The dot changes only while the right button is visible, so a screen built with
        // right=false keeps it hidden; a null btnRight means initTop has not run yet.
        if (btnRight != null && btnRight.getVisibility() == View.VISIBLE) {
            dotRight.setVisibility(rightDot ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe
    public void onMessageEvent(MessageDotEvent rightDotEvent) {
        // The count is stored globally before redrawing, so other fragments pick it up on their
        // next onResume.
        App.messageDot = rightDotEvent.getCount();
        showRightDot();
    }

    @Subscribe
    public void onNotiEvent(NotiDotEvent rightDotEvent) {
        App.notiDot = (rightDotEvent.getCount());
        showRightDot();
    }

    @Subscribe
    public void onLeftEvent(LeftDotEvent leftDotEvent) {
        App.leftDot = (leftDotEvent.getCount());
        showLeftDot();
    }

    @Override
    public void onResume() {
        super.onResume();
        showLeftDot();
        showRightDot();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);


    }
}
