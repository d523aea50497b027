/*
 * Wraps an inflated layout holding a backport Switch and exposes its checked state as a boolean.
 * The constructor forces the switch off, so a stored value only appears after setCheck is called.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

import org.jraf.android.backport.switchwidget.Switch;

public final class TLogonInputSslCoat extends TViewCoat {

	private final Switch FSwitchView;

	public TLogonInputSslCoat (Context aContext, ViewGroup aRoot) {
		super(aContext, aRoot, R.layout.three_control_config_list_input_ssl);
		FSwitchView = (Switch) FView.findViewById(R.id.switch1);

		FSwitchView.setChecked(false);
	}

	public boolean getCheck () {
		return FSwitchView.isChecked();
	}

	public void setCheck (boolean aValue) {
		FSwitchView.setChecked(aValue);
	}

}
