/*
 * Handles the backspace key on the verify-PIN screen. It drops the last entered digit from the
 * activity's code buffer and from the mask, then shows the shorter mask.
 */
package com.brarator.token.activity;

import android.view.View;

class VerifyPinBackspaceListener implements View.OnClickListener {
    final TransVerifyPinActivity activity;

    VerifyPinBackspaceListener(TransVerifyPinActivity activity) { this.activity= activity; }

    @Override
    public void onClick(View view) {
        // Removes one code and one mask character together so the two stay aligned. For example,
        // 12 characters become 8 and "***" becomes "**".
        if (this.activity.pinDigits.length() > 0) {
            // Each digit is stored as a four-character code
            this.activity.pinDigits = this.activity.pinDigits.substring(0, this.activity.pinDigits.length() - 4);
            this.activity.maskedPin = this.activity.maskedPin.substring(0, this.activity.maskedPin.length() - 1);
            // An empty buffer skips this whole block, so a press does nothing.
            this.activity.pinEditText.setText(this.activity.maskedPin);
        }
    }
}
