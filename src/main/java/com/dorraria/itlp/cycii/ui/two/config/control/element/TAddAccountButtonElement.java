/*
 * Builds a list row holding a single button whose click goes to OnClickListener. If
 * OnDebugClickListener is set when the view is created, the whole row also becomes clickable and
 * calls it. Title is written to the button in updateView, not in createView.
 */
package com.dorraria.itlp.cycii.ui.two.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TAddAccountButtonElement extends TAdapterElement {

  public View.OnClickListener OnClickListener;
  public View.OnClickListener OnDebugClickListener;

  public TAddAccountButtonElement(int aViewType, String aTitle, View.OnClickListener aOnClickListener,
      View.OnClickListener aOnDebugClickListener) {
    FViewType = aViewType;
    Title = aTitle;
    OnClickListener = aOnClickListener;
    OnDebugClickListener = aOnDebugClickListener;
  }

  public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent) {
    View mView = aLayoutInflater.inflate(R.layout.one_control_config_list_button_of_one, aParent, false);

    Button mBtn = (Button) mView.findViewById(R.id.button1);

    // The wrapper reads OnClickListener at click time, so replacing the field after the view
    // exists still takes effect, and a null field turns the click into a no-op.
    mBtn.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        if (OnClickListener != null) {
          OnClickListener.onClick(v);
        }
      }
    });
    // Checked only once at inflation, so assigning OnDebugClickListener later does not attach it
    // to a view that already exists.
    if (OnDebugClickListener != null) {
      mView.setClickable(true);
      mView.setOnClickListener(OnDebugClickListener);
    }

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
