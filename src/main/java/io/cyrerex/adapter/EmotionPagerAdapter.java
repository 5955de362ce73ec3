/*
 * Pager adapter over a list of emotion page views, using BasePagerAdapter's behavior unchanged.
 */
package io.cyrerex.adapter;

import android.view.View;

import java.util.List;

public class EmotionPagerAdapter extends BasePagerAdapter {
    public EmotionPagerAdapter(List<View> list) {
        super(list);
    }
}
