/*
 * Cancel button of the change PIN leave dialog; cancel() closes it, running any cancel listener
 * first, and the screen stays open.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

/**
 * Release the dialog window.
 *
 */
class ChangePinCancelListener implements DialogInterface.OnClickListener {

    final ChangePinBackClickListener owner;

    ChangePinCancelListener(ChangePinBackClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
