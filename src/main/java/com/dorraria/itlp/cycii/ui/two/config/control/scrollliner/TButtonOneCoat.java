/*
 * Wraps a single-button layout: the constructor wires an optional click listener and sets the
 * caption, and setTitle changes the caption later.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.scrollliner;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TButtonOneCoat extends TViewCoat {

  /**
   * Runs after the superclass constructor returns, so FView must already be assigned by then.
   */
  private final Button FButton = (Button) FView.findViewById(R.id.button1);

  public TButtonOneCoat(Context aContext, String aTitle, View.OnClickListener aOnClickListener) {
    super(aContext, null, R.layout.one_control_config_list_button_of_one);
    if (aOnClickListener != null) {
      FButton.setOnClickListener(aOnClickListener);
    }
    setTitle(aTitle);
  }

  public void setTitle(String aValue) {
    FButton.setText(aValue);
  }

}
