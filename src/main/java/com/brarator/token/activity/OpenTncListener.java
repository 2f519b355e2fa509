/*
 * Opens the terms and conditions in BankWebviewActivity, passing the drawer_tnc string resource as
 * the WEBVIEW_URL extra. The notes screen is not finished, so back returns to it.
 */
package com.brarator.token.activity;

import android.content.Intent;
import android.view.View;

import com.brarator.token.R;

class OpenTncListener implements View.OnClickListener {
    final RegistrationNotesActivity activity;

    OpenTncListener(RegistrationNotesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, BankWebviewActivity.class);
        intent.putExtra("WEBVIEW_URL", activity.getString(R.string.drawer_tnc));
        activity.startActivity(intent);
    }
}
