/*
 * A RadioButton subclass that adds nothing; its two-argument constructor lets layouts inflate it.
 */
package io.cyrerex.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * The app's radio button.
 */
public class HantiRadioButton extends RadioButton {

    public HantiRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
