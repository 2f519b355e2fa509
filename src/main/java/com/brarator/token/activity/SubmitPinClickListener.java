/*
 * Submit button handler. It calls validatePin only when confirmPin holds exactly 32 characters; at
 * any other length the click does nothing.
 */
package com.brarator.token.activity;

import android.view.View;

class SubmitPinClickListener implements View.OnClickListener {
    final SetTransactionPasswordActivity activity;

    SubmitPinClickListener(SetTransactionPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (32 == activity.confirmPin.length())
            activity.validatePin();
    }
}
