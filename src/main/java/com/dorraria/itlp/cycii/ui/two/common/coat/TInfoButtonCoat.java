/*
 * Bordered row with a title and a message line; the title is fixed at construction while the
 * message can be replaced and made clickable.
 */
package com.dorraria.itlp.cycii.ui.two.common.coat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;

public final class TInfoButtonCoat extends TBorderCoat {
	private final TextView FTitleView;
	private final TextView FMessageView;
	
	public TInfoButtonCoat(Context aContext, ViewGroup aRoot, TBorder aBorder, String aTitle, String aMessage) {
		super(aContext, aRoot, R.layout.two_control_cost_info_button, aBorder);
		FTitleView = (TextView) FView.findViewById(R.id.text1);
		FMessageView = (TextView) FView.findViewById(R.id.text2);
		FTitleView.setText(aTitle);
		FMessageView.setText(aMessage);
	}
	
	public void setMessage(String aValue) {
		FMessageView.setText(aValue);
	}
	
	/**
	 * Only the message view receives the listener, so taps elsewhere in the row, including the
	 * title, are not handled here.
	 */
	public void setOnClickListener(View.OnClickListener aListener) {
		FMessageView.setOnClickListener(aListener);
	}
	
}
