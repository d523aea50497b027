package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list its subclass fills views from: the context and the rows are handed to the
 * subclass, which writes only getView.
 */
public abstract class TBaseAdapterGeneric<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> mData;

	public TBaseAdapterGeneric(Context aContext, List<T> aData) {
		super();
		mContext = aContext;
		mData = aData;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int aPosition) {
		return mData.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}
}
