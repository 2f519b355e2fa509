/*
 * Forwards the PersoUpdate field of a reply to the BankingService.Callback in a BankResult when
 * ReturnCode is "0000". An empty code is reported as M005, and other codes pass through with
 * ReturnMsg.
 */
package app.bank.service;

import app.bank.core.BankResult;
import app.webservice.WebService;

class PersoUpdateCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    PersoUpdateCallback(BankingService service, BankingService.Callback callback) {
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
        String persoUpdate = this.callback$service.extractField(res, "PersoUpdate");
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            BankResult bankResult = new BankResult();
            // The value is passed on as the raw extracted string. This callback neither interprets
            // nor stores it.
            bankResult.setPersoUpdate(persoUpdate);
            this.callback$callback.onSuccess(bankResult);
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
        // Transport errors carry no server code, so the message goes in the code position with an
        // empty message.
        this.callback$callback.onError(message, "");
    }
}
