/*
 * Second step of a signup chain: BankingService builds it with the values of one request, and on
 * success it starts the next request itself instead of reporting. The fields are final and set
 * only in the constructor, so the chained call always uses the values from request time. This
 * class never calls onSuccess; on 0000 the outcome is left to sendTxnValues, which receives the
 * same caller callback.
 */
package app.bank.service;

import app.webservice.WebService;

/**
 * Handles the Confirm_Signup_INC response. On return code "0000" it chains into sendTxnValues
 * with the PIN, ValueAB, SeqAB and VerNo captured at request time, and hands the caller's callback on
 * so the caller gets the final result.
 */
class ConfirmSignupCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;
    final String callbackvar$pin;
    final String callbackvar$valueAb;
    final String callbackvar$seqAb;
    final String callbackvar$verNo;

    ConfirmSignupCallback(BankingService service, BankingService.Callback callback, String pin, String valueAb, String seqAb, String verNo) {
        this.callback$service = service;
        this.callback$callback = callback;
        this.callbackvar$pin = pin;
        this.callbackvar$valueAb = valueAb;
        this.callbackvar$seqAb = seqAb;
        this.callbackvar$verNo = verNo;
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
            this.callback$service.sendTxnValues(this.callbackvar$pin, this.callbackvar$valueAb, this.callbackvar$seqAb, this.callbackvar$verNo, this.callback$callback);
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
        // Transport failures end the chain here, because sendTxnValues is reached only through a
        // 0000 response.
        this.callback$callback.onError(message, "");
    }
}
