/*
 * On touch-down in the old-PIN field, switches it to TYPE_NULL so the system soft keyboard is not
 * used, focuses it and sets activeField to 0, marking it as the field that receives entry.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.brarator.token.util.Logger;

class OldPinTouchListener implements View.OnTouchListener {

	final ChangePINActivity activity;

	OldPinTouchListener(final ChangePINActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.oldPwdView.setInputType(InputType.TYPE_NULL);
			activity.oldPwdView.requestFocus();
			activity.activeField = 0;
			Logger.logDebug( activity.TAG,"status" + Integer.toString(activity.activeField));
		}
		// Returning false lets the view still process the touch normally.
		return false;
	}
}
