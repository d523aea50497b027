/*
 * Wraps a text view and shows one line, "title： message", built again each time the title or the
 * message is set.
 */
package com.dorraria.itlp.cycii.ui.one.mail.control.scrollliner;

import android.content.Context;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TTextCoat extends TViewCoat {

	private String FTitle;
	private String FMessage = "";

	private void updateText() {
		// Before setMessage is called the message part is empty.
		String mText = FTitle + "： " + FMessage;
		((TextView) FView).setText(mText);
	}

	/**
	 * Setting the title here makes the view show "title： " straight away.
	 */
	public TTextCoat(Context aContext, String aTitle) {
		super(aContext, null, R.layout.one_control_view_mail_text);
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
