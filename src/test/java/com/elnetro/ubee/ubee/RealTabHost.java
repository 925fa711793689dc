/*
 * Empty Robolectric shadows for TabHost, TabHost.TabSpec and TabActivity. They take the place of
 * the default shadows so the app's own tab code runs. Each extends the shadow of its class's
 * parent, ShadowViewGroup or ShadowActivityGroup, so the shadow hierarchy matches the classes they
 * shadow.
 */
package com.elnetro.ubee.ubee;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the host run Android's own TabActivity and TabHost, as a phone does: Robolectric's default
 * shadows give TabActivity a TabHost of their own, not the layout's, and keep the tabs apart from
 * the TabWidget, so getCurrentTabView() is always null. Registered in robolectric.properties,
 * these shadows replace them and shadow nothing themselves.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }
}
