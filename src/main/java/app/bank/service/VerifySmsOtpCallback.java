/*
 * Forwards a verify-SMS-OTP response to the caller's BankingService.Callback; onStart and onFinish
 * pass straight through, and ReturnCode and ReturnMsg are read with the service's extractField.
 */
package app.bank.service;

import app.bank.core.BankResult;
import app.webservice.WebService;

/**
 * Reports only the outcome. "0000" gives an empty BankResult; any other ReturnCode, including an
 * empty one, goes to onError with ReturnMsg.
 */
class VerifySmsOtpCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    VerifySmsOtpCallback(BankingService service, BankingService.Callback callback) {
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
        // With no separate empty check, a missing ReturnCode is forwarded as it is rather than as
        // M005, and the constant-first equals keeps a null code on the error path without a
        // NullPointerException.
        if ("0000".equals(errorCode)) {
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
        // The transport message becomes the error code, with an empty message.
        this.callback$callback.onError(message, "");
    }
}
