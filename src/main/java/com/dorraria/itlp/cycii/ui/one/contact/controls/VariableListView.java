/*
 * ListView with an adapter whose rows show text from IVariableListViewAdapter and a delete button
 * that removes that row's item. The adapter's add, remove and refresh methods change the bound
 * list and then call notifyDataSetChanged so the view redraws.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义带有删除行功能的扩展ListView
 */
public class VariableListView extends ListView {

	protected Context mContext;

	public VariableListView(Context context) {
		super(context);
		initView(context);
	}

	public VariableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public VariableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
	}

	/**
	 * Only sets the adapter; unlike TCheckListView, no item click listener is registered, since
	 * rows handle their own delete clicks.
	 */
	public <T> void setCustomAdapter(VariableListViewAdapter<T> adapter) {
		setAdapter(adapter);
	}

	public static class VariableListViewAdapter<T> extends
			TBaseAdapterGeneric<T> {

		private IVariableListViewAdapter<T> mIVariableListViewAdapter;

		public VariableListViewAdapter(Context pContext, List<T> pData,
				IVariableListViewAdapter<T> itemTextAdapter) {
			super(pContext, pData);
			this.mIVariableListViewAdapter = itemTextAdapter;
		}

		@SuppressLint("InflateParams")
		public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
			// The item is captured here so the delete listener below acts on the item bound now. A
			// new listener replaces the old one on each bind, so recycled rows never delete a
			// stale item.
			final T t = mData.get(pPosition);
			if (pConvertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				pConvertView = mInflater
						.inflate(
								R.layout.one_control_contact_listviewitem_variablelistview,
								null);
			}

			TextView tvName = (TextView) pConvertView
					.findViewById(R.id.one_control_contact_listviewitem_variablelistview_tvInfo);
			tvName.setText(mIVariableListViewAdapter.getItemText(t));

			ImageButton btnDelete = (ImageButton) pConvertView
					.findViewById(R.id.one_control_contact_listviewitem_variablelistview_btnDelete);
			btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeObject(t);
				}
			});
			return pConvertView;
		}

		/**
		 * 增加单体
		 * 
		 * @param obj
		 */
		public void addObject(T obj) {
			mData.add(obj);
			notifyDataSetChanged();
		}

		/**
		 * 增加列表
		 * 
		 * @param objList
		 */
		public void addObjectList(List<T> objList) {
			mData.addAll(objList);
			notifyDataSetChanged();
		}

		/**
		 * 删除单体
		 * 
		 * @param obj
		 */
		public void removeObject(T obj) {
			// List.remove(Object) drops only the first element that is equal by equals, so among
			// duplicates only one goes per click.
			mData.remove(obj);
			notifyDataSetChanged();
		}

		/**
		 * 刷新列表
		 * 
		 * @param objList
		 */
		public void refreshObjectList(List<T> objList) {
			// Replaces the contents in place, so callers holding the list from getDataList see the
			// new items.
			mData.clear();
			mData.addAll(objList);
			notifyDataSetChanged();
		}

		/**
		 * 获取绑定的数据
		 */
		public List<T> getDataList() {
			// Returns the live list, so changes made through it skip notifyDataSetChanged; the
			// empty list returned for null is not stored.
			if (mData == null) {
				return new ArrayList<T>();
			}
			return mData;
		}
	}

	/**
	 * 实例化适配器接口
	 * 
	 * @param <T>
	 */
	public interface IVariableListViewAdapter<T> {

		/**
		 * 获取这一行的内容
		 * 
		 * @param t
		 */
		String getItemText(T t);
	}
}
