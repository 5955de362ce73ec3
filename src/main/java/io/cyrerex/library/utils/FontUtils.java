package io.cyrerex.library.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontUtils {
    /**
     * Cache keyed by asset path; typefaces are never evicted.
     */
    private static HashMap<String, Typeface> TypefaceMap = new HashMap<String, Typeface>();

    public static Typeface getTypefaceByFontName(Context context, String fontName) {
        Typeface tf;
        if (TypefaceMap.containsKey(fontName)) {
            tf = TypefaceMap.get(fontName);
        } else {
            // Typeface.createFromAsset() is I/O heavy. We want to cache the Typeface instance
            // so we don't have to re-allocate every time.
            tf = Typeface.createFromAsset(context.getResources()
                    .getAssets(), fontName);
            TypefaceMap.put(fontName, tf);

        }

        return tf;
    }
}
