/*
 * Receives the result of the PIN-change request from BankingService and drives ChangePINActivity's
 * screen. onStart shows the activity's loading dialog and onFinish dismisses it if it is still
 * showing. Success opens a dialog whose OK button closes the activity. An error first resets the
 * input, then picks one of three message paths by its code.
 */
package com.brarator.token.activity;

import androidx.appcompat.app.AlertDialog;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

import com.brarator.token.R;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

class ChangePinCallback implements BankingService.Callback{

	final ChangePINActivity activity;

	ChangePinCallback(ChangePINActivity activity) {
		this.activity = activity;
	}

	//region BankingService.Callback
	@Override
	public void onStart() {
		activity.loadingDialog.show();
	}

	@Override
	public void onSuccess(final BankResult result) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(R.string.activity_change_pin_success);
		dialog.setPositiveButton(R.string.alert_button_ok, new ExitDialogClickListener(this));

		dialog.show();
	}

	@Override
	public void onError(String errorCode, String serverMessage) {
		activity.resetInput();
		// M004 and M005 share one retry text and bypass their ErrorMessages entries. A null
		// errorCode fails both checks here and then throws NullPointerException inside
		// isSystemErrorCode.
		if ("M004".equals(errorCode) || "M005".equals(errorCode)) {
			String m005RetryMsg = activity.getString(R.string.alert_message_m005_retry);
			activity.showAlert("", m005RetryMsg);
		} else if (ServerErrorHandler.isSystemErrorCode(errorCode)) {
			// Only 9998 and 9999 reach this line, and ServerErrorHandler builds its own
			// non-cancelable dialog for them.
			ServerErrorHandler.handleErrorCode(activity, errorCode);
		}else {
			ErrorMessages errorMessages = new ErrorMessages(activity, errorCode);
			// Example: code "M001" gives the M001 text followed by " (M001)"; a code with no table
			// entry gives "null (code)".
			String displayMessage = errorMessages.getDescription();
			// For 0204, the perso is deleted on the server (status "8") and the device key is
			// cleared before the confirm dialog.
			if ("0204".equals(errorCode)) {
				String verNo = DeviceInfo.readVersionNo(activity);
				activity.gateway.deletePerso(activity.gateway.getCustomerId(), "8", verNo);
				activity.gateway.clearDeviceKey();

				activity.showConfirm("", displayMessage);
			} else {
				activity.showAlert("", displayMessage);
			}
		}
	}

	@Override
	public void onFinish() {
		// The null check covers onFinish running while loadingDialog was never assigned.
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}
	//endregion
}
