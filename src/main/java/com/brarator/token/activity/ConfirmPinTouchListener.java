/*
 * Makes the confirmation PIN field the current entry field when it is touched down. The field
 * takes focus and activeField is set to 1; TransPinTouchListener sets 0 for the first PIN field.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.brarator.token.util.Logger;

class ConfirmPinTouchListener implements View.OnTouchListener {
    final SetTransactionPasswordActivity activity;

    ConfirmPinTouchListener(SetTransactionPasswordActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // TYPE_NULL keeps the system keyboard from editing this field, as for the first PIN
            // field.
            activity.confirmPwdEdit.setInputType(InputType.TYPE_NULL);
            activity.confirmPwdEdit.requestFocus();
            // activeField records which PIN field was touched last: 1 for this one, 0 for the
            // first field.
            activity.activeField = 1;
            Logger.logDebug(activity.tag4, "confirm status:" + activity.activeField);
        }
        // Returning false lets the field's own touch handling run after this.
        return false;
    }
}
