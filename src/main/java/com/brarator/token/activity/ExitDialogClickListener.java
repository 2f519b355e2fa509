/*
 * Handles the success dialog's OK button by finishing the ChangePINActivity reached through its
 * ChangePinCallback, which closes the PIN-change screen.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ExitDialogClickListener implements DialogInterface.OnClickListener{

	final ChangePinCallback parent;

	ExitDialogClickListener(ChangePinCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClass(parent.activity, CiticBankActivity.class);
		parent.activity.finish();
	}
}
