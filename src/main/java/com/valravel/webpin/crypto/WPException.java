/*
 * Exception carrying a numeric WebPIN error code, with the code placed at the front of its
 * message.
 */
package com.valravel.webpin.crypto;

/**
 * A WebPIN error, identified by its numeric code.
 */
public class WPException extends Exception {
	/**
	 * Loop guard read by the pin.block code; it stays false.
	 */
	public static boolean stopLoops;

	public WPException(int code, String message) {
		// Code 12 with "bad" gives "12: bad", and code 12 with "" gives "12"; a null message
		// throws NullPointerException.
		super(message.isEmpty() ? String.valueOf(code) : code + ": " + message);
	}
}
