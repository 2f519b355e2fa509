/*
 * Handles the confirm button of the exit dialog in CiticBankActivity by asking the
 * CiticbankApplication instance to exit the app.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

import com.brarator.token.application.CiticbankApplication;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final CiticBankActivity activity;

    ExitConfirmListener(CiticBankActivity citicBankActivity) { this.activity= citicBankActivity; }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CiticbankApplication.getInstance().exit();
    }
}
