/*
 * Touch handler on the confirm-PIN field that moves keypad entry to the confirm stage. Keypad
 * presses reach stage 2 this way or when the new PIN fills 32 characters in
 * ChangePinKeyClickListener.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.brarator.token.util.Logger;

/**
 * On a press, moves entry to the confirm field. TYPE_NULL stops the system keyboard from opening.
 * activeField 2 makes backspace and clear act on the confirm PIN.
 */
class ConfirmNewPinTouchListener implements View.OnTouchListener {
    final ChangePINActivity pinActivity;

    ConfirmNewPinTouchListener(ChangePINActivity pinActivity) {
        this.pinActivity = pinActivity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the initial press acts, so one gesture switches the stage once, not on every move
        // event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Applied on each press, so the field stays without a system keyboard even if its
            // input type changed elsewhere.
            pinActivity.confirmPwdView.setInputType(InputType.TYPE_NULL);
            pinActivity.confirmPwdView.requestFocus();
            pinActivity.activeField = 2;
            // Logs the new stage number after the switch.
            Logger.logDebug(pinActivity.TAG, "status" + Integer.toString(pinActivity.activeField));
        }
        // Returning false lets the view still handle the touch itself.
        return false;
    }
}
