/*
 * Subclass that ties MainFragment_bak to its layout. It inflates R.layout.fragment_main_bak when
 * the parent gives no view, looks up each view field once the view exists, attaches click
 * listeners that forward to click, and then calls afterViews. In onCreate it installs its own
 * notifier around init_ so that the registration lands on it; onViewCreated fires that notifier,
 * which calls onViewChanged. Event methods are redeclared with @Subscribe and delegate to the
 * parent, and instances come from builder().
 */
package io.cyrerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.otto.CloseEvent;
import io.cyrerex.otto.ExpandEvent;
import io.cyrerex.otto.LeftDotEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.MessageDotEvent;
import io.cyrerex.otto.NotiDotEvent;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Only this class binds the views and calls afterViews, so fragments are created as
 * MainFragment_bak_, for example through builder().
 */
public final class MainFragment_bak_ extends MainFragment_bak implements HasViews, OnViewChangedListener {

    /**
     * Inflated root view; null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    /**
     * One notifier per instance, fired once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so init_'s registration goes to it, and puts the
        // previous one back after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while there is no view; onViewChanged null-checks the fields it finds this
        // way.
        return (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent's view is preferred; otherwise the layout is inflated without attaching it,
        // because the fragment manager adds the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main_bak, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropped before the parent call so findViewById returns null once the view is gone.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists, so the lookups in onViewChanged can find its children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainFragment_bak_.FragmentBuilder_ builder() {
        return new MainFragment_bak_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by its id; a missing id leaves the field null.
        btnLogin = ((HantiButton) hasViews.findViewById(R.id.btnLogin));
        btnAgain = ((HantiButton) hasViews.findViewById(R.id.btnAgain));
        flingContainer = ((SwipeFlingAdapterView) hasViews.findViewById(R.id.flingContainer));
        layoutTips = hasViews.findViewById(R.id.layoutTips);
        textTips = ((HantiTextView) hasViews.findViewById(R.id.textTips));
        btnLike = ((HantiButton) hasViews.findViewById(R.id.btnLike));
        btnDislike = ((HantiButton) hasViews.findViewById(R.id.btnDislike));
        layoutFault = hasViews.findViewById(R.id.layoutFault);
        layoutBtns = hasViews.findViewById(R.id.layoutBtns);
        layoutDefault = hasViews.findViewById(R.id.layoutDefault);
        btnClose = ((ImageButton) hasViews.findViewById(R.id.btnClose));
        btnReload = ((HantiButton) hasViews.findViewById(R.id.btnReload));
        // Listeners are attached only to views that were found, and each forwards to click, which
        // switches on the view id.
        if (btnLike != null) {
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_bak_.this.click(view);
                }
            });
        }
        if (btnDislike != null) {
            btnDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_bak_.this.click(view);
                }
            });
        }
        if (btnAgain != null) {
            btnAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_bak_.this.click(view);
                }
            });
        }
        if (btnLogin != null) {
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_bak_.this.click(view);
                }
            });
        }
        if (btnReload != null) {
            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_bak_.this.click(view);
                }
            });
        }
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_bak_.this.click(view);
                }
            });
        }
        if (layoutTips != null) {
            layoutTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_bak_.this.click(view);
                }
            });
        }
        // Called last, once every field and listener is set.
        afterViews();
    }

    @Override
    @Subscribe
    public void onNotiEvent(NotiDotEvent rightDotEvent) {
        super.onNotiEvent(rightDotEvent);
    }

    @Override
    @Subscribe
    public void onMessageEvent(MessageDotEvent rightDotEvent) {
        super.onMessageEvent(rightDotEvent);
    }

    @Override
    @Subscribe
    public void onLeftEvent(LeftDotEvent leftDotEvent) {
        super.onLeftEvent(leftDotEvent);
    }

    @Override
    @Subscribe
    public void onCloseEvent(CloseEvent event) {
        super.onCloseEvent(event);
    }

    @Override
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        super.onLoginEvent(event);
    }

    @Override
    @Subscribe
    public void onExpandEvent(ExpandEvent event) {
        super.onExpandEvent(event);
    }

    /**
     * Builds the fragment from arguments collected by FragmentBuilder.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MainFragment_bak> {

        @Override
        public MainFragment_bak build() {
            MainFragment_bak_ fragment_ = new MainFragment_bak_();
            // The collected arguments are set before the fragment is returned, so getArguments can
            // read them later.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
