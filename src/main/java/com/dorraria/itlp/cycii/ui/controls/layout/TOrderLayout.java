/*
 * Flows visible children left to right, wrapping when the next child would pass the inner width,
 * inside this view's padding. One gap separates children and another separates lines. onMeasure
 * and onLayout both call doMeasureOrLayout, which splits children into TLineViews in each pass.
 * Measure sums line heights into its own height, and layout positions children from the sizes that
 * measure stored.
 */
package com.dorraria.itlp.cycii.ui.controls.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.ArrayList;

public class TOrderLayout extends ViewGroup {

	/**
	 * One wrapped line: its children in order and the tallest measured height, used for the height
	 * sum when measuring and for vertical centering when laying out.
	 */
	private static final class TLineViews {
		int MaxHeight;
		ArrayList<View> Childs;

		TLineViews() {
			MaxHeight = 0;
			Childs = new ArrayList<View>();
		}
	}

	/**
	 * FRowSplitSpace is the horizontal gap between children in a line and FColSplitSpace the
	 * vertical gap between lines; both start at 5dp, with attribute indexes 0 and 1 overriding
	 * them.
	 */
	private int FRowSplitSpace;
	private int FColSplitSpace;

	public TOrderLayout(Context aContext) {
		super(aContext);
		initAll(aContext);
	}

	public TOrderLayout(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		initAll(aContext);
		initFromAttributes(aContext, aAttrs);
	}

