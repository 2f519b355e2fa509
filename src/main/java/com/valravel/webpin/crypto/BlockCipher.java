/*
 * Encrypts single 8-byte blocks in ECB mode with no padding through a JCE Cipher built once in the
 * constructor, with DES or DESede named by the subclass. It keeps the key array it was given so
 * that clear can wipe it; after clear, the cipher field is null and encryptBlock throws
 * NullPointerException.
 */
package com.valravel.webpin.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A DES-family cipher that encrypts single 8-byte blocks (ECB) with a fixed
 * key. The JDK cipher does the block work.
 */
public abstract class BlockCipher {
	/**
	 * The key in the form the JDK algorithm takes
	 */
	private byte[] key;

	private Cipher cipher;

	/**
	 * @param algorithm "DES" or "DESede"
	 * @param key       the key, 8 bytes for DES or 24 bytes for DESede; the
	 *                  cipher keeps this array and wipes it in {@link #clear}
	 */
	protected BlockCipher(String algorithm, byte[] key) {
		this.key = key;
		try {
			// An unknown algorithm name, or a key of the wrong length in init, throws a
			// GeneralSecurityException, which is rethrown as IllegalArgumentException.
			cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(this.key, algorithm));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Encrypts the 8 bytes at in[inOff] into out[outOff].
	 */
	public void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
		try {
			// ECB carries no state between blocks, so each block goes through doFinal on its own.
			// The same array may be passed as in and out, as CbcEngine does.
			cipher.doFinal(in, inOff, 8, out, outOff);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Wipes the key; the cipher can't be used afterwards.
	 */
	public void clear() {
		ByteArrays.wipe(key);
		cipher = null;
	}
}
