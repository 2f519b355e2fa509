/*
 * Builds seed material in two ways: a one-off 40-byte snapshot of clocks, memory figures and
 * identity hashes, and repeated samples of sleep timing jitter. The jitter is measured while a
 * daemon thread runs a GcTask, and each sample reports how many entropy bits it is credited with
 * through a one-element array.
 */
package com.valravel.webpin.crypto;

import java.nio.ByteBuffer;

/**
 * The sample source of {@link EntropyPool}. A sample is the timing jitter of
 * short sleeps, taken while a {@link GcTask} sleeps beside it and then starts
 * a garbage collection.
 */
class EntropySource {
	/**
	 * The number of timings in one sample
	 */
	private static final int SAMPLE_COUNT = 64;

	/**
	 * Entropy bits credited per timing
	 */
	private static final int BITS_PER_TIMING = 2;

	/**
	 * @return the number of timings in one sample
	 */
	static int sampleCount() {
		return SAMPLE_COUNT;
	}

	/**
	 * @return the clocks, memory figures and identity hashes of this process
	 */
	static byte[] initialSeed() {
		Runtime runtime = Runtime.getRuntime();
		// 4 longs of 8 bytes plus 2 ints of 4 bytes make exactly 40 bytes, so the buffer is full
		// and its array is returned whole.
		ByteBuffer seed = ByteBuffer.allocate(40);
		seed.putLong(System.currentTimeMillis());
		seed.putLong(System.nanoTime());
		seed.putLong(runtime.freeMemory());
		seed.putLong(runtime.totalMemory());
		seed.putInt(System.identityHashCode(new Object()));
		seed.putInt(System.identityHashCode(Thread.currentThread()));
		return seed.array();
	}

	/**
	 * Times {@link #sampleCount()} sleeps of one millisecond and keeps the low
	 * byte of each duration in nanoseconds.
	 * 
	 * @param entropyOut receives the number of entropy bits in the sample
	 * @return the sample
	 */
	static byte[] sample(int[] entropyOut) {
		Thread gc = new Thread(new GcTask(null, null));
		// As a daemon thread, it does not keep the process alive if sampling ends before the
		// thread does.
		gc.setDaemon(true);
		gc.start();
		byte[] sample = new byte[SAMPLE_COUNT];
		for (int i = 0; i < SAMPLE_COUNT; ++i) {
			long start = System.nanoTime();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// the shortened timing is still a sample
			}
			// Only the low 8 bits of the elapsed nanoseconds are kept: a sleep of 1,083,457 ns
			// stores 65.
			sample[i] = (byte) (System.nanoTime() - start);
		}
		// 64 timings at 2 bits each credit 128 bits, whatever the timings were.
		entropyOut[0] = SAMPLE_COUNT * BITS_PER_TIMING;
		return sample;
	}
}
