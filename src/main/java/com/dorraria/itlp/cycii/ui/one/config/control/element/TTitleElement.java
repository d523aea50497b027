/*
 * Describes a header row that only shows Title; it returns false from isEnabled and uses a layout
 * whose root view is the TextView itself.
 */
package com.dorraria.itlp.cycii.ui.one.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TTitleElement extends TAdapterElement {

    public TTitleElement(int aViewType, String aTitle) {
        FViewType = aViewType;
        Title = aTitle;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent) {
        return aLayoutInflater.inflate(R.layout.one_control_config_list_title, aParent, false);
    }

    @Override
    public boolean updateView(View aView) {
        ((TextView) aView).setText(Title);
        return true;
    }

}
