/*
 * On click, opens BankWebviewActivity with the online security tips string resource as its
 * WEBVIEW_URL extra. The password screen stays open underneath.
 */
package com.brarator.token.activity;

import android.content.Intent;
import android.view.View;

import com.brarator.token.R;

class OnlineSecurityTipsListener implements View.OnClickListener {
    final SetTransactionPasswordActivity activity;

    OnlineSecurityTipsListener(SetTransactionPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, BankWebviewActivity.class);
        intent.putExtra("WEBVIEW_URL", activity.getString(R.string.drawer_online_security_tips));
        activity.startActivity(intent);
    }
}
