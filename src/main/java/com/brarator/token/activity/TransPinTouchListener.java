/*
 * On touch down, makes the first PIN field the current entry field. The field takes focus and
 * activeField becomes 0; ConfirmPinTouchListener sets 1 for the confirmation field.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.brarator.token.util.Logger;

class TransPinTouchListener implements View.OnTouchListener {
    final SetTransactionPasswordActivity activity;

    TransPinTouchListener(SetTransactionPasswordActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // TYPE_NULL keeps the system keyboard from editing the field, so only the keypad
            // enters digits.
            activity.pwdEdit.setInputType(InputType.TYPE_NULL);

            activity.pwdEdit.requestFocus();

            // 0 marks the first PIN field as the one touched last.
            activity.activeField = 0;
            Logger.logDebug(activity.tag4, "pin status:" + activity.activeField);
        }

        // Returning false passes the event on to the field's own touch handling as well.
        return false;
    }
}
