/*
 * Keeps one process-wide application object, a list of the activities that are alive, and a single
 * foreground listener. Activities call register and unregister over their lifetime. exit finishes
 * every registered activity, and logout runs exit and then starts the launcher activity again in a
 * cleared task. onCreate publishes the instance before it starts the session, so getInstance
 * returns null only before onCreate has run.
 */
package com.brarator.token.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brarator.token.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the screens that are alive, so that exit and logout can close them all,
 * and starts the foreground tracking that the push service reads.
 */
public class CiticbankApplication extends Application {

	/**
	 * Set in onCreate and never cleared, so it is null only while the process has not finished
	 * creating the application.
	 */
	private static CiticbankApplication instance;

	String tag = CiticbankApplication.class.getSimpleName();

	/**
	 * Every screen adds itself in onCreate and removes itself in onDestroy.
	 */
	private final List<Activity> activities = new ArrayList<>();

	/**
	 * Null until the first startSession call; once it is set, startSession does nothing more, so
	 * only one listener is ever added to the tracker.
	 */
	private ForegroundTracker.ForegroundListener sessionListener;

	public static CiticbankApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		startSession();
	}

	public void register(Activity activity) {
		// A second registration of the same activity is ignored, so one finish call per activity
		// is enough in exit.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void unregister(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Sets the foreground tracking going once per process; later calls join the running session.
	 */
	public void startSession() {
		if (sessionListener == null) {
			sessionListener = new BackgroundStateListener(this);
			ForegroundTracker.init(this).addListener(sessionListener);
		}
	}

	/**
	 * Finishes every live screen, which ends the app.
	 */
	public void exit() {
		Logger.logDebug(tag, "exit");
		// The loop runs over a copy, so it stays valid even if an activity calls unregister while
		// it is being finished.
		for (Activity activity : new ArrayList<>(activities)) {
			activity.finish();
		}
		// Clearing empties the list at once; unregister calls that arrive later from onDestroy
		// just find nothing to remove.
		activities.clear();
	}

	/**
	 * Closes every screen and starts the app again from its launcher.
	 */
	public void logout() {
		exit();
		// Returns null when the package has no launcher activity; in that case logout only closes
		// the screens.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent != null) {
			// NEW_TASK is needed because this starts from the application context rather than from
			// an activity; CLEAR_TASK drops whatever was left in the task, so the launcher opens
			// on an empty stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}
}
