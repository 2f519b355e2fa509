/*
 * Same behavior as the dismiss touch listener: hides the soft keyboard from the focused view's
 * window and lets the touch pass on.
 */
package com.brarator.token.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SignKeyboardHideTouchListener implements View.OnTouchListener {
    
    final SignActivity owner;
    SignKeyboardHideTouchListener(SignActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (null == owner.inputMethodManager) {
            owner.inputMethodManager = 
                (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // No focused view means no keyboard window to target, so nothing is hidden; returning
        // false still passes the touch on.
        if (null != owner.getCurrentFocus()) {
            owner.inputMethodManager.hideSoftInputFromWindow(owner.getCurrentFocus().getWindowToken(), 0);
        }
        return false;
    }    
}
