/*
 * Holds two process-wide int values shared by every class that reads them; both start at 0.
 */
package com.valravel.webpin.crypto;

/**
 * Loop guards read by the cipher and digest code. Nothing sets them, so they stay 0 and every
 * guarded loop runs to its end.
 */
public class Flags {
	public static int check;

	public static int abort;
}
