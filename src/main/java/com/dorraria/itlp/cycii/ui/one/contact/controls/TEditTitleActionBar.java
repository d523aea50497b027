/*
 * Title bar whose right button toggles an edit mode, reporting mode changes, saves and select-all
 * clicks through IEditModeListener. In edit mode it swaps the left back button for a select-all
 * checkbox when showSelectAll is enabled.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

/**
 * 封装出Edit模式切换事件、编辑、保存、取消、全选
 * 
 */
public class TEditTitleActionBar extends TTitleActionBar {

	private boolean mIsEditMode;
	private IEditModeListener mIEditModeListener;
	private CheckBox cbAll;
	private boolean mIsShowSelectAll;

	public TEditTitleActionBar(Context context) {
		super(context);
	}

	public TEditTitleActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this constructor wires the buttons; the layout preview and the one-argument
		// constructor skip this, leaving cbAll null.
		if (isInEditMode()) {
			return;
		}
		rightbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setEditMode(!mIsEditMode);
			}
		});

		cbAll = new CheckBox(mContext);
		cbAll.setVisibility(View.GONE);
		cbAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIEditModeListener != null) {
					mIEditModeListener.onSelectedAll(cbAll.isChecked());
				}
				
			}
		});
		leftLayout.addView(cbAll);
		
		// No listener is set yet, so this only applies the initial non-edit text, without
		// callbacks.
		setEditMode(mIsEditMode);
	}

	/**
	 * 设置List编辑模式事件
	 * 
	 * @param listener
	 */
	public void setOnEditModeListener(IEditModeListener listener) {
		mIEditModeListener = listener;
	}

	/**
	 * 设置当前编辑模式
	 * 
	 * @param isEditMode
	 */
	public void setEditMode(boolean isEditMode) {
		if (isEditMode) {
			rightbutton.setText("取消");

			if (mIsShowSelectAll) {
				leftbutton.setVisibility(View.GONE);
				cbAll.setVisibility(View.VISIBLE);
				cbAll.setChecked(false);
			}

		} else {
			// onSaving fires whenever edit mode is switched off, even if it was already off, and
			// it fires before onEditModeChanged.
			if (mIEditModeListener != null) {
				mIEditModeListener.onSaving();
			}

			rightbutton.setText("编辑");

			if (mIsShowSelectAll) {
				leftbutton.setVisibility(View.VISIBLE);
				cbAll.setVisibility(View.GONE);
			}
		}
		mIsEditMode = isEditMode;

		if (mIEditModeListener != null) {
			mIEditModeListener.onEditModeChanged(mIsEditMode);
		}
	}

	/**
	 * 获取当前模式
	 */
	public boolean isEditMode() {
		return mIsEditMode;
	}

	/**
	 * 是否显示“全选按钮”
	 * 
	 * @param isSelectedAll
	 */
	public void showSelectAll(boolean isSelectedAll) {
		// Only stores the flag; it takes effect on the next setEditMode call.
		mIsShowSelectAll = isSelectedAll;
	}

	public interface IEditModeListener {
		void onEditModeChanged(boolean isEditMode);

		void onSaving();

		void onSelectedAll(boolean isSelectedAll);
	}
}
