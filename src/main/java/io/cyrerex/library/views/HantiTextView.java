/*
 * A TextView subclass that adds nothing; the one-argument constructor serves code and the
 * two-argument one serves XML inflation.
 */
package io.cyrerex.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class HantiTextView extends TextView {

    public HantiTextView(Context context) {
        super(context);
    }

    public HantiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
