/*
 * Callback that writes to an output stream and reports success as a boolean.
 */
package com.dorraria.itlp.cycii.business.utils;

import java.io.OutputStream;

public interface IOutputStreamProc{
	
	boolean proc(OutputStream aOutputStream);
	
}
