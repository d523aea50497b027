/*
 * Wraps a titled subject edit field. The constructor sets the title and clears the input, and
 * getInput returns the trimmed text.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

// 控件的外衣
public final class TEditSubjectCoat extends TViewCoat {

    private TextView  FCtlTitle;
    private EditText  FCtlInput;

    public TEditSubjectCoat( Context aContext, ViewGroup aRoot, String aTitle ) {
        this(aContext, aRoot, aTitle, null);
    }

    public TEditSubjectCoat( Context aContext, ViewGroup aRoot, String aTitle, View.OnClickListener aClickListener ) {
        super(aContext, aRoot, R.layout.two_activity_edit_mail_control_cost_subject);

        FCtlTitle = (TextView)FView.findViewById(R.id.text1);
        FCtlInput = (EditText)FView.findViewById(R.id.edit1);

        // The title is set once here, and the class has no setter to change it later.
        FCtlTitle.setText(aTitle);
        setInput((String)null);
    }

    public void setInput( String aInput ) {
        FCtlInput.setText(aInput);
    }

    /**
     * Trimmed, so an input of spaces alone reads as an empty string.
     */
    public String getInput() {
        return FCtlInput.getText().toString().trim();
    }

}
