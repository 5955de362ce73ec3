/*
 * Subclass of SettingFragment that supplies its views and wiring. onCreate registers it with its
 * own OnViewChangedNotifier, and onCreateView inflates fragment_setting when the parent returns no
 * view. onViewCreated then calls onViewChanged, which looks up each field by id, attaches click
 * listeners that call click, and finally runs afterViews. The Otto handlers forward to the parent,
 * and FragmentBuilder_ creates instances with their arguments set.
 */
package io.cyrerex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.otto.LeftDotEvent;
import io.cyrerex.otto.MajorCheckedEvent;
import io.cyrerex.otto.MessageDotEvent;
import io.cyrerex.otto.NotiDotEvent;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingFragment_
    extends SettingFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed only while init_ and the parent's onCreate run,
        // so the registration lands on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public android.view.View findViewById(int id) {
        // Null until onCreateView and after onDestroyView; onViewChanged checks each view before
        // wiring it.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_setting when the parent makes no view; attachToRoot is
        // false because the framework adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropped before the parent's teardown so that findViewById stops returning views of a
        // destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the fields are set and afterViews runs once
        // the view already exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the layout lacks that id; a cast fails only when the view
        // found has a different class.
        textCall = ((HantiTextView) hasViews.findViewById(R.id.textCall));
        layoutModify = ((LinearLayout) hasViews.findViewById(R.id.layoutModify));
        textVersion = ((HantiTextView) hasViews.findViewById(R.id.textVersion));
        textEmail = ((HantiTextView) hasViews.findViewById(R.id.textEmail));
        textCopyright = ((HantiTextView) hasViews.findViewById(R.id.textCopyright));
        textFeedBack = ((HantiTextView) hasViews.findViewById(R.id.textFeedBack));
        textShield = ((HantiTextView) hasViews.findViewById(R.id.textShield));
        finish = ((HantiTextView) hasViews.findViewById(R.id.finish));
        topTitle = ((HantiTextView) hasViews.findViewById(R.id.topTitle));
        textPhone = ((HantiTextView) hasViews.findViewById(R.id.textPhone));
        btnLeft = ((ImageButton) hasViews.findViewById(R.id.btnLeft));
        layoutTime = ((LinearLayout) hasViews.findViewById(R.id.layoutTime));
        layoutShield = hasViews.findViewById(R.id.layoutShield);
        btnRight = ((ImageButton) hasViews.findViewById(R.id.btnRight));
        {
            // textLogOut has no field, so its view is looked up and wired here.
            View view = hasViews.findViewById(R.id.textLogOut);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SettingFragment_.this.click(view);
                    }

                }
                );
            }
        }
        if (textFeedBack!= null) {
            textFeedBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingFragment_.this.click(view);
                }

            }
            );
        }
        if (textCopyright!= null) {
            textCopyright.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingFragment_.this.click(view);
                }

            }
            );
        }
        if (textShield!= null) {
            textShield.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingFragment_.this.click(view);
                }

            }
            );
        }
        if (layoutModify!= null) {
            layoutModify.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingFragment_.this.click(view);
                }

            }
            );
        }
        // Called last so afterViews sees every field set and every click listener attached.
        afterViews();
    }

    @Subscribe
    public void onLeftEvent(LeftDotEvent leftDotEvent) {
        super.onLeftEvent(leftDotEvent);
    }

    @Subscribe
    public void onMessageEvent(MessageDotEvent rightDotEvent) {
        super.onMessageEvent(rightDotEvent);
    }

    @Subscribe
    public void onNotiEvent(NotiDotEvent rightDotEvent) {
        super.onNotiEvent(rightDotEvent);
    }

    @Subscribe
    public void onPhoneChange(MajorCheckedEvent event) {
        super.onPhoneChange(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingFragment>
    {


        @Override
        public SettingFragment build() {
            // The built fragment is this subclass, so the wiring above applies; the arguments
            // collected in the builder are set on it before it is returned.
            SettingFragment_ fragment_ = new SettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
