package com.brarator.token.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Passes the current transaction data to TransVerifyPinActivity.
 */
class TopConfirmClickListener implements View.OnClickListener {

	final TopTransactionActivity activity;

	TopConfirmClickListener(TopTransactionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, "you click confirm!", Toast.LENGTH_SHORT).show();
		Bundle bundle = new Bundle();
		// valueAB and seqAB go under keys of the same name, and the response fields go
		// under their own keys.
		bundle.putString("valueAB", activity.valueAB);
		bundle.putString("seqAB", activity.seqAB);
		bundle.putString("txnDataString", activity.txnInfo.txnData);
		bundle.putString("Challenge", activity.txnInfo.challenge);
		bundle.putString("TxnID", activity.txnInfo.transactionId);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, TransVerifyPinActivity.class);
		activity.startActivity(intent);

	}

}
