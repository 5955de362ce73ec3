/*
 * Shows a bottom share dialog and wires its buttons to ShareSDK platforms through static state.
 * initShare builds and shows the dialog and fills the static view fields. It hides the weixin and
 * pyq buttons unless isWXInstall is set, and the qq button unless isQqInstall is set. The
 * setOn*ClickListener methods then attach one ShareParams to a button, so they must follow
 * initShare; before it they find null views and do nothing. A button given null ShareParams is
 * hidden. A click passes the params to the named platform's share, reporting through the listener
 * from the latest initShare.
 */
package io.cyrerex.library.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import io.cyrerex.library.R;
import io.cyrerex.library.views.HantiTextView;

public class ShareUtils {
    /**
     * Replaced by each initShare call; the cancel listener dismisses whichever dialog this field
     * holds at click time.
     */
    static Dialog dialog;
    static HantiTextView cancel;
    static HantiTextView weixin, pyq, qq, weibo;
    /**
     * Shared by all four platforms, so every share click reports to the listener from the most
     * recent initShare.
     */
    static PlatformActionListener platformActionListener;

    public static void initShare(Context context, PlatformActionListener listener, boolean isWXInstall, boolean isQqInstall) {
        platformActionListener = listener;
        dialog = new Dialog(context, R.style.ShareDialog);
        dialog.setContentView(R.layout.dialog_share);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Full screen width in pixels, so the bottom-gravity dialog spans the display.
        lp.width = context.getResources().getDisplayMetrics().widthPixels; // 设置宽度
        dialog.getWindow().setAttributes(lp);

        cancel = (HantiTextView) dialog.findViewById(R.id.textCancel);
        qq = (HantiTextView) dialog.findViewById(R.id.textQq);
        weixin = (HantiTextView) dialog.findViewById(R.id.textWeixin);
        pyq = (HantiTextView) dialog.findViewById(R.id.textPyq);
        weibo = (HantiTextView) dialog.findViewById(R.id.textWeibo);

        if (isWXInstall) {
            weixin.setVisibility(View.VISIBLE);
            pyq.setVisibility(View.VISIBLE);
        } else {
            weixin.setVisibility(View.GONE);
            pyq.setVisibility(View.GONE);
        }

        if (isQqInstall) {
            qq.setVisibility(View.VISIBLE);
        } else {
            qq.setVisibility(View.GONE);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public static void setOnQQClickListener(final QQ.ShareParams sp) {
        setOnClickListener(qq, QQ.NAME, sp);
    }

    public static void setOnWeixinClickListener(final Platform.ShareParams sp) {
        setOnClickListener(weixin, Wechat.NAME, sp);
    }

    public static void setOnPyqClickListener(final Platform.ShareParams sp) {
        setOnClickListener(pyq, WechatMoments.NAME, sp);
    }

    /**
     * initShare never changes the weibo button's visibility; only null params here hide it.
     */
    public static void setOnWeiboClickListener(final Platform.ShareParams sp) {
        setOnClickListener(weibo, SinaWeibo.NAME, sp);
    }

    /**
     * A null view means initShare has not run yet, and the call is ignored. Setting params again
     * replaces the earlier click listener.
     */
    private static void setOnClickListener(View v, final String plat, final Platform.ShareParams sp) {
        if (v != null) {
            if (sp != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        share(plat, sp);
                    }
                });
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each click looks the platform up by name and sets the shared listener again before sharing.
     */
    private static void share(String plat, Platform.ShareParams sp) {
        Platform platform = ShareSDK.getPlatform(plat);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }


}
