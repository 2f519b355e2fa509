/*
 * Handler for the cancel button of the exit dialog in CiticBankActivity; it does nothing, so the
 * dialog closes and the app keeps running.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final CiticBankActivity activity;

    CancelDialogListener(CiticBankActivity citicBankActivity) { this.activity= citicBankActivity; }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
