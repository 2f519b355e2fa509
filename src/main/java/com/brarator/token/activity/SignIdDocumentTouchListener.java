/*
 * Hides the soft keyboard for the ID-document field on a press, and still lets the touch go
 * through.
 */
package com.brarator.token.activity;

import android.view.MotionEvent;
import android.view.View;

class SignIdDocumentTouchListener implements View.OnTouchListener {

    /**
     * Provides hideKeyboard and the idDocumentInput field.
     */
    final SignActivity owner; 
    
    SignIdDocumentTouchListener(SignActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts once per touch, on the initial press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.hideKeyboard(owner.idDocumentInput);
        }
        // Returning false lets the touch continue to normal handling.
        return false;
    }
}
