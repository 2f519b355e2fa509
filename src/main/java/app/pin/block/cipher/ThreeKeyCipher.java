/*
 * Hands the JCA "DESede" algorithm name to BlockCipher.
 */
package app.pin.block.cipher;

import com.valravel.webpin.crypto.BlockCipher;

/**
 * Three-key triple DES (EDE with K1, K2, K3) on 8-byte blocks.
 */
public class ThreeKeyCipher extends BlockCipher {
	/**
	 * @param key the 24-byte key K1 || K2 || K3
	 */
	public ThreeKeyCipher(byte[] key) {
		// Cloned, so later changes to the caller's array leave this cipher's key unchanged.
		super("DESede", key.clone());
	}
}
