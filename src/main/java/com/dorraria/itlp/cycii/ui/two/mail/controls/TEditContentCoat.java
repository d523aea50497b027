/*
 * Wraps a content edit field whose text can be set as a plain String or as a styled Spanned, and
 * is read back as the field's Editable. The constructor clears it.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

// 控件的外衣
public final class TEditContentCoat extends TViewCoat {

    private EditText  FCtlInput;

    public TEditContentCoat( Context aContext, ViewGroup aRoot ) {
        super(aContext, aRoot, R.layout.two_activity_edit_mail_control_cost_content);

        FCtlInput  = (EditText)FView.findViewById(R.id.edit1);
        setInput((String)null);
    }

    public void setInput( Spanned aInput ) {
        FCtlInput.setText(aInput);
    }

    public void setInput( String aInput ) {
        FCtlInput.setText(aInput);
    }

    /**
     * Returns the field's live Editable, so edits made to it show in the field. Call toString for
     * a fixed copy.
     */
    public Editable getInput() {
        return FCtlInput.getEditableText();
    }

}
