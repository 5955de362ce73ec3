/*
 * A profession-choosing screen with a title, a hidden finish button and a back button that closes
 * it. It also keeps a list of up to three chosen strings through add and remove.
 */
package io.cyrerex.activity;

import android.view.View;

import io.cyrerex.R;
import io.cyrerex.library.views.HantiTextView;

import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_position)
public class PositionActivity extends io.cyrerex.library.activity.BaseActivity {
    private LinkedList<String> pros = new LinkedList<>();

    @ViewById
    HantiTextView finish;

    @ViewById
    HantiTextView topTitle;

    @AfterViews
    void AfterViews() {
        topTitle.setText(R.string.pro_title);
        finish.setVisibility(View.GONE);
    }

    /**
     * Bound to the back button.
     */
    @Click(R.id.btnLeft)
    void onFinishedClicked() {
        this.finish();
    }

    /**
     * Accepts at most three entries and returns false once full. Duplicates are not checked, so
     * the same string can fill several slots.
     */
    public boolean add(String pro) {
        if (pros.size() < 3) {
            pros.add(pro);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes only the first matching occurrence; a string that is absent is ignored.
     */
    public void remove(String pro) {
        if (pros.contains(pro)) {
            pros.remove(pro);
        }
    }

}