	public TOrderLayout(Context aContext, AttributeSet aAttrs, int aDefStyle) {
		super(aContext, aAttrs, aDefStyle);
		initAll(aContext);
		initFromAttributes(aContext, aAttrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		doMeasureOrLayout(true, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean aChanged, int aL, int aT, int aR, int aB) {
		doMeasureOrLayout(false, 0, 0);
	}

	private void initAll(Context aContext) {
		FRowSplitSpace = dpToPx(5);
		FColSplitSpace = dpToPx(5);
	}

	private void initFromAttributes(Context aContext, AttributeSet aAttrs) {
		final TypedArray mTypedArray = aContext.obtainStyledAttributes(aAttrs, R.styleable.TOrderLayout);

		if (mTypedArray.hasValue(0)) {
			final int mValue = mTypedArray.getDimensionPixelSize(0, FRowSplitSpace);
			FRowSplitSpace = mValue;
		}

		if (mTypedArray.hasValue(1)) {
			final int mValue = mTypedArray.getDimensionPixelSize(1, FColSplitSpace);
			FColSplitSpace = mValue;
		}

		mTypedArray.recycle();
	}

	/**
	 * <p>测量时
	 * <br>-- 按所有元素单行放置计算宽度
	 * <br>-- 按该宽度从左往右换行放置，得到总高度
	 * <p>布局时
	 * <br>-- 从左往右逐行放置，行高取该行元素的最大高度，只有一行时占满可用高度，元素在行内垂直居中
	 */
	protected void doMeasureOrLayout(boolean aMeasure, int aWidthMeasureSpec, int aHeightMeasureSpec) {
		// 获取子元素
		final ArrayList<View> mCustomChilds = new ArrayList<View>(getChildCount());
		{
			for (int i = 0, mCount = getChildCount(); i < mCount; i++) {
				final View mChild = getChildAt(i);
				if (mChild.getVisibility() != View.GONE) {
					mCustomChilds.add(mChild);
				}
			}
		}

		final int mLeftPadding = getPaddingLeft();
		final int mRightPadding = getPaddingRight();
		final int mTopPadding = getPaddingTop();
		final int mBottomPadding = getPaddingBottom();

		int mWidth;
		if (aMeasure == true) {
			{
				int mOneLineWidth = mLeftPadding + mRightPadding;
				for (int i = 0, mCount = mCustomChilds.size(); i < mCount; i++) {
					final View mChild = mCustomChilds.get(i);
					final LayoutParams mLp = mChild.getLayoutParams();

					// Each child gets the parent spec less this layout's horizontal and vertical
					// padding, independent of its siblings.
					final int mWidthSpec = getChildMeasureSpec(aWidthMeasureSpec, mLeftPadding + mRightPadding, mLp.width);
					final int mHeightSpec = getChildMeasureSpec(aHeightMeasureSpec, mTopPadding + mBottomPadding, mLp.height);

					mChild.measure(mWidthSpec, mHeightSpec);

					mOneLineWidth += (i > 0 ? FRowSplitSpace : 0) + mChild.getMeasuredWidth();
				}
				// getDefaultSize3 returns the single-line width under AT_MOST even beyond the
				// bound, so only an EXACTLY width makes the measure pass wrap.
				mWidth = getDefaultSize3(Math.max(getSuggestedMinimumWidth(), mOneLineWidth), aWidthMeasureSpec);
			}
		} else {
			// Layout breaks lines again from the final width, which may differ from the measured
			// one.
			mWidth = getWidth();
		}

		final ArrayList<TLineViews> mLines = new ArrayList<TLineViews>();
		int mX = 0;
		TLineViews mLineViews = new TLineViews();
		mLines.add(mLineViews);
		for (int i = 0, mCount = mCustomChilds.size(); i < mCount; i++) {
			final View mChild = mCustomChilds.get(i);
			final int mW = mChild.getMeasuredWidth();
			final int mH = mChild.getMeasuredHeight();
			// mX already includes the gap after each placed child, so this test counts the gap
			// before the next one; mX > 0 keeps an oversized child alone on its line. Example:
			// inner width 200, gap 5, widths 80, 80, 80: mX becomes 85 and then 170, and 170 + 80
			// > 200 starts a second line.
			if (mX > 0 && mX + mW > mWidth - mLeftPadding - mRightPadding) { // 另起一行
				mX = 0;
				mLineViews = new TLineViews();
				mLines.add(mLineViews);
			}
			mX += FRowSplitSpace + mW;
			mLineViews.MaxHeight = Math.max(mLineViews.MaxHeight, mH);
			mLineViews.Childs.add(mChild);
		}
		if (aMeasure == true) {
			// Height is the vertical padding plus each line's tallest child, with one line gap
			// between consecutive lines.
			int mY = mTopPadding + mBottomPadding;
			for (int i = 0, mCount = mLines.size(); i < mCount; i++) {
				final int mColGap = (i > 0 ? FColSplitSpace : 0);
				mY += mLines.get(i).MaxHeight + mColGap;
			}
			// getDefaultSize2 caps the content height at an AT_MOST bound and takes the spec size
			// under EXACTLY.
			final int mHeight = getDefaultSize2(Math.max(getSuggestedMinimumHeight(), mY), aHeightMeasureSpec);
			setMeasuredDimension(mWidth, mHeight);
		} else {
			final int mHeight = getHeight() - mTopPadding - mBottomPadding;
			final boolean mOneLine = (mLines.size() == 1);
			int mY = mTopPadding;
			for (TLineViews mLine : mLines) { // 一行行的放
				mX = mLeftPadding;
				// A single line fills the whole inner height so its children center vertically in
				// the view; with several lines each uses its own tallest child.
				final int mLineHeight = (mOneLine) ? mHeight : mLine.MaxHeight;
				for (View mChild : mLine.Childs) {
					final int mW = mChild.getMeasuredWidth();
					final int mH = mChild.getMeasuredHeight();
					// Example: line height 40 and child height 20 give a top offset of 10.
					final int mY2 = mY + (mLineHeight - mH) / 2;
					setChildFrame(mChild, mX, mY2, mW, mH);
					mX += FRowSplitSpace + mW;
				}
				mY += mLine.MaxHeight + FColSplitSpace;
			}
		}
	}

	private final void setChildFrame(View child, int left, int top, int width, int height) {
		child.layout(left, top, left + width, top + height);
	}

	private int dpToPx(int aDp) {
		return TUiUtils.dpToPx(getContext(), aDp);
	}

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
	 * Same as getDefaultSize2 except that AT_MOST ignores the bound and returns the requested
	 * size.
	 */
	private static int getDefaultSize3(int size, int measureSpec) {
		int result = size;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			result = size;
			break;
		case MeasureSpec.AT_MOST:
			result = size;
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		}
		return result;
	}

}
