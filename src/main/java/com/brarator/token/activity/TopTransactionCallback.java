/*
 * Handles the response to TopTransactionActivity's transaction request. onStart and onFinish show
 * and hide the activity's progress dialog. onSuccess copies the response fields onto the activity
 * and shows the transaction text. onError handles only system error codes.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

import com.brarator.token.util.ServerErrorHandler;

/**
 * Handles TopTransactionActivity requests. The txnId given at construction goes before the
 * returned content.
 */
class TopTransactionCallback implements BankingService.Callback {
    final TopTransactionActivity activity;
    /**
     * Shown above the transaction text; it is fixed for the life of this callback.
     */
    final String txnId;

    TopTransactionCallback(TopTransactionActivity activity, String txnId) {
        this.activity = activity;
        this.txnId = txnId;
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
        // Stores valueAB, seqAB and txnInfo on the activity before the text is shown, so they stay
        // there after this call.
        activity.valueAB = result.getValueAb();
        activity.seqAB = result.getSeqAb();
        activity.txnInfo = result.getTxnInfo();
        // Shows the txnId, a newline, then the content.
        activity.contentText.setText(txnId + "\n" + result.getTxnInfo().txnData);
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
