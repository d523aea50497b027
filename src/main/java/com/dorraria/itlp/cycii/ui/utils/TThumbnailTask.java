/*
 * Builds a thumbnail of an image file off the UI thread with TUiUtils.getThumbnail, then shows it
 * in the given ImageView and picks a background drawable by whether loading succeeded.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dorraria.itlp.cycii.R;

public class TThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {

	public TThumbnailTask(ImageView aImageView, String aImageFile, int aWantWidth, int aWantHeight) {
		mImageView = aImageView;
		mImageFile = aImageFile;
		mWantWidth = aWantWidth;
		mWantHeight = aWantHeight;
	}

	/**
	 * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
	 */
	@Override
	protected Bitmap doInBackground(Object... aParams) {
		Bitmap mResult = null;
		String mImageFile = this.mImageFile;
		int mWantWidth = this.mWantWidth;
		int mWantHeight = this.mWantHeight;
		mResult = TUiUtils.getThumbnail(mImageFile, mWantWidth, mWantHeight);
		return mResult;
	}

	/**
	 * 运行在UI线程中，可以直接操作UI元素
	 */
	@Override
	protected void onPostExecute(Bitmap aResult) {
		super.onPostExecute(aResult);
		ImageView mImageView = this.mImageView;
		// A null ImageView skips the update entirely.
		if (mImageView != null) {
			// A null bitmap selects the empty-list placeholder background, and
			// setImageBitmap(null) then clears any image, so only that background shows.
			if (aResult == null) {
				mImageView.setBackgroundResource(R.drawable.two_activity_promote_list_empty_img);
			} else {
				mImageView.setBackgroundResource(R.drawable.two_activity_product_control_add_pictures_item_bk_normal);
			}
			mImageView.setImageBitmap(aResult);
		}
	}

	private ImageView mImageView;
	private String mImageFile;
	private int mWantWidth;
	private int mWantHeight;
}
