/*
 * Places visible children in one horizontal row with a fixed gap between neighbours, rescaling
 * them so the row fills or fits the space the parent allows. onMeasure and onLayout both run
 * doMeasureOrLayout. Measuring takes each child's natural size, then re-measures it at an exact
 * scaled size, and layout reuses those stored sizes to center the row horizontally. The gap starts
 * at 5dp and can come from XML attributes, as can the flag that chooses uniform scaling over
 * stretched heights.
 */
package com.dorraria.itlp.cycii.ui.controls.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dorraria.itlp.cycii.R;

import java.util.ArrayList;

public class THomeMasonryRowLayout extends ViewGroup {

	private int FSplitSpace;
	private boolean FWidthHeightEqualRatio;

	public THomeMasonryRowLayout(Context aContext) {
		super(aContext);
		initAll(aContext);
	}

	public THomeMasonryRowLayout(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		initAll(aContext);
		initFromAttributes(aContext, aAttrs);
	}

	public THomeMasonryRowLayout(Context aContext, AttributeSet aAttrs, int aDefStyle) {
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
		FSplitSpace = dpToPx(5);
		FWidthHeightEqualRatio = false;
	}

	/**
	 * Index 0 holds the gap as a dimension and index 1 the uniform-scaling flag; absent entries
	 * keep the initAll defaults, which is why initAll runs first.
	 */
	private void initFromAttributes(Context aContext, AttributeSet aAttrs) {
		final TypedArray mTypedArray = aContext.obtainStyledAttributes(aAttrs, R.styleable.THomeMasonryRowLayout);

		if (mTypedArray.hasValue(0)) {
			final int mValue = mTypedArray.getDimensionPixelSize(0, FSplitSpace);
			FSplitSpace = mValue;
		}

		if (mTypedArray.hasValue(1)) {
			final boolean mValue = mTypedArray.getBoolean(1, FWidthHeightEqualRatio);
			FWidthHeightEqualRatio = mValue;
		}

		mTypedArray.recycle();
	}

