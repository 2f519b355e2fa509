package com.brarator.token.activity;

import android.view.View;
import android.widget.ImageButton;

import app.bank.sdk.codec.KeypadCodec;

import com.brarator.token.util.Logger;

/**
 * Appends keypad digits to the old, new or confirm PIN buffer chosen by activity.inputCount, and
 * adds one asterisk per press to the visible field.
 */
class PinKeyClickListener2 implements View.OnClickListener{

	final ChangePINActivity activity;

	PinKeyClickListener2(final ChangePINActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((ImageButton) v).getDrawable();
		// Any inputCount other than 0, 1 or 2 matches no case and changes nothing.
		switch(activity.inputCount ){

			case 0:
				// Each buffer stops growing at 32 characters, and further presses are ignored.
				if (activity.oldPin.length() < 32) {
					activity.oldPin = activity.oldPin + activity.digitValues.get(v.getId());
					Logger.logDebug(activity.tag2, "oldTransPin:" + activity.oldPin);
					activity.oldPinInput = activity.oldPinInput + "*";
					activity.oldPwdView.setText(activity.oldPinInput);

					// A full old PIN moves focus and input to the new PIN field.
					if (32 == activity.oldPin.length()) {
						activity.newPwdView.requestFocus();
						activity.inputCount = 1;
					}
				}
				break;
			case 1:
				if (activity.newPin.length() < 32) {
					String bigIntPinString = activity.digitValues.get(v.getId());
					activity.newPin = activity.newPin + bigIntPinString;
					// Only new PIN digits are also collected through KeypadCodec into
					// oldPassword.
					activity.oldPassword = activity.oldPassword + KeypadCodec.getInstance().decode(bigIntPinString);
					Logger.logDebug(activity.tag2, "newTransPin" + activity.newPin);
					Logger.logDebug(activity.tag2, "Pin BigInt:" + activity.oldPassword);

					activity.newPinInput = activity.newPinInput + "*";
					activity.newPwdView.setText(activity.newPinInput);
					if (32 == activity.newPin.length()) {
						activity.confirmPwdView.requestFocus();
						activity.inputCount = 2;
					}
				}
				break;
			case 2:
				// The confirm stage never advances, so a full buffer just ignores presses.
				if (activity.confirmPin.length() < 32) {
					activity.confirmPin = activity.confirmPin + activity.digitValues.get(v.getId());
					Logger.logDebug(activity.tag2, "confirmTransPin" + activity.confirmPin);
					activity.confirmPinInput = activity.confirmPinInput + "*";
					activity.confirmPwdView.setText(activity.confirmPinInput);
				}
				break;
		}
		Logger.logDebug(activity.tag2, "checkStatus: " + activity.inputCount);
	}
}
