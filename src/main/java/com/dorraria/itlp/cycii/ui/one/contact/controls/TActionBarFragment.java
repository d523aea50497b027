/*
 * Finds a TTitleActionBar under a view group the caller supplies, by recursive search, and caches
 * the bar it finds.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.view.View;
import android.view.ViewGroup;

public class TActionBarFragment extends TFragmentBase {
	private TTitleActionBar titleActionBar;

	protected TTitleActionBar getTitleActionBar(ViewGroup vp) {
		if (titleActionBar == null) {
			innerGetTitleActionBar(vp);
		}

		return this.titleActionBar;
	}

	private void innerGetTitleActionBar(ViewGroup vp) {
		if (this.titleActionBar == null) {

			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				if (viewchild instanceof TTitleActionBar) {
					this.titleActionBar = (TTitleActionBar) viewchild;

				} else if (viewchild instanceof ViewGroup) {
					// Recursing through the protected entry point re-checks the cache, so once a
					// bar is found, deeper subtrees are skipped.
					getTitleActionBar((ViewGroup) viewchild);
				}
			}

		}
	}
}
