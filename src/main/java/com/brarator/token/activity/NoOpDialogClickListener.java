/*
 * A dialog button handler whose click does nothing, leaving only whatever the dialog itself does.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final DrawerItemClickListener owner;

    NoOpDialogClickListener(DrawerItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
