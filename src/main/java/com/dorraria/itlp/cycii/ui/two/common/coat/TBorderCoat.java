/*
 * Base for list row views that choose a background drawable by the row's place in a group, or keep
 * the current one for None. Subclasses give their layout and border to the constructor, which
 * applies the border at once.
 */
package com.dorraria.itlp.cycii.ui.two.common.coat;

import android.content.Context;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public abstract class TBorderCoat extends TViewCoat {
	
	public enum TBorder {
		None,
		Top,
		Middle,
		Bottom;
	}
	
	public TBorderCoat(Context aContext, ViewGroup aRoot, int aResource, TBorder aBorder) {
		super(aContext, aRoot, aResource);
		setBorder(aBorder);
	}
	
	public void setBorder(TBorder aBorder) {
		// Padding is read first because setting a background drawable can replace the view's
		// padding with the drawable's own.
		int mL = FView.getPaddingLeft();
		int mT = FView.getPaddingTop();
		int mR = FView.getPaddingRight();
		int mB = FView.getPaddingBottom();
		TBorder mBorder = (aBorder == null ? TBorder.None : aBorder);
		switch (mBorder) {
			case Top:
				FView.setBackgroundResource(R.drawable.two_control_list_border_coat_bk_top);
				break;
			case Middle:
				FView.setBackgroundResource(R.drawable.two_control_list_border_coat_bk_middle);
				break;
			case Bottom:
				FView.setBackgroundResource(R.drawable.two_control_list_border_coat_bk_bottom);
				break;
		}
		if (mL != 0 || mT != 0 || mR != 0 || mB != 0) {
			FView.setPadding(mL, mT, mR, mB);
		}
	}

}
