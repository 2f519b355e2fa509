/*
 * Handles the reply to an AB update. On ReturnCode "0000" it reports an empty BankResult, and
 * otherwise it passes on the server's code and message, with no separate M005 case for an empty
 * code. onStart and onFinish are not forwarded, so this callback never invokes the caller's start
 * and finish hooks.
 */
package app.bank.service;

import app.device.Log;
import app.secure.store.PrefStore;
import app.bank.core.BankResult;
import app.webservice.WebService;

class UpdateAbBindCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    UpdateAbBindCallback(BankingService service, BankingService.Callback callback) {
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
            PrefStore.getSeqCount(this.callback$service.context);
            PrefStore.getValueCount(this.callback$service.context);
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
        // Transport errors still reach the caller, as the code with an empty message.
        this.callback$callback.onError(message, "");
    }
}
