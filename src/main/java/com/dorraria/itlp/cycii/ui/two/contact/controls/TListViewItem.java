/*
 * A list row container that inflates a fixed layout into itself and exposes its parts: a content
 * area for views supplied by the caller, a check mark shown only in select mode, an action area
 * and a delete button. TCheckListAdapter sets the check state, visibility and delete handler on
 * each row it returns.
 */
package com.dorraria.itlp.cycii.ui.two.contact.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.dorraria.itlp.cycii.R;

public class TListViewItem extends LinearLayout
{
	public interface ISelectModeAdapter
	{
		boolean getSelectMode();
	}

	private ViewGroup mainLayout;
	private Button btndelete;
	private CheckedTextView cbselect;
	private View actionView;

	public TListViewItem(Context context)
	{
		super(context);
		initView(context);
	}

	public TListViewItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	protected Context mContext;

	private void initView(Context context)
	{
		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated views its children, so the findViewById calls
		// below can find them.
		inflater.inflate(R.layout.two_control_contact_listviewitem_layout, this, true);

		mainLayout = (ViewGroup) findViewById(R.id.two_control_contact_listviewitem_layout_main);
		btndelete = (Button) findViewById(R.id.two_control_contact_listviewitem_layout_btndelete);
		cbselect = (CheckedTextView) findViewById(R.id.two_control_contact_listviewitem_layout_cbselect);
		actionView = findViewById(R.id.two_control_contact_listviewitem_layout_action);

		// The check mark is not clickable, so taps reach the list's item click handler, which
		// toggles it in TCheckListAdapter.
		cbselect.setClickable(false);
	}

	public ViewGroup getContent()
	{
		return this.mainLayout;
	}

	public void showSelectMode(boolean isShow)
	{
		if (isShow)
		{
			cbselect.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE removes the check mark from the layout, so the content takes its space instead
			// of leaving a gap.
			cbselect.setVisibility(View.GONE);
		}
	}

	public void setCheck(boolean isCheck)
	{
		cbselect.setChecked(isCheck);
	}

	public CheckedTextView getCheckBox()
	{
		return this.cbselect;
	}

	public void showActionView(boolean isShow)
	{
		if (isShow)
		{
			actionView.setVisibility(View.VISIBLE);
		}
		else
		{
			actionView.setVisibility(View.GONE);
		}
	}

	public void setOnDeleteClickListener(OnClickListener l)
	{
		btndelete.setOnClickListener(l);
	}
}
