/*
 * Keypad handler for the change-PIN screen. Each press uses the pressed view's id to look up a
 * code in digitValues. The code goes into the buffer of the current stage, and the visible mask
 * grows by one character. The stage moves from old to new to confirm as each buffer reaches 32
 * characters. The touch listeners, ChangePinBackspaceListener and ChangePinClearListener all read
 * and change the same activeField and buffers.
 */
package com.brarator.token.activity;

import android.view.View;
import android.widget.ImageButton;

import app.bank.sdk.codec.KeypadCodec;

import com.brarator.token.util.Logger;

/**
 * Appends keypad digits to the old, new or confirm PIN buffer chosen by activity.activeField, and
 * adds one asterisk per press to the visible field.
 */
class ChangePinKeyClickListener implements View.OnClickListener{

	/**
	 * The activity holding activeField, digitValues, the three PIN buffers and their views.
	 */
	final ChangePINActivity activity;

	ChangePinKeyClickListener(final ChangePINActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		((ImageButton) v).getDrawable();
		// Any activeField other than 0, 1 or 2 matches no case and changes nothing.
		switch(activity.activeField ){

			case 0:
				// Each buffer stops growing at 32 characters, and further presses are ignored.
				if (activity.oldPin.length() < 32) {
					// The code comes from digitValues keyed by the button's view id, so each
					// keypad button must have an entry there.
					activity.oldPin = activity.oldPin + activity.digitValues.get(v.getId());
					Logger.logDebug(activity.TAG, "oldTransPin:" + activity.oldPin);
					activity.oldPinInput = activity.oldPinInput + "*";
					activity.oldPwdView.setText(activity.oldPinInput);

					// A full old PIN moves focus and input to the new PIN field.
					if (32 == activity.oldPin.length()) {
						activity.newPwdView.requestFocus();
						activity.activeField = 1;
					}
				}
				break;
			case 1:
				if (activity.newPin.length() < 32) {
					String bigIntPinString = activity.digitValues.get(v.getId());
					activity.newPin = activity.newPin + bigIntPinString;
					// Only new PIN digits are also collected through KeypadCodec into
					// plainNewPin.
					activity.plainNewPin = activity.plainNewPin + KeypadCodec.getInstance().decode(bigIntPinString);
					Logger.logDebug(activity.TAG, "newTransPin" + activity.newPin);
					Logger.logDebug(activity.TAG, "Pin BigInt:" + activity.plainNewPin);

					activity.newPinInput = activity.newPinInput + "*";
					activity.newPwdView.setText(activity.newPinInput);
					// A full new PIN moves entry to the confirm field, matching the old-to-new
					// step above.
					if (32 == activity.newPin.length()) {
						activity.confirmPwdView.requestFocus();
						activity.activeField = 2;
					}
				}
				break;
			case 2:
				// The confirm stage never advances, so a full buffer just ignores presses.
				if (activity.confirmPin.length() < 32) {
					activity.confirmPin = activity.confirmPin + activity.digitValues.get(v.getId());
					Logger.logDebug(activity.TAG, "confirmTransPin" + activity.confirmPin);
					activity.confirmPinInput = activity.confirmPinInput + "*";
					activity.confirmPwdView.setText(activity.confirmPinInput);
				}
				break;
		}
		// Logs the stage after the press, so the log shows any advance that this press caused.
		Logger.logDebug(activity.TAG, "checkStatus: " + activity.activeField);
	}
}
