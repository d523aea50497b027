/*
 * Describes one tappable list row with a title, an optional subtitle and an optional right-hand
 * arrow, and routes taps to a listener supplied by the caller. The constructor stores every value,
 * createView inflates the row layout without attaching it to the parent, and updateView copies the
 * stored values into that layout's text1, text2 and image1 children.
 */
package com.dorraria.itlp.cycii.ui.one.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TActionElement extends TAdapterElement {

    public String SubTitle;
    public boolean RightEntryIcon;

    /**
     * May be null, in which case click does nothing.
     */
    public View.OnClickListener OnClickListener;

    public TActionElement(int aViewType, String aTitle, String aSubTitle
            , boolean aRightEntryIcon, View.OnClickListener aOnClickListener) {
        FViewType = aViewType;
        Title = aTitle;
        SubTitle = aSubTitle;
        RightEntryIcon = aRightEntryIcon;
        OnClickListener = aOnClickListener;
    }

    @Override
    public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent) {
        return aLayoutInflater.inflate(R.layout.one_control_config_list_action, aParent, false);
    }

    @Override
    public boolean updateView(View aView) {
        // 标题
        TextView mText1 = (TextView) aView.findViewById(R.id.text1);
        mText1.setText(Title);
        // 子标题
        TextView mText2 = (TextView) aView.findViewById(R.id.text2);
        mText2.setText(SubTitle);
        // 右侧箭头
        View mRightIcon = aView.findViewById(R.id.image1);
        // GONE rather than INVISIBLE, so a row without the arrow gives that space to the text.
        mRightIcon.setVisibility(RightEntryIcon ? View.VISIBLE : View.GONE);
        return true;
    }

    @Override
    public void click(View aView) {
        if (OnClickListener != null) {
            OnClickListener.onClick(aView);
        }
    }

}
