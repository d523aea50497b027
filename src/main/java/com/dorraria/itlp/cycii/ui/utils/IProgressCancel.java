/*
 * Single no-argument cancel callback for a progress operation.
 */
package com.dorraria.itlp.cycii.ui.utils;

public interface IProgressCancel {

	public void cancel();
}
