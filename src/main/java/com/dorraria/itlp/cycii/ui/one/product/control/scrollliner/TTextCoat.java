/*
 * Renders a single text line as a title, a full-width colon and a space, then a message, and
 * rebuilds the text whenever either part is set.
 */
package com.dorraria.itlp.cycii.ui.one.product.control.scrollliner;

import android.content.Context;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TTextCoat extends TViewCoat {

	private String FTitle;
	private String FMessage;

	/**
	 * A null message becomes empty text, while a null title is turned into the text "null" by
	 * String.valueOf; for example, title "To" with a null message shows "To： ".
	 */
	private void updateText() {
		String mText = new StringBuilder(String.valueOf(FTitle))
		.append("： ")
		.append(FMessage == null ? "" : FMessage)
		.toString();
		((TextView) FView).setText(mText);
	}

	public TTextCoat(Context aContext, String aTitle) {
		// updateText casts FView to TextView, so this layout's root view must be a TextView.
		super(aContext, null, R.layout.one_control_view_mail_text);
		// The title is set only after super has created the view, because updateText writes into
		// it straight away.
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
