package com.brarator.token.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.brarator.token.R;

public class DialogFactory {

	/**
	 * {@link DialogInterface.OnClickListener} implementation that does nothing.
	 */
	public static final DialogInterface.OnClickListener noOpListener = new NoOpClickListener();

	/**
	 * Build a dialog with the given title and message, no confirm button.
	 *
	 * @param context   context used to create the dialog
	 * @param title     title to display in the dialog header
	 * @param message   message to display in the dialog body
	 * @return the dialog to be displayed
	 */
	public static AlertDialog createDialog(Context context, String title, String message, Boolean cancelable) {
		// The dialog uses MyAlertDialogStyle.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		builder.setIcon(0);
		// cancelable must not be null because it is unboxed here.
		builder.setCancelable(cancelable.booleanValue());
		builder.setTitle(title);
		builder.setMessage(message);
		return builder.create();
	}
}
