/*
 * Keypad handler for setting a transaction password. The pressed view's id picks a code from
 * digitCodes. The new stage stores that code and also a decoded copy, and advances to the confirm
 * stage when its buffer is full. Each stage shows its own mask.
 */
package com.brarator.token.activity;

import android.view.View;

import app.bank.sdk.codec.KeypadCodec;
import com.brarator.token.util.Logger;

/**
 * Appends the code of the pressed key to whichever field activeField selects: 0 for the new PIN, 1
 * for its confirmation. Other values change nothing.
 */
class TransactionPasswordKeyClickListener implements View.OnClickListener {
    final SetTransactionPasswordActivity activity;

    TransactionPasswordKeyClickListener(SetTransactionPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (activity.activeField) {
            case 0:
                // Presses stop adding once the buffer holds 32 characters.
                if(activity.newPin.length() < 32) {
                    String curPin = activity.digitCodes.get(view.getId());
                    activity.newPin += curPin;
                    // pin keeps the plain digits alongside the raw codes in newPin.
                    activity.pin += KeypadCodec.getInstance().decode(curPin);
                    Logger.logDebug(activity.tag4, "transPin length:"+activity.newPin.length());
                    // The mask grows by one per press, matching the number of codes appended.
                    activity.pwdBuffer += "*";
                    activity.pwdEdit.setText(activity.pwdBuffer);
                    // Auto-advance needs newPin to land exactly on 32 characters. With 4-character
                    // codes that happens after 8 keys. A code length that does not divide 32 would
                    // skip past 32 and never switch fields.
                    if(32 == activity.newPin.length()) {
                        activity.confirmPwdEdit.requestFocus();
                        activity.activeField = 1;
                    }
                }
                break;
            case 1:
                // The confirm stage stores only raw codes, with no decoded copy, and has no field
                // to advance to.
                if(activity.confirmPin.length() < 32) {
                    activity.confirmPin += activity.digitCodes.get(view.getId());
                    Logger.logDebug(activity.tag4, "newTransPin length:"+activity.confirmPin.length());
                    activity.confirmBuffer += "*";
                    activity.confirmPwdEdit.setText(activity.confirmBuffer);
                }

                break;
        }
        // Logs the stage after this press, including any switch made above.
        Logger.logDebug(activity.tag4, "checkStatus:"+activity.activeField);
    }
}
