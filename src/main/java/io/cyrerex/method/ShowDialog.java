/*
 * Static helpers that build confirmation dialogs in the confirmDialog style with no window title.
 * The three showDialog overloads inflate layout_dialog, fill a title and two button labels, and
 * hide the cancel button and its divider when the cancel text is empty. They make cancel dismiss
 * the dialog, then show the dialog and return it. showFavDialog and showNoTitleDialog instead
 * inflate dialog_fav, set texts and visibility, and return the dialog without showing it or
 * attaching click listeners, so the caller shows it and handles its buttons.
 */
package io.cyrerex.method;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import io.cyrerex.R;
import io.cyrerex.library.views.HantiTextView;

public class ShowDialog {
    /**
     * 显示 2 个按钮的dialog
     */
    public static Dialog showDialog(Context context, String textTitle,
                                    String textCancel, String textConfirm) {
        // Declared final so the anonymous cancel listener can capture it and dismiss it.
        final Dialog dialog = new Dialog(context, R.style.confirmDialog);
        // Must come before setContentView, because Android rejects requestWindowFeature once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog);
        // Not cancelable, so neither back nor an outside touch closes it; only the cancel button
        // dismisses it here.
        dialog.setCancelable(false);
        HantiTextView title = (HantiTextView) dialog.findViewById(R.id.textTitle);
        HantiTextView cancel = (HantiTextView) dialog.findViewById(R.id.textNo);
        HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
        View viewDivider=dialog.findViewById(R.id.viewDivider);
        title.setText(textTitle);
        // textCancel must not be null, since equals is called on it; an empty cancel text gives a
        // one-button dialog with only confirm and no divider.
        if (textCancel.equals("")){
            cancel.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }
        cancel.setText(textCancel);
        confirm.setText(textConfirm);
        // Cancel only dismisses; nothing is reported back to the caller.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shown before returning, so callers get an already visible dialog; in this overload the
        // confirm view gets no click listener.
        dialog.show();
        return dialog;
    }

    /**
     * @param isCancel  点击空白处是否消失
     */
    public static Dialog showDialog(Context context, String textTitle,
                                    String textCancel, String textConfirm,boolean isCancel) {
        final Dialog dialog = new Dialog(context, R.style.confirmDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog);
        // The only difference from the first overload: isCancel is passed straight to
        // setCancelable.
        dialog.setCancelable(isCancel);
        HantiTextView title = (HantiTextView) dialog.findViewById(R.id.textTitle);
        HantiTextView cancel = (HantiTextView) dialog.findViewById(R.id.textNo);
        HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
        View viewDivider=dialog.findViewById(R.id.viewDivider);
        title.setText(textTitle);
        if (textCancel.equals("")){
            cancel.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }
        cancel.setText(textCancel);
        confirm.setText(textConfirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    public static Dialog showDialog(Context context, String textTitle,
                                    String textCancel, String textConfirm,final View.OnClickListener onClickListener) {
        final Dialog dialog = new Dialog(context, R.style.confirmDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog);
        dialog.setCancelable(false);
        HantiTextView title = (HantiTextView) dialog.findViewById(R.id.textTitle);
        HantiTextView cancel = (HantiTextView) dialog.findViewById(R.id.textNo);
        HantiTextView confirm = (HantiTextView) dialog.findViewById(R.id.textYes);
        View viewDivider=dialog.findViewById(R.id.viewDivider);
        title.setText(textTitle);
        if (textCancel.equals("")){
            cancel.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }
        cancel.setText(textCancel);
        confirm.setText(textConfirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is dismissed before the caller's listener runs, and that listener receives
        // the confirm view as v; onClickListener must be non-null or the click throws.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickListener.onClick(v);
            }

        });
        dialog.show();
        return dialog;
    }

    /**
     * 取消收藏彈出
     * @param textTitle 标题
     * @param textCancel 取消
     * @param textConfirm 确定
     */
    public static Dialog showFavDialog(Context context, String textTitle,
                                           String textCancel, String textConfirm) {
        final Dialog dialog = new Dialog(context, R.style.confirmDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses dialog_fav rather than layout_dialog, so its view ids differ from the showDialog
        // overloads.
        dialog.setContentView(R.layout.dialog_fav);
        dialog.setCancelable(false);
        HantiTextView textContentFav = (HantiTextView) dialog.findViewById(R.id.textContentFav);
        HantiTextView yes = (HantiTextView) dialog.findViewById(R.id.textYesFav);
        HantiTextView go = (HantiTextView) dialog.findViewById(R.id.textGo);
        View divider=dialog.findViewById(R.id.viewDivider);
        // The go button and its divider are made visible only for non-empty textConfirm, and
        // TextUtils.isEmpty counts null as empty; otherwise they keep the visibility the layout
        // gives them.
        if(!TextUtils.isEmpty(textConfirm)){
            go.setText(textConfirm);
            go.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        // textCancel labels textYesFav and textTitle fills the content view, not a title view.
        yes.setText(textCancel);
        textContentFav.setText(textTitle);
        // Returned unshown and without listeners, so the caller must call show() and wire the
        // buttons.
        return dialog;
    }

    /**
     * 无title弹窗
     * @param textTitle 内容
     * @param textCancel 按钮文字
     */
    public static Dialog showNoTitleDialog(Context context, String textTitle,
                                       String textCancel) {
        final Dialog dialog = new Dialog(context, R.style.confirmDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fav);
        dialog.setCancelable(false);
        HantiTextView textContentFav = (HantiTextView) dialog.findViewById(R.id.textContentFav);
        HantiTextView title = (HantiTextView) dialog.findViewById(R.id.textTitleFav);
        HantiTextView yes = (HantiTextView) dialog.findViewById(R.id.textYesFav);
        HantiTextView go = (HantiTextView) dialog.findViewById(R.id.textGo);
        View divider=dialog.findViewById(R.id.viewDivider);
        View dividerTop=dialog.findViewById(R.id.dividerTop);
        // Hides the title, both dividers and the go button, leaving only the content text and the
        // single textYesFav button.
        title.setVisibility(View.GONE);
        dividerTop.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        go.setVisibility(View.GONE);
        // As in showFavDialog, the dialog is returned unshown and with no listener on this button.
        yes.setText(textCancel);
        textContentFav.setText(textTitle);
        return dialog;
    }
}
