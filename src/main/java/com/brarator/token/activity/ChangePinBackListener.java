/*
 * OK button of the leave-confirmation dialog on the change PIN screen. It opens CiticBankActivity
 * and finishes the change PIN activity, reaching it through the click listener that built the
 * dialog.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ChangePinBackListener implements DialogInterface.OnClickListener {

    final ChangePinBackClickListener owner;

    ChangePinBackListener(ChangePinBackClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setClass(owner.activity, CiticBankActivity.class);
        owner.activity.startActivity(intent);
        owner.activity.finish();    
    }
}
