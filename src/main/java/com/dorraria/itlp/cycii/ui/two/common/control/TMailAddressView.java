/*
 * Shows a list of mail addresses as a wrapping row of chips. It has an optional title, one
 * clickable TextView per address with its TMailAddress as the tag, and, when editable, an input
 * field plus an add button on the last line. onMeasure and onLayout both run doMeasureOrLayout,
 * which orders the children and breaks them into lines by the available width. Enter in the field
 * parses the text and appends a chip, unless the format is wrong or the email is already shown.
 * Delete with the caret at the start removes the newest chip. addresses(), checkAddresses() and
 * isEmpty() read the chips back by treating any child with a non-null tag as an address.
 */
package com.dorraria.itlp.cycii.ui.two.common.control;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.business.mail.TMailAddress;
import com.dorraria.itlp.cycii.business.mail.TMailAddress.TMailParse;
import com.dorraria.itlp.cycii.business.mail.TMailAddresses;
import com.dorraria.itlp.cycii.business.utils.TBizUtils;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.ArrayList;

public class TMailAddressView extends ViewGroup {
	
	/**
	 * Gap between chips on a line and gap between lines, in dp; doMeasureOrLayout converts both to
	 * pixels.
	 */
	private final static int cColumnSpace = 3;
	private final static int cRowSpace = 6;
	
	/**
	 * Exact height, in dp, given to every tagged address view in the measure pass.
	 */
	private final static int cAddressHeight = 24;
	private final static int cTextHeight = 14;//sp
	private final static int cEditTextHeight = 14;//sp
	
	private final static int cTitleColor = 0xFFA0939D;
	private final static int cAddressColor = 0xFF7D6777;
	private final static int cEditColor = 0xFF7D6777;
	
	/**
	 * One listener instance is shared by all address chips.
	 */
	private final TAddressOnClick FAddressOnClick = new TAddressOnClick();
	
	private TextView FTitleText;
	private EditText FEditText;
	private ImageButton FAddButton;
	private OnFocusChangeListener FInputOnFocusChangeListener;
	private OnClickListener FAddButtonOnClickListener;
	private boolean FEditable;
	
	/**
	 * One laid-out row: MaxHeight is its tallest child, used both for the row height and to centre
	 * each child vertically.
	 */
	private final static class TLineViews {
		public int MaxHeight = 0;
		public ArrayList<View> Childs = new ArrayList<View>();
	}
	
	private final class TInputOnKeyListener implements OnKeyListener {
		@Override
		public boolean onKey(View aV, int aKeyCode, KeyEvent aEvent) {
			// Both actions of Enter are consumed, so the key never reaches the field; the address
			// is added once, on ACTION_DOWN.
			if (aKeyCode == KeyEvent.KEYCODE_ENTER) {
				if (aEvent.getAction() == KeyEvent.ACTION_UP) {
					return true;
				} else if (aEvent.getAction() == KeyEvent.ACTION_DOWN) {
					EditText mEditText = (EditText)aV;
					String mInput = mEditText.getEditableText().toString();
					TMailParse mMailParse = TMailAddress.parseOneSimpleEmailString(mInput);
					// A null parse means the text is not one simple address; the text stays so it
					// can be corrected.
					if (mMailParse == null) {
						//格式不符
						Toast.makeText(getContext(), R.string.two_mail_address_format_error, Toast.LENGTH_SHORT).show();
						mEditText.requestFocus();
						return true;
					}
					//检查重复
					boolean mDoublicates = false;
					// Only tagged children are chips, so the title, field and button never match
					// here.
					for (int I = 0, C = getChildCount(); I < C; I++) {
						View mChild = getChildAt(I);
						Object mTag = mChild.getTag();
						if (mTag != null) {
							TMailAddress mMail = (TMailAddress)mTag;
							if (TBizUtils.isSameString(mMail.Email, mMailParse.Email)) {
								mDoublicates = true;
								break;
							}
						}
					}
					if (mDoublicates) {
						//重复
						Toast.makeText(getContext(), R.string.two_mail_address_double, Toast.LENGTH_SHORT).show();
						mEditText.requestFocus();
						return true;
					}
					//保存
					TMailAddress mAddress = new TMailAddress(mMailParse.Email, null);
					addAddress(mAddress);
					// The field is cleared only after a successful add.
					mEditText.setText(null);
					return true;
				}
			} else if (aKeyCode == KeyEvent.KEYCODE_DEL) {
				EditText mEditText = (EditText)aV;
				int mSelectStart = mEditText.getSelectionStart();
				int mSelectEnd = mEditText.getSelectionEnd();
				// Delete acts only when the caret sits at position 0 with no selection, e.g. in an
				// empty field, where there is nothing left to erase.
				if (mSelectStart == 0 && mSelectEnd == 0) {
					if (aEvent.getAction() == KeyEvent.ACTION_UP) {
						return true;
					} else if (aEvent.getAction() == KeyEvent.ACTION_DOWN) {
						// Chips are appended after the three fixed views, so scanning from the end
						// finds the most recently added chip; with no chips the loop ends and the
						// key falls through to false.
						int I = getChildCount() - 1;
						for (; I >= 0; I--) {
							View mChild = getChildAt(I);
							if (mChild != FTitleText && mChild != FEditText && mChild != FAddButton) {
								removeViewAt(I);
								return true;
							}
						}
					}
				}
			}
			return false;
		}
	}
	
