package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dorraria.itlp.cycii.ui.controls.list.TSwipeListView2;

/** As PullToRefreshSwipeListView, with TSwipeListView2 as the inner list. */
public class PullToRefreshSwipeListView2 extends PullToRefreshListView {
	public PullToRefreshSwipeListView2(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	@Override
	protected ListView createListView(Context aContext, AttributeSet aAttrs) {
		return new TSwipeListView2(aContext, aAttrs);
	}
}
