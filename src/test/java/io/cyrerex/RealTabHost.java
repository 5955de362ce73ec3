package io.cyrerex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code under Robolectric (named in
 * robolectric.properties): Robolectric's default ShadowTabHost adds each tab's indicator to the
 * host itself instead of its TabWidget, so the tab labels of every FragmentTabHost screen lie on
 * top of each other and tapping them does nothing.
 */
public final class RealTabHost {

    private RealTabHost() {
    }

    /**
     * Empty shadows: TabHost runs its real methods, and only the view group shadow applies.
     */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    /**
     * TabSpec likewise keeps its own code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
