package com.brarator.token.activity;

import android.view.View;

class TransactionRetryClickListener implements View.OnClickListener {
    final TransactionActivity activity;

    TransactionRetryClickListener(TransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // measure ms difference for double click prevention.
        long ms = System.currentTimeMillis() - this.activity.timestamp;
        if (ms < 1000) {
            return;
        }
        this.activity.timestamp = System.currentTimeMillis();

        TransactionActivity.access$800(this.activity, this.activity.txnInfo);
    }
}
