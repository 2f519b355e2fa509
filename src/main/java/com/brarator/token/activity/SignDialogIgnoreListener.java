/*
 * Empty click handler for dialog buttons on the sign screen; a click changes no state.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

/**
 * No-op.
 *
 */
class SignDialogIgnoreListener implements DialogInterface.OnClickListener {

    final SignActivity owner;

    SignDialogIgnoreListener(SignActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
