/*
 * Bordered row that shows only a title, set in the constructor and replaceable through setTitle.
 */
package com.dorraria.itlp.cycii.ui.two.common.coat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;

public final class TInfoTitleCoat extends TBorderCoat {
	private final TextView FTitleView;
	
	public TInfoTitleCoat(Context aContext, ViewGroup aRoot, TBorder aBorder, String aTitle) {
		super(aContext, aRoot, R.layout.two_control_cost_info_title, aBorder);
		// The layout must contain a TextView with id text1, or the cast or the setText call fails.
		FTitleView = (TextView) FView.findViewById(R.id.text1);
		FTitleView.setText(aTitle);
	}
	
	public void setTitle(String aValue) {
		FTitleView.setText(aValue);
	}
	
}
