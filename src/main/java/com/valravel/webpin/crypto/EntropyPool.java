package com.valravel.webpin.crypto;

/**
 * A global entropy pool. A background thread absorbs samples from
 * {@link EntropySource} into a hashed state key. Random bytes are generated
 * from the state key once at least <code>minEntropy</code> bits were absorbed,
 * and reseeding pauses while the pool holds <code>maxEntropy</code> bits or
 * more. Generating a full block of 20 bytes uses up one entropy count.
 * 
 */
public class EntropyPool implements Runnable {
	/**
	 * The global pool instance
	 */
	private static EntropyPool instance = new EntropyPool();

	/**
	 * The number of bytes in one generated block
	 */
	private static final int BLOCK_SIZE = 20;

	/**
	 * The hasher object
	 */
	private Sha1Digest hasher = new Sha1Digest();

	/**
	 * The state key
	 */
	private byte[] stateKey;

	/**
	 * The output data block
	 */
	private byte[] output;

	/**
	 * The position of the next byte in the output block
	 */
	private int outputPos;

	/**
	 * Number of bits of entropy currently in the entropy pool
	 */
	private int entropyBits = 0;

	/**
	 * The minimum amount of bits in the entropy pool
	 */
	private int minEntropy = 112;

	/**
	 * The maximum bits before we pause the reseeding loop
	 */
	private int maxEntropy = 264;

	/**
	 * The current state of the entropy source
	 */
	boolean stopped = false;

	/**
	 * True if there is sufficient entropy to allow generation of new values
	 */
	private boolean ready = false;

