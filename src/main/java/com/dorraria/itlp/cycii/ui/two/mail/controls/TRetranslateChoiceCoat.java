/*
 * Wraps one checkable choice row whose title and value are fixed at construction.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

// 控件的外衣
public final class TRetranslateChoiceCoat extends TViewCoat {

    private CheckedTextView  FCtlCheck;

    public TRetranslateChoiceCoat( Context aContext, ViewGroup aRoot, String aTitle, Object aValue, View.OnClickListener aClickListener ) {
        super(aContext, aRoot, R.layout.two_activity_view_mail_control_cost_retranslate_choice);

        FCtlCheck   = (CheckedTextView)FView.findViewById(R.id.check1);

        FCtlCheck.setText(aTitle);
        // The whole row takes the click, and its tag holds aValue so a listener shared by several
        // rows can tell which one was tapped. The check mark is not toggled here, so the caller
        // must call setCheck.
        FView.setOnClickListener(aClickListener);
        FView.setTag(aValue);
        setCheck(false);
    }

    public void setCheck( boolean aCheck ) {
        FCtlCheck.setChecked(aCheck);
    }
}
