/*
 * Shows an update offer for the context, url, force flag and message given at construction.
 * checkUpdateInfo returns early when the context is a finishing activity. The positive button
 * opens the url in whatever app handles ACTION_VIEW. The dialog closes afterwards only when the
 * update is optional, so a forced dialog stays up and the user can tap again.
 */
package io.cyrerex.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import org.afinal.simplecache.ACache;

import io.cyrerex.library.R;
import io.cyrerex.library.utils.LogUtils;

/**
 * Offers an app update in a dialog. "Update" opens the download url; "later" (only when the
 * update is not forced) stores the cache key "later" so the offer is not repeated. A forced
 * update dialog cannot be dismissed.
 */
public class UpdateManager {
    private final Context context;
    private final String url;
    private final boolean force;
    private final String message;

    public UpdateManager(Context context, String url, boolean force, String message) {
        this.context = context;
        this.url = url;
        this.force = force;
        this.message = message;
    }

    public void checkUpdateInfo() {
        // Showing a dialog for an activity that is closing is avoided, so in that case the offer
        // is simply dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.library_update_title)
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton(R.string.library_update_now, null);
        if (!force) {
            builder.setNegativeButton(R.string.library_update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the flag is stored here, and the builder's default button handling
                    // closes the dialog.
                    ACache.get(context).put("later", Boolean.TRUE);
                }
            });
        }
        final AlertDialog dialog = builder.show();
        // The positive click handler is set on the button after show(), not through the builder,
        // because a builder listener always dismisses the dialog. getButton returns null before
        // show(), so this order is required.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl();
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void openUrl() {
        // A null or empty url does nothing, so tapping the button then only closes an optional
        // dialog.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // When no app can view the url, ActivityNotFoundException is logged and the dialog stays
        // as it was.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtils.logException(e);
        }
    }
}
