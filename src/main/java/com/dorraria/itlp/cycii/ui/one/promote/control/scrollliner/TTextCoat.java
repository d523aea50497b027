package com.dorraria.itlp.cycii.ui.one.promote.control.scrollliner;

import android.content.Context;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TTextCoat extends TViewCoat {

	private String FTitle;
	private String FMessage;

	/**
	 * Shows "title： message" with a full-width colon. For example, "单价" and "12" give "单价： 12".
	 * A message not yet set shows as empty.
	 */
	private void updateText() {
		StringBuilder mBuf = new StringBuilder();
		mBuf.append(FTitle);
		mBuf.append("： ");
		mBuf.append(FMessage == null ? "" : FMessage);
		String mText = mBuf.toString();
		((TextView)FView).setText(mText);
	}

	/**
	 * setTitle already writes to FView, so the superclass constructor must create the view first.
	 */
	public TTextCoat(Context aContext, String aTitle) {
		// UI Controller: Init views
		super(aContext, null, R.layout.one_control_view_mail_text);

		// UI Controller: Init values
		setTitle(aTitle);
	}

	public void setTitle(String aValue) {
		FTitle = aValue;
		updateText();
	}

	public void setMessage(String aValue) {
		FMessage = aValue;
		updateText();
	}

}
