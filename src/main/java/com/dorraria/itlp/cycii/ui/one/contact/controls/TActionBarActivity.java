/*
 * Finds the activity's TTitleActionBar by walking the window's view tree on the first request,
 * then caches it for later calls.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.view.View;
import android.view.ViewGroup;

public abstract class TActionBarActivity extends TActivityBase implements
		IActionBarView {

	private TTitleActionBar titleActionBar;

	@Override
	public TTitleActionBar getTitleActionBar() {
		// If no bar is in the tree, the result stays null and the next call searches again.
		if (titleActionBar == null) {
			ViewGroup vp = (ViewGroup) getWindow().getDecorView();
			getTitleActionBar(vp);
		}

		return titleActionBar;
	}

	private void getTitleActionBar(ViewGroup vp) {
		if (titleActionBar == null) {

			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				if (viewchild instanceof TTitleActionBar) {
					titleActionBar = (TTitleActionBar) viewchild;

				} else if (viewchild instanceof ViewGroup) {
					getTitleActionBar((ViewGroup) viewchild);
				}
			}

		}
	}

}
