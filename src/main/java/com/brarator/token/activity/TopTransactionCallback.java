package com.brarator.token.activity;

import android.annotation.SuppressLint;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

import com.brarator.token.util.ServerErrorHandler;

/**
 * Handles TopTransactionActivity requests. The message given at construction goes before the
 * returned content.
 */
class TopTransactionCallback implements BankingService.Callback {
    final TopTransactionActivity activity;
    final String message;

    TopTransactionCallback(TopTransactionActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onStart() {
        if (activity.progressDialog != null) {

            activity.progressDialog.show();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSuccess(BankResult result) {
        activity.title = result.getValueAb();
        activity.message = result.getSeqAb();
        activity.responseHandler = result.getTxnInfo();
        // Shows the message, a newline, then the content.
        activity.contentText.setText(message + "\n" + result.getTxnInfo().txnData);
    }

    @Override
    public void onError(String errorType, String errorCode) {
        // Only system error codes are handled here. Any other error leaves the screen unchanged.
        if (ServerErrorHandler.isSystemErrorCode(errorType)) {
            ServerErrorHandler.handleErrorCode(activity, errorType);
        }
    }

    @Override
    public void onFinish() {
        // Closes the progress dialog only if it is open, so a missing or hidden dialog is
        // harmless.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
