/*
 * Reset handler for the change-PIN screen's clear key. It leaves activeField as it was, so entry
 * continues in the same field. Key presses then rebuild that buffer from empty, and the
 * 32-character limit counts from zero again.
 */
package com.brarator.token.activity;

import android.view.View;

/**
 * Empties both the stored PIN and the shown text of the field chosen by activeField. Clearing the
 * new PIN also empties plainNewPin. Other values are ignored.
 */
class ChangePinClearListener implements View.OnClickListener {
    final ChangePINActivity pinActivity;

    ChangePinClearListener(ChangePINActivity pinActivity) {
        this.pinActivity = pinActivity;
    }

    @Override
    public void onClick(View view) {
        switch (pinActivity.activeField) {
            case 0:
                pinActivity.oldPin = "";
                pinActivity.oldPwdView.setText("");
                pinActivity.oldPinInput = "";
                break;
            // Only the new-PIN stage carries the decoded copy, so only this case resets
            // plainNewPin.
            case 1:
                pinActivity.newPin = "";
                pinActivity.plainNewPin = "";
                pinActivity.newPwdView.setText("");
                pinActivity.newPinInput = "";
                pinActivity.plainNewPin = "";
                break;
            case 2:
                pinActivity.confirmPin = "";
                pinActivity.confirmPwdView.setText("");
                pinActivity.confirmPinInput = "";
                break;
            default:
                break;
        }
    }
}
