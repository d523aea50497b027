/*
 * Wraps a single-button layout, created with no parent view group, and sets its label and click
 * handler.
 */
package com.dorraria.itlp.cycii.ui.two.common.coat;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TButtonOneCoat extends TViewCoat {	
	private final Button FButton;

	public TButtonOneCoat(Context aContext, String aTitle, View.OnClickListener aOnClickListener) {
		super(aContext, null, R.layout.one_control_config_list_button_of_one);
		FButton = (Button) FView.findViewById(R.id.button1);
		// A null listener leaves the button with no handler; setTitle can change the label
		// afterwards.
		if (aOnClickListener != null) {
			FButton.setOnClickListener(aOnClickListener);
		}
		setTitle(aTitle);
	}
	
	public void setTitle(String aValue) {
		FButton.setText(aValue);
	}
	
}
