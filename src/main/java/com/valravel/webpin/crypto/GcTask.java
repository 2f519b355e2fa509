package com.valravel.webpin.crypto;

/**
 * Sleeps in 10 ms steps for a tenth of the entropy sample count, then
 * requests a garbage collection.
 */
class GcTask implements Runnable {
	private GcTask(EntropySource es) {
	}

	GcTask(EntropySource entropySource, GcTaskTag tag) {
		this(entropySource);
	}

	@Override
	public final void run() {
		try {
			for (int i = 0; i < (EntropySource.sampleCount() / 10); ++i) {
				Thread.sleep(10);
				if (Flags.check != 0) {
					break;
				}
			}
			// do a GC
			System.gc();
		} catch (Exception e) {
			// NOP
		}
	}
}
