package com.brarator.token.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * On touch down it passes codeField to hideKeyboard. Returning false lets the field's normal touch
 * handling continue.
 */
class ActivationTouchListener implements View.OnTouchListener {
    final ActivationActivity activity;

    ActivationTouchListener(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.hideKeyboard(activity.codeField);
        }
        return false;
    }
}
