/*
 * ListView that wires a TCheckListAdapterBase both as its adapter and as its item click listener.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TCheckListView extends ListView {

	public TCheckListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public TCheckListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TCheckListView(Context context) {
		super(context);
	}
	
	/**
	 * Without the click listener registration, the adapter's onItemClick never runs and rows
	 * cannot be checked.
	 */
	public void setCustomAdapter(TCheckListAdapterBase adapter)
	{
		setAdapter(adapter);
		setOnItemClickListener(adapter);
	}
}
