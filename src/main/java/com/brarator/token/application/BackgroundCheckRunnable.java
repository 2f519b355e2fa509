/*
 * Delayed check that ForegroundTracker posts on each activity pause. It reports the app as gone to
 * the background only if no activity has resumed since.
 */
package com.brarator.token.application;

import com.brarator.token.util.Logger;

class BackgroundCheckRunnable implements Runnable{

	final ForegroundTracker tracker;

	BackgroundCheckRunnable(final ForegroundTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		// Both flags are required: a resume clears isPaused, and a second run after the switch
		// finds isForeground already false.
		if (tracker.isForeground && tracker.isPaused) {
			// went background
			tracker.isForeground = false;
			Logger.logInfo(ForegroundTracker.TAG, "went background");
			for (ForegroundTracker.ForegroundListener l : tracker.listeners) {
				try {
					l.onBecameBackground();
				} catch (Exception exc) {
					Logger.logError(ForegroundTracker.TAG, "Listener threw exception!");
				}
			}
		} else {
			Logger.logInfo(ForegroundTracker.TAG, "still foreground");
		}
	}
}
