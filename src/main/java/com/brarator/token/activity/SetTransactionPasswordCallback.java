package com.brarator.token.activity;

import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

/**
 * Handles a response from the bank to set the Transaction PIN
 *
 */
class SetTransactionPasswordCallback implements BankingService.Callback {
    
    final SetTransactionPasswordActivity owner;
    
    SetTransactionPasswordCallback(SetTransactionPasswordActivity owner) {
        this.owner = owner;
    }
    
    /**
     * Request succeeded. Pass the result's valueAB and seqAB on to the activity.
     * 
     * @param result the response from the bank 
     */
    @Override
    public void onSuccess(BankResult result) {
        // Neither value is checked here; both go straight to the activity.
        String valueAB = result.getValueAb();
        String seqAB = result.getSeqAb();
        owner.sendPinRequest(valueAB, seqAB);
    }
    
    /**
     * Request failed. 
     * 
     * @param errorCode the error code returned by the bank
     * @param serverError server response description
     */    
    @Override
    public void onError(String errorCode, String serverError) {        
        ErrorMessages errorMessages = new ErrorMessages(owner, errorCode);
        String error = errorMessages.getDescription();
        
        // System error codes go to the shared handler and no alert is shown; other codes show the
        // described message.
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(owner, errorCode);
        } else {
            // The alert shows the locally described text, not serverError.
            String title = owner.getString(R.string.alert_title);
            owner.showAlert(title, error);
        }
    }
 
    /**
     * Shows the progress dialog while bank operation is ongoing.
     */
    @Override
    public void onStart() {
        // The progress dialog may be null; show and dismiss are skipped then.
        if (null != owner.progressDialog) {
            owner.progressDialog.show();
        }
    }

    /**
     * Dismisses the progress dialog after operation is finished.
     */
    @Override
    public void onFinish() {
        if (null != owner.progressDialog) {
            owner.progressDialog.dismiss();
        }
    }
}
