/*
 * Dialog button handler that starts a new load through the fragment; onClick itself does not
 * dismiss the dialog.
 */
package com.brarator.token.transactions;

import android.content.DialogInterface;

/**
 * Retry button of the list error dialog: loads the list again.
 */
class RetryClickListener implements DialogInterface.OnClickListener {
    final TransactionListFragment fragment;

    RetryClickListener(TransactionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.loadTransactions();
    }
}
