/*
 * ListView subclass that hands both touch entry points to a TSwipeLandscapeSkill, built in every
 * constructor. An inner adapter gives that object position lookup, child views, the adapter and
 * ListView's own touch handlers.
 */
package com.dorraria.itlp.cycii.ui.controls.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 侧滑列表
 */
public class TSwipeListView extends ListView {

    /**
     * Set in init from every constructor, so it is non-null before any touch arrives.
     */
    private TSwipeLandscapeSkill FSwipeLandscapeSkill;

    public TSwipeListView(Context aContext) {
        super(aContext);
        init(aContext, null);
    }

    public TSwipeListView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        init(aContext, aAttrs);
    }

    public TSwipeListView(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
        init(aContext, aAttrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEv) {
        // ListView's own handling runs only when the skill calls back through superOnTouchEvent.
        return FSwipeLandscapeSkill.onTouchEvent(aEv);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent aEv) {
        return FSwipeLandscapeSkill.onInterceptTouchEvent(aEv);
    }

    private void init(Context context, AttributeSet attrs) {
        FSwipeLandscapeSkill = new TSwipeLandscapeSkill(new TSwipeListViewImpl(), context, attrs);
    }

    public TSwipeLandscapeSkill swipeLandscapeSkill() {
        return FSwipeLandscapeSkill;
    }

    private final class TSwipeListViewImpl implements TSwipeLandscapeSkill.ISwipeListView {

        @Override
        public int pointToPosition(int aX, int aY) {
            return TSwipeListView.this.pointToPosition(aX, aY);
        }

        @Override
        public View getItemView(int aPosition) {
            // Converts an adapter position to a child index among visible rows. Example: position
            // 12 with first visible 10 gives child 2; getChildAt returns null outside the visible
            // range.
            return TSwipeListView.this.getChildAt(aPosition - TSwipeListView.this.getFirstVisiblePosition());
        }

        @Override
        public boolean superOnTouchEvent(MotionEvent aEv) {
            // TSwipeListView.super reaches ListView's implementation directly, avoiding recursion
            // into the overridden onTouchEvent.
            return TSwipeListView.super.onTouchEvent(aEv);
        }

        @Override
        public boolean superOnInterceptTouchEvent(MotionEvent aEv) {
            return TSwipeListView.super.onInterceptTouchEvent(aEv);
        }

        @Override
        public View getView() {
            return TSwipeListView.this;
        }

        @Override
        public ListAdapter getAdapter() {
            return TSwipeListView.this.getAdapter();
        }
    }
}
