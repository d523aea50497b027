/*
 * Builds a titled checkbox row and exposes its checked state. The title is fixed at construction,
 * while getCheck and setCheck read and write the live CheckBox, so the value returned is whatever
 * the user last toggled.
 */
package com.dorraria.itlp.cycii.ui.one.config.control.scrollliner;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TInputBooleanCoat extends TViewCoat {
    /*--------------------------------------------------
    |    G L O B A L   V A R I A B L E S               |
    ---------------------------------------------------*/
    private final TextView FTitleView;
    private final CheckBox FCheckView;

    public TInputBooleanCoat(Context aContext, String aTitle) {
        super(aContext, null, R.layout.one_control_config_list_input_check);
        // 标题
        FTitleView = (TextView) FView.findViewById(R.id.text1);
        FTitleView.setText(aTitle);
        // 勾选
        FCheckView = (CheckBox) FView.findViewById(R.id.check1);
        // Starts unchecked whatever the layout says; callers use setCheck to load a saved value.
        FCheckView.setChecked(false);
    }

    public boolean getCheck() {
        return FCheckView.isChecked();
    }

    public void setCheck(boolean aValue) {
        FCheckView.setChecked(aValue);
    }

}
