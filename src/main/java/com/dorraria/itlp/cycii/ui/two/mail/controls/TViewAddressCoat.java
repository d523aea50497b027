/*
 * Shows a read-only title and a caption of mail addresses, with an optional button. The
 * constructor decides the button's visibility once, from the listener, and clears the caption.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.mail.TMailAddresses;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

// 控件的外衣
public final class TViewAddressCoat extends TViewCoat {

    private TextView  FCtlTitle;
    private TextView  FCtlAddresses;
    private Button    FCtlButton;

    public TViewAddressCoat( Context aContext, ViewGroup aRoot, String aTitle ) {
        this(aContext, aRoot, aTitle, null);
    }

    public TViewAddressCoat( Context aContext, ViewGroup aRoot, String aTitle, View.OnClickListener aClickListener ) {
        super(aContext, aRoot, R.layout.two_activity_view_mail_control_cost_address);

        FCtlTitle     = (TextView)FView.findViewById(R.id.text1);
        FCtlAddresses = (TextView)FView.findViewById(R.id.text2);
        FCtlButton    = (Button)FView.findViewById(R.id.button1);

        FCtlTitle.setText(aTitle);
        // The button is shown only when a listener is given. The three-argument constructor passes
        // null, so there the button stays GONE.
        if (aClickListener == null) {
            FCtlButton.setVisibility(View.GONE);
        } else {
            FCtlButton.setVisibility(View.VISIBLE);
            FCtlButton.setOnClickListener(aClickListener);
        }
        setAddresses((TMailAddresses)null);
    }

    /**
     * Null clears the text. Otherwise goodCaption supplies the caption.
     */
    public void setAddresses( TMailAddresses aAddresses ) {
        if (aAddresses == null) {
            FCtlAddresses.setText((CharSequence)null);
        } else {
            FCtlAddresses.setText(aAddresses.goodCaption());
        }
    }

    /**
     * Null or a count of 0 hides the whole coat, and any other count shows it.
     */
    public void setVisibility( TMailAddresses aAddresses ) {
        setVisibility((aAddresses == null) || (aAddresses.count() == 0) ? View.GONE : View.VISIBLE);
    }

}
