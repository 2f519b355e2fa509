/*
 * Handles the PIN verification reply for TransVerifyPinActivity and keeps the code it was created
 * with. A progress dialog is shown at start and dismissed at finish, in each case only when the
 * dialog exists. On success the returned token is saved and time sync starts with the same code.
 * Error code 0204 has its own path; other system codes go to ServerErrorHandler, and the rest show
 * an alert with the code.
 */
package com.brarator.token.activity;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

import com.brarator.token.R;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

class VerifyPinCallback implements BankingService.Callback {
    final TransVerifyPinActivity activity;
    final String transCode;

    VerifyPinCallback(TransVerifyPinActivity activity, String transCode) {
        this.activity = activity;
        this.transCode = transCode;
    }

    @Override
    public void onStart() {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.show();
        }
    }

    @Override
    public void onSuccess(BankResult result) {
        // The token must be stored before the time sync, because SubmitTransCallback later
        // reads it from the activity.
        this.activity.token = result.getValueAb();
        TransVerifyPinActivity.callSyncTime(this.activity, this.transCode);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        String description = new ErrorMessages(this.activity, errorCode).getDescription();
        // For code "0204", the perso is deleted on the server (status "8") and the device key is
        // cleared before the alert is shown.
        if ("0204".equals(errorCode)) {
            String verNo = DeviceInfo.readVersionNo(this.activity);
            this.activity.gateway.deletePerso(this.activity.gateway.getCustomerId(), "8", verNo);
            this.activity.gateway.clearDeviceKey();
            this.activity.showAlert(this.activity.getString(R.string.alert_title), errorCode, description);
        } else if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(this.activity, errorCode);
        } else {
            this.activity.showAlert(this.activity.getString(R.string.alert_title), errorCode, description);
        }
    }

    @Override
    public void onFinish() {
        // Dismisses only when the dialog exists and is showing, so finishing does nothing if start
        // found no dialog.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
    }
}
