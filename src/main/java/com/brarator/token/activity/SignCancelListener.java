package com.brarator.token.activity;

import android.content.DialogInterface;

import com.brarator.token.util.DeviceInfo;

/**
 * Marks the keyboard notice as seen, so it is not shown again, and closes the dialog.
 * 
 */
class SignCancelListener implements DialogInterface.OnClickListener {

    final SignActivity owner;

    SignCancelListener(SignActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DeviceInfo.setImmAlertShowing(owner, false);
        dialogInterface.dismiss();
    }
}
