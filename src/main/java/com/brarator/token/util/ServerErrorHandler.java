/*
 * Shows a non-cancelable alert for the two system error codes. A retry alert appears for 9998, and
 * an alert whose button logs the user out appears for 9999. isSystemErrorCode tells callers
 * whether handleErrorCode accepts a code.
 */
package com.brarator.token.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.brarator.token.R;

public class ServerErrorHandler {

	public static void handleErrorCode(Context context, String errorCode) {
		// Switching on a null String throws NullPointerException, as does isSystemErrorCode with
		// null.
		switch (errorCode) {
			case "9998":
				showRetryError(context);
				break;
			case "9999":
				showFatalError(context);
				break;
			default:
				// Callers must check isSystemErrorCode first, because any other code throws here.
				throw new RuntimeException("illegal errorCode mapping");
		}
	}

	public static boolean isSystemErrorCode(String errorCode){
		return errorCode.equals("9998") || errorCode.equals("9999");
	}
	private static void showRetryError(Context context) {
		AlertDialog dialog = DialogFactory.createDialog(context, "", context.getString(R.string.alter_ws_message_S9998), true);
		// This overrides the builder's cancelable true, so only the confirm button closes the
		// alert.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.alert_button_confirm), new RetryClickListener(context));
		dialog.show();
	}

	private static void showFatalError(Context context) {
		AlertDialog dialog = DialogFactory.createDialog(context, "", context.getString(R.string.alter_ws_message_S9999), true);
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.alert_button_confirm), new LogoutClickListener());
		dialog.show();
	}
}
