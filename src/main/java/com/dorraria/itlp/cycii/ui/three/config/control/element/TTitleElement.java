/*
 * Describes a section title row in a settings list. The title text is written straight onto the
 * inflated root view. When a listener is supplied, the title view also gets a hidden gesture: only
 * a fast series of taps reaches that listener. isEnabled returns false, so the row reports itself
 * as not enabled.
 */
package com.dorraria.itlp.cycii.ui.three.config.control.element;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.element.TAdapterElement;

public final class TTitleElement extends TAdapterElement
{
	public TTitleElement(String aTitle)
	{
		super();

		this.Title = aTitle;
		// The field is final, so each constructor must assign it, even to null.
		this.FOnDebugClickListener = null;
	}

	public TTitleElement(String aTitle, View.OnClickListener aOnDebugClickListener)
	{
		super();

		this.Title = aTitle;
		if (aOnDebugClickListener != null)
		{
			this.FOnDebugClickListener = new TDebugOnClickListener(aOnDebugClickListener);
		}
		else
		{
			this.FOnDebugClickListener = null;
		}
	}

	private final TDebugOnClickListener FOnDebugClickListener;

	/**
	 * Counts taps that follow each other within one second and calls the wrapped listener only
	 * once the count passes 5.
	 */
	private static final class TDebugOnClickListener implements View.OnClickListener
	{
		public TDebugOnClickListener(View.OnClickListener aOnDebugClickListener)
		{
			super();

			this.FOnDebugClickListener = aOnDebugClickListener;
		}

		private final View.OnClickListener FOnDebugClickListener;
		private int FClickCount = 0;
		private long FClickLastTime = 0;

		@Override
		public void onClick(View v)
		{
			long mNow = System.currentTimeMillis();
			// Example: taps at 0, 300, 600, 900, 1200 and 1500 ms raise the count to 6, so the
			// sixth tap fires, and every further tap under 1 s apart fires too. A gap of 1 s or
			// more resets the count, and that tap is not counted; the next tap starts again at 1.
			if ((this.FClickLastTime == 0) || ((mNow - this.FClickLastTime) < 1000))
			{
				this.FClickCount ++;
				this.FClickLastTime = mNow;
			}
			else
			{
				this.FClickCount = 0;
				this.FClickLastTime = 0;
			}

			if (this.FClickCount > 5)
			{
				this.FOnDebugClickListener.onClick(v);
			}
		}
	}

	@Override
	public View createView(LayoutInflater aLayoutInflater, ViewGroup aParent)
	{
		View mView = aLayoutInflater.inflate(R.layout.three_control_config_list_title, aParent, false);
		// Only a title built with a debug listener becomes clickable; a plain title keeps the
		// layout's default.
		if (this.FOnDebugClickListener != null)
		{
			mView.setClickable(true);
			mView.setOnClickListener(this.FOnDebugClickListener);
		}
		return mView;
	}

	@Override
	public boolean updateView(View aView)
	{
		TextView mText1 = (TextView)aView;
		mText1.setText(this.Title);
		return true;
	}

	@Override
	public boolean isEnabled() { return false; }
}
