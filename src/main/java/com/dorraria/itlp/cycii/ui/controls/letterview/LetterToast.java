package com.dorraria.itlp.cycii.ui.controls.letterview;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One toast per application that shows the letter picked on the index bar, in the middle of the
 * screen; a new letter replaces the one shown.
 */
public class LetterToast {

	private static LetterToast FInstance;

	private final Toast FToast;

	private LetterToast(Context aContext) {
		FToast = Toast.makeText(aContext, "", Toast.LENGTH_SHORT);
		FToast.setGravity(Gravity.CENTER, 0, 0);
	}

	public static synchronized LetterToast getInstance(Context aContext) {
		if (FInstance == null)
			FInstance = new LetterToast(aContext.getApplicationContext());
		return FInstance;
	}

	public void showToast(String aLetter) {
		FToast.setText(aLetter);
		FToast.show();
	}
}
