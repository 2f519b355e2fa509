/*
 * Sends the reject request for the current transaction, ignoring repeated clicks that come too
 * close together.
 */
package com.brarator.token.activity;

import android.view.View;

class TransactionRejectClickListener implements View.OnClickListener {
    final TransactionActivity activity;

    TransactionRejectClickListener(TransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // measure ms difference for double click prevention.
        long ms = System.currentTimeMillis() - this.activity.timestamp;
        // For example, a first click at time t is accepted, one at t+400 ms is dropped, and one at
        // t+1200 ms is accepted.
        if (ms < 1000) {
            return;
        }
        // Only accepted clicks update the timestamp, so dropped clicks do not extend the waiting
        // window.
        this.activity.timestamp = System.currentTimeMillis();

        TransactionActivity.callRejectTransaction(this.activity, this.activity.txnInfo);
    }
}
