/*
 * Creates a swipe list view and sets its swipe delegate: every row opens by a fixed width of 80
 * dp, uses fixed ids for its front and back views, and takes its open mode from the shared check
 * state.
 */
package com.dorraria.itlp.cycii.ui.two.contact.controls;

import android.content.Context;
import android.widget.ListView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeLandscapeSkill;
import com.dorraria.itlp.cycii.ui.controls.list.TSwipeListView;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public class TSwipeListViewProxy
{
	TSwipeListView innerListView;
	ICheckState mCheckState;

	public TSwipeListViewProxy(Context context, ICheckState checkState)
	{
		mCheckState = checkState;
		innerListView = new TSwipeListView(context);
		TSwipeLandscapeSkill mSwipeListView = innerListView.swipeLandscapeSkill();
		mSwipeListView.setSwipeListViewDelegate(new TSwipeLandscapeSkill.ISwipeListViewDelegate()
		{
			// Converted to pixels once when the delegate is built, not on each swipe.
			private final int mOpenWidth = TUiUtils.dpToPx(context, 80);

			@Override
			public int openWidth(int aPosition)
			{
				return mOpenWidth;
			}

			@Override
			public int openMode(int aPosition)
			{
				// The check state is read on each call, so turning check mode on or off changes
				// swipe behavior without replacing the delegate.
				return mCheckState.isCheckMode() ? -1 : 1;
			}

			@Override
			public int openFrontView(int aPosition)
			{
				return R.id.front;
			}

			@Override
			public int openBackView(int aPosition)
			{
				return R.id.back;
			}
		});
	}

	public void closeSwipe()
	{
		innerListView.swipeLandscapeSkill().closeSwipe();
	}

	public ListView getListView()
	{
		// The swipe list is returned as a plain ListView so callers can set adapters and
		// listeners.
		return this.innerListView;
	}

}
