/*
 * Starts PIN verification for the current transaction. After a one-second double-tap guard, it
 * packs the transaction values, challenge, id and return-app details held by TransactionActivity
 * into extras for TransVerifyPinActivity.
 */
package com.brarator.token.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class TransactionVerifyClickListener implements View.OnClickListener {
    final TransactionActivity activity;

    TransactionVerifyClickListener(TransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // measure ms difference for double click prevention.
        long ms = System.currentTimeMillis() - this.activity.timestamp;
        // timestamp changes only when a tap is accepted. Taps 500 ms and 900 ms after the last
        // accepted one are both dropped, and one at 1,100 ms passes.
        if (ms < 1000) {
            return;
        }
        this.activity.timestamp = System.currentTimeMillis();

        Bundle bundle = new Bundle();
        bundle.putString("valueAB", this.activity.txnValue);
        bundle.putString("seqAB", this.activity.txnSeq);
        // txnInfo must already be set, which TransactionStatusCallback.onSuccess does; otherwise
        // this throws.
        bundle.putString("txnDataString", this.activity.txnInfo.txnData);
        bundle.putString("Challenge", this.activity.txnInfo.challenge);
        bundle.putString("TxnID", this.activity.txnInfo.transactionId);
        bundle.putString("Channel", this.activity.channel);
        bundle.putString("UrlScheme", this.activity.urlScheme);
        bundle.putString("PackageName", this.activity.packageName);
        bundle.putString("ActivityName", this.activity.activityName);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this.activity, TransVerifyPinActivity.class);
        this.activity.startActivity(intent);
    }
}
