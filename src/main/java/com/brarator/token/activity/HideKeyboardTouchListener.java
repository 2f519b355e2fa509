/*
 * Hides the soft keyboard on every touch event in ActivationActivity. It fetches the
 * InputMethodManager on first use and caches it on the activity.
 */
package com.brarator.token.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTouchListener implements View.OnTouchListener {
    final ActivationActivity activity;

    HideKeyboardTouchListener(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.inputMethodManager == null)
            activity.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (activity.getCurrentFocus() != null)
            activity.inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        // Returning false lets the touched view still handle the event.
        return false;
    }
}
