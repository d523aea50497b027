package com.dorraria.itlp.cycii.ui.one.contact.controls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A contact's photo kept as a base64 PNG string, and the scaling of a picked picture.
 */
public final class ImageHelper {

	private ImageHelper() {
	}

	/**
	 * Null for an empty or undecodable string.
	 */
	public static Bitmap base64ToBitmap(String aBase64) {
		if (aBase64 == null || aBase64.length() == 0)
			return null;
		try {
			byte[] mBytes = Base64.decode(aBase64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(mBytes, 0, mBytes.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String bitmapToBase64(Bitmap aBitmap) {
		if (aBitmap == null)
			return null;
		ByteArrayOutputStream mOut = new ByteArrayOutputStream();
		aBitmap.compress(Bitmap.CompressFormat.PNG, 100, mOut);
		return Base64.encodeToString(mOut.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Decodes the stream and scales it to fit inside aWidth x aHeight, keeping its proportions;
	 * null when the stream holds no picture.
	 */
	public static Bitmap FixToSmallBitmap(InputStream aStream, int aWidth, int aHeight) {
		Bitmap mBitmap = BitmapFactory.decodeStream(aStream);
		if (mBitmap == null)
			return null;
		float mScale = Math.min((float) aWidth / mBitmap.getWidth(), (float) aHeight / mBitmap.getHeight());
		if (mScale >= 1)
			return mBitmap;
		return Bitmap.createScaledBitmap(mBitmap, Math.max(1, Math.round(mBitmap.getWidth() * mScale)),
				Math.max(1, Math.round(mBitmap.getHeight() * mScale)), true);
	}
}
