/*
 * Dialog button handler that only dismisses its dialog; unlike the retry button it starts no new
 * load.
 */
package com.brarator.token.transactions;

import android.content.DialogInterface;

/**
 * OK button of the list error dialog: closes the dialog and leaves the list as it is.
 */
class OkClickListener implements DialogInterface.OnClickListener {
    final TransactionListFragment fragment;

    OkClickListener(TransactionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
