/*
 * Adapts the transport callback of one Cancel_Txn request to a BankingService.Callback: onStart
 * and onFinish are forwarded as they come, and the response fields are read with the service's
 * extractField.
 */
package app.bank.service;

import app.bank.core.BankResult;
import app.webservice.WebService;

/**
 * Maps the Cancel_Txn response onto the caller's callback. An empty ReturnCode gives M005, "0000"
 * gives an empty BankResult, and any other code is passed on with its ReturnMsg.
 */
class CancelTxnCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    CancelTxnCallback(BankingService service, BankingService.Callback callback) {
        this.callback$service = service;
        this.callback$callback = callback;
    }

    @Override
    public void onStart() {
        this.callback$callback.onStart();
    }

    @Override
    public void onSuccess(String data) {
        String res = data;
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        // The empty check comes first, so a response without ReturnCode is always M005 and never
        // reaches the code branch.
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            // Success carries no data; only the outcome reaches the caller.
            this.callback$callback.onSuccess(new BankResult());
        } else {
            this.callback$callback.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onFinish() {
        this.callback$callback.onFinish();
    }

    @Override
    public void onError(String message) {
        // The transport message is passed on as the error code, with an empty message.
        this.callback$callback.onError(message, "");
    }
}
