/*
 * A thumbnail tile that shows an image and toggles a check mark when the image is tapped. The
 * checked state lives only in the check view's visibility, which setCheck writes and isChecked
 * reads. A registered listener gets the image URL and the new state after each toggle, and can
 * reject a new check by returning false.
 */
package com.dorraria.itlp.cycii.ui.two.product.list.seletor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

public class TImageSelectorItem extends LinearLayout
{
	protected Context mContext;
	private CheckedTextView cbselect;
	private ImageView imgView;
	
	
	public TImageSelectorItem(Context context)
	{
		super(context);
		initView(context);
	}

	public TImageSelectorItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	/**
	 * Both constructors share this step, so tiles built in code and from XML are wired the same
	 * way.
	 */
	private void initView(Context context)
	{
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.two_control_product_image_selector_item, this, true);
		cbselect = (CheckedTextView)findViewById(R.id.two_control_product_image_selector_item_cbselect);
		imgView = (ImageView)findViewById(R.id.two_control_product_image_selector_item_img);
		imgView.setClickable(true);
		imgView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The tile toggles before asking the listener, so the listener sees the new state;
				// with no listener the toggle simply stands.
				setCheck(!isChecked());
				if(mImageClickListener == null)
				{
					return;
				}
				// The URL is read back from the tag that setUrl stores, so setUrl must run before
				// the image is tapped.
				boolean result = mImageClickListener.onClick(imgView.getTag().toString(),isChecked());
				// Returning false only undoes a check; an uncheck can't be refused because
				// setCheck(false) then changes nothing.
				if(result == false)
				{
					setCheck(false);
				}
			}
		});
		// Only the image toggles the state; the mark itself takes no taps.
		cbselect.setClickable(false);
	}
	
	public void setCheck(boolean isCheck)
	{
		cbselect.setVisibility(isCheck ? View.VISIBLE : View.GONE);
	}
	
	public boolean isChecked()
	{
		return cbselect.getVisibility() == VISIBLE;
	}

	/**
	 * Stores the URL as the image tag for the click handler, then loads an 85x85 thumbnail through
	 * the shared image helper.
	 */
	public void setUrl(String url)
	{
		imgView.setTag(url);
		TUiUtils.asynSetImageViewThumbnailByUrl(imgView,url,85,85);
	}
	
	private IImageClickListener mImageClickListener;
	public void setOnImageClickListener(IImageClickListener l)
	{
		mImageClickListener = l;
	}
	
	/**
	 * Return false from onClick to reject a newly checked image.
	 */
	public interface IImageClickListener
	{
		public boolean onClick(String aUrl, boolean aIsCheck);
	}
}
