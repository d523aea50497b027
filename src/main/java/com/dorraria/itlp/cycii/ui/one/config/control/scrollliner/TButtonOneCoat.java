package com.dorraria.itlp.cycii.ui.one.config.control.scrollliner;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TButtonOneCoat extends TViewCoat {

    /*--------------------------------------------------
    |    G L O B A L   V A R I A B L E S               |
    ---------------------------------------------------*/
    private final Button FButton;

    /**
     * @param aContext         视图环境
     * @param aTitle           标题文本
     * @param aOnClickListener 点击事件
     */
    public TButtonOneCoat(Context aContext, String aTitle, View.OnClickListener aOnClickListener) {
        super(aContext, null, R.layout.one_control_config_list_button_of_one);
        // 按钮
        FButton = (Button) FView.findViewById(R.id.button1);
        // A null listener leaves the button with no handler set here.
        if (aOnClickListener != null) {
            FButton.setOnClickListener(aOnClickListener);
        }
        // 标题
        setTitle(aTitle);
    }

    /**
     * Can be called again after construction to relabel the button.
     */
    public void setTitle(String aValue) {
        FButton.setText(aValue);
    }

}
