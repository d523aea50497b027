package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dorraria.itlp.cycii.ui.controls.list.TSwipeListView;

/**
 * Stands in for the app's own modification of PullToRefresh 2.1.1, which can't be had: stock
 * PullToRefreshListView makes its own inner list, while the app casts getRefreshableView() to
 * TSwipeListView. This one makes that inner list a TSwipeListView, given the element's attributes.
 */
public class PullToRefreshSwipeListView extends PullToRefreshListView {
	public PullToRefreshSwipeListView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	@Override
	protected ListView createListView(Context aContext, AttributeSet aAttrs) {
		return new TSwipeListView(aContext, aAttrs);
	}
}
