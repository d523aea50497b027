/*
 * Wraps a standalone button layout in a view coat. The constructor finds the text view, attaches
 * the click listener when one is given and sets the title. setTitle can change the text later. The
 * int constructor turns a string resource into text first and delegates to the String constructor.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.scrollliner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TViewCoat;

public final class TButtonAloneCoat extends TViewCoat
{
	public TButtonAloneCoat(Context aContext, ViewGroup aRoot, String aTitle, View.OnClickListener aOnClickListener)
	{
		super(aContext, aRoot, R.layout.three_control_config_list_alone_button_coat);

		// FView is ready here because the superclass constructor has finished by now.
		TextView mTextView = (TextView)this.FView.findViewById(R.id.text1);
		// With a null listener no click handler is attached, and the layout's own setting stays in
		// effect.
		if (aOnClickListener != null)
		{
			mTextView.setOnClickListener(aOnClickListener);
		}

		this.setTitle(aTitle);
	}

	public TButtonAloneCoat(Context aContext, ViewGroup aRoot, int aTitleRes, View.OnClickListener aOnClickListener)
	{
		this(aContext, aRoot, aContext.getString(aTitleRes), aOnClickListener);
	}

	public void setTitle(String aValue)
	{
		// The text view is looked up again on each call, because no reference to it is kept.
		TextView mTextView = (TextView)this.FView.findViewById(R.id.text1);
		mTextView.setText(aValue);
	}
}