	protected void doMeasureOrLayout(boolean aMeasure, int aWidthMeasureSpec, int aHeightMeasureSpec) {
		// 获取子元素
		final ArrayList<View> mCustomChilds = new ArrayList<View>(getChildCount());
		{
			// Only non-GONE children take part, so each gap count below is the visible child count
			// minus one.
			for (int i = 0, mCount = getChildCount(); i < mCount; i++) {
				final View mChild = getChildAt(i);
				if (mChild.getVisibility() != View.GONE) {
					mCustomChilds.add(mChild);
				}
			}
		}
		final int mSpace = FSplitSpace;
		int mWidth = 0;
		if (aMeasure == true) {
			// 预先测量宽度
			{
				int mUsedWidth = 0;
				// 用系统的ChildMeasureSpec，孩子的Padding在getChildMeasureSpec计算时已经被考虑在内了
				for (int i = 0, mCount = mCustomChilds.size(); i < mCount; i++) {
					final View mChild = mCustomChilds.get(i);
					final LayoutParams mLp = mChild.getLayoutParams();

					// Each child is offered the parent width minus what earlier children took, so
					// later ones get less room; these sizes are only the starting point for the
					// scaling below.
					final int mWidthSpec = getChildMeasureSpec(aWidthMeasureSpec, mUsedWidth, mLp.width);
					final int mHeightSpec = getChildMeasureSpec(aHeightMeasureSpec, 0, mLp.height);

					mChild.measure(mWidthSpec, mHeightSpec);

					mUsedWidth += mChild.getMeasuredWidth();
				}
			}
			// 目标测量宽高
			int mGoodWidth = 0;
			int mGoodHeight = 0;
			{
				int mAllWidth = 0;
				int mAllHeight = 0;
				for (int i = 0, mCount = mCustomChilds.size(); i < mCount; i++) {
					final View mChild = mCustomChilds.get(i);
					final int mW = mChild.getMeasuredWidth();
					final int mH = mChild.getMeasuredHeight();
					mAllWidth += mW;
					if (mH > mAllHeight) {
						mAllHeight = mH;
					}
				}
				if (FWidthHeightEqualRatio == true) {
					// getDefaultSize2 keeps narrower content under AT_MOST, while the height
					// below, through getDefaultSize, takes the full bound in that mode.
					final int mWidth_ = THomeMasonryRowLayout.getDefaultSize2(Math.max(mAllWidth, getSuggestedMinimumWidth()),
							aWidthMeasureSpec);
					final int mHeight = getDefaultSize(Math.max(mAllHeight, getSuggestedMinimumHeight()), aHeightMeasureSpec);
					final double mAllRate = (mAllWidth == 0) ? (0) : ((double) mAllHeight / mAllWidth);
					// Example: children 100x50 and 100x80, gap 10, exact 410x100: the rate is 0.4,
					// and width 400 gives height 160, over 100, so the height becomes 100 and the
					// width 250; scale 1.25 yields 125x62 and 125x100.
					mGoodWidth = mWidth_ - (mCustomChilds.size() - 1) * mSpace;
					mGoodHeight = (int) (mGoodWidth * mAllRate);
					if (mGoodHeight > mHeight) {
						mGoodHeight = mHeight;
						mGoodWidth = (Double.compare(mAllRate, 0) == 0) ? (0) : ((int) (mGoodHeight / mAllRate));
					}
					// Scaling against the tallest child makes that child end exactly at the target
					// height; a zero total height yields scale 0 and zero-sized children.
					final double mScaleRate = (mAllHeight == 0) ? (0) : ((double) mGoodHeight / mAllHeight);
					for (int i = 0, mCount = mCustomChilds.size(); i < mCount; i++) {
						final View mChild = mCustomChilds.get(i);
						final int mW = mChild.getMeasuredWidth();
						final int mH = mChild.getMeasuredHeight();
						final int mNewW = (int) (mW * mScaleRate);
						final int mNewH = (int) (mH * mScaleRate);
						final int mWidthSpec = MeasureSpec.makeMeasureSpec(mNewW, MeasureSpec.EXACTLY);
						final int mHeightSpec = MeasureSpec.makeMeasureSpec(mNewH, MeasureSpec.EXACTLY);

						mChild.measure(mWidthSpec, mHeightSpec);
					}
				} else {
					// Otherwise widths are scaled to share the resolved width less the gaps, and
					// every child takes the full row height.
					mGoodWidth = getDefaultSize(Math.max(mAllWidth + (mCustomChilds.size() - 1) * mSpace, getSuggestedMinimumWidth()),
							aWidthMeasureSpec) - (mCustomChilds.size() - 1) * mSpace;
					mGoodHeight = getDefaultSize(Math.max(mAllHeight, getSuggestedMinimumHeight()), aHeightMeasureSpec);
					// Example: widths 100 and 300, gap 10, exact width 810: the target is 800 and
					// the scale 2, so the children become 200 and 600 wide.
					final double mScaleRate = (mAllWidth == 0) ? (0) : ((double) mGoodWidth / mAllWidth);
					for (int i = 0, mCount = mCustomChilds.size(); i < mCount; i++) {
						final View mChild = mCustomChilds.get(i);
						final int mW = mChild.getMeasuredWidth();
						final int mNewW = (int) (mW * mScaleRate);
						final int mNewH = mGoodHeight;
						final int mWidthSpec = MeasureSpec.makeMeasureSpec(mNewW, MeasureSpec.EXACTLY);
						final int mHeightSpec = MeasureSpec.makeMeasureSpec(mNewH, MeasureSpec.EXACTLY);

						mChild.measure(mWidthSpec, mHeightSpec);
					}
				}
			}

			// 计算最终宽度
			{
				mWidth = mGoodWidth;
				mWidth += (mCustomChilds.size() - 1) * mSpace; // 构件之间的间隔
				// Under EXACTLY the spec size wins, so the row can be wider than its scaled
				// children, as in the 410 example where they span 260.
				mWidth = resolveSize(Math.max(getSuggestedMinimumWidth(), mWidth), aWidthMeasureSpec);
			}

			// 计算最终高度
			int mHeight = 0;
			{
				mHeight = mGoodHeight;
				mHeight = resolveSize(Math.max(getSuggestedMinimumHeight(), mHeight), aHeightMeasureSpec);
			}

			setMeasuredDimension(mWidth, mHeight);
		}
		if (aMeasure == false) {
			// Relies on the sizes stored by the last measure; the whole row is centered within the
			// final width and placed at top 0.
			mWidth = getWidth();

			int mX = 0;
			// 计算总宽度
			int mAllWidth = 0;
			for (int i = 0, mCount = mCustomChilds.size(); i < mCount; i++) {
				final View mChild = mCustomChilds.get(i);
				mAllWidth += mChild.getMeasuredWidth();
			}
			// The total includes the gaps so the row centers as one block: in the 410 example (410
			// - 260) / 2 = 75, so the first child starts at 75.
			mAllWidth += (mCustomChilds.size() - 1) * mSpace; // 构件之间的间隔

			// 首个构件左边的开始位置
			mX = (mWidth - mAllWidth) / 2;

			for (int i = 0, mCount = mCustomChilds.size(); i < mCount; i++) {
				final View mChild = mCustomChilds.get(i);
				if (mChild.getVisibility() == View.GONE) {
					continue;
				}
				final int mW = mChild.getMeasuredWidth();
				final int mH = mChild.getMeasuredHeight();
				setChildFrame(mChild, mX, 0, mW, mH);
				mX += mW + mSpace;
			}
		}
	}

	private final void setChildFrame(View child, int left, int top, int width, int height) {
		child.layout(left, top, left + width, top + height);
	}

	private int dpToPx(int aDp) {
		final Context mContext = getContext();
		// Falls back to system resources when there is no context; adding 0.5 before truncation
		// rounds to the nearest pixel.
		final Resources mResources = (mContext == null) ? (Resources.getSystem()) : (mContext.getResources());
		final float mPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aDp, mResources.getDisplayMetrics());
		return (int) (mPx + 0.5f);
	}

	/**
	 * Unlike View.getDefaultSize, AT_MOST yields the smaller of bound and request rather than the
	 * bound itself.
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

	public int getSplitSpace() {
		return FSplitSpace;
	}

	public void setSplitSpace(int aValue) {
		// Nothing requests a relayout here; the new gap applies on the next measure and layout
		// pass.
		FSplitSpace = aValue;
	}

}
