/*
 * Handles the result of the SMS OTP resend that ResendOtpClickListener starts, working on that
 * listener's ActivationActivity. onStart shows the progress dialog, and onFinish and onError both
 * dismiss it. Success shows a confirm dialog with a fixed retrieval message. Errors are split by
 * code: one code resets the device registration, system codes go to the shared ServerErrorHandler,
 * and all other codes get a plain alert.
 */
package com.brarator.token.activity;

import app.bank.core.BankResult;
import app.bank.service.BankingService;
import com.brarator.token.R;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.Logger;
import com.brarator.token.util.ServerErrorHandler;

class ResendSmsCallback implements BankingService.Callback {
    final ResendOtpClickListener owner;

    ResendSmsCallback(ResendOtpClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        owner.activity.progressDialog.show();
    }

    @Override
    public void onSuccess(BankResult data) {
        Logger.logDebug(owner.activity.TAG, "resendSMS success:");
        String title = owner.activity.getString(R.string.alert_title);
        String message = owner.activity.getString(R.string.alter_ws_message_retrive_otp_0000);
        owner.activity.showConfirmDialog(title, message);
    }

    @Override
    public void onFinish() {
        owner.activity.dismissProgress();
    }

    @Override
    public void onError(String code, String text) {

        // Dismissed here as well as in onFinish, so the progress dialog is already gone before any
        // error dialog below appears.
        owner.activity.dismissProgress();
        String message = new ErrorMessages(owner.activity, code).getDescription();
        // For 0204 the perso is deleted on the server (status "8") and the device key is
        // cleared, before the error dialog is shown.
        if ("0204".equals(code)) {
            String verNo = DeviceInfo.getVersionNo(owner.activity);
            owner.activity.networkClient.deletePerso(owner.activity.networkClient.getCustomerId(), "8", verNo);
            owner.activity.networkClient.clearDeviceKey();
            owner.activity.showErrorDialog("", message);
        } else if (ServerErrorHandler.isSystemErrorCode(code)) {
            ServerErrorHandler.handleErrorCode(owner.activity, code);
        } else {
            // Codes that are not system codes show the ErrorMessages description in the same
            // confirm dialog that success uses.
            String title2 = owner.activity.getString(R.string.alert_title);
            owner.activity.showConfirmDialog(title2, message);
        }
    }

}
