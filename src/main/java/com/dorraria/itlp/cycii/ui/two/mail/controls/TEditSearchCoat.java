/*
 * Wraps a search box with a search button. The caller's click listener runs on a button tap and
 * also on the keyboard's search action, and getInput gives the trimmed query.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

// 控件的外衣
public final class TEditSearchCoat extends TViewCoat {

    private EditText  FCtlInput;
    private TextView  FCtlButton;

    public TEditSearchCoat( Context aContext, ViewGroup aRoot, View.OnClickListener aClickListener ) {
        super(aContext, aRoot, R.layout.two_activity_maillist_control_cost_search_input);

        FCtlInput  = (EditText)FView.findViewById(R.id.editSearch);
        // The listener reads FCtlButton only when the keyboard fires an action, and by then the
        // constructor has assigned it below.
        FCtlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView aV, int aActionId, KeyEvent aEvent ) {
                boolean mResult;
                // Only IME_ACTION_SEARCH is handled: it clicks the button and returns true to
                // consume the event. Any other action returns false so the default handling runs.
                switch (aActionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        FCtlButton.performClick();
                        mResult = true;
                        break;
                    default:
                        mResult = false;
                        break;
                }
                return mResult;
            }
        });
        FCtlButton = (TextView)FView.findViewById(R.id.btnSearch);
        FCtlButton.setOnClickListener(aClickListener);
        setInput((String)null);
    }

    public void setInput( String aInput ) {
        FCtlInput.setText(aInput);
    }

    /**
     * Leading and trailing whitespace is trimmed, so an input of only spaces gives an empty
     * string.
     */
    public String getInput() {
        return FCtlInput.getText().toString().trim();
    }

}
