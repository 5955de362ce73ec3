/* Stand-in for com.melnykov.fab (not served as a jar): a round image button that slides out of view
 * on hide and back on show; visibility is left to the caller. */
package com.melnykov.fab;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    private static final int ANIMATION_MILLIS = 200;

    private boolean visible = true;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorNormalResId(int colorResId) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(getResources().getColor(colorResId));
        setBackgroundDrawable(circle);
    }

    public void show(boolean animate) {
        move(true, animate);
    }

    public void hide(boolean animate) {
        move(false, animate);
    }

    private void move(boolean show, boolean animate) {
        if (visible == show) {
            return;
        }
        visible = show;
        int bottomMargin = getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0;
        float y = show ? 0 : getHeight() + bottomMargin;
        if (animate) {
            animate().translationY(y).setDuration(ANIMATION_MILLIS);
        } else {
            setTranslationY(y);
        }
    }
}
