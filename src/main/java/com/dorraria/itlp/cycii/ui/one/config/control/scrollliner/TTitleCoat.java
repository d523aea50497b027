package com.dorraria.itlp.cycii.ui.one.config.control.scrollliner;

import android.content.Context;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TTitleCoat extends TViewCoat {

    /*--------------------------------------------------
    |    C O N S T R U C T I O N   &   D E S T R U C T |
    ---------------------------------------------------*/
    public TTitleCoat(Context aContext, String aTitle) {
        super(aContext, null, R.layout.one_control_config_list_title);
        setTitle(aTitle);
    }

    /**
     * The layout root is cast straight to TextView, so it must be one. Can be called again to
     * retitle the header.
     */
    public void setTitle(String aValue) {
        ((TextView) FView).setText(aValue);
    }

}
