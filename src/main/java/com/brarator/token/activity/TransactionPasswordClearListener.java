package com.brarator.token.activity;

import android.view.View;

/**
 * Provides a Clear button for the set transaction password screen.
 * Clear all entered numbers from the active Transaction PIN field.
 *
 */
class TransactionPasswordClearListener implements View.OnClickListener {
    
    final SetTransactionPasswordActivity owner;
    
    TransactionPasswordClearListener(SetTransactionPasswordActivity owner) {
        this.owner = owner;
    }
    
    /**
     * User clicked on the clear button.
     * 
     * @param v the view the user clicked on
     */
    @Override
    public void onClick(View v) {
        // Only the active field is cleared; other activeField values do nothing.
        if (owner.activeField == 0) {
            // All values for the field are reset together so backspace's per-digit trimming stays
            // in step.
            owner.newPin = "";
            owner.pin = "";
            owner.pwdEdit.setText("");
            owner.pwdBuffer = "";
        } else if (owner.activeField == 1) {
            owner.confirmPin = "";
            owner.confirmPwdEdit.setText("");
            owner.confirmBuffer = "";
        }
    }
}
