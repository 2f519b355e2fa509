/*
 * Filters the sign screen's device-name field after each edit.
 */
package com.brarator.token.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.brarator.token.util.InputValidator;

/**
 * Keeps the device name field to what InputValidator accepts by replacing invalid text with its
 * filtered form.
 */
class SignDeviceNameWatcher implements TextWatcher{

	final SignActivity activity;

	SignDeviceNameWatcher(final SignActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		if(!InputValidator.containsNoSpecialChars(s.toString())){
			String linkDeviceName = InputValidator.removeSpecialChars(s.toString());
			// setText runs this watcher again. That second pass ends the cycle only if the text
			// from removeSpecialChars passes containsNoSpecialChars.
			activity.deviceNameInput.setText(linkDeviceName);
			// Puts the cursor at the end so typing continues after the filtered text.
			activity.deviceNameInput.setSelection(linkDeviceName.length());
		}
	}
}
