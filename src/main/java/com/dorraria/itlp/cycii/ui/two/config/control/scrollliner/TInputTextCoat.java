/*
 * Wraps a titled free-text field with a hint and exposes its contents as a trimmed string.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.scrollliner;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TInputTextCoat extends TViewCoat {

  private final TextView FTitleView = (TextView) FView.findViewById(R.id.text1);
  private final EditText FEditView = (EditText) FView.findViewById(R.id.edit1);

  public TInputTextCoat(Context aContext, String aTitle, String aHint) {
    super(aContext, null, R.layout.one_control_config_list_input_text);

    FTitleView.setText(aTitle);
    FEditView.setHint(aHint);
  }

  public String getInput() {
    // Never returns null: an empty field gives an empty string, and input made only of whitespace
    // also becomes empty.
    return FEditView.getText().toString().trim();
  }

  public void setInput(String aValue) {
    // Trimming on set mirrors getInput, so a value written and read back is unchanged apart from
    // surrounding spaces.
    if (aValue != null) {
      aValue = aValue.trim();
    }
    FEditView.setText(aValue);
  }

}
