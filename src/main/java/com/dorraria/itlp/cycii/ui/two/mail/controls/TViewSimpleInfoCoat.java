/*
 * Shows a compact from/to line with an attachment marker and a button whose click listener the
 * caller supplies. setInfo replaces the text and shows the marker only when the mail has
 * attachments. The constructor starts with no text and no marker.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TViewSimpleInfoCoat
	extends TViewCoat
{
	private TextView	FCtlFromTo;
	private ImageView	FCtlAttachment;
	private Button		FCtlButton;

	public TViewSimpleInfoCoat(Context aContext,
							  ViewGroup aRoot,
							  View.OnClickListener aClickListener) {
		super(aContext,
			 aRoot,
			 R.layout.two_activity_view_mail_control_cost_simple_info);

		FCtlFromTo = (TextView)FView.findViewById(R.id.text1);
		FCtlAttachment = (ImageView)FView.findViewById(R.id.image1);
		FCtlButton = (Button)FView.findViewById(R.id.button1);

		setInfo(null, false);
		FCtlButton.setOnClickListener(aClickListener);
	}

	public void setInfo(String aFromTo, boolean aAttachment) {
		FCtlFromTo.setText(aFromTo);
		// GONE rather than INVISIBLE, so a hidden marker takes up no space in the row.
		FCtlAttachment.setVisibility(aAttachment ? View.VISIBLE : View.GONE);
	}
}
