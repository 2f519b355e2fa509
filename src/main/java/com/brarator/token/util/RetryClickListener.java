/*
 * Dialog button handler that rebuilds the activity it was given.
 */
package com.brarator.token.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm button of the 9998 dialog: starts the screen again, so its requests are sent anew.
 */
class RetryClickListener implements DialogInterface.OnClickListener {

	final Context context;

	RetryClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A context that is not an Activity makes the click do nothing; recreate runs the
		// activity's lifecycle again from onCreate.
		if (context instanceof Activity) {
			((Activity) context).recreate();
		}
	}
}
