/* Stand-in for jfeinstein10's SlidingMenu library (not served as a jar): the activity whose window holds a
 * SlidingMenu, with the content view above and the behind views under it. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.cyrerex.library.activity.BaseActivity;

public class SlidingFragmentActivity extends BaseActivity {

    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(getSlidingMenu());
    }

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    /**
     * Does not go through setContentView(View): a subclass overriding both would see one call twice.
     */
    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    /**
     * Back closes an open menu.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        SlidingMenu menu = getSlidingMenu();
        if (keyCode == KeyEvent.KEYCODE_BACK && (menu.isMenuShowing() || menu.isSecondaryMenuShowing())) {
            menu.showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
