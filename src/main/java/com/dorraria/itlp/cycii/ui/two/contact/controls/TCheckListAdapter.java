/*
 * Adapts a list of items into TListViewItem rows and keeps a checked flag per row position in
 * FCheckMap. getView asks the subclass's getContentView to fill the inner content, then applies
 * the stored check flag, check-mode visibility, action view and delete listener to the row.
 * onItemClick toggles the row's check mark and stores the result; in check mode it reports the
 * checked positions, otherwise it passes the click on. addT, removeT, addAll and clear keep the
 * map keys equal to list indexes, and getCheckedPositions and getCheckedList depend on that.
 */
package com.dorraria.itlp.cycii.ui.two.contact.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorraria.itlp.cycii.ui.controls.adapter.TListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TCheckListAdapter<T> extends TListAdapter<T> implements
		AdapterView.OnItemClickListener,
		ICheckState
{
	public interface IDeleteClickListener<T>
	{
		void onOnDeleteClick(T t);
	}

	public interface ICheckModeChangedListener
	{
		void onCheckModeChanged(boolean isCheckMode);
	}

	public interface ICheckPositionsChangedListener
	{
		void onCheckChanged(List<Integer> checkedPositions, int pos, Boolean check);
	}

	public class ListViewHolder
	{
		TListViewItem lvitem;
	}

	/**
	 * Applied to every row on each getView; showActionView(boolean) only changes the field and
	 * does not redraw.
	 */
	protected boolean FShowActionView = true;

	/**
	 * aContentItem is the first child of a recycled row's content area, or null for a new row; on
	 * recycling the returned view is not attached again, so it should update and return the view
	 * it was given.
	 */
	public abstract View getContentView(final int pos, final T aT, View aContentItem);

	@SuppressWarnings("rawtypes")
	@SuppressLint("UseSparseArrays")
	public TCheckListAdapter(Context aContext)
	{
		super(aContext);
		this.FContext = aContext;
		// Keys are list positions and values are checked flags; a position with no key counts as
		// unchecked.
		this.FCheckMap = new HashMap<Integer, Boolean>();
	}

	@Override
	public View getView(final int aPosition, View aConvertView, ViewGroup aParent)
	{
		TListViewItem lvitem = null;
		View content = null;
		if (aConvertView != null)
		{
			lvitem = (TListViewItem) aConvertView;
			if (lvitem.getContent().getChildCount() > 0)
			{
				content = lvitem.getContent().getChildAt(0);
			}
		}
		// Content is built before the row exists so that a new row can attach it right away.
		content = this.getContentView(aPosition, this.getItemT(aPosition), content);
		if (aConvertView == null)
		{
			lvitem = new TListViewItem(FContext);
			if (content != null)
			{
				lvitem.getContent().addView(content);
			}
			aConvertView = lvitem;
		}

		final int position = aPosition;
		// Rebound on every call because a recycled row may now show another position; the captured
		// position picks the item passed to the listener.
		lvitem.setOnDeleteClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aV)
			{
				if (mIDeleteClickListener != null)
				{
					mIDeleteClickListener.onOnDeleteClick(TCheckListAdapter.this.getItemT(position));
				}
			}
		});
		lvitem.showActionView(FShowActionView);
		// Positions not yet seen get false, so get never returns null, which would fail when
		// unboxed for setCheck.
		if (!FCheckMap.containsKey(aPosition))
		{
			this.FCheckMap.put(aPosition, false);
		}
		lvitem.setCheck(this.FCheckMap.get(aPosition));
		lvitem.showSelectMode(FCheckMode);
		return aConvertView;
	}

	protected boolean FCheckMode;

	/**
	 * Entering check mode clears every stored flag; leaving it keeps them. The listener is told
	 * before the redraw.
	 */
	public void setCheckMode(boolean isCheckMode)
	{
		this.FCheckMode = isCheckMode;
		if (isCheckMode)
		{
			for (Map.Entry<Integer, Boolean> e : this.FCheckMap.entrySet())
			{
				e.setValue(false);
			}
		}
		if (mICheckModeChangedListener != null)
		{
			mICheckModeChangedListener.onCheckModeChanged(isCheckMode);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId)
	{
		TListViewItem lvitem = (TListViewItem) aView;
		// The toggle and map update happen in any mode, so flags change even when check mode is
		// off.
		lvitem.getCheckBox().toggle();
		FCheckMap.put(aPosition, lvitem.getCheckBox().isChecked());
		// Clears every flag, then restores the clicked one, so at most one position stays checked;
		// e.g. map {1:true} plus a click on 3 gives {1:false, 3:true}. Invalidation redraws the
		// other rows.
		if (FSingleMode)
		{
			for (Map.Entry<Integer, Boolean> e : this.FCheckMap.entrySet())
			{
				e.setValue(false);
			}
			FCheckMap.put(aPosition, lvitem.getCheckBox().isChecked());
			this.notifyDataSetInvalidated();
		}
		if (FCheckMode)
		{
			if (mICheckPositionsChangedListener != null)
			{
				// Passes the sorted checked positions, the clicked position and its new state.
				mICheckPositionsChangedListener.onCheckChanged(getCheckedPositions(), aPosition, lvitem.getCheckBox()
						.isChecked());
			}
		}
		else
		{
			if (mOnItemClickListener != null)
			{
				mOnItemClickListener.onItemClick(aParent, aView, aPosition, aId);
			}
		}
	}

	protected HashMap<Integer, Boolean> FCheckMap;
	protected Context FContext;
	private IDeleteClickListener<T> mIDeleteClickListener;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private ICheckPositionsChangedListener mICheckPositionsChangedListener;
	private ICheckModeChangedListener mICheckModeChangedListener;

	public void setOnDeleteClickListener(IDeleteClickListener<T> m)
	{
		this.mIDeleteClickListener = m;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener m)
	{
		this.mOnItemClickListener = m;
	}

	public void setOnCheckPositionsChangedListener(ICheckPositionsChangedListener m)
	{
		this.mICheckPositionsChangedListener = m;
	}

	public void setOnCheckModeChangedListener(ICheckModeChangedListener m)
	{
		this.mICheckModeChangedListener = m;
	}

	@Override
	public boolean isCheckMode()
	{
		return FCheckMode;
	}

	public void showActionView(boolean isShow)
	{
		this.FShowActionView = isShow;
	}

	protected boolean FSingleMode;

	public void setSingleMode(boolean isSingleMode)
	{
		this.FSingleMode = isSingleMode;
	}

	/**
	 * Sorting is needed because HashMap iteration order is unspecified; e.g. map {5:true, 2:true,
	 * 3:false} gives [2, 5].
	 */
	public List<Integer> getCheckedPositions()
	{
		List<Integer> checkedPositions = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> e : this.FCheckMap.entrySet())
		{
			if (e.getValue())
			{
				checkedPositions.add(e.getKey());
			}
		}
		Collections.sort(checkedPositions);
		return checkedPositions;
	}

	/**
	 * Each checked position is used as an index into FList, so the map keys must stay aligned with
	 * list indexes.
	 */
	public List<T> getCheckedList()
	{
		List<T> list = new ArrayList<T>();
		List<Integer> checklist = getCheckedPositions();
		for (int i = 0; i < checklist.size(); i++)
		{
			list.add(this.FList.get(checklist.get(i)));
		}
		return list;
	}

	public void onSelectedAll(boolean isSelectedAll)
	{
		// Adds keys for rows that were never drawn, so select-all covers every item and not only
		// the rows already shown.
		for (int i = 0; i < this.getCount(); i++)
		{
			if (!FCheckMap.containsKey(i))
			{
				this.FCheckMap.put(i, false);
			}
		}
		for (Map.Entry<Integer, Boolean> e : this.FCheckMap.entrySet())
		{
			e.setValue(isSelectedAll);
		}
		if (mICheckPositionsChangedListener != null)
		{
			// Position -1 and a null state mark a bulk change rather than a single click.
			mICheckPositionsChangedListener.onCheckChanged(getCheckedPositions(), -1, null);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Only updates the map; it neither redraws nor calls the listener.
	 */
	public void setCheckedPosition(int position, boolean isSelected)
	{
		this.FCheckMap.put(position, isSelected);
	}

	@Override
	public void addT(T aT)
	{
		if (aT != null)
		{
			this.FList.add(aT);
			// The new item's index becomes its key, starting unchecked; null items are skipped.
			FCheckMap.put(FList.size() - 1, false);
		}
	}

	@Override
	public void removeT(T aT)
	{
		if (aT != null)
		{
			int index = this.FList.indexOf(aT);
			if (index != -1)
			{
				this.FCheckMap.remove(index);
				this.FList.remove(aT);
				// Shifts every later key down by one to follow the shortened list; e.g. with 4
				// items, removing index 1 moves keys 2 and 3 to 1 and 2 (i runs 2..3 because the
				// size is now 3).
				for (int i = index + 1; i <= this.FList.size(); i++)
				{
					Boolean check = this.FCheckMap.remove(i);
					if (check != null)
					{
						this.FCheckMap.put(i - 1, check);
					}
				}
			}
		}
	}

	@Override
	public void addAll(List<T> tlist)
	{
		if (tlist == null || tlist.size() == 0)
			return;
		int currentCount = this.getCount();
		this.FList.addAll(tlist);
		// Only the new indexes get keys; flags for items already present are kept.
		for (int i = currentCount; i < this.getCount(); i++)
		{
			if (!FCheckMap.containsKey(i))
			{
				this.FCheckMap.put(i, false);
			}
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		// The map is emptied along with the list so no flags refer to positions that are gone.
		FCheckMap.clear();
	}
}
