/*
 * On touch-down in the new-PIN field, switches the field to TYPE_NULL so the system soft keyboard
 * is not used, gives it focus and sets activeField to 1, marking it as the field that receives
 * entry.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.brarator.token.util.Logger;

class NewPinTouchListener implements View.OnTouchListener {

	final ChangePINActivity activity;

	NewPinTouchListener(final ChangePINActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.newPwdView.setInputType(InputType.TYPE_NULL);
			activity.newPwdView.requestFocus();
			activity.activeField =1;
			Logger.logDebug( activity.TAG,"status" + Integer.toString(activity.activeField));
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
