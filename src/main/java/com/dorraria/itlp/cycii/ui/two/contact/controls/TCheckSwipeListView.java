/*
 * Connects a check list adapter to a new swipe list view, using the adapter as its data source,
 * its item click handler and its check-state source for swiping, and makes a long press outside
 * check mode ask the container to enter edit mode.
 */
package com.dorraria.itlp.cycii.ui.two.contact.controls;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dorraria.itlp.cycii.ui.two.contact.view.IEditListViewContainer;

public class TCheckSwipeListView<T>
{
	TCheckListAdapter<T> mAdapter;
	IEditListViewContainer mContainer;
	TSwipeListViewProxy mSwipeListViewProxy;

	public TCheckSwipeListView(Context context, TCheckListAdapter<T> m, IEditListViewContainer c)
	{
		mAdapter = m;
		mContainer = c;
		mSwipeListViewProxy = new TSwipeListViewProxy(context, m);
		mSwipeListViewProxy.getListView().setAdapter(m);
		mSwipeListViewProxy.getListView().setOnItemClickListener(m);
		mSwipeListViewProxy.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> aArg0, View aArg1, int aArg2, long aArg3)
			{
				// Returning true consumes the long press; in check mode it returns false and
				// leaves the event unconsumed.
				boolean b = true;
				if (!mAdapter.isCheckMode())
				{
					mContainer.setEditMode(true);
				}
				else
				{
					b = false;
				}
				return b;
			}
		});
	}

	public TSwipeListViewProxy getSwipeListViewProxy()
	{
		return mSwipeListViewProxy;
	}
}
