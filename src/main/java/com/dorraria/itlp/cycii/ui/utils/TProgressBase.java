package com.dorraria.itlp.cycii.ui.utils;

import android.os.Handler;

public abstract class TProgressBase implements IProgress, IProgressCancel {
	/**
	 * The {@link #executing(Handler)} in background thread
	 */
	@Override
	public void executing(Handler aUiHandler) {
		// For Subclass do something
	}
	
	/**
	 * The {@link #completion()} is in UI thread
	 */
	@Override
	public void completion() {
		// For Subclass do something
	}
	
	@Override
	public void cancel() {
		// Only sets the flag. Nothing stops the background thread, so executing must poll
		// canceled() to end early.
		FCanceled = true;
		// For Subclass do something
	}
	
	protected boolean canceled() {
		return FCanceled;
	}
	
	private volatile boolean FCanceled;
}
