/*
 * Reports the PIN-verify request's outcome on TransVerifyPinActivity. onStart and onFinish bracket
 * the request with the activity's progress dialog. onSuccess shows a success alert. onError turns
 * the code into a message through ErrorMessages, then chooses between an alert and
 * ServerErrorHandler.
 */
package com.brarator.token.activity;

import app.bank.core.BankResult;
import app.bank.service.BankingService;
import com.brarator.token.R;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

/**
 * Callback for the PIN-verification request. Only "0204" gets special handling here, and its alert
 * skips the system-error check every other code goes through.
 */
class ConfirmTransactionCallback implements BankingService.Callback {
    /**
     * The screen that owns progressDialog, gateway and showAlert, all of which this callback uses.
     */
    final TransVerifyPinActivity activity;

    ConfirmTransactionCallback(TransVerifyPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // The dialog is optional; when it is null, the request runs with no progress display.
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.show();
        }
    }

    @Override
    public void onSuccess(BankResult model) {
        // "0000" is passed as the result code, so the dialog listener takes neither the "0202" nor
        // the "0204" branch.
        this.activity.showAlert(this.activity.getString(R.string.alert_title), "0000", this.activity.getString(R.string.alert_message_transactiondetail_verify_successful));
    }

    @Override
    public void onError(String errorCode, String errorDescription) {
        String messageDescription = new ErrorMessages(this.activity, errorCode).getDescription();
        // "0204" is checked before the system-error test, so it never goes to ServerErrorHandler.
        if ("0204".equals(errorCode)) {
            // On "0204" the perso is deleted on the server (status "8") and the device key is
            // cleared before the user sees the alert.
            String verNo = DeviceInfo.readVersionNo(this.activity);
            // The customer id comes from the gateway, and verNo is read through DeviceInfo. The
            // delete call runs before clearDeviceKey.
            this.activity.gateway.deletePerso(this.activity.gateway.getCustomerId(), "8", verNo);
            this.activity.gateway.clearDeviceKey();
            // The error code is passed through, so the dialog listener can take its "0204" branch.
            this.activity.showAlert(this.activity.getString(R.string.alert_title), errorCode, messageDescription);
            return;
        }
        // Codes that ServerErrorHandler classes as system errors go to it instead of an alert.
        // Every other code gets the standard alert, with the code passed on.
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(this.activity, errorCode);
        } else {
            this.activity.showAlert(this.activity.getString(R.string.alert_title), errorCode, messageDescription);
        }
    }

    @Override
    public void onFinish() {
        // Dismiss only when showing, so an extra hide after the dialog has closed does nothing.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
    }
}
