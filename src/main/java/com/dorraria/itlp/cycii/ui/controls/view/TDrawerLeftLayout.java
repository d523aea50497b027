/*
 * A FrameLayout whose measured width is capped at a drawer width set from code. After the normal
 * measure, if the result is wider than the cap, it measures again with the cap as an exact width
 * so children are laid out against the narrower size.
 */
package com.dorraria.itlp.cycii.ui.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TDrawerLeftLayout extends FrameLayout {

  private int FDrawerWidth;

  public TDrawerLeftLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public TDrawerLeftLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TDrawerLeftLayout(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
    super.onMeasure(aWidthMeasureSpec, aHeightMeasureSpec);
    // A width of zero, the field's default, means no cap.
    if (FDrawerWidth!=0) {
      int mWidth = getMeasuredWidth();
      // Only shrinks: measured 600 with cap 400 remeasures at exactly 400, while measured 300
      // stays 300.
      if (mWidth>FDrawerWidth) {
        int mWidthMeasure = MeasureSpec.makeMeasureSpec(FDrawerWidth, MeasureSpec.EXACTLY);
        super.onMeasure(mWidthMeasure, aHeightMeasureSpec);
      }
    }
  }

  public void setDrawerWidth(int aDrawerWidth) {
    FDrawerWidth = aDrawerWidth;
    // Forces a new measure pass so a changed cap takes effect.
    requestLayout();
  }

}
