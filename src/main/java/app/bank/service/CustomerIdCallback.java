/*
 * Turns a customer id reply into a call on the BankingService.Callback. An empty ReturnCode
 * becomes M005. "0000" stores the id through AppConfig and reports an empty BankResult. Any other
 * code is passed on with its ReturnMsg.
 */
package app.bank.service;

import app.bank.core.BankResult;
import app.webservice.WebService;

/**
 * Saves the returned CustomerID together with the device model captured when the request was made.
 */
class CustomerIdCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;
    final String callbackvar$deviceModel;

    CustomerIdCallback(BankingService service, BankingService.Callback callback, String deviceModel) {
        this.callback$service = service;
        this.callback$callback = callback;
        this.callbackvar$deviceModel = deviceModel;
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
        String customerId = this.callback$service.extractField(res, "CustomerID");
        // The empty check comes first, so a reply without a ReturnCode is reported as M005 instead
        // of being forwarded as a blank error code.
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            // The id is saved before onSuccess, so the caller sees it already stored.
            AppConfig.getInstance(this.callback$service.context).saveCustomerId(customerId, this.callbackvar$deviceModel);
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
