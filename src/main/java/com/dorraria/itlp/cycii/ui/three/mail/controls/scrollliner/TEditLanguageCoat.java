/*
 * Builds the row in the mail editor where a translation target language is picked. It inflates its
 * layout, finds its child views, and wires a header button that opens or closes a list of language
 * options. Each option view carries an Integer tag holding its language code, and one shared click
 * listener passes that tag to setLanuage. setLanuage stores the code, updates the icon, text and
 * clear button, and closes the list. Which options are shown depends on the device locale, and
 * getLanuage returns the last stored code, starting at -1 for none.
 */
package com.dorraria.itlp.cycii.ui.three.mail.controls.scrollliner;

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
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.Locale;

/**
 * 创建或编辑语言费用
 * 
 */
public final class TEditLanguageCoat extends TViewCoat {

	private Activity FActivity;		//!< Activity
	private Context FContext;		//!< 上下文
	private TextView FCtlTitle;		//!< 费用标题
	private View FCtlButton;		//!< 选择按钮
	private ImageView FCtlIcon;		//!< 语言图标
	private TextView FCtlMessage;	//!< 语言描述文字
	private View FCtlMachineTranslation; //!< 机译文件
	private ImageButton FCtlDelete;	//!< 清除选择
	private TOrderLayout FCtlSelect;//!< 选择语言
	private View FCtlLangC;			//!< 中文
	private View FCtlLangE;			//!< 英文
	private View FCtlLangJ;			//!< 日文
	private View FCtlLangR;			//!< 俄文
	private View FCtlLangF;			//!< 法文
	private View FCtlLangS;			//!< 西文
	private View FCtlLangA;			//!< 阿拉伯文
	
