/*
 * Builds a row of two buttons from a layout and keeps references to both so their captions can be
 * changed later. Each button is looked up, given its listener if one was passed, and given its
 * title, first button1 and then button2, with no link between the two.
 */
package com.dorraria.itlp.cycii.ui.one.config.control.scrollliner;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TButtonTwoCoat extends TViewCoat {

    /*--------------------------------------------------
    |    G L O B A L   V A R I A B L E S               |
    ---------------------------------------------------*/
    private final Button FButton1;
    private final Button FButton2;

    public TButtonTwoCoat(Context aContext, String aTitle1, View.OnClickListener aOnClickListener1, String aTitle2, View.OnClickListener aOnClickListener2) {
        super(aContext, null, R.layout.one_control_config_list_button_of_two);
        // 首个按钮
        FButton1 = (Button) FView.findViewById(R.id.button1);
        // A null listener is skipped rather than set, so the button keeps whatever click behaviour
        // it was inflated with.
        if (aOnClickListener1 != null) {
            FButton1.setOnClickListener(aOnClickListener1);
        }
        setTitle1(aTitle1);
        // 第二按钮
        FButton2 = (Button) FView.findViewById(R.id.button2);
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
