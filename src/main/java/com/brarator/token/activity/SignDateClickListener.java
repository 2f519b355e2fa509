/*
 * Opens the sign screen's date picker. The new dialog is stored on the activity, so the month and
 * day listeners can retitle it.
 */
package com.brarator.token.activity;

import android.view.View;

class SignDateClickListener implements View.OnClickListener {


	final SignActivity activity;

	SignDateClickListener(final SignActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The dialog stored in activity.dateDialog is rebuilt on every click.
		activity.dateDialog = activity.createDatePickerDialog(activity).create();
		// Shown right after it is built; the previous dialog reference is replaced.
		activity.dateDialog.show();
	}

}
