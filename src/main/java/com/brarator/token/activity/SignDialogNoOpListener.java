/*
 * Another empty click handler for sign screen dialogs; like the ignore listener, a click changes
 * nothing.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

/**
 * Closes a dialog window. No-op.
 *
 */
class SignDialogNoOpListener implements DialogInterface.OnClickListener {

    final SignActivity owner;

    SignDialogNoOpListener(SignActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
