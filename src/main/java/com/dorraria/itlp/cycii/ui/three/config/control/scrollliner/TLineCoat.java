/*
 * Wraps the separator line layout in a view coat; it only inflates that layout through the
 * superclass constructor.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TLineCoat extends TViewCoat
{
	public TLineCoat(Context aContext, ViewGroup aRoot)
	{
		super(aContext, aRoot, R.layout.three_control_config_line);
	}
}
