/*
 * Handles the button of the result dialog on the PIN verification screen. "0204" exits the
 * application, "0202" only finishes this screen, and any other code returns to CiticBankActivity.
 * Except after "0202", a non-empty packageName then restarts the main screen in a new task and
 * starts the calling app on top of it.
 */
package com.brarator.token.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.brarator.token.application.CiticbankApplication;

class VerifyPinDialogClickListener implements DialogInterface.OnClickListener {
    final TransVerifyPinActivity activity;
    /**
     * Must be non-null, since onClick calls hashCode on it.
     */
    final String resultCode;

    VerifyPinDialogClickListener(TransVerifyPinActivity activity, String resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i;
        Intent j;
        int c;
        switch (this.resultCode.hashCode()) {
            case 1479556:
                if (this.resultCode.equals("0202")) {
                    c = 1;
                    break;
                }
            // A string with the "0202" hash that is not "0202" falls into this case, fails this
            // equals as well and ends at default.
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
                // After exit(), control continues to the hand-back step below.
                CiticbankApplication.getInstance().exit();
                break;
            case 1:
                // "0202" only closes this screen
                this.activity.finish();
                return;
            default:
                i = new Intent(this.activity, CiticBankActivity.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP brings back the main screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(i);
                this.activity.finish();
                break;
        }
        // Null or empty means no calling app to return to.
        if (this.activity.packageName == null || this.activity.packageName.equals("")) {
            return;
        }
        i = new Intent(this.activity, CiticBankActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK. The main screen is
        // started first so the caller opens on top of it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // activityName must be non-null here. Empty selects the package's launch intent, which is
        // null when the package has no launcher entry, and then only the main screen restarts.
        // Otherwise the named component starts in a cleared new task.
        if (this.activity.activityName.equals("")) {
            j = this.activity.getPackageManager().getLaunchIntentForPackage(this.activity.packageName);
            this.activity.startActivity(i);
            if (j != null) {
                try {
                    this.activity.startActivity(j);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            j = new Intent();
            j.setComponent(new ComponentName(this.activity.packageName, this.activity.activityName));
            j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.activity.startActivity(i);
            // A failure to start the calling app is only printed, and this screen still finishes.
            try {
                this.activity.startActivity(j);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        this.activity.finish();
    }
}
