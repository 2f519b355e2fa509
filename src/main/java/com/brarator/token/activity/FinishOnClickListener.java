/*
 * Dialog button handler that finishes the activity of its CiticBankCallback owner, whichever
 * button is pressed.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final CiticBankCallback owner;

    FinishOnClickListener(CiticBankCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
