/*
 * Describes an action row that uses the hint variant of the action layout. It binds icon, title,
 * subtitle and trailing icon in updateView and forwards taps to its listener in click. Unlike the
 * plain action row, the icon view's visibility is never changed here, so whatever the layout sets
 * stays in effect.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TActionHintElement extends TAdapterElement
{
	public int IconResId;
	public String SubTitle;
	public boolean RightEntryIcon;
	public View.OnClickListener OnClickListener;

	public TActionHintElement(int aIconResId, String aTitle, String aSubTitle, boolean aRightEntryIcon, View.OnClickListener aOnClickListener)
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
		return aLayoutInflater.inflate(R.layout.three_control_config_list_action_hint, aParent, false);
	}

	@Override
	public boolean updateView(View aView)
	{
		// The resource id is passed through as given, with no special case for 0.
		ImageView mImage1 = (ImageView)aView.findViewById(R.id.image1);
		mImage1.setImageResource(this.IconResId);

		TextView mText1 = (TextView)aView.findViewById(R.id.text1);
		mText1.setText(this.Title);

		TextView mText2 = (TextView)aView.findViewById(R.id.text2);
		mText2.setText(this.SubTitle);

		View mRightIcon = (View)aView.findViewById(R.id.image2);
		// Set on every update so a reused view never keeps a stale trailing icon state.
		mRightIcon.setVisibility(this.RightEntryIcon ? View.VISIBLE : View.GONE);

		return true;
	}

	@Override
	public void click(View aView)
	{
		// Taps are ignored while no listener is set.
		if (this.OnClickListener != null)
		{
			this.OnClickListener.onClick(aView);
		}
	}
}
