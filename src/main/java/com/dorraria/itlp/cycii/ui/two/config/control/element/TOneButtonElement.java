/*
 * Describes a list row made of one button, whose text comes from Title at bind time and whose
 * click goes to OnClickListener. It inflates the same layout as the add-account row but puts no
 * listener on the row itself.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TOneButtonElement extends TAdapterElement {

  public View.OnClickListener OnClickListener;

  public TOneButtonElement(int aViewType, String aTitle, View.OnClickListener aOnClickListener) {
    FViewType = aViewType;
    Title = aTitle;
    OnClickListener = aOnClickListener;
  }

  public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent) {
    View mView =
        aLayoutInflater.inflate(R.layout.one_control_config_list_button_of_one, aParent, false);

    Button mBtn = (Button) mView.findViewById(R.id.button1);

    // The listener field is read at each click, so reassigning it later affects existing views,
    // and a null field ignores the click.
    mBtn.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        if (OnClickListener != null) {
          OnClickListener.onClick(v);
        }
      }
    });

    return mView;
  }

  public boolean updateView(View aView) {
    Button mBtn = (Button) aView.findViewById(R.id.button1);
    mBtn.setText(Title);
    return true;
  }

  public boolean isEnabled() {
    return false;
  }

}
