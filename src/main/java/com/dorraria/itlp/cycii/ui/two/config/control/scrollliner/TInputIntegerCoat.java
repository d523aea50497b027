/*
 * Wraps a titled field for a number that is entered as text. Values go in and come out as trimmed
 * strings, so callers parse them.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.scrollliner;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TInputIntegerCoat extends TViewCoat {

  private final TextView FTitleView = (TextView) FView.findViewById(R.id.text1);
  private final EditText FEditView = (EditText) FView.findViewById(R.id.edit1);

  public TInputIntegerCoat(Context aContext, String aTitle, String aHint) {
    super(aContext, null, R.layout.one_control_config_list_input_integer);

    FTitleView.setText(aTitle);
    FEditView.setHint(aHint);

    // Device-specific override of the numeric input type
    String model = Build.MODEL;
    // For one specific device model string, the input type is reset to the plain number class,
    // replacing whatever numeric type the layout sets; on every other model, or when MODEL is
    // null, the layout's type stays.
    if (model != null) {
      if (model.equalsIgnoreCase("GT-S5830i")) {
        FEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
      }
    }
  }

  /**
   * Returns text, not an int: an empty field yields an empty string, and parsing is left to the
   * caller.
   */
  public String getInput() {
    return FEditView.getText().toString().trim();
  }

  public void setInput(String aValue) {
    if (aValue != null) {
      aValue = aValue.trim();
    }
    FEditView.setText(aValue);
  }

}
