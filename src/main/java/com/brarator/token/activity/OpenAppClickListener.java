/*
 * Opens the separate mobile-banking app through a fixed package's launch intent when
 * isMobileBankInstalled reports it present. Otherwise it sends the user to the mobile-banking web
 * page in a browser through ACTION_VIEW.
 */
package com.brarator.token.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenAppClickListener implements View.OnClickListener {
    final CiticBankActivity activity;

    OpenAppClickListener(CiticBankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.isMobileBankInstalled(this.activity.getApplication())) {
            this.activity.startActivity(this.activity.getPackageManager().getLaunchIntentForPackage("com.gt.citic"));
            // The return keeps the web fallback from also opening.
            return;
        }
        Uri uri = Uri.parse("https://m.bank.example/Portal/appmanager/Portal/Mobile");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        this.activity.startActivity(intent);
    }
}
