/*
 * Keeps a context and a view attached later through setView, so subclasses can look up child
 * views.
 */
package com.dorraria.itlp.cycii.ui.controls.element;

import android.content.Context;
import android.view.View;

public abstract class TListItemViewProxy {

	protected final Context FContext;
	protected View FView;

	public TListItemViewProxy(Context aContext) {
		this.FContext = aContext;
	}

	public void setView(View aView) {
		this.FView = aView;
	}

	public View getView() {
		return this.FView;
	}

	/**
	 * Throws until setView supplies a view.
	 */
	public View findViewById(int aId) {
		return this.FView.findViewById(aId);
	}

}
