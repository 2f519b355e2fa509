/*
 * Debounces the sign button. A click within 500 ms of the last accepted click is dropped;
 * otherwise the time is recorded and the sign request is submitted if the inputs validate.
 */
package com.brarator.token.activity;

import android.view.View;

class SignDebounceClickListener implements View.OnClickListener {

	final SignActivity activity;

	SignDebounceClickListener(final SignActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 檢查button是否快速連點
		if (System.currentTimeMillis() - activity.lastPickTime < 500) {
			return;
		}
		activity.lastPickTime = System.currentTimeMillis();
		if(activity.validateInputs()){
			activity.submitSign();
		}
	}

}
