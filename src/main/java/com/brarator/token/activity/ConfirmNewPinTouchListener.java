package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.brarator.token.util.Logger;

/**
 * On a press, moves entry to the confirm field. TYPE_NULL stops the system keyboard from opening.
 * inputCount 2 makes backspace and clear act on the confirm PIN.
 */
class ConfirmNewPinTouchListener implements View.OnTouchListener {
    final ChangePINActivity pinActivity;

    ConfirmNewPinTouchListener(ChangePINActivity pinActivity) {
        this.pinActivity = pinActivity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pinActivity.confirmPwdView.setInputType(InputType.TYPE_NULL);
            pinActivity.confirmPwdView.requestFocus();
            pinActivity.inputCount = 2;
            Logger.logDebug(pinActivity.tag2, "status" + Integer.toString(pinActivity.inputCount));
        }
        // Returning false lets the view still handle the touch itself.
        return false;
    }
}
