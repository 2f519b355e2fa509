/*
 * Static helpers on byte arrays for copying, filling and wiping, plus conversion between bytes and
 * big-endian 32-bit words. Range methods throw when off + len passes the end of the array.
 */
package com.valravel.webpin.crypto;

import java.util.Arrays;

/**
 * Byte array helpers: copying, filling, wiping and big-endian word packing.
 */
public class ByteArrays {
	/**
	 * Loop guard toggled only on the guarded paths; otherwise unused.
	 */
	public static boolean flag;

	public static void wipe(byte[] b) {
		Arrays.fill(b, (byte) 0);
	}

	public static void wipeRange(byte[] b, int off, int len) {
		Arrays.fill(b, off, off + len, (byte) 0);
	}

	public static void fill(byte[] b, int off, byte value, int len) {
		Arrays.fill(b, off, off + len, value);
	}

	public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	/**
	 * Copies as many leading bytes as both arrays hold.
	 */
	public static void copy(byte[] src, byte[] dst) {
		// Example: a 20-byte src and a 16-byte dst copy 16 bytes; the rest of src is ignored.
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
	}

	public static void bytesToWords(byte[] src, int srcOff, int[] dst, int dstOff, int nWords) {
		for (int i = 0; i < nWords; ++i, srcOff += 4) {
			// Example: the bytes 12 34 56 78 pack to 0x12345678. The & 0xFF masks stop a byte such
			// as 0x80 from sign-extending over the higher bits.
			dst[dstOff + i] = ((src[srcOff] & 0xFF) << 24) | ((src[srcOff + 1] & 0xFF) << 16)
					| ((src[srcOff + 2] & 0xFF) << 8) | (src[srcOff + 3] & 0xFF);
		}
	}

	public static void wordsToBytes(int[] src, int srcOff, byte[] dst, int dstOff, int nWords) {
		for (int i = 0; i < nWords; ++i, dstOff += 4) {
			// Inverse of bytesToWords: the most significant byte of each word goes first.
			int w = src[srcOff + i];
			dst[dstOff] = (byte) (w >>> 24);
			dst[dstOff + 1] = (byte) (w >>> 16);
			dst[dstOff + 2] = (byte) (w >>> 8);
			dst[dstOff + 3] = (byte) w;
		}
	}
}
