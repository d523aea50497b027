/*
 * Builds a titled text entry for whole numbers, with the same trimmed get and set as the other
 * input rows. Its input type comes from the layout, except on one device model, where the
 * constructor replaces it in code.
 */
package com.dorraria.itlp.cycii.ui.one.config.control.scrollliner;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TInputIntegerCoat extends TViewCoat {

    /*--------------------------------------------------
    |    G L O B A L   V A R I A B L E S               |
    ---------------------------------------------------*/
    private final TextView FTitleView;
    private final EditText FEditView;

    public TInputIntegerCoat(Context aContext, String aTitle, String aHint) {
        super(aContext, null, R.layout.one_control_config_list_input_integer);
        // 标题
        FTitleView = (TextView) FView.findViewById(R.id.text1);
        FTitleView.setText(aTitle);
        // 输入框
        FEditView = (EditText) FView.findViewById(R.id.edit1);
        FEditView.setHint(aHint);
        // GT-S5830i 机型强制使用数字键盘
        String mModel = Build.MODEL;
        // Build.MODEL is checked for null first and compared ignoring case, so "gt-s5830i" also
        // matches; on every other model the layout's input type is left as is.
        if (mModel!=null&&mModel.equalsIgnoreCase("GT-S5830i")) {
            FEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public String getInput() {
        return FEditView.getText().toString().trim();
    }

    public void setInput(String aValue) {
        FEditView.setText(aValue != null ? aValue.trim() : aValue);
    }

}
