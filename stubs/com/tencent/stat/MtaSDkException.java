package com.tencent.stat;

/** Stand-in for Tencent MTA statistics' checked start-up exception. */
public class MtaSDkException extends Exception {
	private static final long serialVersionUID = 1L;

	public MtaSDkException(String aMessage) {
		super(aMessage);
	}
}
