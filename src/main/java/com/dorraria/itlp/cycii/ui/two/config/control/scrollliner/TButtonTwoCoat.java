/*
 * Wraps a layout with two buttons. Each button gets its own caption and optional click listener at
 * construction and can be renamed later through setTitle1 and setTitle2.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.scrollliner;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TButtonTwoCoat extends TViewCoat {

  /**
   * Both lookups run after the superclass constructor, which must already have set FView, and the
   * layout must contain both button ids.
   */
  private final Button FButton1 = (Button) FView.findViewById(R.id.button1);
  private final Button FButton2 = (Button) FView.findViewById(R.id.button2);

  public TButtonTwoCoat(Context aContext, String aTitle1, View.OnClickListener aOnClickListener1,
      String aTitle2, View.OnClickListener aOnClickListener2) {
    super(aContext, null, R.layout.one_control_config_list_button_of_two);

    // A null listener is skipped, so this code attaches nothing to that button.
    if (aOnClickListener1 != null) {
      FButton1.setOnClickListener(aOnClickListener1);
    }
    setTitle1(aTitle1);

    if (aOnClickListener2 != null) {
      FButton2.setOnClickListener(aOnClickListener2);
    }
    setTitle2(aTitle2);
  }

  public void setTitle1(String aValue) {
    FButton1.setText(aValue);
  }

  public void setTitle2(String aValue) {
    FButton2.setText(aValue);
  }

}
