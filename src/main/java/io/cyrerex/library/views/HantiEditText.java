package io.cyrerex.library.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's edit text; its hint can have a text size of its own.
 */
public class HantiEditText extends EditText {

    public HantiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the hint drawn at textSize sp, whatever the size of the typed text.
     */
    public void setHint(String hint, int textSize) {
        SpannableString span = new SpannableString(hint);
        span.setSpan(new AbsoluteSizeSpan(textSize, true), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(span);
    }
}
