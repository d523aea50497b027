/*
 * Checked exception with an optional detail message, for failures parsing a MIME type.
 */
package com.dorraria.itlp.cycii.third.javax.activation;

public class MimeTypeParseException extends Exception {
    public MimeTypeParseException () {
	super();
    }

    public MimeTypeParseException(String s) {
	super(s);
    }
}
