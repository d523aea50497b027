/*
 * Describes a list row holding a title and an editable text field. Input type and hint are applied
 * only once, in createView, so changing InputType or HintText later does not reach a view already
 * built. updateView, by contrast, rewrites the title and the field's text from Title and InputText
 * each time it runs.
 */
package com.dorraria.itlp.cycii.ui.one.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

/**
 * 输入元素
 */
public final class TInputElement extends TAdapterElement {
    /**
     * Not set by the constructor, so it stays null until a caller assigns it.
     */
    public String InputText;
    public int InputType;
    public String HintText;

    public TInputElement(int aViewType, String aTitle, int aInputType, String aHintText) {
        FViewType = aViewType;
        Title = aTitle;
        InputType = aInputType;
        HintText = aHintText;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent) {
        View mView = aLayoutInflater.inflate(R.layout.one_control_config_list_input, aParent, false);
        // 设置输入类型和提示文本
        EditText mEdit = (EditText) mView.findViewById(R.id.edit1);
        mEdit.setInputType(InputType);
        mEdit.setHint(HintText);
        return mView;
    }

    @Override
    public boolean updateView(View aView) {
        // 输入标题
        TextView mTitle = (TextView) aView.findViewById(R.id.text1);
        mTitle.setText(Title);
        // 输入框
        EditText mEdit = (EditText) aView.findViewById(R.id.edit1);
        mEdit.setText(InputText);
        return true;
    }

}
