/*
 * Handler for the OK button in CiticBankActivity.showAlert; it does nothing, so pressing OK just
 * closes the alert.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final CiticBankActivity activity;

    NoOpDialogListener(CiticBankActivity citicBankActivity) { this.activity= citicBankActivity; }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
