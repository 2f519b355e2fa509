/*
 * Handles the reply to CiticBankActivity.registerDevice. The push token is saved with
 * DeviceInfo.setPushId only on success, so a failed registration leaves the saved value unchanged.
 * System error codes go to ServerErrorHandler, and other errors are shown as an alert. Start and
 * finish are only logged.
 */
package com.brarator.token.activity;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

import com.brarator.token.R;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.Logger;
import com.brarator.token.util.ServerErrorHandler;

class RegisterDeviceCallback implements BankingService.Callback {
    final CiticBankActivity activity;
    final String pushToken;

    RegisterDeviceCallback(CiticBankActivity activity, String pushToken) {
        this.activity= activity;
        this.pushToken = pushToken;
    }

    @Override
    public void onStart() {
        Logger.logDebug(this.activity.tag3, "registerDevice onStart");
    }

    @Override
    public void onSuccess(BankResult bankResult) {
        DeviceInfo.setPushId(this.activity, this.pushToken);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        String description = new ErrorMessages(this.activity, errorCode).getDescription();
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(this.activity, errorCode);
        } else {
            this.activity.showAlert(this.activity.getString(R.string.alert_title), description);
        }
    }

    @Override
    public void onFinish() {
        Logger.logDebug(this.activity.tag3, "registerDevice onFinish");
    }
}
