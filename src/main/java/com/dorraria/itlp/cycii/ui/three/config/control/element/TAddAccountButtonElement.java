/*
 * Describes a list row that is a single button. createView inflates the standalone button layout,
 * updateView writes the title onto it, and click forwards the tap to the listener given at
 * construction.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TAddAccountButtonElement extends TAdapterElement
{
	public View.OnClickListener OnClickListener;

	public TAddAccountButtonElement(String aTitle, View.OnClickListener aOnClickListener)
	{
		super();

		this.Title = aTitle;
		this.OnClickListener = aOnClickListener;
	}

	@Override
	public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent)
	{
		View mView = aLayoutInflater.inflate(R.layout.three_control_config_list_alone_button, aParent, false);
		return mView;
	}

	@Override
	public boolean updateView(View aView)
	{
		// The inflated root view itself is the text view, so the layout must have a TextView as
		// its root or this cast fails.
		TextView mBtn = (TextView)aView;
		mBtn.setText(this.Title);
		return true;
	}

	@Override
	public void click(View aView)
	{
		// A null listener turns taps into no-ops.
		if (this.OnClickListener != null)
		{
			this.OnClickListener.onClick(aView);
		}
	}
}
