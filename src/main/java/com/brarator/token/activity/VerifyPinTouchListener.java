/*
 * On each press, switches the PIN field to TYPE_NULL input and focuses it, then lets the view
 * handle the touch as usual.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the PIN field keeps the system keyboard away, so digits come only from the on-screen
 * keypad.
 */
class VerifyPinTouchListener implements View.OnTouchListener {

    final TransVerifyPinActivity activity;

    VerifyPinTouchListener(TransVerifyPinActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Set on every press, so the field returns to having no input type each time it is
            // touched.
            activity.pinEditText.setInputType(InputType.TYPE_NULL);
            // Focus goes to the PIN field, so the field the keypad fills is the one shown as
            // active.
            activity.pinEditText.requestFocus();
        }
        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
