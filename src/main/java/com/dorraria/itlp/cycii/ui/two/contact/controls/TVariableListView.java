/*
 * A vertical LinearLayout that shows each adapter row as a direct child instead of a scrolling
 * list, and rebuilds all children when the adapter reports a change. Its nested adapter shows each
 * item's text from IVariableAdapter or, if that adapter is an IVariableCustomViewAdapter, a custom
 * view instead. Each row's delete button removes the item, calls the delete listener and notifies
 * observers, which starts the rebuild.
 */
package com.dorraria.itlp.cycii.ui.two.contact.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.adapter.TListAdapter;

public class TVariableListView extends LinearLayout
{
	public interface IOnDeleteClickListener<T>
	{
		void onDeleteClick(T t);
	}

	public interface IVariableAdapter<T>
	{
		String getItemText(T t);
	}

	public interface IVariableCustomViewAdapter<T> extends IVariableAdapter<T>
	{
		View getCustomView(final int pos, final T t, View convertView, ViewGroup parent);
	}

	public static class TVariableListViewAdapter<T> extends TListAdapter<T>
	{
		IOnDeleteClickListener<T> mIOnDeleteClickListener;
		protected Context FContext;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public TVariableListViewAdapter(Context context, IVariableAdapter<T> m)
		{
			super(context);
			FContext = context;
			mIVariableListViewAdapter = m;
		}

		private IVariableAdapter<T> mIVariableListViewAdapter;

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent)
		{
			// Final so the delete click handler removes the item this row was built for.
			final T t = getItemT(pos);
			if (convertView == null)
			{
				// refreshView always passes null, so each row is inflated fresh.
				convertView = LayoutInflater.from(FContext).inflate(
						R.layout.two_control_variablelistview_listviewitem, null);
			}

			TextView tvName = (TextView) convertView
					.findViewById(R.id.two_control_variablelistview_listviewitem_tvInfo);
			if (tvName != null)
			{
				tvName.setText(mIVariableListViewAdapter.getItemText(t));
			}

			ViewGroup mGroup = (ViewGroup) convertView
					.findViewById(R.id.two_control_variablelistview_listviewitem_mainContainer);
			// The custom path hides the text and adds the custom view to the main container; on a
			// freshly inflated row that container holds only this view.
			if (mIVariableListViewAdapter instanceof IVariableCustomViewAdapter)
			{
				tvName.setVisibility(View.GONE);
				IVariableCustomViewAdapter<T> viewAdapter = (IVariableCustomViewAdapter<T>) mIVariableListViewAdapter;
				mGroup.addView(viewAdapter.getCustomView(pos, t, convertView, parent));
			}
			else
			{
				mGroup.setVisibility(View.GONE);
			}

			ImageButton btnDelete = (ImageButton) convertView
					.findViewById(R.id.two_control_variablelistview_listviewitem_btnDelete);
			btnDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The item is removed before the listener runs, so the listener sees the list
					// without it; the change notice then makes the owning view rebuild.
					TVariableListViewAdapter.this.removeT(t);

					if (mIOnDeleteClickListener != null)
					{
						mIOnDeleteClickListener.onDeleteClick(t);
					}
					TVariableListViewAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public void setOnDeleteClickListener(IOnDeleteClickListener<T> l)
		{
			this.mIOnDeleteClickListener = l;
		}
	}

	private BaseAdapter FAdapter;
	protected Context mContext;
	private DataSetObserver FDataSetObserver;

	public TVariableListView(Context context)
	{
		super(context);
		initView(context);
	}

	public TVariableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		setOrientation(LinearLayout.VERTICAL);
		mContext = context;
	}

	public <T> void setCustomAdapter(TVariableListViewAdapter<T> m)
	{
		// Unregistering the old observer stops the previous adapter from rebuilding this view.
		if (FAdapter != null && FDataSetObserver != null)
		{
			FAdapter.unregisterDataSetObserver(FDataSetObserver);
		}
		this.FAdapter = m;
		FDataSetObserver = new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				TVariableListView.this.refreshView();
			}
		};
		// Drawing before registering shows the current items at once, without waiting for a change
		// notice.
		this.refreshView();
		m.registerDataSetObserver(FDataSetObserver);
	}

	/**
	 * Needs an adapter from setCustomAdapter first; it removes every child and re-adds one row per
	 * item, so the whole view is rebuilt on each change.
	 */
	public void refreshView()
	{
		this.removeAllViews();
		final int count = FAdapter.getCount();
		for (int i = 0; i < count; i++)
		{
			// No view is recycled, and each row is added at its own position index.
			final View v = FAdapter.getView(i, null, this);
			this.addView(v, i);
		}

	}

}
