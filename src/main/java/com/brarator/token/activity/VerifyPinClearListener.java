/*
 * Handles the clear key on the verify-PIN screen by emptying its code buffer and mask at once.
 */
package com.brarator.token.activity;

import android.view.View;

class VerifyPinClearListener implements View.OnClickListener {
    final TransVerifyPinActivity activity;

    VerifyPinClearListener(TransVerifyPinActivity activity) { this.activity= activity; }

    @Override
    public void onClick(View view) {
        // Empties the code buffer and the mask together, so the length limit starts again from
        // zero.
        this.activity.pinDigits = "";
        this.activity.maskedPin = "";
        // The field is set from the now empty mask, so the display and the buffer agree.
        this.activity.pinEditText.setText(this.activity.maskedPin);
    }
}
