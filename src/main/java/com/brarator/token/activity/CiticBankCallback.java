/*
 * Receives the result of a banking service request made for CiticBankActivity. On success, a news
 * text that is neither null nor empty is shown in a dialog, and its confirm button finishes the
 * activity through FinishOnClickListener. On error, ServerErrorHandler handles system error codes,
 * and any other code shows an alert with the description ErrorMessages gives for it.
 */
package com.brarator.token.activity;

import androidx.appcompat.app.AlertDialog;

import app.bank.core.BankResult;
import app.bank.service.BankingService;
import com.brarator.token.R;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.ServerErrorHandler;

class CiticBankCallback implements BankingService.Callback {
    final CiticBankActivity activity;

    CiticBankCallback(CiticBankActivity activity) {
        this.activity = activity;
    }

    /**
     * Start and finish need no action here, so no progress indicator is shown for this request.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(BankResult data) {
        // Null and empty news both skip the dialog, and the activity stays open.
        if (data.getNews() != null && !data.getNews().equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(data.getNews());
            builder.setPositiveButton(activity.getString(R.string.alert_button_confirm), new FinishOnClickListener(this));
            builder.show();
        }

    }

    @Override
    public void onError(String code, String text) {
        ErrorMessages errorMessages = new ErrorMessages(activity, code);
        String message = errorMessages.getDescription();
        if (ServerErrorHandler.isSystemErrorCode(code)) {
            ServerErrorHandler.handleErrorCode(activity, code);
        } else {
            String title = activity.getString(R.string.alert_title);
            activity.showAlert(title, message);
        }
    }
}
