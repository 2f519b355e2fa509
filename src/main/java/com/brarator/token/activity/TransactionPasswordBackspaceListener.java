package com.brarator.token.activity;

import android.view.View;

/**
 * Delete button for the set transaction password screen.
 * Removes the last entered digit from the active password field.
 * 
 */
class TransactionPasswordBackspaceListener implements View.OnClickListener {
    
    final SetTransactionPasswordActivity owner;
    
    TransactionPasswordBackspaceListener(SetTransactionPasswordActivity owner) {
        this.owner = owner;
    }
    
    /**
     * User clicked on the delete button.
     * 
     * @param v the view the user clicked on
     */
    @Override
    public void onClick(View v) {
        // Field 0 is the new password, field 1 the confirmation; any other value leaves everything
        // unchanged.
        if (owner.activeField == 0) {
            // An empty buffer means there is no digit to remove.
            if (owner.pwdBuffer.length() > 0) {
                // The encoded value holds four characters per digit, the others one
                owner.newPin = owner.newPin.substring(0, owner.newPin.length() - 4);
                owner.pin = owner.pin.substring(0, owner.pin.length() - 1);
                owner.pwdBuffer = owner.pwdBuffer.substring(0, owner.pwdBuffer.length() - 1);
                owner.pwdEdit.setText(owner.pwdBuffer);
            } 
        } else if (owner.activeField == 1) { 
            if (owner.confirmBuffer.length() > 0) {
                owner.confirmPin = owner.confirmPin.substring(0, owner.confirmPin.length() - 4);
                // The confirmation buffer is reread from the shown text before trimming; it loses
                // one character, the encoded value four.
                owner.confirmBuffer = owner.confirmPwdEdit.getText().toString();
                owner.confirmBuffer = owner.confirmBuffer.substring(0, owner.confirmBuffer.length() - 1);                
                owner.confirmPwdEdit.setText(owner.confirmBuffer);
            }
        }
    }
}
