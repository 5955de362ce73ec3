/*
 * DialogFragment whose dialog is a bare ProgressBar on a transparent window; BaseActivity and
 * BaseFragment add and remove it as their loading indicator.
 */
package io.cyrerex.library.views;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Small undecorated dialog holding a spinning progress bar.
 */
public class MagicLoadingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside leave it showing; hideLoadingDialog removes it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
