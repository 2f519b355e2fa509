package app.bank.service;

import app.webservice.WebService;

/**
 * Handles the Verify_Txn2 response. On return code "0000" it chains straight into sendTxnValues with the
 * user id, token, bank code and session id captured at request time, and hands the caller's
 * callback on so the caller gets the final result.
 */
class VerifyTxnCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;
    final String callbackvar$userId;
    final String callbackvar$token;
    final String callbackvar$bankCode;
    final String callbackvar$sessionId;

    VerifyTxnCallback(BankingService service, BankingService.Callback callback, String userId, String token, String bankCode, String sessionId) {
        this.callback$service = service;
        this.callback$callback = callback;
        this.callbackvar$userId = userId;
        this.callbackvar$token = token;
        this.callbackvar$bankCode = bankCode;
        this.callbackvar$sessionId = sessionId;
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
        // A missing ReturnCode is reported as M005 before the success check, so an empty response
        // never starts the chained call.
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            this.callback$service.sendTxnValues(this.callbackvar$userId, this.callbackvar$token, this.callbackvar$bankCode, this.callbackvar$sessionId, this.callback$callback);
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
        // Transport errors have no separate message, so the second argument here is always empty.
        this.callback$callback.onError(message, "");
    }
}
