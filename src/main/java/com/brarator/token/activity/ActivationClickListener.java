package com.brarator.token.activity;

import android.view.View;

/**
 * Activation submit button: activates only after the entered code validates.
 */
class ActivationClickListener implements View.OnClickListener {
    
    final ActivationActivity owner;

    ActivationClickListener(ActivationActivity owner) {
        this.owner = owner;
    }
    /**
     * User tapped submit button.
     * Validate the Activation code the user entered.
     * Activate if validation is successful.
     * 
     * @param v the activation button
     */
    @Override
    public void onClick(View v) {
        // Ignore taps within 500 ms of the previous one
        if (System.currentTimeMillis() - owner.lastTime < 500) {
            return;
        }
        // Stamped before validation, so a rejected code still starts a new 500 ms window.
        owner.lastTime = System.currentTimeMillis();

        boolean valid = owner.validateCode();
        if (valid) {
            owner.activate();
        }
    }
}
