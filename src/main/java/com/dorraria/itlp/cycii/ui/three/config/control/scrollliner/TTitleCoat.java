/*
 * Shows a title string in an inflated layout, taking the text either directly or as a string
 * resource that the int constructor resolves first.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TTitleCoat extends TViewCoat {

	public TTitleCoat (Context aContext, ViewGroup aRoot, String aTitle) {
		super(aContext, aRoot, R.layout.three_control_config_list_title);
		setTitle(aTitle);
	}

	public TTitleCoat (Context aContext, ViewGroup aRoot, int aTitleRes) {
		this(aContext, aRoot, aContext.getString(aTitleRes));
	}

	public void setTitle (String aValue) {
		// Casts FView itself, not a child found by id, so an FView that is not a TextView throws
		// ClassCastException here.
		TextView mLabelView = (TextView) FView;
		mLabelView.setText(aValue);
	}

}
