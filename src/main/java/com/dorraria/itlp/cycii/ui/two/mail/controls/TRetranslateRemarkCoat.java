/*
 * Wraps a remark edit field that starts empty and can be enabled or disabled.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

// 控件的外衣
public final class TRetranslateRemarkCoat extends TViewCoat {

    private EditText  FCtlRemark;

    public TRetranslateRemarkCoat( Context aContext, ViewGroup aRoot) {
        super(aContext, aRoot, R.layout.two_activity_view_mail_control_cost_retranslate_remark);

        FCtlRemark   = (EditText)FView.findViewById(R.id.edit1);

        setInput(null);
    }

    public void setInput(String aValue) {
        FCtlRemark.setText(aValue);
    }

    /**
     * Unlike the subject and search coats, this returns the text untrimmed.
     */
    public String getInput() {
        return FCtlRemark.getText().toString();
    }

    /**
     * Enables or disables only the edit field, not the coat's outer view.
     */
    public void setEnabled( boolean aValue ) {
        FCtlRemark.setEnabled(aValue);
    }
}
