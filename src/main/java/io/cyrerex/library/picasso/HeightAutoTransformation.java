/*
 * Picasso transformation that turns a bitmap into a band viewWidth wide and viewWidth * scale
 * tall. It scales the width to viewWidth and stretches the height when the proportional height is
 * too short. When that height is too tall, it crops the vertical middle. Each bitmap it replaces
 * is recycled, as Picasso's Transformation contract requires when a new bitmap is returned.
 */
package io.cyrerex.library.picasso;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.squareup.picasso.Transformation;

public class HeightAutoTransformation implements Transformation {
    int viewWidth;
    float scale;

    public HeightAutoTransformation(int viewWidth) {
        this.viewWidth = viewWidth;
        // The default band height is three quarters of the width, e.g. 300 for a 400-wide view.
        scale = 0.75f;
    }

    public HeightAutoTransformation(int viewWidth, float scale) {
        this.viewWidth = viewWidth;
        this.scale = scale;
    }


    @Override
    public Bitmap transform(Bitmap source) {
        int solidHeight = (int) (viewWidth * scale);

        int width = source.getWidth();
        int height = source.getHeight();

        int toWidth = viewWidth;
        int toHeight = toWidth * height / width;

        float scaleX = (float) toWidth / width;//计算缩放比例
        float scaleY = (float) toHeight / height;

        // Too short: stretch vertically to solidHeight, changing the aspect ratio; e.g. a 400-wide
        // view and an 800x400 source give toHeight 200 below 300, so scaleY becomes 300/400 =
        // 0.75.
        if (toHeight < solidHeight) {
            scaleY = (float) solidHeight / height;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY); //长和宽放大缩小的比例

        Bitmap resizedBitmap = Bitmap.createBitmap(source, 0, 0, width, height,
                matrix, true);
        if (source != resizedBitmap) {
            source.recycle();
        }

        Bitmap bitmap;
        // Too tall: keep the centered solidHeight rows; e.g. an 800x1000 source at width 400
        // scales to 400x500, and the crop keeps 300 rows starting at y = 100.
        if (toHeight > solidHeight) {
            bitmap = Bitmap.createBitmap(resizedBitmap, 0, (toHeight - solidHeight) / 2, toWidth, solidHeight);
            if (bitmap != resizedBitmap) {
                resizedBitmap.recycle();
            }
        } else {
            bitmap = resizedBitmap;
        }
        return bitmap;
    }

    @Override
    public String key() {
        // The cache key covers both inputs, e.g. width 400 and scale 0.75 give autoHeight4000.75.
        return "autoHeight" + viewWidth + scale;
    }
}
