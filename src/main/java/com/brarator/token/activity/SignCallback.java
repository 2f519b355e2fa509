package com.brarator.token.activity;

import android.content.Intent;

import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

/**
 * Handles a response from the bank to sign.
 *
 */
class SignCallback implements BankingService.Callback {
    
    final SignActivity owner;

    SignCallback(SignActivity owner) {
        this.owner = owner;
    }

    /**
     * Request succeeded. Go on to activation.
     * 
     * @param result the response from the bank 
     */
    @Override
    public void onSuccess(BankResult result) {
        // Activation comes next, and this screen finishes so back cannot return to it.
        Intent intent = new Intent();
        intent.setClass(owner, ActivationActivity.class);
        owner.startActivity(intent);
        owner.finish();
    }
    
    /**
     * Request failed. Show the error.
     * 
     * @param errorCode the error code returned by the bank
     * @param serverError server response description
     */
    @Override
    public void onError(String errorCode, String serverError) {
        // Progress is dismissed before the error is shown; onFinish dismisses it again.
        owner.dismissProgress();
        ErrorMessages errorMessages = new ErrorMessages(owner, errorCode);
        String error = errorMessages.getDescription();
        // System codes go to the shared handler; other codes show the local description, not
        // serverError.
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(owner, errorCode);
        } else {
            String title = owner.getString(R.string.alert_title);
            owner.showAlert(title, error);
        }
    }
    
    /**
     * Shows the progress dialog.
     */
    @Override
    public void onStart() {
        // There is no null check, so progressDialog must exist before the request starts.
        owner.progressDialog.show();
    }
    
    /**
     * Dismisses the progress dialog.
     */
    @Override
    public void onFinish() {
        owner.dismissProgress();
    }
}
