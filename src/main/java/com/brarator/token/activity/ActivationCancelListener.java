package com.brarator.token.activity;

import android.content.DialogInterface;

import com.brarator.token.util.DeviceInfo;

/**
 * Marks the device as not activated and closes the dialog.
 * 
 */
class ActivationCancelListener implements DialogInterface.OnClickListener {

    final ActivationActivity owner;

    ActivationCancelListener(ActivationActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The activated flag is cleared before the dialog closes, so cancelling leaves the device
        // unactivated.
        DeviceInfo.setActivated(owner, false);
        dialogInterface.dismiss();
    }
}
