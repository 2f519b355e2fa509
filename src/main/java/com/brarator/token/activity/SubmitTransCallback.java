/*
 * Handles the reply to the transaction submission for TransVerifyPinActivity and keeps the code it
 * was created with. On success it moves to the send-verify step with the activity's transaction
 * info, token and seqAB. On error, system codes go to ServerErrorHandler and other codes show an
 * alert that includes the code.
 */
package com.brarator.token.activity;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

class SubmitTransCallback implements BankingService.Callback {
    final TransVerifyPinActivity activity;
    final String transCode;

    SubmitTransCallback(TransVerifyPinActivity activity, String transCode) {
        this.activity = activity;
        this.transCode = transCode;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(BankResult bankResult) {
        // The result itself is unused. The OTP step gets the token saved by VerifyPinCallback
        // along with txnInfo, seqAB and the code.
        TransVerifyPinActivity.callSendVerify(this.activity, this.activity.txnInfo, this.activity.token, this.activity.seqAB, this.transCode);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        String description = new ErrorMessages(this.activity, errorCode).getDescription();
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(this.activity, errorCode);
        } else {
            this.activity.showAlert(this.activity.getString(R.string.alert_title), errorCode, description);
        }
    }

    @Override
    public void onFinish() {
    }
}
