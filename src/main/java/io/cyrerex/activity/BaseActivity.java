/*
 * Extends the library base activity with a shared title bar. onCreate fetches the bus instance,
 * and initTop looks up the title, back button, right button, right-hand text and two dot views,
 * then sets their text and visibility. showLeftDot and showRightDot toggle the dots afterwards, so
 * they must run after initTop, because the dot fields stay null until initTop assigns them;
 * initTop itself needs a layout that holds all of these ids.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import io.cyrerex.R;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.otto.OttoBus_;
import io.cyrerex.library.views.HantiTextView;

public class BaseActivity extends io.cyrerex.library.activity.BaseActivity {

    public HantiTextView topTitle;
    ImageButton btnLeft,btnRight;
    ImageView dotLeft,dotRight;
    HantiTextView finish;
    OttoBus bus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = OttoBus_.getInstance_(this);
    }

    /**
     * left and right decide only visibility; textRightVisibility alone decides whether the
     * right-hand text shows, whatever textRight holds.
     */
    public void initTop(String top, boolean left, boolean right, String textRight, boolean textRightVisibility) {
        topTitle = (HantiTextView) findViewById(R.id.topTitle);
        topTitle.getPaint().setFakeBoldText(true);
        topTitle.setText(top);
        btnLeft = (ImageButton) findViewById(R.id.btnLeft);
        btnLeft.setImageResource(R.mipmap.btn_back);
        btnLeft.setVisibility(left ? View.VISIBLE : View.GONE);
        // Only the back button gets a listener here, and it closes this activity; btnRight stays
        // without one.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRight = (ImageButton) findViewById(R.id.btnRight);
        btnRight.setVisibility(right ? View.VISIBLE : View.GONE);
        finish = (HantiTextView) findViewById(R.id.finish);
        finish.setText(textRight);
        finish.setVisibility(!textRightVisibility ? View.GONE : View.VISIBLE);
        dotLeft = (ImageView) findViewById(R.id.dotLeft);
        // Both dots start hidden on every call, whatever state they had before.
        dotLeft.setVisibility(View.GONE);
        dotRight = (ImageView) findViewById(R.id.dotRight);
        dotRight.setVisibility(View.GONE);
    }

    public void showLeftDot(boolean leftDot) {
        dotLeft.setVisibility(leftDot ? View.VISIBLE : View.GONE);
    }

    public void showRightDot(boolean rightDot) {
        dotRight.setVisibility(rightDot ? View.VISIBLE : View.GONE);
    }
}
