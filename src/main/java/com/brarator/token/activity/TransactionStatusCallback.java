/*
 * Receives the result of a BankingService transaction query for TransactionActivity. onStart shows
 * the progress dialog and onFinish dismisses it if it is still showing. onSuccess copies the
 * transaction fields into the activity, renders the details and lays out the bottom area by status
 * code. onError passes system error codes to ServerErrorHandler and shows an alert for all others.
 */
package com.brarator.token.activity;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.bank.core.BankResult;
import app.bank.service.BankingService;
import app.model.TransactionInfo;
import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;
import com.brarator.token.util.StatusTextProvider;

class TransactionStatusCallback implements BankingService.Callback {
    final TransactionActivity activity;

    TransactionStatusCallback(TransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.show();
        }
    }

    @Override
    public void onSuccess(BankResult model) {
        // TransactionVerifyClickListener forwards these fields to TransVerifyPinActivity, so they
        // must be set before the verify button is used. getTxnInfo must be non-null or the reads
        // below throw.
        this.activity.txnValue = model.getValueAb();
        this.activity.txnSeq = model.getSeqAb();
        this.activity.txnInfo = model.getTxnInfo();
        TransactionInfo txnInfo = model.getTxnInfo();
        this.activity.channel = txnInfo.channel;
        this.activity.urlScheme = txnInfo.urlScheme;
        // packageName and activityName name the app that the dialog listeners return to. An empty
        // packageName means there is none.
        this.activity.packageName = txnInfo.appPackage;
        this.activity.activityName = txnInfo.startActivity;

        TransactionActivity.callShowDetails(this.activity, txnInfo);

        String statusCode = model.getStatusCode();

        // A null statusCode makes this switch throw. Every branch keeps bottomText visible and
        // differs only in background colour and in whether the note and buttons show; for example,
        // "03" hides the buttons and applies the cancel colour.
        switch (statusCode) {
            case "00":
                this.activity.noteText.setVisibility(View.INVISIBLE);
                this.activity.bottomButtons.setVisibility(View.INVISIBLE);
                this.activity.bottomText.setVisibility(View.VISIBLE);
                this.activity.bottomText.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.transaction_success_bg));
                break;

            // "01" is the only state where verify and reject are reachable.
            case "01":
                this.activity.noteText.setVisibility(View.VISIBLE);
                this.activity.bottomButtons.setVisibility(View.VISIBLE);
                this.activity.bottomText.setVisibility(View.VISIBLE);
                this.activity.bottomText.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.transaction_verify_bg));
                break;

            case "02":
                this.activity.noteText.setVisibility(View.INVISIBLE);
                this.activity.bottomButtons.setVisibility(View.INVISIBLE);
                this.activity.bottomText.setVisibility(View.VISIBLE);
                this.activity.bottomText.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.transaction_fail_bg));
                break;

            case "03":
                this.activity.noteText.setVisibility(View.INVISIBLE);
                this.activity.bottomButtons.setVisibility(View.INVISIBLE);
                this.activity.bottomText.setVisibility(View.VISIBLE);
                this.activity.bottomText.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.transaction_cancel_bg));
                break;

            case "04":
                this.activity.noteText.setVisibility(View.INVISIBLE);
                this.activity.bottomButtons.setVisibility(View.INVISIBLE);
                this.activity.bottomText.setVisibility(View.VISIBLE);
                this.activity.bottomText.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.transaction_timeout_bg));
                break;

            // Unknown codes keep whatever background bottomText already had.
            default:
                this.activity.noteText.setVisibility(View.INVISIBLE);
                this.activity.bottomButtons.setVisibility(View.INVISIBLE);
                this.activity.bottomText.setVisibility(View.VISIBLE);
                break;
        }

        // The status text is written for every code, unknown ones included.
        String statusText = StatusTextProvider.getStatusText(this.activity, statusCode);
        this.activity.noteTextView.setText(statusText);
    }

    @Override
    public void onError(String errorCode, String errorDescription) {
        // The description is looked up first but is shown only on the non-system path.
        String messageDescription = new ErrorMessages(this.activity, errorCode).getDescription();
        // System error codes get ServerErrorHandler's own handling instead of the generic alert.
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(this.activity, errorCode);
        } else {
            this.activity.showAlert(this.activity.getString(R.string.alert_title), errorCode, messageDescription);
        }
    }

    @Override
    public void onFinish() {
        // The isShowing check avoids dismissing a dialog that was never shown or is already
        // closed.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
    }
}
