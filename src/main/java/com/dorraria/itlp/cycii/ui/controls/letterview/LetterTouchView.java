/*
 * Draws a column of distinct letters and maps the finger's height on the view to one of its rows.
 * The measured height, the drawing and the touch mapping all use the same row height, the paint's
 * font spacing, so the rows drawn and the rows touched line up. The listener is called only when
 * the touched row changes, and lifting or cancelling the touch clears the choice.
 */
package com.dorraria.itlp.cycii.ui.controls.letterview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The index bar beside a letter list: draws each distinct letter once, in list order, and reports
 * the letter under the finger while it is pressed or moved.
 */
public class LetterTouchView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private final ArrayList<String> FLetters = new ArrayList<String>();

	private final Paint FPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnTouchingLetterChangedListener FListener;

	/**
	 * Index of the last row reported, or -1 when none is; it stops a finger resting on one row
	 * from calling the listener again.
	 */
	private int FChoose = -1;

	public LetterTouchView(Context aContext, ArrayList<String> aSortKeys) {
		super(aContext);
		// Nulls and repeats are skipped, so rows keep the order of first appearance; for example
		// keys A, A, B, null, C give rows A, B, C.
		for (String mKey : aSortKeys)
			if (mKey != null && !FLetters.contains(mKey))
				FLetters.add(mKey);
		FPaint.setColor(Color.DKGRAY);
		FPaint.setTextAlign(Paint.Align.CENTER);
		// 14 scaled by screen density: 14 px at density 1, 28 px at density 2.
		FPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener aListener) {
		FListener = aListener;
	}

	private float rowHeight() {
		return FPaint.getFontSpacing();
	}

	@Override
	protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
		// For example 3 letters at 20 px spacing with 4 px padding top and bottom give ceil(60) +
		// 8 = 68; resolveSize may cut this to what the parent allows.
		int mHeight = (int) Math.ceil(rowHeight() * FLetters.size()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), aWidthMeasureSpec),
				resolveSize(mHeight, aHeightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);
		// ascent is negative, so subtracting it puts the first baseline low enough that the glyph
		// tops sit at the top padding.
		float mY = getPaddingTop() - FPaint.ascent();
		for (String mLetter : FLetters) {
			aCanvas.drawText(mLetter, getWidth() / 2f, mY, FPaint);
			mY += rowHeight();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		int mAction = aEvent.getAction();
		if (mAction == MotionEvent.ACTION_UP || mAction == MotionEvent.ACTION_CANCEL) {
			FChoose = -1;
			return true;
		}
		// With top padding 4 and row height 20, y = 45 gives 41 / 20 = 2, the third letter. The
		// cast truncates toward zero, so a touch less than one row above the first letter also
		// gives 0.
		int mIndex = (int) ((aEvent.getY() - getPaddingTop()) / rowHeight());
		if (mIndex >= 0 && mIndex < FLetters.size() && mIndex != FChoose) {
			FChoose = mIndex;
			if (FListener != null)
				FListener.onTouchingLetterChanged(FLetters.get(mIndex));
		}
		// True for every action, so this view keeps receiving the moves of the same gesture.
		return true;
	}
}
