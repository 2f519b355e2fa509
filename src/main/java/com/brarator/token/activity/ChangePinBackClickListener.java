package com.brarator.token.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brarator.token.R;

/**
 * The back button on the change PIN screen asks the user to confirm leaving.
 *
 */
class ChangePinBackClickListener implements View.OnClickListener {
    
    final ChangePINActivity activity;
    
    ChangePinBackClickListener(ChangePINActivity activity) {
        this.activity = activity;
    }
    
    /**
     * User clicks the back button.
     * Asks for back confirmation.
     */
    @Override
    public void onClick(View v) {
        // A new confirmation is built on each tap; ChangePinBackListener leaves for the main
        // screen, ChangePinCancelListener stays.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.activity_change_pin_back);
        builder.setPositiveButton(R.string.alert_button_ok, new ChangePinBackListener(this));
        builder.setNegativeButton(R.string.alert_button_cancel, new ChangePinCancelListener(this));
        builder.show();
    }
}
