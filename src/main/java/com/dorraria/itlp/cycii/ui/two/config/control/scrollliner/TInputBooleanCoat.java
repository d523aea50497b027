/*
 * Wraps a titled checkbox row whose state starts unchecked and is read and written through
 * getCheck and setCheck.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.scrollliner;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TInputBooleanCoat extends TViewCoat {

  private final TextView FTitleView = (TextView) FView.findViewById(R.id.text1);
  private final CheckBox FCheckView = (CheckBox) FView.findViewById(R.id.check1);

  public TInputBooleanCoat(Context aContext, String aTitle) {
    super(aContext, null, R.layout.one_control_config_list_input_check);
    FTitleView.setText(aTitle);
    // Forces a starting state of false whatever the layout declares, so getCheck returns false
    // until setCheck or the user changes it.
    FCheckView.setChecked(false);
  }

  public boolean getCheck() {
    return FCheckView.isChecked();
  }

  public void setCheck(boolean aValue) {
    FCheckView.setChecked(aValue);
  }

}
