/*
 * Wraps an editable mail address list view from the coat's layout and passes titles, tags,
 * addresses, focus and checks through to it. The constructor turns on editing, wires the add
 * button to the given listener, sets the title and clears the addresses, so a new coat starts
 * empty.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.mail.TMailAddresses;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;
import com.dorraria.itlp.cycii.ui.two.common.control.TMailAddressView;

// 控件的外衣
public final class TEditAddressCoat extends TViewCoat {

    private TMailAddressView  FCtlAddresses;

    public TEditAddressCoat( Context aContext, ViewGroup aRoot, String aTitle ) {
        this(aContext, aRoot, aTitle, null);
    }

    public TEditAddressCoat( Context aContext, ViewGroup aRoot, String aTitle, View.OnClickListener aClickListener ) {
        super(aContext, aRoot, R.layout.two_activity_edit_mail_control_cost_address);

        // The address view is looked up inside FView, the view held by the base coat, and every
        // later method delegates to it.
        FCtlAddresses =  (TMailAddressView)FView.findViewById(R.id.address1);
        FCtlAddresses.setEditable(true);
        FCtlAddresses.setAddButtonOnClick(aClickListener);
        setTitle(aTitle);
        setAddresses((TMailAddresses)null);
    }

    public void setTitle( String aTitle ) {
        FCtlAddresses.setTitle(aTitle);
    }

    /**
     * The tag is boxed as an Integer and goes on the inner address view, not on the coat's own
     * view.
     */
    public void setTag( int aTag ) {
        FCtlAddresses.setTag(Integer.valueOf(aTag));
    }

    public void setAddresses(TMailAddresses aAddresses) {
        FCtlAddresses.setAddresses(aAddresses);
    }

    public TMailAddresses getInput() {
        return FCtlAddresses.addresses();
    }

    public boolean checkAddresses() {
        return FCtlAddresses.checkAddresses();
    }

    /**
     * Hides the whole coat when the list is null or empty. For example, a count of 0 gives GONE
     * and a count of 2 gives VISIBLE.
     */
    public void setVisibility(TMailAddresses aAddresses) {
        setVisibility((aAddresses == null) || (aAddresses.count() == 0) ? View.GONE : View.VISIBLE);
    }

    public void setInputOnFocusChange( View.OnFocusChangeListener aListener ) {
        FCtlAddresses.setInputOnFocusChange(aListener);
    }

    public boolean hasFocus() {
        return FCtlAddresses.inputHasFocus();
    }

    public boolean isEmpty() {
        return FCtlAddresses.isEmpty();
    }

}
