/*
 * Wraps a labeled host input row. The constructor sets the label, getInput returns the typed text
 * trimmed, and setInput writes a trimmed value into the field.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TLogonInputHostCoat extends TViewCoat
{
	public TLogonInputHostCoat(Context aContext, ViewGroup aRoot, String aTitle)
	{
		super(aContext, aRoot, R.layout.three_control_config_list_input_host);

		this.FTitleView.setText(aTitle);
	}

	public TLogonInputHostCoat(Context aContext, ViewGroup aRoot, int aTitleRes)
	{
		this(aContext, aRoot, aContext.getString(aTitleRes));
	}

	private final TextView FTitleView = (TextView)this.FView.findViewById(R.id.text1);
	private final EditText FEditView = (EditText)this.FView.findViewById(R.id.edit1);

	public String getInput()
	{
		// Leading and trailing whitespace never reaches the caller.
		String mResult = this.FEditView.getText().toString().trim();
		return mResult;
	}

	public void setInput(String aValue)
	{
		// A null value is passed to the field unchanged; any other value is trimmed first.
		if (aValue != null)
		{
			aValue = aValue.trim();
		}
		this.FEditView.setText(aValue);
	}
}
