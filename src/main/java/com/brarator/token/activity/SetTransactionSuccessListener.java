package com.brarator.token.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Handles user response to set Transaction PIN success message.
 * 
 */
class SetTransactionSuccessListener implements DialogInterface.OnClickListener {

    final SetTransactionSuccessCallback owner;

    SetTransactionSuccessListener(SetTransactionSuccessCallback owner) {
        this.owner = owner;
    }
    
    /**
     * User confirms the Transaction PIN set success message.
     * 
     * @param dialogInterface the success dialog
     * @param i ignored
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // OK opens the main screen and finishes the password activity so back does not return to
        // it.
        Intent intent = new Intent();
        intent.setClass(owner.activity, CiticBankActivity.class);
        owner.activity.startActivity(intent);
        owner.activity.finish();
    }
}
