/*
 * Base adapter for lists whose rows can be checked in a batch-select mode. Each row is wrapped in
 * a TListViewItem, and subclasses fill only its content. checkMap records a checked flag per
 * position and is filled lazily as rows are shown or all are selected. As the list's item click
 * listener, onItemClick toggles a row and then either reports the sorted checked positions (select
 * mode) or forwards the click.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TCheckListAdapterBase extends BaseAdapter implements
		AdapterView.OnItemClickListener  {

	protected boolean selectMode;
	/**
	 * Keyed by list position, not by item, so entries stay with their positions if the data
	 * changes.
	 */
	protected HashMap<Integer, Boolean> checkMap;
	protected Context mContext;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private ICheckPositionsChangedListener mICheckPositionsChangedListener;
	protected HashMap<Integer, View> ViewHolderDict;

	@SuppressLint("UseSparseArrays")
	public TCheckListAdapterBase(Context context) {
		checkMap = new HashMap<Integer, Boolean>();
		mContext = context;
	}

	public TCheckListAdapterBase() {

	}
	
	public abstract View getContentView(int position, View contentView);

	/**
	 * listview holder
	 */
	public class ListViewHolder {
		TListViewItem lvitem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TListViewItem lvitem=null;
		View contentView = null;
		if (convertView != null) {
			// A recycled row is reused as is; its first content child is handed to getContentView
			// for refilling.
			lvitem = (TListViewItem) convertView;
			if (lvitem.getContent().getChildCount() > 0)
				contentView=lvitem.getContent().getChildAt(0);
		}
		
		View content = getContentView(position, contentView);
			// Only a new row gets the returned content attached, so for a recycled row
			// getContentView must update and return the view it was given.
			if(convertView==null)
			{
			lvitem = new TListViewItem(mContext);
			if(content!=null)
				lvitem.getContent().addView(content);
			convertView=lvitem;
			
			}

		if (!checkMap.containsKey(position)) {
			checkMap.put(position, false);
		}

		lvitem.setCheck(checkMap.get(position));
		lvitem.showSelectMode(selectMode);
		

		return convertView;

	}

	/**
	 * 批量选择模式
	 * 
	 * @param isShow
	 *            是否显示
	 */
	public void showSelectMode(boolean isShow) {
		selectMode = isShow;
		// Entering select mode clears every recorded check; leaving it keeps them.
		if (isShow) {
			for (Map.Entry<Integer, Boolean> e : checkMap.entrySet()) {
				e.setValue(false);
			}
		}
		this.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TListViewItem lvitem = (TListViewItem) view;
		// The row's checkbox is not clickable itself, so the toggle happens here and is copied
		// into checkMap in both modes.
		lvitem.getCheckBox().toggle();
		checkMap.put(position, lvitem.getCheckBox().isChecked());

		if (selectMode) {
			if (mICheckPositionsChangedListener != null)
				mICheckPositionsChangedListener
						.onCheckChanged(getCheckedPositions());
		} else {
			if (mOnItemClickListener != null)
				mOnItemClickListener.onItemClick(parent, view, position, id);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnCheckPositionsChangedListener(
			ICheckPositionsChangedListener listener) {
		mICheckPositionsChangedListener = listener;
	}

	public interface ICheckPositionsChangedListener {

		public abstract void onCheckChanged(List<Integer> positions);
	}

	public List<Integer> getCheckedPositions() {
		List<Integer> checkedPositions = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> e : checkMap.entrySet()) {
			if (e.getValue()) {
				checkedPositions.add(e.getKey());
			}
		}

		// HashMap iteration order is unspecified, hence the sort.
		Collections.sort(checkedPositions);
		return checkedPositions;
	}

	/**
	 * 全选或者全反选
	 * 
	 * @param isSelectedAll
	 */
	public void onSelectedAll(boolean isSelectedAll) {
		// 给不存在的key赋默认值
		for (int i = 0; i < this.getCount(); i++) {
			// Filling a key for every position first makes rows that were never displayed take the
			// new value too. For example, with five items and only {0, 1} recorded, all five end
			// up set.
			if (!checkMap.containsKey(i)) {
				checkMap.put(i, false);
			}
		}

		for (Map.Entry<Integer, Boolean> e : checkMap.entrySet()) {
			e.setValue(isSelectedAll);
		}

		if (mICheckPositionsChangedListener != null) {
			mICheckPositionsChangedListener
					.onCheckChanged(getCheckedPositions());
		}
		this.notifyDataSetChanged();
	}

	public void setCheckedPosition(int position, boolean isSelected) {
		// Does not refresh the view or notify the listener.
		checkMap.put(position, isSelected);
	}
	
}
