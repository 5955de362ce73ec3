/*
 * Fragment counterpart of BaseActivity: an ACache, one loading dialog added to the host activity's
 * fragment manager, and dp conversion. getChildFragmentManager hands out the manager that holds
 * this fragment, so fragments nested through it sit beside their parent.
 */
package io.cyrerex.library.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.afinal.simplecache.ACache;

import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.views.MagicLoadingDialog;

/**
 * Base of the app's fragments: a cache, a loading dialog and dp conversion.
 */
public class BaseFragment extends Fragment {
    protected ACache cache;
    private MagicLoadingDialog loadingDialog;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is attached before onCreate, so the cache is bound to it.
        cache = ACache.get(getActivity());
    }

    public void showLoadingDialog() {
        FragmentActivity activity = getActivity();
        // No dialog is shown while detached (no activity) or while the activity is finishing, and
        // at most one is tracked.
        if (loadingDialog != null || activity == null || activity.isFinishing()) {
            return;
        }
        loadingDialog = new MagicLoadingDialog();
        activity.getSupportFragmentManager().beginTransaction().add(loadingDialog, "loading").commitAllowingStateLoss();
    }

    public void hideLoadingDialog() {
        MagicLoadingDialog dialog = loadingDialog;
        loadingDialog = null;
        FragmentManager fm = dialog == null ? null : dialog.getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public int getPx(int dp) {
        // Once the fragment is detached getActivity is null, so App.ctx supplies the density
        // instead.
        return DeviceUtils.getPx(getActivity() != null ? getActivity() : App.ctx, dp);
    }

    // support-v4 r7's Fragment has no child fragment manager; nested fragments go to the activity's.
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }
}
