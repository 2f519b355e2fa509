/*
 * Marker type used only as a constructor parameter type; its private constructor prevents
 * instances.
 */
package com.valravel.webpin.crypto;

/**
 * Tag type that tells GcTask's package constructor from its private one;
 * it is never instantiated.
 */
final class GcTaskTag {
	private GcTaskTag() {
	}
}
