/*
 * Accepts log calls and discards them, since every method body is empty.
 */
package com.brarator.token.util;

public class Logger {

	public static void logInfo(String tag, String message) {
	}

	public static void logDebug(String tag, String message) {
	}

	public static void logError(String tag, String message) {
	}
}
