/*
 * A ListView whose touch handling is delegated to an inner TSwipeLandscapeSkill2 subclass, so that
 * rows can be swiped sideways. The helper maps touch points to adapter positions, maps positions
 * to visible row views, and decides per row whether swiping is allowed. It applies offsets through
 * an optional ISwipeDisplay, or by setting the row's horizontal translation when none is set.
 * Plain list scrolling still works because the helper can call back into ListView's own touch
 * methods.
 */
package com.dorraria.itlp.cycii.ui.controls.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;

public class TSwipeListView2 extends ListView {

  public interface ISwipeDisplay {
    void swipeOpenBegin(View aSwipeView);
    void swipeCloseEnd(View aSwipeView);

    void setSwipeOffset(View aSwipeView, float aSwipeOffset);
    float getSwipeOffset(View aSwipeView);
  }

  /**
   * Built in init from every constructor, so FSwipeLandscapeSkill exists before any touch event
   * reaches the overridden touch methods.
   */
  private final class TInnerSwipeLandscapeSkill2 extends TSwipeLandscapeSkill2 {

    public TInnerSwipeLandscapeSkill2(Context aContext, AttributeSet aAttrs) {
      super(aContext, aAttrs);
    }

    @Override
    protected int onGetSwipeIdentify(int aX, int aY) {
      return pointToPosition(aX, aY);
    }

    @Override
    protected View onGetSwipeView(int aIdentify) {
      // Turns an adapter position into a child index: with position 12 and first visible position
      // 10, child 2 is returned; rows scrolled off screen yield null from getChildAt.
      return checkPosition(null, aIdentify) ?
          getChildAt(aIdentify - getFirstVisiblePosition())
          : null;
    }

    @Override
    protected boolean onGetSwipeEnabled(int aIdentify) {
      ListAdapter mAdapter = getAdapter();
      // A row can swipe only if it is in range, the adapter reports it enabled, and its view type
      // is not negative, which excludes rows whose view type is negative.
      return checkPosition(mAdapter, aIdentify) &&
          mAdapter.isEnabled(aIdentify) &&
          mAdapter.getItemViewType(aIdentify)>=0;
    }

    @Override
    protected boolean onSuperOnTouchEvent(MotionEvent aEv) {
      // Calls ListView's implementation directly; calling this.onTouchEvent here would route
      // straight back into the helper and recurse.
      return TSwipeListView2.super.onTouchEvent(aEv);
    }

    @Override
    protected boolean onSuperOnInterceptTouchEvent(MotionEvent aEv) {
      return TSwipeListView2.super.onInterceptTouchEvent(aEv);
    }

    @Override
    protected void onSwipeOpenBegin(View aSwipeView) {
      if (FSwipeDisplay!=null) {
        FSwipeDisplay.swipeOpenBegin(aSwipeView);
      }
    }

    @Override
    protected void onSwipeCloseEnd(View aSwipeView) {
      if (FSwipeDisplay!=null) {
        FSwipeDisplay.swipeCloseEnd(aSwipeView);
      }
    }

    @Override
    protected void onSetSwipeOffset(View aSwipeView, float aOffset) {
      if (FSwipeDisplay!=null) {
        FSwipeDisplay.setSwipeOffset(aSwipeView, aOffset);
      } else {
        // Without a display callback, the row view itself is shifted horizontally by the offset.
        ViewHelper.setTranslationX(aSwipeView, aOffset);
      }
    }

    @Override
    protected float onGetSwipeOffset(View aSwipeView) {
      return FSwipeDisplay!=null ?
          FSwipeDisplay.getSwipeOffset(aSwipeView) :
          ViewHelper.getTranslationX(aSwipeView);
    }
    /**
     * A null adapter argument means the list's current adapter is used; valid positions run from 0
     * to count-1, so with 5 items, position 5 or INVALID_POSITION (no row under the point) gives
     * false.
     */
    private boolean checkPosition(ListAdapter aAdapter, int aPosition) {
      boolean result = false;
      ListAdapter mAdapter = aAdapter;
      if (mAdapter==null) {
        mAdapter = TSwipeListView2.this.getAdapter();
      }
      if ( (aPosition!=ListView.INVALID_POSITION) &&
          (aPosition>=0) &&
          (aPosition<mAdapter.getCount()) ) {
        result = true;
      }
      return result;
    }
  }

  public TSwipeListView2(Context aContext) {
    super(aContext);
    init(aContext, null);
  }

  public TSwipeListView2(Context aContext, AttributeSet aAttrs) {
    super(aContext, aAttrs);
    init(aContext, aAttrs);
  }

  public TSwipeListView2(Context aContext, AttributeSet aAttrs,
      int aDefStyle) {
    super(aContext, aAttrs, aDefStyle);
    init(aContext, aAttrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent aEv) {
    // Every touch event goes to the helper, which decides between swiping a row and normal list
    // handling.
    return FSwipeLandscapeSkill.onTouchEvent(aEv);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent aEv) {
    return FSwipeLandscapeSkill.onInterceptTouchEvent(aEv);
  }

  private void init(Context context, AttributeSet attrs) {
    FSwipeLandscapeSkill = new TInnerSwipeLandscapeSkill2(context, attrs);
  }

  public TSwipeLandscapeSkill2 swipeLandscapeSkill() {
    return FSwipeLandscapeSkill;
  }

  public void setSwipeDisplay(ISwipeDisplay aSwipeDisplay) {
    FSwipeDisplay = aSwipeDisplay;
  }

  /**
   * Optional; stays null until setSwipeDisplay is called, and can be reset to null to return to
   * translation-based offsets.
   */
  private ISwipeDisplay FSwipeDisplay;

  private TSwipeLandscapeSkill2 FSwipeLandscapeSkill;
}
