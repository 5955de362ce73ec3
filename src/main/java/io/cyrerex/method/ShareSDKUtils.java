package io.cyrerex.method;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDKUtils {

    /**
     * 微信分享
     * @param title
     * @param text
     * @param url 分享点击后打开的链接
     * @param imgaeUrl 链接图标
     */
    public static Wechat.ShareParams getWechatParams(String title, String text,
            String url, String imgaeUrl) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.title = title;
        sp.text = text;
        // shareType 4 is passed to ShareSDK for both WeChat targets.
        sp.shareType = 4;
        sp.url = url;
        sp.imageUrl = imgaeUrl;

        return sp;
    }


    /**
     * QQ分享
     * @param title
     * @param text
     * @param url 分享点击后打开的链接
     * @param imgaeUrl 链接图标
     */
    public static QQ.ShareParams getQQParams(String title, String text,
            String url, String imgaeUrl){
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.title = title;
        sp.text = text;
        // QQ takes the link in titleUrl, not url.
        sp.titleUrl = url;
        sp.imageUrl = imgaeUrl;

        return sp;
    }


    /**
     * 微信朋友圈
     * @param title
     * @param text
     * @param url 分享点击后打开的链接
     * @param imgaeUrl 链接图标
     */
    public static WechatMoments.ShareParams getWechatMomentsParams(String title,
                                                         String text, String url, String imgaeUrl){
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.title = title;
        sp.text = text;
        sp.shareType = 4;
        sp.url = url;
        sp.imageUrl = imgaeUrl;

        return sp;
    }

    /**
     * 新浪微博
     * @param title
     * @param text
     * @param imgaeUrl 链接图标
     */
    public static SinaWeibo.ShareParams getSinaWeiboParams(String title,
            String text, String imgaeUrl) {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // Weibo has no title field, so the title and text are joined with a newline.
        sp.text = title + "\n" + text;
        sp.imageUrl = imgaeUrl;

        return sp;
    }
}
