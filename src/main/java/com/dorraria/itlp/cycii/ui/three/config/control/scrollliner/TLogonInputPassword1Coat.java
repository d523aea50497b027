/*
 * Wraps the first password input row of the logon form. The constructor applies the default
 * typeface to the field, getInput returns the text trimmed, and setInput writes a trimmed value.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TLogonInputPassword1Coat extends TViewCoat
{
	public TLogonInputPassword1Coat(Context aContext, ViewGroup aRoot)
	{
		super(aContext, aRoot, R.layout.three_control_config_list_input_password1);

		// Overrides whatever typeface the layout or input type gives the field with the default
		// typeface.
		this.FEditView.setTypeface(Typeface.DEFAULT);
	}

	private final EditText FEditView = (EditText)this.FView.findViewById(R.id.edit1);

	public String getInput()
	{
		// Leading and trailing spaces of a password are dropped here.
		String mResult = this.FEditView.getText().toString().trim();
		return mResult;
	}

	public void setInput(String aValue)
	{
		if (aValue != null)
		{
			aValue = aValue.trim();
		}
		this.FEditView.setText(aValue);
	}
}
