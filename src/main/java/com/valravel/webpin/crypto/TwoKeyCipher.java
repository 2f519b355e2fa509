/*
 * Runs two-key triple DES by repeating K1 as the third key of a 24-byte DESede key. It can wipe
 * that key automatically after a block marked as the last one.
 */
package com.valravel.webpin.crypto;

/**
 * Two-key triple DES (EDE with K1, K2, K1) on 8-byte blocks.
 */
public class TwoKeyCipher extends BlockCipher {
	/**
	 * True once the next block is the last one to encrypt
	 */
	private boolean last = false;

	/**
	 * @param key the 16-byte key K1 || K2
	 */
	public TwoKeyCipher(byte[] key) {
		super("DESede", expand(key));
	}

	private static byte[] expand(byte[] key) {
		// Example: a key K1 || K2 of 16 bytes becomes K1 || K2 || K1. A key shorter than 16 bytes
		// makes the copy throw.
		byte[] k = new byte[24];
		ByteArrays.copy(key, 0, k, 0, 16);
		ByteArrays.copy(key, 0, k, 16, 8);
		return k;
	}

	/**
	 * Marks the next block as the last; the key is wiped once it is
	 * encrypted.
	 */
	public void setLast(boolean last) {
		this.last = last;
	}

	@Override
	public void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		super.encryptBlock(in, inOff, out, outOff);
		// last is not reset, and clear nulls the base cipher, so any later call throws
		// NullPointerException.
		if (last) {
			clear();
		}
	}
}
