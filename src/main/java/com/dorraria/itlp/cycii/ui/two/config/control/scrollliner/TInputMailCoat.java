/*
 * Wraps a titled field for an email address, and the shorter constructor supplies a fixed
 * placeholder hint. Input is trimmed both on the way in and on the way out, and setReadonly stops
 * further typing.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.scrollliner;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TInputMailCoat extends TViewCoat {

  private final TextView FTitleView = (TextView) FView.findViewById(R.id.text1);
  private final EditText FEditView = (EditText) FView.findViewById(R.id.edit1);

  public TInputMailCoat(Context aContext, String aTitle) {
    this(aContext, aTitle, "name@domain.com");
  }

  public TInputMailCoat(Context aContext, String aTitle, String aHint) {
    super(aContext, null, R.layout.one_control_config_list_input_email);

    FTitleView.setText(aTitle);
    FEditView.setHint(aHint);
  }

  public String getInput() {
    return FEditView.getText().toString().trim();
  }

  public void setInput(String aValue) {
    if (aValue != null) {
      aValue = aValue.trim();
    }
    FEditView.setText(aValue);
  }

  public void setReadonly() {
    // Removing the key listener blocks keyboard edits while the field still shows its text.
    // setInput can still change the text, and nothing here turns editing back on.
    FEditView.setKeyListener(null);
  }

}