	/**
	 * Standard private, zero-arg constructor. Starts the reseeding thread.
	 */
	private EntropyPool() {
		// start the thread
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * @return the minimum bit level to allow generation at.
	 */
	public static synchronized int getMinEntropy() {
		return instance.minEntropy;
	}

	/**
	 * Accumulates a new minimum. This function will not accumulate a new
	 * minimum that is lower than the existing minimum.
	 * 
	 * @param min the new limit.
	 */
	public static synchronized void setMinEntropy(int min) {
		instance.minEntropy = (instance.minEntropy >= min) ? instance.minEntropy
				: min;
	}

	/**
	 * Absorbs the seed into the pool, counting eight bits of entropy per byte.
	 * This is a static method that forwards to a method within the singleton.
	 * 
	 * @param seed    the seed information
	 */
	public static synchronized void addEntropy(byte[] seed) {
		instance.absorb(seed, seed.length << 3);
	}

	/**
	 * Hashes the seed together with the current state key into a new state
	 * key and adds the given number of entropy bits.
	 * 
	 * @param seed    the seed information
	 * @param entropy the number of entropy bits in the seed
	 */
	private synchronized void absorb(byte[] seed, int entropy) {
		// if this isn't the first absorb operation, hash the old state key
		// in and wipe it
		if (stateKey != null) {
			hasher.update(stateKey);
			ByteArrays.wipe(stateKey);
		}
		// accumulate the entropy bits
		entropyBits += entropy;
		// update the digest engine with the message
		hasher.update(seed);
		// store the key into 'stateKey'
		stateKey = hasher.digest();
	}

	/**
	 * Fills a range of the output array with random bytes.
	 * 
	 * @param output the output block
	 * @param off    the offset to begin in
	 * @param number the number of bytes to generate
	 */
	public static synchronized void generateRange(byte[] output, int off,
			int number) {
		instance.fill(output, off, number);
	}

	/**
	 * Adds addend to key as little-endian numbers with an initial carry of
	 * one. If no byte of key changed, the first byte is incremented.
	 * 
	 * @param key    the key to modify
	 * @param addend the amount to add
	 */
	private static void addBytes(byte[] key, byte[] addend) {
		int carry = 1;
		boolean differs = false;
		for (int i = 0; i < key.length; ++i) {
			// calculate the new carry
			int newByte = key[i] + addend[i] + carry;
			// now compare the old byte with the new byte
			differs |= (key[i] != (key[i] = (byte) newByte));
			carry = newByte >> 8;
			if (Flags.check != 0) {
				break;
			}
		}
		// make sure the key always changes
		if (!differs) {
			key[0]++;
		}
	}

	/**
	 * @return the maximum bit level that we'll reseed the block to.
	 */
	public static synchronized int getMaxEntropy() {
		return instance.maxEntropy;
	}

	/**
	 * Accumulate a new maximum bit limit. This function will discard maximums
	 * that are lower than the current maximum.
	 * 
	 * @param max the new maximum.
	 */
	public static synchronized void setMaxEntropy(int max) {
		instance.maxEntropy = (instance.maxEntropy >= max) ? instance.maxEntropy
				: max;
	}

	/**
	 * Fills the whole array with random bytes.
	 * 
	 * @param bytes the bytes destination
	 */
	public static synchronized void generate(byte[] bytes) {
		instance.fill(bytes, 0, bytes.length);
	}

	/**
	 * Copies <code>length</code> random bytes into <code>dest</code>,
	 * starting at <code>offset</code>. Leftover bytes of the last block are
	 * kept for the next call.
	 * 
	 * @param dest destination
	 * @param offset the offset into dest to store the stuff
	 * @param length the number of bytes to generate
	 */
	private synchronized void fill(byte[] dest, int offset, int length) {
		byte[] block = output;
		// wait until we have enough entropy
		awaitReady();
		int currentOffset = 0;
		// do we have retained data? if so, use it
		if (outputPos > 0) {
			int limit = (length < (BLOCK_SIZE - outputPos)) ? length
					: (BLOCK_SIZE - outputPos);
			// decrement the entropy bits, marking ready = false
			// when they run out.
			if (limit == (BLOCK_SIZE - outputPos)) {
				if (ready) {
					if ((entropyBits--) <= 0) {
						ready = false;
						entropyBits = 0;
						notifyAll();
					}
				}
			}
			ByteArrays.copy(block, outputPos, dest, offset + 0, limit);
			ByteArrays.wipeRange(block, outputPos, limit);
			outputPos += limit;
			currentOffset = limit;
		}
		// to add more data, we loop until we hit an acceptable data dump
		while (currentOffset < length) {
			// wait for the generator to come up
			// hash the state key
			awaitReady();
			hasher.update(stateKey);
			block = hasher.digest();
			// increment the state key
			addBytes(stateKey, block);
			// we might need to truncate the length
			int limit;
			if ((limit = length - currentOffset) > BLOCK_SIZE) {
				limit = BLOCK_SIZE;
			}
			// decrement the entropy bits when a full block is used
			if (limit == BLOCK_SIZE) {
				if (ready) {
					if ((entropyBits--) <= 0) {
						ready = false;
						entropyBits = 0;
						notifyAll();
					}
				}
			}
			// data-dump!
			ByteArrays.copy(block, 0, dest, offset + currentOffset, limit);
			ByteArrays.wipeRange(block, 0, limit);
			currentOffset += limit;
			outputPos += limit;
			if (Flags.check != 0) {
				break;
			}
		}
		output = block;
		outputPos %= BLOCK_SIZE;
	}

	/**
	 * Marks the pool as not ready, clears the entropy count and wakes up
	 * waiting threads.
	 */
	public static synchronized void resetCounter() {
		synchronized (instance) {
			instance.ready = false;
			instance.entropyBits = 0;
			instance.notifyAll();
		}
	}

	/**
	 * Generates random bytes, none of which is zero.
	 * 
	 * @param n the key bytes to store into
	 */
	public static synchronized void generateNonZero(byte[] n) {
		generateNonZeroRange(n, 0, n.length);
	}

	/**
	 * Generates random bytes into a range, none of which is zero.
	 * 
	 * @param bytes  the key bytes to store into
	 * @param offset the first point to store into
	 * @param len    the length to generate
	 */
	public static synchronized void generateNonZeroRange(byte[] bytes,
			int offset, int len) {
		int check = Flags.check;
		// fill up the range
		generateRange(bytes, offset, len);
		// remove zeros
		for (int i = offset; i < len + offset; ++i) {
			while (bytes[i] == 0) {
				generateRange(bytes, i, 1);
				if (check != 0) {
					break;
				}
			}
			if (check != 0) {
				return;
			}
		}
	}

	/**
	 * Blocks until the pool is ready for generation.
	 */
	private synchronized void awaitReady() {
		while (!ready) {
			try {
				wait();
			} catch (Exception e) {
				if (Flags.check != 0) {
					break;
				}
			}
		}
	}

	/**
	 * Sets <code>stopped</code> to <code>true</code> so the thread knows to
	 * stop.
	 */
	@Override
	protected void finalize() {
		stopped = true;
	}

	/**
	 * The main reseeding loop for the entropy generator. This loop waits while
	 * the pool holds the maximum entropy and otherwise absorbs new samples.
	 */
	@Override
	public final void run() {
		try {
			int[] entropy = new int[1];
			absorb(EntropySource.initialSeed(), 25);
			while (!stopped) {
				// wait while the pool holds the maximum entropy
				synchronized (this) {
					while (entropyBits >= maxEntropy) {
						wait();
						if (Flags.check != 0) {
							break;
						}
					}
				}
				// run a single sample
				absorb(EntropySource.sample(entropy), entropy[0]);
				synchronized (this) {
					if ((!ready) && (entropyBits >= minEntropy)) {
						ready = true;
						notifyAll();
					}
				}
			}
		} catch (Exception entropyPollError) {
			// nop
		}
	}
}
