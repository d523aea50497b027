/*
 * Bordered row showing a title and a message with the same view ids as the text2 variant but a
 * different layout; setMessage updates the message later.
 */
package com.dorraria.itlp.cycii.ui.two.common.coat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;

public final class TInfoTextCoat extends TBorderCoat {
	private final TextView FTitleView;
	private final TextView FMessageView;
	
	public TInfoTextCoat(Context aContext, ViewGroup aRoot, TBorder aBorder, String aTitle, String aMessage) {
		super(aContext, aRoot, R.layout.two_control_cost_info_text, aBorder);
		FTitleView = (TextView) FView.findViewById(R.id.text1);
		FMessageView = (TextView) FView.findViewById(R.id.text2);
		FTitleView.setText(aTitle);
		FMessageView.setText(aMessage);
	}
	
	/**
	 * The title has no setter, so it keeps its constructor value.
	 */
	public void setMessage(String aValue) {
		FMessageView.setText(aValue);
	}
	
}
