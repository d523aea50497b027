/*
 * Shows a row of picture thumbnails, each loaded from a file path, inside a bordered coat, with an
 * optional add button. Each thumbnail's ImageView carries its file path as its tag. One shared
 * click listener reads that tag and forwards it to the registered IOnPictureClickListener, so the
 * add button, whose tag is null, reports a null file. clearAndAddPictures removes every child, the
 * add button included, so addAddButton has to be called again afterwards to bring it back.
 */
package com.dorraria.itlp.cycii.ui.two.product.control.scrollliner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.layout.TOrderLayout;
import com.dorraria.itlp.cycii.ui.two.common.coat.TBorderCoat;
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.List;

public final class TAddPictureCoats extends TBorderCoat {
	
	private final Context FContext;
	private final LayoutInflater FInflater;
	private final TOrderLayout FPicturesView;
	
	private View.OnClickListener FPictureOnClickListener;
	private IOnPictureClickListener FOnPictureClickListener;
	
	public TAddPictureCoats(Context aContext, ViewGroup aRoot, TBorder aBorder) {
		super(aContext, aRoot, R.layout.two_activity_product_control_cost_add_pictures, aBorder);
		FContext = aContext;
		FInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FPicturesView = (TOrderLayout) FView.findViewById(R.id.order1);
		
		// Created once and shared by every item. The outer listener is read at click time, so a
		// listener set later still takes effect.
		FPictureOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
				String mFile = (String) aV.getTag();
				if (FOnPictureClickListener != null) {
					FOnPictureClickListener.onClick(mFile);
				}
			}
		};
	}
	
	public void clearPicture() {
		int mCount = FPicturesView.getChildCount();
		for (int i = 0; i < mCount; ++i) {
			final View mView = FPicturesView.getChildAt(i);
			// Only thumbnails have a String tag. The add button shows a drawable resource, so its
			// bitmap is left alone and not recycled.
			if (mView.getTag() instanceof String && mView instanceof ImageView) {
				ImageView mImageView = (ImageView) mView;
				Drawable mDrawable = mImageView.getDrawable();
				if (mDrawable instanceof BitmapDrawable) {
					BitmapDrawable mBitmapDrawable = (BitmapDrawable) mDrawable;
					Bitmap mBitmap = mBitmapDrawable.getBitmap();
					if (!mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
				}
				mImageView.setImageDrawable(null);
			}
		}
		// Views are removed only after the loop, so the indices stay valid while the children are
		// walked.
		FPicturesView.removeAllViews();
	}
	
	/**
	 * A null file is ignored and adds nothing.
	 */
	public void addPicture(String aFile) {
		if (aFile != null) {
			ImageView mImageView = (ImageView) FInflater.inflate(R.layout.two_activity_product_control_cost_add_pictures_item, FPicturesView, false);
			FPicturesView.addView(mImageView);
			
			// Both sides are 67dp converted to pixels for the current screen, so the file is
			// decoded close to the size it is shown at.
			int mW = TUiUtils.dpToPx(FContext, 67/*dp*/);
			int mH = TUiUtils.dpToPx(FContext, 67/*dp*/);
			Bitmap mBmp = TUiUtils.getThumbnail(aFile, mW, mH);
			mImageView.setImageBitmap(mBmp);
			mImageView.setTag(aFile);
			mImageView.setOnClickListener(FPictureOnClickListener);
		}
	}
	
	public void addAddButton() {
		ImageView mImageView = (ImageView) FInflater.inflate(R.layout.two_activity_product_control_cost_add_pictures_item, FPicturesView, false);
		FPicturesView.addView(mImageView);
		mImageView.setImageResource(R.drawable.two_activity_product_control_add_pictures);
		// A null tag marks this item as the add button: the click handler then passes null, and
		// clearPicture skips its image.
		mImageView.setTag(null);
		mImageView.setOnClickListener(FPictureOnClickListener);
	}
	
	public void clearAndAddPictures(List<String> aList) {
		clearPicture();
		
		if (aList != null) {
			for (String mFile : aList) {
				addPicture(mFile);
			}
		}
	}
	
	public void setOnPictureClickListener(IOnPictureClickListener aListener) {
		FOnPictureClickListener = aListener;
	}
	
	
	/**
	 * Receives the file path of the tapped thumbnail, or null when the add button was tapped.
	 */
	public static interface IOnPictureClickListener {
		void onClick(String aFile);
	}
}
