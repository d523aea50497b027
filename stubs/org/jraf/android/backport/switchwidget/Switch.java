package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the switch backport library, which no registry serves: the platform's Switch does
 * the work.
 */
public class Switch extends android.widget.Switch {
	public Switch(Context aContext) {
		super(aContext);
	}

	public Switch(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}
}
