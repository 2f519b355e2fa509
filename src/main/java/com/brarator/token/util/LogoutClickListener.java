/*
 * Dialog button handler that logs the user out through the application singleton.
 */
package com.brarator.token.util;

import android.content.DialogInterface;

import com.brarator.token.application.CiticbankApplication;

class LogoutClickListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CiticbankApplication.getInstance().logout();
	}
}
