/*
 * Callback for the reject request started from TransactionActivity by
 * TransactionRejectClickListener. It has no response data to show itself; success triggers a new
 * query instead.
 */
package com.brarator.token.activity;

import app.bank.core.BankResult;
import app.bank.service.BankingService;
import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

/**
 * Shares the progress and error handling of the other callbacks. A successful response reads the
 * transaction again, so the screen shows its new status.
 */
class RejectTransactionCallback implements BankingService.Callback {
    /**
     * The screen whose progress dialog, alerts and query this callback drives.
     */
    final TransactionActivity activity;

    RejectTransactionCallback(TransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.show();
        }
    }

    @Override
    public void onSuccess(BankResult model) {
        // Nothing is updated locally; the current status comes from the new query request.
        TransactionActivity.callQueryTxn(this.activity);
    }

    @Override
    public void onError(String errorCode, String errorDescription) {
        String messageDescription = new ErrorMessages(this.activity, errorCode).getDescription();
        // System errors go to ServerErrorHandler. All other codes show an alert with the
        // ErrorMessages text for that code.
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(this.activity, errorCode);
        } else {
            this.activity.showAlert(this.activity.getString(R.string.alert_title), errorCode, messageDescription);
        }
    }

    @Override
    public void onFinish() {
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
    }
}
