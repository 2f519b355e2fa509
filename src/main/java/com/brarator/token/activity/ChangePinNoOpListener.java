/*
 * Empty click handler for dialog buttons on the change PIN screen; a click leaves all state as it
 * was.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

/**
 * No-op.
 *
 */
class ChangePinNoOpListener implements DialogInterface.OnClickListener {

    final ChangePINActivity owner;

    ChangePinNoOpListener(ChangePINActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
