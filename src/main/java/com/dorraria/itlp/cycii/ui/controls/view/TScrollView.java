/*
 * A ScrollView that stops intercepting a touch gesture once that gesture is seen to move more
 * sideways than up or down. This leaves such gestures to horizontally scrolling children. A
 * gesture detector, fed from onInterceptTouchEvent, sets a flag. The flag blocks interception
 * until dispatchTouchEvent sees the gesture end with an up or cancel event.
 */
package com.dorraria.itlp.cycii.ui.controls.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TScrollView extends ScrollView {

  public TScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public TScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public TScrollView(Context context) {
    super(context);
    init(context);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Runs the normal dispatch first so the final up or cancel event is still handled under the
    // current flag before it is cleared.
    boolean mRet = super.dispatchTouchEvent(ev);
    switch(ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        FInHorizontalScroll = false;
        break;
    }
    return mRet;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    boolean mInterceptRet = super.onInterceptTouchEvent(ev);
    // The detector sees each event passed to onInterceptTouchEvent; a true result means a mostly
    // horizontal scroll was reported.
    boolean mGestureRet = FGestureDetector.onTouchEvent(ev);
    if (mGestureRet) {
      FInHorizontalScroll = true;
    }
    // Once the flag is set it stays set for the rest of the gesture, so interception is refused
    // even if later movement turns vertical.
    return mInterceptRet && !FInHorizontalScroll;
  }
  
  private void init(Context context){
    FGestureDetector = new GestureDetector(context, new TXScrollDetector());
  }

  class TXScrollDetector extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
      // Compares movement since the last scroll callback: distanceX 8 and distanceY 3 counts as
      // horizontal, while a tie does not.
      return Math.abs(distanceX)>Math.abs(distanceY);
    }
  }

  private boolean FInHorizontalScroll;

  private GestureDetector FGestureDetector;
}
