/*
 * Callback that consumes an input stream and reports success as a boolean.
 */
package com.dorraria.itlp.cycii.business.utils;

import java.io.InputStream;

public interface IInputStreamProc{
	
	boolean proc(InputStream aInputStream);

}
