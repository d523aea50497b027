package com.dorraria.itlp.cycii;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code under Robolectric, as on a device: the stock
 * shadow adds each tab's indicator to the TabHost frame itself, where the tabs lie on top of each
 * other, instead of to its TabWidget.
 */
@Implements(TabHost.class)
public class TRealTabHost extends ShadowViewGroup {
	/** The stock shadow of TabSpec keeps the indicator where TabHost's own code does not look. */
	@Implements(TabHost.TabSpec.class)
	public static class TRealTabSpec {
	}
}
