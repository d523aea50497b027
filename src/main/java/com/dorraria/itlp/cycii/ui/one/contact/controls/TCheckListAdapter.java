/*
 * Typed check-list adapter that holds the item list and hands row content to a callback. It also
 * maps the base class's checked positions back to items.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TCheckListAdapter<T> extends TCheckListAdapterBase {

	private List<T> mData;
	private ICheckListContentViewAdapter<T> mICheckListContentViewAdapter;

	/**
	 * @param context
	 *            上下文
	 * @param data
	 *            数据
	 */
	public TCheckListAdapter(Context context, List<T> data,
			ICheckListContentViewAdapter<T> contentViewAdapter) {
		super(context);
		mData = data;
		mICheckListContentViewAdapter = contentViewAdapter;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getContentView(int position, View contentView) {
		// The callback gets the recycled content view, which may be null, and fills it with this
		// item.
		T t = mData.get(position);
		return mICheckListContentViewAdapter.getContentView(position,
				contentView, t);
	}

	/**
	 * Positions come sorted ascending, so items return in list order, and positions past the
	 * current size are dropped. For example, checked {0, 5} with three items yields only item 0.
	 */
	public List<T> getCheckedList() {
		List<T> list = new ArrayList<T>();
		List<Integer> checklist = this.getCheckedPositions();
		for (int i = 0; i < checklist.size(); i++) {
			int position = checklist.get(i);
			if (position < mData.size()) {
				list.add(mData.get(position));
			}
		}

		return list;
	}

	public interface ICheckListContentViewAdapter<T> {

		public abstract View getContentView(int position, View contentView, T t);
	}
}
