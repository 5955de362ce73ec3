/*
 * Static shortcuts over Picasso, each getting the Picasso instance from App.ctx, so they depend on
 * App.onCreate having set it. Four overloads check the url with TextUtils.isEmpty and, for null or
 * empty input, set the placeholder resource directly instead of starting a request. loadc applies
 * CircularTransformation and, when the url is empty, loads the placeholder resource itself through
 * it. loada fits the image with HeightAutoTransformation. The plain load(url, imageView) and both
 * loada overloads pass the url on without that check.
 */
package io.cyrerex.library.picasso;

import android.text.TextUtils;
import android.widget.ImageView;

import io.cyrerex.library.activity.App;

public class Picasso {

    public static void load(String url, ImageView imageView) {
        com.squareup.picasso.Picasso.with(App.ctx).load(url).into(imageView);
    }

    public static void load(String url, ImageView imageView, int placeHolder) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeHolder);
        } else {
            com.squareup.picasso.Picasso.with(App.ctx).load(url).placeholder(placeHolder).into(imageView);
        }
    }

    /**
     * On an empty url no request is made, so the callback is not invoked.
     */
    public static void load(String url, ImageView imageView, int placeHolder, com.squareup.picasso.Callback callback) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeHolder);
        } else {
            com.squareup.picasso.Picasso.with(App.ctx).load(url).placeholder(placeHolder).into(imageView, callback);
        }
    }

    public static void load(String url, int w, int h, ImageView imageView, int placeHolder) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeHolder);
        } else {
            com.squareup.picasso.Picasso.with(App.ctx).load(url).placeholder(placeHolder).resize(w, h).into(imageView);
        }
    }

    /**
     * Picasso's centerCrop works with the resize target: the image fills w x h and the overflow is
     * cut off.
     */
    public static void loadCenterCrop(String url, int w, int h, ImageView imageView, int placeHolder) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeHolder);
        } else {
            com.squareup.picasso.Picasso.with(App.ctx).load(url).placeholder(placeHolder).
                    centerCrop().resize(w, h).into(imageView);
        }
    }

    /**
     * On an empty url the placeholder resource is itself loaded and also goes through
     * CircularTransformation.
     */
    public static void loadc(String url, ImageView imageView, int placeHolder) {
        if (TextUtils.isEmpty(url)) {
            com.squareup.picasso.Picasso.with(App.ctx).load(placeHolder).transform(new CircularTransformation()).placeholder(placeHolder).into(imageView);
        } else {
            com.squareup.picasso.Picasso.with(App.ctx).load(url).transform(new CircularTransformation()).placeholder(placeHolder).into(imageView);
        }
    }

    /**
     * Unlike the three-argument loadc, the empty-url branch sets no placeholder while the resized
     * resource loads.
     */
    public static void loadc(String url, int w, int h, ImageView imageView, int placeHolder) {
        if (TextUtils.isEmpty(url)) {
            com.squareup.picasso.Picasso.with(App.ctx).load(placeHolder).resize(w, h).transform(new CircularTransformation()).into(imageView);
        } else {
            com.squareup.picasso.Picasso.with(App.ctx).load(url).resize(w, h).placeholder(placeHolder).transform(new CircularTransformation()).into(imageView);
        }
    }

    /**
     * The band height is width * scale; no placeholder is shown while loading.
     */
    public static void loada(String url, ImageView imageView, int width, float scale) {
        com.squareup.picasso.Picasso.with(App.ctx).load(url).transform(new HeightAutoTransformation(width, scale)).into(imageView);
    }

    /**
     * Uses HeightAutoTransformation's default scale of 0.75 and reports the load result through
     * callback.
     */
    public static void loada(String url, ImageView imageView, int width, int placeHolder, com.squareup.picasso.Callback callback) {
        com.squareup.picasso.Picasso.with(App.ctx).load(url).placeholder(placeHolder).transform(new HeightAutoTransformation(width)).into(imageView, callback);
    }



}
