/*
 * Callback pair: one method sets up a ProgressDialog, the other does work given a UI Handler and
 * that dialog.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.app.ProgressDialog;
import android.os.Handler;

public interface IHudProgress {

	public void initDialog(ProgressDialog aDialog);

	public void executing(Handler aUiHandler, ProgressDialog aDialog);
}
