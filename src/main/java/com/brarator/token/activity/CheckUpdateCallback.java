/*
 * Receives the version check result for CiticBankActivity and logs it. When needed, it asks the
 * gateway for the RSA public key, with PersoUpdateCallback handling that reply. On error, system
 * codes go to ServerErrorHandler and other codes are shown in an alert using text from
 * ErrorMessages.
 */
package com.brarator.token.activity;

import app.bank.core.BankResult;
import app.bank.core.keys.KeyExchanger;
import app.bank.service.BankingService;

import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.Logger;
import com.brarator.token.util.ServerErrorHandler;

/**
 * Handles the Check_Update result that checkUpdate requests on each onStart.
 */
class CheckUpdateCallback implements BankingService.Callback {
    final CiticBankActivity activity;

    @Override
    public void onStart() {
    }

    CheckUpdateCallback(CiticBankActivity citicBankActivity) { this.activity = citicBankActivity; }

    @Override
    public void onSuccess(BankResult bankResult) {
        Logger.logDebug(this.activity.tag3, "checkUpdate onSuccess");
        Logger.logDebug(this.activity.tag3, "result.getPersoUpdate():" + bankResult.getPersoUpdate());
        // The RSA public key is fetched only while KeyExchanger reports no key exchanged. Otherwise
        // success does nothing more.
        if (!KeyExchanger.isKeyExchanged()) {
            this.activity.gateway.getRsaPublicKey(new PersoUpdateCallback(this));
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        String description = new ErrorMessages(this.activity, errorCode).getDescription();
        // System error codes are handled centrally and return before the alert is built.
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(this.activity, errorCode);
            return;
        }
        this.activity.showAlert(this.activity.getString(R.string.alert_title), description);
    }

    @Override
    public void onFinish() {
    }
}
