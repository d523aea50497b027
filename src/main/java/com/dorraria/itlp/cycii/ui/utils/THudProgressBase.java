/*
 * Gives IHudProgress implementations empty defaults for setting up and running with a progress
 * dialog, so subclasses override only what they need.
 */
package com.dorraria.itlp.cycii.ui.utils;

import android.app.ProgressDialog;
import android.os.Handler;

public abstract class THudProgressBase extends TProgressBase implements IHudProgress {

	@Override
	public void initDialog(ProgressDialog aHudDialog) {
		// For Subclass Override
	}
	
	@Override
	public void executing(Handler aUiHandler, ProgressDialog aHudDialog) {
		// For Subclass Override
	}

}
