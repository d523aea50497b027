/*
 * Row container for check lists that inflates a layout holding a content area, a select checkbox
 * and a delete button. The adapter shows or hides the checkbox and sets its state. Adapters put
 * their own row view into getContent.
 */
package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorraria.itlp.cycii.R;

/**
 * @Description: ListView列表组件主要的item项，在项的右边显示一个删除按钮；可以设定内容布局
 *               设定完item后要注册事件
 * 
 */
public class TListViewItem extends LinearLayout {
	protected Context mContext;
	private Button btndelete;
	/**
	 * 添加内容布局
	 */
	private LinearLayout mainLayout;
	private CheckBox cbselect;

	public TListViewItem(Context context) {
		super(context);
		this.initView(context);
	}

	public TListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	private void initView(Context context) {
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as root and attached to it, so the lookups below search this
		// row's own children.
		inflater.inflate(R.layout.one_control_contact_listviewitem_layout,
				this, true);

		mainLayout = (LinearLayout) findViewById(R.id.one_control_contact_listviewitem_layout_main);
		btndelete = (Button) findViewById(R.id.one_control_contact_listviewitem_layout_btndelete);

		cbselect = (CheckBox) findViewById(R.id.one_control_contact_listviewitem_layout_cbselect);
		// A focusable or clickable child would take the row's touch and keep the list's item click
		// from firing; the adapter toggles the box on item click instead.
		cbselect.setFocusable(false);
		cbselect.setClickable(false);

	}

	/**
	 * @return 内容布局视图对象
	 */
	public LinearLayout getContent() {
		return this.mainLayout;
	}

	/**
	 * 修改批量选择显示模式
	 * 
	 * @param isShow
	 */
	public void showSelectMode(boolean isShow) {
		// Uses GONE rather than INVISIBLE so the hidden checkbox takes no space.
		if (isShow) {
			cbselect.setVisibility(View.VISIBLE);
		} else {
			cbselect.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置是否已经选中
	 * 
	 * @param isCheck
	 *            是否选中
	 */
	public void setCheck(boolean isCheck) {
		cbselect.setChecked(isCheck);
	}

	/**
	 * 获取checkBox控件
	 */
	public CheckBox getCheckBox() {
		return cbselect;
	}

	public interface ISelectModeAdapter {

		/**
		 * 是否处于批量选择模式
		 */
		boolean getSelectMode();

	}
}
