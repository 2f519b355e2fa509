/*
 * Dialog button handler on the change PIN screen that calls exit on the application singleton,
 * ignoring which dialog or button fired.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

import com.brarator.token.application.CiticbankApplication;

/**
 * Exits the application.
 *
 */
class ChangePinExitListener implements DialogInterface.OnClickListener {

    final ChangePINActivity owner;

    ChangePinExitListener(ChangePINActivity owner) {
        this.owner = owner;    
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CiticbankApplication app = CiticbankApplication.getInstance();
        app.exit();
    }
}
