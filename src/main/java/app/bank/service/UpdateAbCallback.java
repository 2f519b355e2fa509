/*
 * Reports the result of an AB update to the BankingService.Callback. ReturnCode "0000" gives an
 * empty BankResult, and any other code, empty included, goes to onError with ReturnMsg. The start
 * and finish hooks do nothing, so only onSuccess or onError reach the caller.
 */
package app.bank.service;

import app.device.Log;
import app.bank.core.BankResult;
import app.webservice.WebService;

class UpdateAbCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    UpdateAbCallback(BankingService service, BankingService.Callback callback) {
        this.callback$service = service;
        this.callback$callback = callback;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String data) {
        String res = data;
        Log.logInfo(BankingService.TAG, "updataAB result:" + res);
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        if ("0000".equals(errorCode)) {
            this.callback$callback.onSuccess(new BankResult());
        } else {
            this.callback$callback.onError(errorCode, errorMsg);
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(String message) {
        // A transport failure is forwarded as an error code with no message.
        this.callback$callback.onError(message, "");
    }
}
