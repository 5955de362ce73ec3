/*
 * Subclass of HMainFragment that assigns the view fields, binds click listeners and calls
 * afterViews once the layout exists. During onCreate it installs its own OnViewChangedNotifier so
 * that init_ registers this fragment, then restores the previous notifier. onViewCreated later
 * fires that notifier, which runs onViewChanged. findViewById reads from contentView_, which is
 * kept from onCreateView until onDestroyView, and FragmentBuilder_ creates instances that carry
 * arguments.
 */
package io.cyrerex.hfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.otto.LeftDotEvent;
import io.cyrerex.otto.LoginEvent;
import io.cyrerex.otto.MessageDotEvent;
import io.cyrerex.otto.NotiDotEvent;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HMainFragment_
    extends HMainFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration only reaches this fragment's notifier while it is current, which is why
        // init_ runs between the two replaceNotifier calls; the parent's onCreate, which starts
        // the state request, also runs inside that window.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null between onDestroyView and the next onCreateView, so lookups made then find
        // nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it makes one, otherwise inflates fragment_hmain without
        // attaching it, since the returned view is attached by the fragment machinery.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_hmain, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView_ is already set by onCreateView at this point, so the lookups that
        // onViewChanged makes through findViewById succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layoutDefault = hasViews.findViewById(R.id.layoutDefault);
        layoutTitle = hasViews.findViewById(R.id.layoutTitle);
        imageArrow = ((ImageView) hasViews.findViewById(R.id.imageArrow));
        btnInvite = ((HantiButton) hasViews.findViewById(R.id.btnInvite));
        textCatalog = ((HantiTextView) hasViews.findViewById(R.id.textCatalog));
        layoutFault = hasViews.findViewById(R.id.layoutFault);
        flingContainer = ((SwipeFlingAdapterView) hasViews.findViewById(R.id.flingContainer));
        btnLogin = ((HantiButton) hasViews.findViewById(R.id.btnLogin));
        layoutBtns = hasViews.findViewById(R.id.layoutBtns);
        btnDislike = ((HantiButton) hasViews.findViewById(R.id.btnDislike));
        btnReload = ((HantiButton) hasViews.findViewById(R.id.btnReload));
        btnAgain = ((HantiButton) hasViews.findViewById(R.id.btnAgain));
        if (btnInvite!= null) {
            btnInvite.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HMainFragment_.this.click(view);
                }

            }
            );
        }
        if (btnDislike!= null) {
            btnDislike.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HMainFragment_.this.click(view);
                }

            }
            );
        }
        if (btnAgain!= null) {
            btnAgain.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HMainFragment_.this.click(view);
                }

            }
            );
        }
        if (btnLogin!= null) {
            btnLogin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HMainFragment_.this.click(view);
                }

            }
            );
        }
        if (btnReload!= null) {
            btnReload.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HMainFragment_.this.click(view);
                }

            }
            );
        }
        if (layoutTitle!= null) {
            layoutTitle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    HMainFragment_.this.click(view);
                }

            }
            );
        }
        afterViews();
    }

    @Override
    @Subscribe
    public void onMessageEvent(MessageDotEvent rightDotEvent) {
        super.onMessageEvent(rightDotEvent);
    }

    @Override
    @Subscribe
    public void onNotiEvent(NotiDotEvent rightDotEvent) {
        super.onNotiEvent(rightDotEvent);
    }

    @Override
    @Subscribe
    public void onLeftEvent(LeftDotEvent leftDotEvent) {
        super.onLeftEvent(leftDotEvent);
    }

    @Override
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        super.onLoginEvent(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, HMainFragment>
    {


        @Override
        public HMainFragment build() {
            HMainFragment_ fragment_ = new HMainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
