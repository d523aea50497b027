/*
 * Describes one tappable row of a list: it inflates a row layout, fills its two text lines from
 * Title and SubTitle, and shows or hides a trailing icon. It then forwards clicks to the stored
 * listener. createView only inflates, while updateView binds the current field values, so a view
 * can be rebound after the fields change.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TActionElement extends TAdapterElement {

  public String SubTitle;
  public boolean RightEntryIcon;
  public View.OnClickListener OnClickListener;

  public TActionElement(int aViewType, String aTitle, String aSubTitle, boolean aRightEntryIcon,
                        View.OnClickListener aOnClickListener) {
    FViewType = aViewType;
    Title = aTitle;
    SubTitle = aSubTitle;
    RightEntryIcon = aRightEntryIcon;
    OnClickListener = aOnClickListener;
  }

  public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent) {
    return aLayoutInflater.inflate(R.layout.one_control_config_list_action, aParent, false);
  }

  public boolean updateView(View aView) {
    TextView mText1 = (TextView) aView.findViewById(R.id.text1);
    mText1.setText(Title);
    TextView mText2 = (TextView) aView.findViewById(R.id.text2);
    mText2.setText(SubTitle);
    View mRightIcon = aView.findViewById(R.id.image1);
    // GONE rather than INVISIBLE, so a row without the icon leaves no empty space where it would
    // be.
    mRightIcon.setVisibility(RightEntryIcon ? View.VISIBLE : View.GONE);
    return true;
  }

  @Override
  public void click(View aView) {
    // A null listener makes a click on this row do nothing.
    if (OnClickListener != null) {
      OnClickListener.onClick(aView);
    }
  }

}
