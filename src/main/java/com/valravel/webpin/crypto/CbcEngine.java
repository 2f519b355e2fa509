/*
 * Chains 8-byte blocks in CBC encryption mode. Each input block is XORed into the chain buffer,
 * and that buffer is encrypted in place and copied to the output, so chain always holds the last
 * ciphertext block. init must be called with the IV before the first process call.
 */
package com.valravel.webpin.crypto;

/**
 * CBC mode over a block cipher: each block is XORed with the previous
 * output block (the IV for the first) before it is encrypted.
 */
public class CbcEngine {
	private BlockCipher cipher;

	/**
	 * The previous output block
	 */
	private byte[] chain = new byte[8];

	public CbcEngine(BlockCipher cipher) {
		this.cipher = cipher;
	}

	/**
	 * Starts a new chain from a copy of the 8-byte IV.
	 */
	public void init(byte[] iv) {
		ByteArrays.copy(iv, 0, chain, 0, 8);
	}

	/**
	 * Encrypts the 8 bytes at in[inOff] into out[outOff].
	 */
	public void process(byte[] in, int inOff, byte[] out, int outOff) {
		for (int i = 0; i < 8; ++i) {
			// Input is read fully into chain before anything is written to out, so in and out may
			// be the same array at the same offset.
			chain[i] ^= in[inOff + i];
		}
		cipher.encryptBlock(chain, 0, chain, 0);
		ByteArrays.copy(chain, 0, out, outOff, 8);
	}

	/**
	 * Wipes the chaining block.
	 */
	public void close() {
		ByteArrays.wipe(chain);
	}
}
