/*
 * Logs the reply or transport error of a delete-perso request and reports nothing further, since
 * it holds no caller callback. onStart and onFinish do nothing.
 */
package app.bank.service;

import app.device.Log;
import app.webservice.WebService;

class DelPersoCallback implements WebService.Callback {
    final BankingService callback$service;

    DelPersoCallback(BankingService service) {
        this.callback$service = service;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String data) {
        String res = data;
        Log.logInfo(BankingService.TAG, "delperso result:" + res);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(String message) {
        Log.logInfo(BankingService.TAG, "delperso err:" + message);
    }
}
