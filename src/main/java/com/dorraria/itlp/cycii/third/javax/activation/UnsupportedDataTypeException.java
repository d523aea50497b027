/*
 * Subtype of IOException with an optional message, so callers that handle I/O errors also catch
 * it.
 */
package com.dorraria.itlp.cycii.third.javax.activation;

import java.io.IOException;

public class UnsupportedDataTypeException extends IOException {
    public UnsupportedDataTypeException() {
	super();
    }

    public UnsupportedDataTypeException(String s) {
	super(s);
    }
}
