/*
 * Transport adapter for one Get_TxnList request. It logs the raw response, takes TxnList out of it
 * with the service's extractField and hands that text to parseTxnList, whose records go to the
 * caller in a BankResult. onStart, onFinish and transport errors are forwarded unchanged.
 */
package app.bank.service;

import org.json.JSONException;

import app.device.Log;
import app.bank.core.BankResult;
import app.webservice.WebService;

/**
 * Handles Get_TxnList: the TxnList field is a JSON array of {TxnID, TxnStatus, Title, SubTitle}.
 */
class TxnListCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    TxnListCallback(BankingService service, BankingService.Callback callback) {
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
        Log.logInfo(BankingService.TAG, "getTxnList result:" + res);
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        String txnList = this.callback$service.extractField(res, "TxnList");
        // A missing ReturnCode becomes M005 before the success check, so the list is parsed only
        // for 0000.
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            BankResult bankResult = new BankResult();
            try {
                bankResult.setTxnList(this.callback$service.parseTxnList(txnList));
            } catch (JSONException e) {
                e.printStackTrace();
                this.callback$callback.onError("M005", "");
                return;
            }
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
        this.callback$callback.onError(message, "");
    }
}
