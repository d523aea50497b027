package com.dorraria.itlp.cycii.third.com.sun.activation.registries;

/**
 * Exception thrown while parsing mailcap files.
 *
 */

public class MailcapParseException extends Exception {
    /**
     * Both constructors only pass through to Exception. The second keeps the message.
     */
    public MailcapParseException() {
	super();
    }

    public MailcapParseException(String s) {
	super(s);
    }
}
