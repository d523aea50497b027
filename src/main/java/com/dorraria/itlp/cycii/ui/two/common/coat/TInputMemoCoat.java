/*
 * Bordered row with a title and an editable memo field whose hint is set at construction; text
 * goes in and comes out trimmed of surrounding whitespace.
 */
package com.dorraria.itlp.cycii.ui.two.common.coat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;

public final class TInputMemoCoat extends TBorderCoat {
	private final TextView FTitleView;
	private final EditText FEditView;

	public TInputMemoCoat(Context aContext, ViewGroup aRoot, TBorder aBorder, String aTitle, String aHint) {
		super(aContext, aRoot, R.layout.two_control_cost_input_memo, aBorder);
		FTitleView = (TextView) FView.findViewById(R.id.text1);
		FEditView = (EditText) FView.findViewById(R.id.edit1);
		FTitleView.setText(aTitle);
		FEditView.setHint(aHint);
	}
	
	public String getInput() {
		// Trimming here means a field holding only spaces reads back as an empty string.
		return FEditView.getText().toString().trim();
	}
	
	public void setInput(String aValue) {
		if (aValue != null) {
			aValue = aValue.trim();
		}
		FEditView.setText(aValue);
	}
	
}
