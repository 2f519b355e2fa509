/*
 * Click handler with an empty body for dialogs on the activation screen; pressing a button wired
 * to it changes no state.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

/**
 * No-op. User makes no change. 
 * 
 */
class ActivationNoOpListener implements DialogInterface.OnClickListener {

    final ActivationActivity owner;

    ActivationNoOpListener(ActivationActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
