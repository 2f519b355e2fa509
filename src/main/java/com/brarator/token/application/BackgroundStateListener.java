/*
 * Foreground listener for the application that only logs each transition under the application's
 * tag. Because Logger discards every call, it has no visible effect.
 */
package com.brarator.token.application;

import com.brarator.token.util.Logger;

class BackgroundStateListener implements ForegroundTracker.ForegroundListener{

	final CiticbankApplication application;

	BackgroundStateListener(final CiticbankApplication application){
		this.application = application;
	}

	@Override
	public void onBecameForeground() {
		Logger.logDebug(application.tag, "onBecameForeground is call");
	}

	@Override
	public void onBecameBackground() {
		Logger.logDebug(application.tag, "onBecameBackground is call");
	}
}
