/*
 * Shows a mail subject line. The root of the inflated layout is used directly as the TextView, and
 * it stays empty until setTitle is called.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TViewSubjectCoat
	extends TViewCoat
{
	public TViewSubjectCoat(Context aContext, ViewGroup aRoot) {
		super(aContext, aRoot, R.layout.two_activity_view_mail_control_cost_subject);
		setTitle(null);
	}

	/**
	 * The cast requires the layout root to be a TextView; any other root type throws
	 * ClassCastException here.
	 */
	public void setTitle(String aValue) {
		((TextView)FView).setText(aValue);
	}
}
