/*
 * Picasso transformation that resizes a bitmap to viewWidth wide and keeps its aspect ratio,
 * without filtering, e.g. viewWidth 400 on an 800x600 source gives 400x300.
 */
package io.cyrerex.library.picasso;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ScaleTransformation implements Transformation {

    int viewWidth;

    public ScaleTransformation(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int toWidth = viewWidth;
        int toHeight = viewWidth * source.getHeight() / source.getWidth();
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, toWidth, toHeight, false);
        // At the same size createScaledBitmap returns the source itself, which must stay unrecycled.
        if (resizedBitmap != source && source != null && !source.isRecycled()) {
            source.recycle();
        }
        return resizedBitmap;
    }

    @Override
    public String key() {
        // The key depends only on viewWidth, e.g. autoHeight400.
        return "autoHeight" + viewWidth;
    }
}
