/*
 * Static helpers over android.graphics.Bitmap: read a file's Exif rotation, rotate by a matrix,
 * write JPEG at quality 90, and blur by scaling. I/O errors are logged through LogUtils and not
 * rethrown.
 */
package io.cyrerex.library.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: Exif rotation, saving and blurring.
 */
public class BitmapUtils {

    /**
     * The rotation in degrees recorded in a JPEG's Exif orientation, 0 when there is none.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flipped and transposed orientations, and files with no orientation tag, fall through
            // to the default 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtils.logException(e);
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the resampling; at 90 or 270 degrees the result has width and
        // height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void saveBitmapFile(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // A failed open or write is only logged; the caller is not told.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.logException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * Blurs by scaling down by the radius and back up with filtering; the result is a new bitmap.
     */
    public static Bitmap doBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            // Below 1 the source itself comes back, not a copy.
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // Example: 400x300 at radius 4 shrinks to 100x75 and scales back up, each pixel filtered
        // from roughly a 4x4 block. Math.max keeps at least 1px when the radius exceeds a side.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / radius), Math.max(1, h / radius), true);
        return Bitmap.createScaledBitmap(small, w, h, true);
    }
}
