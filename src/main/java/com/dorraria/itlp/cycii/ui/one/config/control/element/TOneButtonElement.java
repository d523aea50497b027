/*
 * Describes a list row made of a single button whose text comes from Title and whose clicks go to
 * OnClickListener. createView inflates the layout and wires the button once, and updateView only
 * sets the button text.
 */
package com.dorraria.itlp.cycii.ui.one.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TOneButtonElement extends TAdapterElement {

    // 按钮事件
    public View.OnClickListener OnClickListener;

    public TOneButtonElement(int aViewType, String aTitle, View.OnClickListener aOnClickListener) {
        FViewType = aViewType;
        Title = aTitle;
        OnClickListener = aOnClickListener;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent) {
        View mView = aLayoutInflater.inflate(R.layout.one_control_config_list_button_of_one, aParent, false);
        // 按钮
        Button mBtn = (Button) mView.findViewById(R.id.button1);
        // The wrapper reads the OnClickListener field at click time, so a listener assigned after
        // the view exists still takes effect, and a null field turns the tap into a no-op.
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OnClickListener != null) {
                    OnClickListener.onClick(view);
                }
            }
        });
        return mView;
    }

    @Override
    public boolean updateView(View aView) {
        // 更新按钮标题
        Button mBtn = (Button) aView.findViewById(R.id.button1);
        mBtn.setText(Title);
        return true;
    }

}
