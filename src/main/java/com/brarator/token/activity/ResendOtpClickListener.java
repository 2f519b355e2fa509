package com.brarator.token.activity;

import android.view.View;

import com.brarator.token.util.DeviceInfo;

/**
 * Sends its request through networkClient.resendSmsOtp. ResendSmsCallback shows the success or
 * error alert.
 */
class ResendOtpClickListener implements View.OnClickListener {
    final ActivationActivity activity;

    ResendOtpClickListener(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String verNo = DeviceInfo.getVersionNo(activity);
        activity.networkClient.resendSmsOtp(verNo, new ResendSmsCallback(this));
    }
}
