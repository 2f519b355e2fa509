package com.brarator.token.activity;

import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

/**
 * Handles a response from the bank to set the Transaction PIN.
 * 
 */
class SetTransactionSuccessCallback implements BankingService.Callback {
    
    final SetTransactionPasswordActivity activity;
    
    SetTransactionSuccessCallback(SetTransactionPasswordActivity activity) {
        this.activity = activity;
    }

    /**
     * Transaction PIN successfully set. 
     * 
     * @param result the response from the bank 
     */
    @Override
    public void onSuccess(BankResult result) {
        // The result's content is not read; any success builds this dialog.
        TextView title = new TextView(activity);
        title.setText(R.string.activity_set_transaction_success);
        title.setTextColor(ContextCompat.getColor(activity, R.color.black));
        // Padding is in raw pixels and text size in sp, so the two scale differently across screen
        // densities.
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(22);         
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        
        builder.setCustomTitle(title);
        builder.setMessage(R.string.activity_set_transaction_success_msg);
        builder.setPositiveButton(R.string.alert_button_ok, new SetTransactionSuccessListener(this));
        builder.setCancelable(false);
        builder.show();
    }
    
    /**
     * Transaction PIN not set. 
     * 
     * @param errorCode the error code returned by the bank
     * @param serverError server response description
     */
    @Override
    public void onError(String errorCode, String serverError) {        
        // System codes go to the shared handler; other codes show the local description, not
        // serverError.
        ErrorMessages errorMessages = new ErrorMessages(activity, errorCode);
        String error = errorMessages.getDescription();
        
        if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
            ServerErrorHandler.handleErrorCode(activity, errorCode);
        } else {
            String title = activity.getString(R.string.alert_title);
            activity.showAlert(title, error);
        }
    }
 
    /**
     * Shows the progress dialog while bank operation is ongoing.
     */
    @Override
    public void onStart() {
        // The progress dialog may be null; show and dismiss are skipped then.
        if (null != activity.progressDialog) {
            activity.progressDialog.show();
        }
    }

    /**
     * Hides the progress dialog after operation is finished.
     */
    @Override
    public void onFinish() {
        if (null != activity.progressDialog) {
            activity.progressDialog.dismiss();
        }
    }
}