	private final class TAddressOnClick implements OnClickListener {
		@Override
		public void onClick(View aV) {
			// The cast relies on this listener being set only in addAddressControl, where the tag
			// is always a TMailAddress.
			TMailAddress mAddress = (TMailAddress)aV.getTag();
			Toast.makeText(getContext(), mAddress.Email, Toast.LENGTH_SHORT).show();
		}
	}

	
	public TMailAddressView(Context aContext) {
		super(aContext);
		initMailAddress(aContext);
	}

	public TMailAddressView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		initMailAddress(aContext);
		initFromAttributes(aContext, aAttrs);
	}

	public TMailAddressView(Context aContext, AttributeSet aAttrs, int aDefStyle) {
		super(aContext, aAttrs, aDefStyle);
		initMailAddress(aContext);
		initFromAttributes(aContext, aAttrs);
	}
	
	/**
	 * Measure and layout share one routine so that line breaks computed while measuring match
	 * those used when placing children.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		doMeasureOrLayout(true, widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean aChanged, int aL, int aT, int aR, int aB) {
		doMeasureOrLayout(false, 0, 0);
	}
	
	/**
	 * Builds the three fixed children, then sets the start state: no title, not editable, no
	 * addresses. setAddStatesFromChildren makes this view's drawable state follow its children,
	 * such as the focused field.
	 */
	private void initMailAddress(Context aContext) {
		//初始化
		setAddStatesFromChildren(true);
		
		//Title
		FTitleText = new TextView(aContext);
		FTitleText.setVisibility(View.VISIBLE);
		FTitleText.setTextSize(cTextHeight);
		FTitleText.setTextColor(cTitleColor);
		FTitleText.setBackgroundColor(Color.TRANSPARENT);
		FTitleText.setSingleLine();
		addView(FTitleText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		//编辑控件
		FEditText = new EditText(aContext);
		FEditText.setId(R.id.edit1);
		FEditText.setVisibility(View.GONE);
		FEditText.setTextSize(cEditTextHeight);
		FEditText.setTextColor(cEditColor);
		FEditText.setBackgroundColor(Color.TRANSPARENT);
		FEditText.setGravity(Gravity.CENTER | Gravity.LEFT);
		// The input type set next replaces this listener, so every character of an address is
		// accepted; the keyboard is asked for email text.
		FEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-.@"));
		FEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		FEditText.setMinEms(5);
		FEditText.setEllipsize(TextUtils.TruncateAt.END);
		FEditText.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_ACTION_NONE);
		FEditText.setOnKeyListener(new TInputOnKeyListener());
		FEditText.setPadding(0, 0, 0, 0);
		FEditText.setHint("n@d.c");
		// The add button is shown only while the field has focus; INVISIBLE keeps its space
		// reserved. The focus change is forwarded with this view as the source.
		FEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View aV, boolean aHasFocus) {
				FAddButton.setVisibility(aHasFocus ? View.VISIBLE : View.INVISIBLE);
				if (FInputOnFocusChangeListener != null) {
					FInputOnFocusChangeListener.onFocusChange(TMailAddressView.this, aHasFocus);
				}
			}
		});
		addView(FEditText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		//添加按钮
		FAddButton = new ImageButton(aContext);
		FAddButton.setVisibility(View.GONE);
		FAddButton.setImageResource(R.drawable.two_activity_mail_control_icon_add_address);
		FAddButton.setBackgroundResource(R.drawable.two_activity_of_ios_style_control_button_image_bk_selector);
		FAddButton.setPadding(0, 0, 0, 0);
		FAddButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View aV) {
				if (FAddButtonOnClickListener != null) {
					FAddButtonOnClickListener.onClick(TMailAddressView.this);
				}
			}
		});
		addView(FAddButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		//当前状态
		setTitle(null);
		setEditable(false);
		setAddresses(null);
	}
	
	private void initFromAttributes(Context aContext, AttributeSet aAttrs) {
	}
	
	private void setChildFrame(View child, int left, int top, int width, int height) {
        child.layout(left, top, left + width, top + height);
    }
	
	private int dpToPx(int aDp) {
		return TUiUtils.dpToPx(getContext(), aDp);
	}
	
	protected void doMeasureOrLayout(boolean aMeasure, int aWidthMeasureSpec, int aHeightMeasureSpec) {
		//准备
		final int cColumnSpace = dpToPx(TMailAddressView.cColumnSpace);
		final int cRowSpace = dpToPx(TMailAddressView.cRowSpace);
		final int mLeftPadding = getPaddingLeft();
		final int mRightPadding = getPaddingRight();
		final int mTopPadding = getPaddingTop();
		final int mBottomPadding = getPaddingBottom();
		//排序
		final ArrayList<View> mChilds = new ArrayList<View>(getChildCount());
		if (FTitleText.getVisibility() != View.GONE) {
			mChilds.add(FTitleText);
		}
		for (int I = 0, C = getChildCount(); I < C; I++) {
			View mChild = getChildAt(I);
			if (mChild != FTitleText && mChild != FEditText && mChild != FAddButton) {
				if (mChild.getVisibility() != View.GONE) {
					mChilds.add(mChild);
				}
			}
		}
		// The field and button join together; the button's own visibility is not checked, so an
		// INVISIBLE button still takes its width.
		if (FEditText.getVisibility() != View.GONE) {
			mChilds.add(FEditText);
			mChilds.add(FAddButton);
		}
		//预先拉伸
		if (aMeasure) {
			// Tagged chips get the exact 24dp height; other children size themselves. The layout
			// pass skips this and reuses the last measured sizes.
			final int mWSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			final int mH1Spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			final int mH2Spec = MeasureSpec.makeMeasureSpec(dpToPx(cAddressHeight), MeasureSpec.EXACTLY);
			for (int I = 0, C = mChilds.size(); I < C; I++) {
				final View mChild = mChilds.get(I);
				if (mChild.getTag() != null) {
					mChild.measure(mWSpec, mH2Spec);
				} else {
					mChild.measure(mWSpec, mH1Spec);
				}
			}
		}
		//计算布局
		final int mWidth;
		if (aMeasure) {
			// getDefaultSize takes the spec size for AT_MOST and EXACTLY, so the view fills the
			// width it is offered.
			mWidth = getDefaultSize(getSuggestedMinimumWidth(), aWidthMeasureSpec);
		} else {
			mWidth = getWidth();
		}
		final ArrayList<TLineViews> mLines = new ArrayList<TLineViews>();
		int mX = 0;
		TLineViews mLineViews = new TLineViews();
		mLines.add(mLineViews);
		for (int I = 0, C = mChilds.size(); I < C; I++) {
			final View mChild = mChilds.get(I);
			final int mW = mChild.getMeasuredWidth();
			final int mH = mChild.getMeasuredHeight();
			final int mShowW;
			if (mChild == FEditText) {
				// The fit test for the field includes the button and one gap, so the field and
				// button always wrap together.
				mShowW = mW + FAddButton.getMeasuredWidth() + cColumnSpace;
			} else if (mChild == FAddButton) {
				continue;
			} else {
				mShowW = mW;
			}
			// A line breaks only if it already holds something (mX > 0), so an over-wide child
			// sits alone on a line and no empty line is made. E.g. content width 300, mX 250, chip
			// 80: 330 > 300 wraps.
			if (mX > 0 && mX + mShowW > mWidth - mLeftPadding - mRightPadding) {
				//换行
				mX = 0;
				mLineViews = new TLineViews();
				mLines.add(mLineViews);
			}
			
			if (mChild != FEditText) {
				//添加到列表并计算位置和尺寸
				mX += (mShowW + cColumnSpace);
				mLineViews.MaxHeight = Math.max(mLineViews.MaxHeight, mH);
				mLineViews.Childs.add(mChild);
			} else {
				//FEditText and FAddButton
				//add
				int mEditWidth = mWidth - mLeftPadding - mRightPadding - mX;
				mEditWidth -= (FAddButton.getMeasuredWidth() + cColumnSpace);//注意：有按钮，减小宽度
				mX += (mEditWidth + cColumnSpace + FAddButton.getMeasuredWidth() + cColumnSpace);
				mLineViews.MaxHeight = Math.max(mLineViews.MaxHeight, mH);
				mLineViews.Childs.add(mChild);
				mLineViews.MaxHeight = Math.max(mLineViews.MaxHeight, FAddButton.getMeasuredHeight());
				mLineViews.Childs.add(FAddButton);
				//计算尺寸
				final int mWSpec = MeasureSpec.makeMeasureSpec(mEditWidth, MeasureSpec.EXACTLY);
				final int mHSpec = MeasureSpec.makeMeasureSpec(mLineViews.MaxHeight, MeasureSpec.EXACTLY);
				FEditText.measure(mWSpec, mHSpec);
			}
		}
		
		if (aMeasure) {
			final int mHeight;
			// Height is padding plus every line height, with a row gap only between lines. E.g.
			// lines of 24 and 30 with gap 6 give 60 plus padding.
			int mY = mTopPadding + mBottomPadding;
			for (int I = 0, C = mLines.size(); I < C; I++) {
				final int mRowGap = I > 0 ? cRowSpace : 0;
				mY += mLines.get(I).MaxHeight + mRowGap;
			}
			// getDefaultSize2 caps AT_MOST at the content height instead of filling, so the view
			// wraps its lines vertically.
			mHeight = getDefaultSize2(Math.max(getSuggestedMinimumHeight(), mY), aHeightMeasureSpec);
			setMeasuredDimension(mWidth, mHeight);
		} else {
			int mY = mTopPadding;
			for (TLineViews mLine : mLines) {
				mX = mLeftPadding;
				final int mLineHeight = mLine.MaxHeight;
				for (View mChild : mLine.Childs) {
					final int mW = mChild.getMeasuredWidth();
					final int mH = mChild.getMeasuredHeight();
					// Each child is centred vertically within its line.
					final int mChildTop = mY + (mLineHeight - mH) / 2;
					setChildFrame(mChild, mX, mChildTop, mW, mH);
					mX += (mW + cColumnSpace);
				}
				// A gap also follows the last line, but nothing is placed after it.
				mY += (mLine.MaxHeight + cRowSpace);
			}
		}
	}
	
	/**
	 * Returns the content size for UNSPECIFIED, the smaller of content and spec for AT_MOST, and
	 * the spec size for EXACTLY.
	 */
	private static int getDefaultSize2(int size, int measureSpec) {
        int result = size;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
	        case MeasureSpec.UNSPECIFIED:
	            result = size;
	            break;
	        case MeasureSpec.AT_MOST:
	        	result = Math.min(specSize, size);
	        	break;
	        case MeasureSpec.EXACTLY:
	            result = specSize;
	            break;
        }
        return result;
    }
	
	/**
	 * A null address adds nothing. The tag links the chip to its address, and the chip is appended
	 * at the end of the children.
	 */
	private void addAddressControl(TMailAddress aAddress) {
		if (aAddress != null) {
			TextView mAddressView = new TextView(getContext());
			mAddressView.setVisibility(View.VISIBLE);
			mAddressView.setTextSize(cTextHeight);
			mAddressView.setTextColor(cAddressColor);
			mAddressView.setBackgroundResource(R.drawable.one_control_mailaddress_address_item_bk_selector);
			mAddressView.setGravity(Gravity.CENTER | Gravity.LEFT);
			mAddressView.setSingleLine();
			mAddressView.setTag(aAddress);
			mAddressView.setText(aAddress.goodCaption());
			mAddressView.setClickable(true);
			mAddressView.setOnClickListener(FAddressOnClick);
			addView(mAddressView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Returns "" when the field is hidden or empty, null when the text does not parse, and
	 * otherwise the parsed email; callers treat null as invalid input.
	 */
	private String getInputEmail() {
		if (FEditText.getVisibility() != View.VISIBLE) {
			return "";
		} else {
			final String mStr = FEditText.getText().toString();
			if (TBizUtils.isEmptyString(mStr)) {
				return "";
			} else {
				final TMailParse mMailParse = TMailAddress.parseOneSimpleEmailString(mStr);
				return mMailParse == null
						? null
						: mMailParse.Email;
			}
		}
	}
	
	public void setTitle(String aTitle) {
		FTitleText.setText(aTitle);
		if (TBizUtils.isEmptyString(aTitle)) {
			FTitleText.setVisibility(View.GONE);
		} else {
			FTitleText.setVisibility(View.VISIBLE);
		}
		requestLayout();
	}
	
	public void setAddresses(TMailAddresses aAddresses) {
		// Clearing and re-adding the fixed views keeps them first in child order, ahead of every
		// chip.
		removeAllViews();
		addView(FTitleText);
		addView(FEditText);
		addView(FAddButton);
		FEditText.setText(null);
		if (aAddresses != null && aAddresses.count() != 0) {
			for (int I = 0; I < aAddresses.count(); I++) {
				addAddressControl(aAddresses.at(I));
			}
			requestLayout();
		}
	}
	
	public void addAddress(TMailAddress aAddress) {
		if (aAddress != null) {
			addAddressControl(aAddress);
			requestLayout();
		}
	}
	
	public void setEditable(boolean aEditable) {
		FEditable = aEditable;
		if (FEditable) {
			FEditText.setVisibility(View.VISIBLE);
			FAddButton.setVisibility(View.INVISIBLE);
		} else {
			FEditText.setVisibility(View.GONE);
			FAddButton.setVisibility(View.GONE);
		}
		requestLayout();
	}
	
	/**
	 * Fails when typed text does not parse or when any chip's email does not parse; an empty or
	 * hidden field passes.
	 */
	public boolean checkAddresses() {
		final String mEmailStr = getInputEmail();
		if (mEmailStr != null) {
			for (int I = 0, C = getChildCount(); I < C; I++) {
				View mView = getChildAt(I);
				TMailAddress mAddress = (TMailAddress)mView.getTag();
				if (mAddress != null) {
					if (TMailAddress.parseOneSimpleEmailString(mAddress.Email) == null) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Collects chips whose email parses, in the order they were added, then appends the email
	 * still in the field when getInputEmail gives one that isEmptyString does not reject. The
	 * typed email is not checked against the chips for duplicates.
	 */
	public TMailAddresses addresses() {
		final TMailAddresses mAddresses = new TMailAddresses();
		for (int I = 0, C = getChildCount(); I < C; I++) {
			View mView = getChildAt(I);
			TMailAddress mAddress = (TMailAddress)mView.getTag();
			if (mAddress != null) {
				if (TMailAddress.parseOneSimpleEmailString(mAddress.Email) !=null ) {
					mAddresses.addMailAddress(mAddress);
				}
			}
		}
		final String mEmailStr = getInputEmail();
		if (!TBizUtils.isEmptyString(mEmailStr)) {
			mAddresses.addMailAddress(new TMailAddress(mEmailStr, null));
		}
		return mAddresses;
	}
	
	public void setInputOnFocusChange(OnFocusChangeListener aListener) {
		FInputOnFocusChangeListener = aListener;
	}
	
	public void setAddButtonOnClick(OnClickListener aListener) {
		FAddButtonOnClickListener = aListener;
	}
	
	/**
	 * A hidden field never counts as focused.
	 */
	public boolean inputHasFocus() {
		return FEditText.getVisibility() == View.VISIBLE && FEditText.hasFocus();
	}
	
	/**
	 * Empty means no usable typed text (a hidden field, or blank after trim) and no chip; any
	 * typed text, even unparseable, makes it non-empty.
	 */
	public boolean isEmpty() {
		if (FEditText.getVisibility() != View.VISIBLE
				|| TBizUtils.isEmptyString(FEditText.getText().toString().trim())) {
			for (int I = 0, C = getChildCount(); I < C; I++) {
				View mView = getChildAt(I);
				if (mView.getTag() != null) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
