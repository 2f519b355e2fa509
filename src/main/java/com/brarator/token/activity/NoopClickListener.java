/*
 * Dialog button handler whose click does nothing. It serves buttons that need a listener but have
 * no action of their own.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
    final SetTransactionPasswordActivity activity;

    NoopClickListener(SetTransactionPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
