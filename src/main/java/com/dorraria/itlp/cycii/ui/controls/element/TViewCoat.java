/*
 * Inflates one layout resource at construction and exposes the view with visibility shortcuts.
 */
package com.dorraria.itlp.cycii.ui.controls.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TViewCoat {

	protected final View FView;

	public TViewCoat(Context aContext, ViewGroup aRoot, int aResource) {
		// attachToRoot is false, so aRoot only supplies layout params and the view is not added to
		// it.
		FView = ((LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(aResource, aRoot, false);
	}

	public View getView() {
		return FView;
	}

	public void setVisibility(int aVisibility) {
		FView.setVisibility(aVisibility);
	}

	public void setVisibility(boolean aVisibility) {
		// False means GONE, so the hidden view frees its space.
		FView.setVisibility(aVisibility ? View.VISIBLE : View.GONE);
	}

}
