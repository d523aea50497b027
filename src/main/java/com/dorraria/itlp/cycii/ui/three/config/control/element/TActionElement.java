/*
 * Describes one action row of a settings list. createView inflates the row layout without
 * attaching it to the parent, updateView copies the public fields into the icon, title, subtitle
 * and trailing icon, and click hands a tap to the stored listener. updateView reads the fields
 * each time it runs, so changes to them appear on the next update.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TActionElement extends TAdapterElement
{
	/**
	 * A value of 0 means no icon: updateView then removes the icon view from the layout.
	 */
	public int IconResId;
	public String SubTitle;
	public boolean RightEntryIcon;
	public View.OnClickListener OnClickListener;

	public TActionElement(int aIconResId, String aTitle, String aSubTitle, boolean aRightEntryIcon, View.OnClickListener aOnClickListener)
	{
		super();

		this.IconResId = aIconResId;
		this.Title = aTitle;
		this.SubTitle = aSubTitle;
		this.RightEntryIcon = aRightEntryIcon;
		this.OnClickListener = aOnClickListener;
	}

	@Override
	public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent)
	{
		return aLayoutInflater.inflate(R.layout.three_control_config_list_action, aParent, false);
	}

	@Override
	public boolean updateView(View aView)
	{
		ImageView mImage1 = (ImageView)aView.findViewById(R.id.image1);
		// GONE rather than INVISIBLE, so a row without an icon takes no space for it.
		if (this.IconResId != 0)
		{
			mImage1.setVisibility(View.VISIBLE);
			mImage1.setImageResource(this.IconResId);
		}
		else
		{
			mImage1.setVisibility(View.GONE);
		}

		TextView mText1 = (TextView)aView.findViewById(R.id.text1);
		mText1.setText(this.Title);

		TextView mText2 = (TextView)aView.findViewById(R.id.text2);
		mText2.setText(this.SubTitle);

		// The trailing icon is shown or removed on every update, because a reused view may still
		// carry the state of an earlier element.
		View mRightIcon = (View)aView.findViewById(R.id.image2);
		mRightIcon.setVisibility(this.RightEntryIcon ? View.VISIBLE : View.GONE);

		return true;
	}

	@Override
	public void click(View aView)
	{
		// A null listener makes taps do nothing.
		if (this.OnClickListener != null)
		{
			this.OnClickListener.onClick(aView);
		}
	}
}
