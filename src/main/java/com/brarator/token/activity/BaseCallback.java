package com.brarator.token.activity;

import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

/**
 * Handles a response from the bank for the base token screen.
 * 
 */
class BaseCallback implements BankingService.Callback {
    
    final BaseTokenActivity owner;
    
    BaseCallback(BaseTokenActivity owner) {
        this.owner = owner;
    }  
    
    /**
     * Successfully retrieved profile. Ignored.
     * 
     * @param result the response from the bank 
     */
    @Override
    public void onSuccess(BankResult result) {
    }
    
    /**
     * Could not retrieve profile. Show the error.
     * 
     * @param errorCode the error code returned from the bank
     * @param serverError server error description
     */
    @Override
    public void onError(String errorCode, String serverError) {        
        // The success and progress hooks do nothing, so only errors reach the user.
        ErrorMessages errorMessages = new ErrorMessages(owner, errorCode);
        String error = errorMessages.getDescription();
        // System error codes go to the shared handler; other codes show the local description in
        // an OK dialog.
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(owner, errorCode);
        } else {
            String title = owner.getString(R.string.alert_title);
            // Uses showMessage, so the dialog is built by the base activity.
            owner.showMessage(title, error);            
        }
    }
    
    /**
     * No progress dialog is shown.
     */
    @Override
    public void onStart() {
    }

    /**
     * No progress dialog to dismiss.
     */
    @Override
    public void onFinish() {
    }
}
