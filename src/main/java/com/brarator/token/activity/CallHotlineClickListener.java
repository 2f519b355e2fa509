/*
 * Dials a fixed hotline number from a drawer dialog: the positive button logs the number under the
 * activity's tag3 and places the call through the owning DrawerItemClickListener's activity.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brarator.token.util.Logger;
import androidx.core.content.ContextCompat;

class CallHotlineClickListener implements DialogInterface.OnClickListener {
    final DrawerItemClickListener owner;

    CallHotlineClickListener(DrawerItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Logger.logDebug(this.owner.activity.tag3, "phoneNumber" + "+85200000000");
        // ACTION_CALL with a tel: URI starts the call at once instead of opening the dialer, so it
        // needs the CALL_PHONE check below.
        Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "+85200000000"));
        // Without CALL_PHONE the click does nothing and no prompt
        // appears.
        if (ContextCompat.checkSelfPermission(this.owner.activity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.owner.activity.startActivity(callIntent);
    }
}
