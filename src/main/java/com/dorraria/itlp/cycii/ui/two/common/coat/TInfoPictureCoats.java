/*
 * Bordered row that shows thumbnails of image files inside an order layout and reports taps with
 * the tapped file path. Each added ImageView carries its file path as its tag and shares one
 * internal click listener, which forwards the path to the optional IOnPictureClickListener.
 * clearAndAddPictures replaces the whole set, first recycling the old bitmaps through
 * clearPicture.
 */
package com.dorraria.itlp.cycii.ui.two.common.coat;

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
import com.dorraria.itlp.cycii.ui.utils.TUiUtils;

import java.util.List;

public final class TInfoPictureCoats extends TBorderCoat {
	public interface IOnPictureClickListener {
		public abstract void onClick(String aFile);
	}
	
	private final Context FContext;
	private final LayoutInflater FInflater;
	private final TOrderLayout FPicturesView;
	private View.OnClickListener FPictureOnClickListener;
	private IOnPictureClickListener FOnPictureClickListener;
	
	public TInfoPictureCoats(Context aContext, ViewGroup aRoot, TBorder aBorder) {
		super(aContext, aRoot, R.layout.two_control_cost_info_pictures, aBorder);
		FContext = aContext;
		FInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FPicturesView = (TOrderLayout) FView.findViewById(R.id.order1);
		// One listener serves every picture; it reads FOnPictureClickListener at click time, so a
		// listener set after pictures are added still receives their taps.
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
		// Each ImageView's bitmap is recycled and its drawable cleared before all children are
		// removed, freeing the pixel memory now rather than waiting for garbage collection.
		int mCount = FPicturesView.getChildCount();
		for (int i = 0; i < mCount; i ++) {
			View mView = FPicturesView.getChildAt(i);
			if (mView instanceof ImageView) {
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
		FPicturesView.removeAllViews();
		
	}

	public void addPicture(String aFile) {
		if (aFile != null) {
			// Inflated without attaching so addView controls placement; the thumbnail is requested
			// at 180 dp square, converted to pixels for the current screen.
			ImageView mImageView = (ImageView) FInflater.inflate(R.layout.two_control_cost_info_pictures_item, FPicturesView, false);
			FPicturesView.addView(mImageView);
			int mW = TUiUtils.dpToPx(FContext, 180);
			int mH = TUiUtils.dpToPx(FContext, 180);
			Bitmap mBmp = TUiUtils.getThumbnail(aFile, mW, mH);
			mImageView.setImageBitmap(mBmp);
			mImageView.setTag(aFile);
			mImageView.setOnClickListener(FPictureOnClickListener);
		}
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
	
}
