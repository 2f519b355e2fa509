/*
 * Keypad handler for TransVerifyPinActivity. Each tap appends the tapped button's value from
 * digitMap to pinDigits and a star to maskedPin, as long as pinDigits holds fewer than 32
 * characters. When the length is exactly 32, the value is saved as pinValue, encrypted with
 * pinHelper and submitted.
 */
package com.brarator.token.activity;

import android.view.View;

class PinDigitListener implements View.OnClickListener {
    final TransVerifyPinActivity activity;

    PinDigitListener(TransVerifyPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.pinDigits.length() < 32) {
            this.activity.pinDigits += this.activity.digitMap.get(view.getId());
            this.activity.maskedPin += "*";
            this.activity.pinEditText.setText(this.activity.maskedPin);
        }
        if (32 == this.activity.pinDigits.length()) {
            this.activity.pinValue = this.activity.pinDigits;
            String encryptedPin = this.activity.pinHelper.encrypt(this.activity.pinValue);
            TransVerifyPinActivity.callSubmitPin(this.activity, encryptedPin);
        }
    }
}
