/*
 * Touch handler that hides the soft keyboard from the focused view's window on any touch, then
 * returns false so the touched view still handles the event.
 */
package com.brarator.token.activity;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SignKeyboardDismissTouchListener implements View.OnTouchListener {
    
    final SignActivity owner;
    
    SignKeyboardDismissTouchListener(SignActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The InputMethodManager is fetched once and cached in a field of the activity, which the
        // hide touch listener shares.
        if (null == owner.inputMethodManager) {
            owner.inputMethodManager = 
                (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        View currentFocus = owner.getCurrentFocus();
        if (null != currentFocus) {
            IBinder windowToken = currentFocus.getWindowToken();
            owner.inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
        return false;
    }
}
