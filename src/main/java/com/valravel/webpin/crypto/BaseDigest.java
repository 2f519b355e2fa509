/*
 * Holds the finished hash in out and gives callers the array, byte and text forms of update. A
 * subclass buffers input in its update methods and writes the hash in finish; digest then copies
 * the hash out and starts the digest over.
 */
package com.valravel.webpin.crypto;

import java.nio.charset.StandardCharsets;

/**
 * Common parent of the message digests. A subclass buffers input in
 * {@link #update(byte[], int, int)} and writes the hash into {@link #out}
 * in {@link #finish()}.
 */
public abstract class BaseDigest {
	/**
	 * The hash of the last finished message
	 */
	protected byte[] out;

	protected BaseDigest(int size) {
		out = new byte[size];
	}

	public abstract void update(byte[] input, int offset, int length);

	public abstract void updateByte(byte b);

	public abstract void reset();

	protected abstract void finish();

	public void update(byte[] input) {
		// A null array throws at input.length.
		update(input, 0, input.length);
	}

	/**
	 * Hashes the UTF-8 bytes of the text.
	 */
	public void update(String text) {
		// Non-ASCII characters add several bytes each; "é" hashes as 2 bytes.
		update(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Finishes the message and returns its hash in a new array; the digest
	 * is then reset for the next message.
	 */
	public byte[] digest() {
		// The order matters: the copy has to be taken before the wipe, or the caller would get
		// zeros, and reset comes last so the next message starts empty.
		finish();
		byte[] hash = out.clone();
		ByteArrays.wipe(out);
		reset();
		return hash;
	}
}
