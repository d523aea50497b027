/*
 * Shows a target language picker. A button row displays the chosen language's icon and label, a
 * delete button clears the choice, and a list of six language entries opens on demand. Each entry
 * carries an integer code in its tag, and one shared click listener passes that code to
 * setLanuage, which stores it in FLanguage and redraws the row. Any code without a case, including
 * -1, counts as no language.
 */
package com.dorraria.itlp.cycii.ui.two.mail.controls;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;
import com.dorraria.itlp.cycii.ui.controls.layout.TOrderLayout;

// 控件的外衣
public final class TEditLanguageCoat extends TViewCoat {

    /**
     * Used only to find the currently focused view, whose soft keyboard is hidden before the list
     * opens.
     */
    private Activity  FActivity;
    private Context   FContext;
    private TextView  FCtlTitle;
    private View      FCtlButton;
    private ImageView FCtlIcon;
    private TextView  FCtlMessage;
    private ImageButton FCtlDelete;
    private TOrderLayout FCtlSelect;

    private View      FCtlLangE;
    private View      FCtlLangJ;
    private View      FCtlLangR;
    private View      FCtlLangF;
    private View      FCtlLangS;
    private View      FCtlLangA;

    /**
     * Selected language code. It is -1 until a language is picked and again after delete.
     */
    private int       FLanguage;

    public TEditLanguageCoat( Activity aActivity, Context aContext, ViewGroup aRoot, String aTitle ) {
        super(aContext, aRoot, R.layout.two_activity_edit_mail_control_cost_language);

        FLanguage   = -1;

        FActivity   = aActivity;
        FContext    = aContext;
        FCtlTitle   = (TextView)FView.findViewById(R.id.text1);
        FCtlButton  = FView.findViewById(R.id.linear1);
        FCtlIcon    = (ImageView)FView.findViewById(R.id.image1);
        FCtlMessage = (TextView)FView.findViewById(R.id.text2);
        FCtlDelete  = (ImageButton)FView.findViewById(R.id.button1);
        FCtlSelect  = (TOrderLayout)FView.findViewById(R.id.order1);

        FCtlLangE = FView.findViewById(R.id.langE);
        FCtlLangJ = FView.findViewById(R.id.langJ);
        FCtlLangR = FView.findViewById(R.id.langR);
        FCtlLangF = FView.findViewById(R.id.langF);
        FCtlLangS = FView.findViewById(R.id.langS);
        FCtlLangA = FView.findViewById(R.id.langA);

        // The row is focusable in touch mode, so the first tap gives it focus and the focus
        // listener opens the list. Later taps reach the click listener and toggle the list, and
        // moving focus elsewhere closes it.
        FCtlButton.setFocusable(true);
        FCtlButton.setFocusableInTouchMode(true);
        FCtlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View aV ) {
                setSelectShow(FCtlSelect.getVisibility() != View.VISIBLE);
            }
        });
        FCtlButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View aV, boolean aHasFocus ) {
                setSelectShow(aHasFocus);
            }
        });

        FCtlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View aV ) {
                setLanuage(-1);
            }
        });

        // One listener serves all six entries. It reads the code from the tapped entry's tag, so
        // each tag must hold an Integer.
        View.OnClickListener mLanguageOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick( View aV ) {
                setLanuage((Integer)aV.getTag());
                FCtlSelect.setVisibility(View.GONE);
            }
        };
        // These codes must match the case labels in setLanuage. Otherwise the entry falls into the
        // default branch and shows as no language.
        FCtlLangE.setTag(Integer.valueOf(2));
        FCtlLangE.setOnClickListener(mLanguageOnClickListener);
        FCtlLangJ.setTag(Integer.valueOf(3));
        FCtlLangJ.setOnClickListener(mLanguageOnClickListener);
        FCtlLangR.setTag(Integer.valueOf(6));
        FCtlLangR.setOnClickListener(mLanguageOnClickListener);
        FCtlLangF.setTag(Integer.valueOf(4));
        FCtlLangF.setOnClickListener(mLanguageOnClickListener);
        FCtlLangS.setTag(Integer.valueOf(11));
        FCtlLangS.setOnClickListener(mLanguageOnClickListener);
        FCtlLangA.setTag(Integer.valueOf(13));
        FCtlLangA.setOnClickListener(mLanguageOnClickListener);

        FCtlTitle.setText(aTitle);
        setLanuage(-1);
    }

    /**
     * Closing only hides the list. Opening first hides the soft keyboard of the focused view,
     * skipping that step when getCurrentFocus returns null, and then shows the list.
     */
    private void setSelectShow( boolean aShow ) {
        if (!aShow) {
            FCtlSelect.setVisibility(View.GONE);
        } else {
            View mFocus = FActivity.getCurrentFocus();
            if (mFocus != null) {
                InputMethodManager mImm = (InputMethodManager)FContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.hideSoftInputFromWindow(mFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            FCtlSelect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the code and always closes the list. The delete button stays visible for a known code
     * and is hidden in the default branch. For example, 6 shows the russian icon, its label and
     * delete, while -1 or 5 clears the icon and shows the prompt text.
     */
    public void setLanuage( int aInput ) {
        FLanguage = aInput;

        FCtlDelete.setVisibility(View.VISIBLE);
        FCtlSelect.setVisibility(View.GONE);

        switch (aInput) {
            case 2:
                FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_english);
                FCtlMessage.setText("英语");
                break;
            case 3:
                FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_japan);
                FCtlMessage.setText("日语");
                break;
            case 6:
                FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_russian);
                FCtlMessage.setText("俄语");
                break;
            case 4:
                FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_french);
                FCtlMessage.setText("法语");
                break;
            case 11:
                FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_spanish);
                FCtlMessage.setText("西班牙语");
                break;
            case 13:
                FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_arabic);
                FCtlMessage.setText("阿拉伯语");
                break;
            default:
                FCtlIcon.setImageDrawable(null);
                FCtlMessage.setText("暂不翻译（点击可选择目标语种）");
                FCtlDelete.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns the last code passed to setLanuage. This can be -1 or any value a caller set, not
     * only one of the six listed codes.
     */
    public int getLanuage() {
        return FLanguage;
    }

}
