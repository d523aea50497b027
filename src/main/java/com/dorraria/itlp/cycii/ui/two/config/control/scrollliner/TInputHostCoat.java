/*
 * Wraps a titled text field for a host value. Both setInput and getInput trim surrounding
 * whitespace, so "  abc  " is stored and read back as "abc".
 */
package com.dorraria.itlp.cycii.ui.two.config.control.scrollliner;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TInputHostCoat extends TViewCoat {

  private final TextView FTitleView = (TextView) FView.findViewById(R.id.text1);
  private final EditText FEditView = (EditText) FView.findViewById(R.id.edit1);

  public TInputHostCoat(Context aContext, String aTitle, String aHint) {
    super(aContext, null, R.layout.one_control_config_list_input_host);

    FTitleView.setText(aTitle);
    FEditView.setHint(aHint);
  }

  public String getInput() {
    return FEditView.getText().toString().trim();
  }

  public void setInput(String aValue) {
    // Null is passed on untrimmed, which leaves the field empty.
    if (aValue != null) {
      aValue = aValue.trim();
    }
    FEditView.setText(aValue);
  }

}
