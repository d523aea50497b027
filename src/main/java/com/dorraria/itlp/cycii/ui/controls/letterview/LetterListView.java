/*
 * Shows a list with a touchable letter index strip on its right edge by stacking a ListView and a
 * LetterTouchView inside this FrameLayout. setLetter reads each ILetter's letter, builds the strip
 * from those letters and maps each letter to the list row where its group starts. Touching a
 * letter then scrolls the list to that row and shows the letter in a toast. setAdapter and
 * setOnItemClickListener use the list view field directly, so setLetter, getListView or
 * setListView must run before them.
 */
package com.dorraria.itlp.cycii.ui.controls.letterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LetterListView extends FrameLayout implements
		LetterTouchView.OnTouchingLetterChangedListener {

	private Context mContext;

	private ListView listView;

	private LetterTouchView mLetterTouchView; // 右边sidebar自定义view

	private HashMap<String, Integer> titleIndexer; // 将索引字母映射到其首次出现在list中的位置

	public interface ILetter {
		/**
		 * 获取ListView需要根据 List<对象> 显示多少条记录
		 * 
		 * @return
		 */
		int getLetterListCount();

		/**
		 * 根据 List<对象> 获取索引 A、B、C ......
		 * 
		 * @return
		 */
		String getLetter();
	}

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public LetterListView(Context context) {
		super(context);
		init(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 设置接口 需要显示的对象List<对象>
	 * 
	 * @param letterList
	 */
	public void setLetter(List<ILetter> letterList) {
		listView = getListView();
		ArrayList<String> sortKeys = new ArrayList<String>();
		for (ILetter Letter : letterList) {
			sortKeys.add(Letter.getLetter());
		}
		initTitleIndexer(letterList);
		initView(mContext, sortKeys);
	}

	/**
	 * Row positions come from summing getLetterListCount, so one item can cover several rows; for
	 * example, letters A, A, B with counts 2, 1, 3 give A→0 and B→3.
	 */
	private void initTitleIndexer(List<ILetter> letterList) {
		titleIndexer = new HashMap<String, Integer>();
		int len = letterList.size();
		int index = 0;
		for (int i = 0; i < len; i++) {
			String currentStr = letterList.get(i).getLetter();
			// The first item has no earlier item, so it is compared with a space and is recorded
			// unless its own letter is a space. Only the item just before is compared, so a letter
			// that comes back after a different one is remapped to its later row.
			String previewStr = (i - 1) >= 0 ? letterList.get(i - 1).getLetter()
					: " ";
			if (!previewStr.equals(currentStr)) {
				titleIndexer.put(currentStr, index);
			}
			index += letterList.get(i).getLetterListCount();
		}
	}

	public void init(Context context) {
		mContext = context;
		FrameLayout.LayoutParams listViewParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(listViewParams);
	}

	private void initView(Context context, ArrayList<String> sortKeys) {
		// Removing the old children first stops repeated setLetter calls from stacking extra lists
		// and strips. The list is added before the strip so the strip draws on top of it.
		removeAllViews();

		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setVerticalScrollBarEnabled(false);
		listView.setLayoutParams(listViewParams);

		// The strip is 50 pixels wide and pinned to the right edge over the list.
		FrameLayout.LayoutParams letterParams = new FrameLayout.LayoutParams(
				50, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT);
		mLetterTouchView = new LetterTouchView(context, sortKeys);
		mLetterTouchView.setOnTouchingLetterChangedListener(this);
		mLetterTouchView.setLayoutParams(letterParams);

		addView(listView);
		addView(mLetterTouchView);
	}

	public void setOnItemClickListener(
			final OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				onItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// A letter with no mapped row is ignored, so there is no scroll and no toast.
		if (titleIndexer.get(s) != null) {
			int position = titleIndexer.get(s);
			listView.setSelection(position);// 利用该函数将list的当前显示的内容置于顶端
			LetterToast.getInstance(mContext).showToast(s);
		}
	}

	// 各类自己扩展ListView
	public ListView getListView() {
		if(listView==null){
			listView = new ListView(mContext);
		}
		return listView;
	}

	public void setListView(ListView mlistView) {
		this.listView = mlistView;
	}

}
