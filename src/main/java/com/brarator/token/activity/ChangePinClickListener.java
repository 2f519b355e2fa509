package com.brarator.token.activity;

import android.view.View;

/**
 * Submit button on the change PIN screen.
 *
 */
class ChangePinClickListener implements View.OnClickListener {

    final ChangePINActivity owner;

    ChangePinClickListener(ChangePINActivity owner) {
        this.owner = owner;
    }
    
    /**
     * User clicks submit button to submit their new Transaction PIN.
     * 
     * @param view the view that the user clicks on, such as a button
     */
    @Override
    public void onClick(View view) {
        // Validation and sending are left to submit; this listener adds nothing.
        owner.submit();
    }
}
