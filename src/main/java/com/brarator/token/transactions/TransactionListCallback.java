/*
 * Receives the lifecycle of the transaction list request and updates the fragment it was built
 * with. onStart shows the progress dialog. onSuccess replaces the fragment's list and redraws it.
 * onError sends system error codes to ServerErrorHandler and shows every other code as an alert.
 * onFinish hides the progress dialog and stops the swipe spinner.
 */
package com.brarator.token.transactions;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

/**
 * Result of the transaction list request: shows the records, or the error dialog with retry.
 */
class TransactionListCallback implements BankingService.Callback {
    final TransactionListFragment fragment;

    TransactionListCallback(TransactionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        // progressDialog may be null here, so it is only shown when it exists.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.show();
        }
    }

    @Override
    public void onSuccess(BankResult result) {
        // The list is replaced before updateList runs, so the redraw sees the new records.
        fragment.transactions = result.getTxnList();
        fragment.updateList();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // The description is looked up for every code, but only the non-system branch uses it.
        String description = new ErrorMessages(fragment.context, errorCode).getDescription();
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(fragment.context, errorCode);
        } else {
            fragment.showAlert(fragment.context.getString(R.string.alert_title), description);
        }
    }

    @Override
    public void onFinish() {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // Unlike progressDialog, refreshLayout is not checked for null; it must exist by the time
        // any request finishes.
        fragment.refreshLayout.setRefreshing(false);
    }
}
