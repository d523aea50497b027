/*
 * Describes a list row with a title and an edit field. The input type and hint are applied once
 * when the view is inflated, while updateView writes Title and InputText each time it binds.
 * InputText is pushed into the field, but nothing here copies typed text back into it.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TInputElement extends TAdapterElement {

  public int InputType;
  public String HintText;
  public String InputText;

  public TInputElement(int aViewType, String aTitle, int aInputType, String aHintText) {
    FViewType = aViewType;
    Title = aTitle;
    InputType = aInputType;
    HintText = aHintText;
  }

  public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent) {
    View mView = aLayoutInflater.inflate(R.layout.one_control_config_list_input, aParent, false);
    EditText mEdit = (EditText) mView.findViewById(R.id.edit1);
    mEdit.setInputType(InputType);
    mEdit.setHint(HintText);
    return mView;
  }

  public boolean updateView(View aView) {
    TextView mTitle = (TextView) aView.findViewById(R.id.text1);
    mTitle.setText(Title);
    EditText mEdit = (EditText) aView.findViewById(R.id.edit1);
    // A null InputText leaves the edit field empty.
    mEdit.setText(InputText);
    return true;
  }

  public boolean isEnabled() {
    return false;
  }

}
