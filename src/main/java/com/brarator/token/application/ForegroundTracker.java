/*
 * Tracks whether the app as a whole is in the foreground by watching the lifecycle of all its
 * activities. A resume marks it foreground at once and notifies listeners if it was in the
 * background. A pause posts a BackgroundCheckRunnable 500 ms later, and the next resume cancels
 * it. During a switch between activities, one pauses just before the next resumes, so no
 * background report fires. init must run once with the Application before getInstance is used.
 */
package com.brarator.token.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.brarator.token.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

	public static final String TAG = "c";

	boolean isForeground = false;
	boolean isPaused = true;

	/**
	 * new Handler() binds to the looper of the thread that builds the tracker, so init must run on
	 * a thread that has a looper.
	 */
	private Handler handler = new Handler();

	private Runnable pendingCheck;

	/**
	 * Copy-on-write lets a listener be added while another thread or callback is iterating,
	 * without breaking the loop.
	 */
	List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

	private static ForegroundTracker instance;

	public interface ForegroundListener {

		void onBecameForeground();

		void onBecameBackground();
	}

	public static ForegroundTracker init(Application app) {

		// A later init call returns the existing instance and does not register the new app.
		if (instance == null) {

			instance = new ForegroundTracker();

			app.registerActivityLifecycleCallbacks(instance);
		}

		return instance;
	}

	public static ForegroundTracker getInstance() {

		if (instance == null) {

			throw new IllegalStateException("Foreground is not initialised - " +
					"invoke at least once with parameterised init/get");
		}

		return instance;
	}

	public void addListener(ForegroundListener listener) {

		listeners.add(listener);
	}

	public boolean isForeground() {
		return isForeground;
	}


	@Override
	public void onActivityResumed(Activity activity) {
		isPaused = false;
		boolean wasBackground = !isForeground;
		isForeground = true;
		// Cancelling the pending check stops it from later reporting a background state that this
		// resume has just ended.
		if (pendingCheck != null) {
			handler.removeCallbacks(pendingCheck);
		}
		if (wasBackground) {
			Logger.logInfo(TAG, "went foreground");
			for (ForegroundListener l : listeners) {
				try {
					l.onBecameForeground();
				} catch (Exception exc) {
					Logger.logError(TAG, "Listener threw exception!");
				}
			}
		} else {
			Logger.logInfo(TAG, "still foreground");
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// no op
	}


	@Override
	public void onActivityStarted(Activity activity) {
		// no op
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		// no op
	}

	@Override
	public void onActivityPaused(Activity activity) {
		isPaused = true;

		if (pendingCheck != null) {
			handler.removeCallbacks(pendingCheck);
		}
		// A second pause within 500 ms replaces the earlier check, so at most one check is
		// pending.
		handler.postDelayed(pendingCheck = new BackgroundCheckRunnable(this), 500);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// no op
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		// no op
	}
}
