/*
 * Wraps an inflated username-entry layout and exposes its EditText as trimmed text, trimming on
 * both read and write.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TLogonInputUsernameCoat extends TViewCoat {

	private final EditText FEditView;

	public TLogonInputUsernameCoat (Context aContext, ViewGroup aRoot) {
		super(aContext, aRoot, R.layout.three_control_config_list_input_username);
		FEditView = (EditText) FView.findViewById(R.id.edit1);
	}

	public String getInput () {
		return FEditView.getText().toString().trim();
	}

	/**
	 * Null skips the trim and goes straight to setText, which avoids calling trim on null.
	 */
	public void setInput (String aValue) {
		if (aValue != null)
			aValue = aValue.trim();
		FEditView.setText(aValue);
	}

}
