/*
 * A Button subclass that adds nothing; its two-argument constructor lets layouts inflate it.
 */
package io.cyrerex.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button.
 */
public class HantiButton extends Button {

    public HantiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
