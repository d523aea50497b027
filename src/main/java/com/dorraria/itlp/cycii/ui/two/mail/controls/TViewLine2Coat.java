/*
 * Adds a fixed layout with no fields or behaviour of its own; the constructor only passes the
 * context, parent and layout to TViewCoat.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TViewLine2Coat
	extends TViewCoat
{
	public TViewLine2Coat(Context aContext, ViewGroup aRoot) {
		super(aContext, aRoot, R.layout.two_activity_view_mail_control_cost_line2);
	}
}