	/**
	 * Currently chosen language code, where -1 means none. Any int passed to setLanuage is stored
	 * here as given, even a code the switch does not recognise.
	 */
	private int FLanguage = -1;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public TEditLanguageCoat( 
			Activity aActivity, Context aContext , ViewGroup aRoot ,
			String aTitle , View.OnClickListener aMachineTranslationOnClickListener ) {
		
		super( aContext , aRoot , R.layout.three_activity_edit_mail_control_cost_language);
		FActivity = aActivity;
		FContext = aContext;
		
		FCtlTitle = (TextView) FView.findViewById(R.id.text1);
		FCtlButton = FView.findViewById(R.id.linear1);
		FCtlIcon = (ImageView) FView.findViewById(R.id.image1);
		FCtlMessage = (TextView) FView.findViewById(R.id.text2);
		FCtlMachineTranslation = FView.findViewById(R.id.button2);
		FCtlDelete = (ImageButton) FView.findViewById(R.id.button1);
		FCtlSelect = (TOrderLayout) FView.findViewById(R.id.order1);
		
		FCtlLangC = FView.findViewById(R.id.langC);
		FCtlLangE = FView.findViewById(R.id.langE);
		FCtlLangJ = FView.findViewById(R.id.langJ);
		FCtlLangR = FView.findViewById(R.id.langR);
		FCtlLangF = FView.findViewById(R.id.langF);
		FCtlLangS = FView.findViewById(R.id.langS);
		FCtlLangA = FView.findViewById(R.id.langA);
		
		// 添加事件
		FCtlButton.setFocusable(true);
		// With focusable-in-touch-mode on, Android's first tap on the header only gives it focus
		// and does not fire onClick. The focus listener below opens the list on that tap, and
		// later taps toggle it through this click listener.
		FCtlButton.setFocusableInTouchMode(true);
		FCtlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
				setSelectShow(FCtlSelect.getVisibility() != View.VISIBLE);
			}
		});
		FCtlButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View aV, boolean aHasFocus) {
				// Focus moving to another view also closes the list.
				setSelectShow(aHasFocus);
			}
		});
		FCtlMachineTranslation.setOnClickListener(aMachineTranslationOnClickListener);
		FCtlDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
				// Clearing goes through the same path as picking, with -1 giving the empty state.
				setLanuage(-1);
			}
		});
		
		// 语言选择框
		final View.OnClickListener mLanguageOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
				// Every view given this listener must carry an Integer tag, and the tags are set
				// on each language view below.
				setLanuage((Integer) (aV.getTag()));
				FCtlSelect.setVisibility(View.GONE);
			}
		};
		
		// 设置语言
		// 如果是中文台 -> 只显示『中文 -> 其他』
		// 如果是其他台 -> 只显示『其他 -> 中文』
		Locale mLocale = TUiUtils.getLocaleFromContext(aContext);
		boolean mIsChinese = TUiUtils.isChineseLocal(mLocale);
		// A Chinese locale hides the Chinese option and shows the six others, while any other
		// locale shows only Chinese.
		int mLangVisiableChinase = mIsChinese ? View.GONE: View.VISIBLE;
		int mLangVisiableOther = mIsChinese ? View.VISIBLE: View.GONE;
		
		//中文
		FCtlLangC.setTag(Integer.valueOf(1));
		// Each tag must equal a case label in setLanuage, and the codes are not in list order,
		// e.g. Russian is 6 and French 4.
		FCtlLangC.setOnClickListener(mLanguageOnClickListener);
		FCtlLangC.setVisibility(mLangVisiableChinase);
		//英文
		FCtlLangE.setTag(Integer.valueOf(2));
		FCtlLangE.setOnClickListener(mLanguageOnClickListener);
		FCtlLangE.setVisibility(mLangVisiableOther);
		//日文
		FCtlLangJ.setTag(Integer.valueOf(3));
		FCtlLangJ.setOnClickListener(mLanguageOnClickListener);
		FCtlLangJ.setVisibility(mLangVisiableOther);
		//俄文
		FCtlLangR.setTag(Integer.valueOf(6));
		FCtlLangR.setOnClickListener(mLanguageOnClickListener);
		FCtlLangR.setVisibility(mLangVisiableOther);
		//法文
		FCtlLangF.setTag(Integer.valueOf(4));
		FCtlLangF.setOnClickListener(mLanguageOnClickListener);
		FCtlLangF.setVisibility(mLangVisiableOther);
		//西文
		FCtlLangS.setTag(Integer.valueOf(11));
		FCtlLangS.setOnClickListener(mLanguageOnClickListener);
		FCtlLangS.setVisibility(mLangVisiableOther);
		//阿拉伯文
		FCtlLangA.setTag(Integer.valueOf(13));
		FCtlLangA.setOnClickListener(mLanguageOnClickListener);
		FCtlLangA.setVisibility(mLangVisiableOther);
				
		//费用标题
		FCtlTitle.setText(aTitle);
		//默认无语言
		setLanuage(-1);
	}
	
	// 设置选择语言的显示状态
	private void setSelectShow( boolean aShow ){
		
		// Hiding only changes visibility, while showing first closes the soft keyboard so it does
		// not cover the option list.
		if( ! aShow ){
			
			FCtlSelect.setVisibility(View.GONE);
		
		}else{
			// 隐藏键盘
			View mFocus = FActivity.getCurrentFocus();
			// With no focused view there is no window token to pass, so the keyboard step is
			// skipped.
			if( mFocus != null ){
				InputMethodManager mImm = (InputMethodManager)
						FContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
				mImm.hideSoftInputFromWindow(mFocus.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// 显示选择框
			FCtlSelect.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置语言
	 * @param aInput -1:无 1:中文 2:英文 3:日文 4:法文 6:俄文 11:西语 13:阿拉伯语
	 */
	public void setLanuage( int aInput ){
		
		FLanguage = aInput;
		// The clear button is shown up front and only the default branch hides it again, so every
		// recognised code shows it.
		FCtlDelete.setVisibility(View.VISIBLE);
		// Choosing or clearing a language always closes the option list.
		FCtlSelect.setVisibility(View.GONE);
		
		switch( aInput ){
		case 1: // 中文
			FCtlIcon.setImageResource(R.drawable.three_activity_mail_control_icon_language_chinese);
			FCtlMessage.setText(R.string.three_chinese);
			break;
		case 2: // 英文
			FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_english);
			FCtlMessage.setText(R.string.three_english);
			break;
		case 3: // 日文
			FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_japan);
			FCtlMessage.setText(R.string.three_japanese);
			break;
		case 6: // 俄文
			FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_russian);
			FCtlMessage.setText(R.string.three_russian);
			break;
		case 4: // 法文
			FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_french);
			FCtlMessage.setText(R.string.three_french);
			break;
		case 11: // 西文
			FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_spanish);
			FCtlMessage.setText(R.string.three_spanish);
			break;
		case 13: // 阿拉伯文
			FCtlIcon.setImageResource(R.drawable.two_activity_mail_control_icon_language_arabic);
			FCtlMessage.setText(R.string.three_arabic);
			break;
		// Reached for -1 and for any unknown code, e.g. setLanuage(5) stores 5 in FLanguage but
		// shows no icon, the no-translation text, and no clear button.
		default:
			FCtlIcon.setImageDrawable(null);
			FCtlMessage.setText(R.string.three_no_translation_and_may_click);
			FCtlDelete.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * 获得语言
	 */
	public int getLanuage(){
		
		// This may be a code that setLanuage showed as no language.
		return FLanguage;
	}
	
}
