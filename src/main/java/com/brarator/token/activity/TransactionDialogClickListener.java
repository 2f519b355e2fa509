/*
 * Handles the button of the result dialog on the transaction screen. Result code "0204" exits the
 * whole application, and every other code returns to CiticBankActivity and finishes this screen.
 * After that, if the transaction named a calling app, the main screen restarts in a fresh task and
 * that app is started on top of it.
 */
package com.brarator.token.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.brarator.token.application.CiticbankApplication;

class TransactionDialogClickListener implements DialogInterface.OnClickListener {
    final TransactionActivity activity;
    /**
     * Must be non-null, since onClick calls hashCode on it.
     */
    final String resultCode;

    TransactionDialogClickListener(TransactionActivity activity, String resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent j;
        int c;
        // The hash case selects "0204" only after equals confirms it. Any other code, or another
        // string with the same hash, leaves c at -1.
        switch (this.resultCode.hashCode()) {
            case 1479558:
                if (this.resultCode.equals("0204")) {
                    c = 0;
                    break;
                }
            default:
                c = -1;
                break;
        }
        switch (c) {
            case 0:
                CiticbankApplication.getInstance().exit();
                break;
            default:
                Intent intent = new Intent(this.activity, CiticBankActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(intent);
                this.activity.finish();
                break;
        }
        // Both branches above reach this step. A null or empty packageName skips the hand-back to
        // the calling app.
        if (this.activity.packageName != null && !this.activity.packageName.equals("")) {
            j = new Intent(this.activity, CiticBankActivity.class);
            j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent startIntent;
            // activityName must be non-null here. Empty means the package's default launch intent
            // is used; that intent is null when the package has no launcher entry, and then only
            // the main screen starts.
            if (this.activity.activityName.equals("")) {
                startIntent = this.activity.getPackageManager().getLaunchIntentForPackage(this.activity.packageName);
                this.activity.startActivity(j);
                if (startIntent != null) {
                    try {
                        this.activity.startActivity(startIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                startIntent = new Intent();
                startIntent.setComponent(new ComponentName(this.activity.packageName, this.activity.activityName));
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.activity.startActivity(j);
                try {
                    this.activity.startActivity(startIntent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            this.activity.finish();
        }
    }
}
