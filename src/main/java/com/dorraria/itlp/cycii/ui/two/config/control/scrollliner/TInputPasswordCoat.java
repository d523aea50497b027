/*
 * Wraps a titled password field whose text is trimmed both when it is set and when it is read.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.scrollliner;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TInputPasswordCoat extends TViewCoat {

  private final TextView FTitleView = (TextView) FView.findViewById(R.id.text1);
  private final EditText FEditView = (EditText) FView.findViewById(R.id.edit1);

  public TInputPasswordCoat(Context aContext, String aTitle, String aHint) {
    super(aContext, null, R.layout.one_control_config_list_input_password);

    FTitleView.setText(aTitle);
    FEditView.setHint(aHint);
  }

  public String getInput() {
    // Trimming drops leading or trailing spaces typed as part of the password, so " ab " is
    // returned as "ab".
    return FEditView.getText().toString().trim();
  }

  public void setInput(String aValue) {
    // Null passes through untrimmed and clears the field.
    if (aValue != null) {
      aValue = aValue.trim();
    }
    FEditView.setText(aValue);
  }

}
