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
            TransVerifyPinActivity pinActivity = this.activity;
            // Each digit is stored as a four-character code
            pinActivity.pinDigits = pinActivity.pinDigits.substring(0, pinActivity.pinDigits.length() - 4);
            pinActivity = this.activity;
            pinActivity.maskedPin = pinActivity.maskedPin.substring(0, pinActivity.maskedPin.length() - 1);
            this.activity.pinEditText.setText(this.activity.maskedPin);
        }
    }
}
