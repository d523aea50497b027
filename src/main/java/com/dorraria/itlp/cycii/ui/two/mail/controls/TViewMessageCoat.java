/*
 * Shows a titled message row with an optional icon to the left of the message text. The title is
 * fixed at construction, while setMessage can replace the text at any time, and the text starts
 * empty.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TViewMessageCoat
	extends TViewCoat
{
	private TextView	FCtlTitle;
	private TextView	FCtlMessage;

	public TViewMessageCoat(Context aContext, ViewGroup aRoot, String aTitle) {
		this(aContext, aRoot, 0, aTitle);
	}

	public TViewMessageCoat(Context aContext, ViewGroup aRoot, int aIconRes, String aTitle) {
		super(aContext,
			 aRoot,
			 R.layout.two_activity_view_mail_control_cost_message);
		FCtlTitle = (TextView)FView.findViewById(R.id.text1);
		FCtlMessage = (TextView)FView.findViewById(R.id.text2);

		FCtlTitle.setText(aTitle);
		// An icon resource of 0 means no icon, which is what the three-argument constructor
		// passes. Otherwise the drawable is placed at its intrinsic size on the left of the
		// message text.
		if (aIconRes != 0) {
			Drawable mDrawable = aContext.getResources().getDrawable(aIconRes);
			FCtlMessage.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
		}
		setMessage(null);
	}

	public void setIconRes(int aRes) {

	}

	public void setMessage(String aValue) {
		FCtlMessage.setText(aValue);
	}
}
