/*
 * Inflates the logon logo layout through the TViewCoat base constructor and adds no fields or
 * behaviour of its own.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TLogonLogoCoat extends TViewCoat {

	public TLogonLogoCoat (Context aContext, ViewGroup aRoot) {
		super(aContext, aRoot, R.layout.three_control_config_logon_logo);
	}

}
