/*
 * Backspace handler for the change-PIN screen. It reads activeField to pick one of the three PIN
 * stages. It then trims that stage's code buffer and its mask together and shows the shortened
 * mask. ChangePinKeyClickListener builds these buffers and ChangePinClearListener empties them.
 * Backspace never changes activeField. So after a full 32-character old PIN moves entry to the new
 * field, backspace trims the new PIN, not the old one.
 */
package com.brarator.token.activity;

import android.view.View;

import com.brarator.token.util.Logger;

/**
 * Deletes one digit from the field chosen by activeField: 0 old, 1 new, 2 confirm. Other values do
 * nothing. Each digit adds 4 characters to the stored PIN and 1 to the shown input. So three
 * digits are 12 stored characters, and one backspace leaves 8.
 */
class ChangePinBackspaceListener implements View.OnClickListener {
    /**
     * Shared screen state; every field this listener reads and writes belongs to this activity.
     */
    final ChangePINActivity pinActivity;

    ChangePinBackspaceListener(ChangePINActivity pinActivity) {
        this.pinActivity = pinActivity;
    }

    @Override
    public void onClick(View view) {
        switch (pinActivity.activeField) {
            case 0:
                // An empty field returns here, so substring never gets a negative end.
                if (pinActivity.oldPinInput.length() > 0) {
                    // Removes one whole code from the end. For example, a full 32-character old
                    // PIN becomes 28 characters.
                    pinActivity.oldPin = pinActivity.oldPin.substring(0, pinActivity.oldPin.length() - 4);
                    pinActivity.oldPinInput = pinActivity.oldPinInput.substring(0, pinActivity.oldPinInput.length() - 1);
                    pinActivity.oldPwdView.setText(pinActivity.oldPinInput);
                    // Logs only the length, not the buffer contents.
                    Logger.logDebug(pinActivity.TAG, "pwd length:" + pinActivity.oldPin.length());
                } else {
                    return;
                }
                break;
            case 1:
                // The guard checks the stored mask field, but the trim below starts from the
                // view's current text.
                if (pinActivity.newPinInput.length() > 0) {
                    pinActivity.newPin = pinActivity.newPin.substring(0, pinActivity.newPin.length() - 4);
                    // The new and confirm inputs are re-read from their views before trimming. The
                    // old input uses its stored field.
                    pinActivity.newPinInput = pinActivity.newPwdView.getText().toString();
                    pinActivity.newPinInput = pinActivity.newPinInput.substring(0, pinActivity.newPinInput.length() - 1);
                    // plainNewPin shrinks by one character in step with the new PIN input.
                    pinActivity.plainNewPin = pinActivity.plainNewPin.substring(0, pinActivity.plainNewPin.length() - 1);
                    pinActivity.newPwdView.setText(pinActivity.newPinInput);
                    Logger.logDebug(pinActivity.TAG, "pwd length:" + pinActivity.newPin.length());
                } else {
                    return;
                }
                break;
            case 2:
                if (pinActivity.confirmPinInput.length() > 0) {
                    pinActivity.confirmPin = pinActivity.confirmPin.substring(0, pinActivity.confirmPin.length() - 4);
                    // Reads the view's text first, as the new-PIN stage does. The old-PIN stage
                    // trims its stored field instead.
                    pinActivity.confirmPinInput = pinActivity.confirmPwdView.getText().toString();
                    pinActivity.confirmPinInput = pinActivity.confirmPinInput.substring(0, pinActivity.confirmPinInput.length() - 1);
                    pinActivity.confirmPwdView.setText(pinActivity.confirmPinInput);
                    Logger.logDebug(pinActivity.TAG, "pwd length:" + pinActivity.confirmPin.length());
                } else {
                    return;
                }
                break;
            // An unexpected stage falls through here without touching any buffer or view.
            default:
                break;
        }
    }
}
