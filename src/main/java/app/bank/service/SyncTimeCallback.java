/*
 * Transport adapter for one Sync_Time request. It logs the raw response, then reads ReturnCode,
 * ReturnMsg and ServerTime through the service's extractField. On success it writes the time
 * through PrefStore with the service's context before telling the caller, and onStart, onFinish
 * and transport errors are passed on unchanged.
 */
package app.bank.service;

import app.device.Log;
import app.secure.store.PrefStore;
import app.bank.core.BankResult;
import app.webservice.WebService;

/**
 * Handles Sync_Time: keeps the server's ServerTime (epoch milliseconds) as the clock the OTP and
 * Timestamp values are built from.
 */
class SyncTimeCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    SyncTimeCallback(BankingService service, BankingService.Callback callback) {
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
        Log.logInfo(BankingService.TAG, "syncTime result:" + res);
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        String serverTimeStr = this.callback$service.extractField(res, "ServerTime");
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            try {
                // ServerTime must be a plain decimal long; an empty or non-numeric value throws
                // NumberFormatException and is reported as M005, nothing is saved, and the return
                // keeps onSuccess from also firing.
                PrefStore.saveTime(this.callback$service.context, Long.parseLong(serverTimeStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.callback$callback.onError("M005", "");
                return;
            }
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
        this.callback$callback.onError(message, "");
    }
}
