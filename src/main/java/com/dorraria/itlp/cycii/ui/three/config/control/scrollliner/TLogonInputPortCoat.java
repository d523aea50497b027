/*
 * Wraps an inflated port-entry layout and exposes its EditText as trimmed text. On the device
 * model named in the constructor, the field is switched to the plain numeric input type.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TLogonInputPortCoat extends TViewCoat {

	private final EditText FEditView;

	public TLogonInputPortCoat (Context aContext, ViewGroup aRoot) {
		super(aContext, aRoot, R.layout.three_control_config_list_input_port);
		FEditView = (EditText) FView.findViewById(R.id.edit1);

		// 此机型使用系统数字键盘
		String mModel = Build.MODEL;
		if (mModel != null && mModel.equalsIgnoreCase("GT-S5830i"))
			FEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public String getInput () {
		return FEditView.getText().toString().trim();
	}

	/**
	 * A null value reaches setText unchanged, while any other value is trimmed first, so getInput
	 * returns exactly what was set.
	 */
	public void setInput (String aValue) {
		if (aValue != null)
			aValue = aValue.trim();
		FEditView.setText(aValue);
	}

}
