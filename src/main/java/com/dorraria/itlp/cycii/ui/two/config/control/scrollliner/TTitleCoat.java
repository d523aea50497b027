/*
 * Wraps a heading layout and sets its text at construction or later through setTitle.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.scrollliner;

import android.content.Context;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TTitleCoat extends TViewCoat {

  public TTitleCoat(Context aContext, String aTitle) {
    super(aContext, null, R.layout.one_control_config_list_title);
    setTitle(aTitle);
  }

  /**
   * Casts FView itself, so the root view of the title layout must be a TextView.
   */
  public void setTitle(String aValue) {
    ((TextView) FView).setText(aValue);
  }

}
