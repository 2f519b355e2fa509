package com.brarator.token.activity;

import android.content.Intent;

import com.brarator.token.R;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

/**
 * Handles a response from the bank to activate a device.
 * 
 */
class ActivationCallback implements BankingService.Callback {
    
    final ActivationActivity owner;
    
    ActivationCallback(ActivationActivity owner) {
        this.owner = owner;
    }

    /**
     * Device is being activated. 
     * 
     * @param result the response from the bank 
     */
    @Override
    public void onSuccess(BankResult result) {
        // Set Transaction PIN next.
        Intent intent = new Intent();
        // PIN setup comes next, and activation finishes so back cannot return to it.
        intent.setClass(owner, SetTransactionPasswordActivity.class);
        owner.startActivity(intent);
        owner.finish();
    }
    
    /**
     * Device is not activated. 
     * 
     * @param errorCode the error code returned by the bank
     * @param serverError server response description
     */
    @Override
    public void onError(String errorCode, String serverError) {
        // Progress is dismissed before any dialog or redirect; onFinish dismisses it again.
        owner.dismissProgress();
        ErrorMessages errorMessages = new ErrorMessages(owner, errorCode);
        String error = errorMessages.getDescription();
        
        // Error 0204: delete the perso on the server, clear the device key and show the error.
        if ("0204".equals(errorCode)) {
            String verNo = DeviceInfo.readVersionNo(owner);
            owner.networkClient.deletePerso(owner.networkClient.getCustomerId(), "8", verNo);
            owner.networkClient.clearDeviceKey();
            owner.showErrorDialog("", error);
        } else if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(owner, errorCode);
        } else {
            String title = owner.getString(R.string.alert_title);
            owner.showConfirmDialog(title, error);
        }
    }
    
    /**
     * Shows the progress dialog while bank operation is ongoing.
     */
    @Override
    public void onStart() {
        // There is no null check, so progressDialog must exist before the request starts.
        owner.progressDialog.show();
    }

    /**
     * Dismisses the progress dialog after operation is finished.
     */
    @Override
    public void onFinish() {
        owner.dismissProgress();
    }    
}
