/*
 * Gives every activity an ACache bound to it, at most one loading dialog at a time, and
 * dp-to-pixel conversion.
 */
package io.cyrerex.library.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.afinal.simplecache.ACache;

import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.views.MagicLoadingDialog;

/**
 * Base of the app's activities: a cache, a loading dialog and dp conversion.
 */
public class BaseActivity extends FragmentActivity {
    protected ACache cache;
    private MagicLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = ACache.get(this);
    }

    public void showLoadingDialog() {
        // A second show while one dialog is tracked does nothing, and no dialog is added to an
        // activity that is finishing or destroyed.
        if (loadingDialog != null || isFinishing() || isDestroyed()) {
            return;
        }
        loadingDialog = new MagicLoadingDialog();
        // commitAllowingStateLoss lets this run after the activity's state is saved without
        // throwing.
        getSupportFragmentManager().beginTransaction().add(loadingDialog, "loading").commitAllowingStateLoss();
    }

    public void hideLoadingDialog() {
        MagicLoadingDialog dialog = loadingDialog;
        // The field is cleared first, so the next show builds a new dialog even when the removal
        // below is skipped.
        loadingDialog = null;
        FragmentManager fm = dialog == null ? null : dialog.getFragmentManager();
        if (fm != null && !isDestroyed()) {
            fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public int getPx(int dp) {
        return DeviceUtils.getPx(this, dp);
    }
}
