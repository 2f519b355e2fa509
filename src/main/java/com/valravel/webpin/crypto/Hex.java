/*
 * Passes hex encoding and decoding straight to CryptoUtils; this class adds no checks of its own.
 */
package com.valravel.webpin.crypto;

import app.bank.service.CryptoUtils;

/**
 * Hex encoding of byte arrays.
 */
public class Hex {
	/**
	 * @return two lower-case hex digits per byte
	 */
	public static String encode(byte[] data) {
		return CryptoUtils.toHex(data);
	}

	/**
	 * @return the bytes of a string of hex digit pairs
	 */
	public static byte[] decode(String hex) {
		return CryptoUtils.hexToBytes(hex);
	}
}
