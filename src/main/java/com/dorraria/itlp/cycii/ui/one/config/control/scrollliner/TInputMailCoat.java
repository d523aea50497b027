/*
 * Builds a titled text entry from an email layout, and reads or writes its text trimmed. The
 * two-argument constructor delegates to the three-argument one with a fixed sample hint, so both
 * paths run the same setup.
 */
package com.dorraria.itlp.cycii.ui.one.config.control.scrollliner;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TInputMailCoat extends TViewCoat {

    /*--------------------------------------------------
    |    G L O B A L   V A R I A B L E S               |
    ---------------------------------------------------*/
    private final TextView FTitleView;
    private final EditText FEditView;

    public TInputMailCoat(Context aContext, String aTitle) {
        this(aContext, aTitle, "name@domain.com");
    }

    public TInputMailCoat(Context aContext, String aTitle, String aHint) {
        super(aContext, null, R.layout.one_control_config_list_input_email);
        // 标题
        FTitleView = (TextView) FView.findViewById(R.id.text1);
        FTitleView.setText(aTitle);
        // 输入框
        FEditView = (EditText) FView.findViewById(R.id.edit1);
        FEditView.setHint(aHint);
    }

    public String getInput() {
        // Returns the trimmed text without checking its format, so any string can come back,
        // including an empty one.
        return FEditView.getText().toString().trim();
    }

    public void setInput(String aValue) {
        FEditView.setText(aValue != null ? aValue.trim() : aValue);
    }

}
