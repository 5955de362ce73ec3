/*
 * Builds Qiniu image-processing URLs by appending a query string to url. The options are
 * imageView2 thumbnails in modes 1, 2 and 3, an imageMogr2 quality, or an imageMogr2 size limit in
 * kilobytes.
 */
package io.cyrerex.library.utils;

public class QiniuUtils {
    /**
     * 七牛 imageView2 缩略图，模式 1
     * /1/w/<w>/h/<h>
     */
    public static String getUrl1(String url, int w, int h) {
        // Plain concatenation, e.g. getUrl1("a.jpg", 200, 100) gives
        // a.jpg?imageView2/1/w/200/h/100; a url that already has a query gets a second '?'.
        return url + "?imageView2" + "/1/w/" + w + "/h/" + h;
    }

    /**
     * 七牛 imageView2 缩略图，模式 2
     * /2/w/<w>/h/<h>
     */
    public static String getUrl2(String url, int w, int h) {
        return url + "?imageView2" + "/2/w/" + w + "/h/" + h;
    }

    /**
     * 七牛 imageView2 缩略图，模式 3
     * /3/w/<longEdge>/h/<shortEdge>
     */
    public static String getUrl3(String url, int longEdge, int shortEdge) {
        return url + "?imageView2" + "/3/w/" + longEdge + "/h/" + shortEdge;
    }

    /**
     * 图片质量变换
     */
    public static String getUrlQuality(String url, int quality) {
        return url + "?imageMogr2/q/" + quality;
    }

    /**
     * 大小不超过指定值，当要处理的目标图超出限制值，则把目标图的大小压缩到限定值以内，否则不作处理
     * /size-limit/<limitSize>k!
     *
     * @param limitSize 单位为kb
     */
    public static String sizeLimit(String url, int limitSize) {
        return url + "?imageMogr2/size-limit/" + limitSize + "k!";
    }
}
