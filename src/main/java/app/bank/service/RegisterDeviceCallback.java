/*
 * Reports the outcome of a device registration. The raw reply is logged first. An empty ReturnCode
 * becomes M005, "0000" yields an empty BankResult, and other codes go to onError with ReturnMsg.
 * No reply data is kept.
 */
package app.bank.service;

import app.device.Log;
import app.bank.core.BankResult;
import app.webservice.WebService;

class RegisterDeviceCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    RegisterDeviceCallback(BankingService service, BankingService.Callback callback) {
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
        Log.logInfo(BankingService.TAG, "registerDevice onSuccess:" + res);
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            // Success carries no payload, so callers learn only that ReturnCode was "0000".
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
        // Transport errors are forwarded with an empty message.
        this.callback$callback.onError(message, "");
    }
}
