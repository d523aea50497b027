/*
 * Base for adapter entries holding a view type and title; by default it creates no view, reports
 * no update, stays enabled and ignores clicks.
 */
package com.dorraria.itlp.cycii.ui.controls.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TAdapterElement {

	protected int FViewType;
	public String Title;
	
	public int viewType() {
		return FViewType;
	}

	public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent) {
		return null;
	}

	public boolean updateView(View aView) {
		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	public void click(View aView) {
	}

}
