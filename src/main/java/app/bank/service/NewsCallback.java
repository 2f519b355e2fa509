/*
 * Reads the News field from a reply and, when ReturnCode is "0000", hands it to the
 * BankingService.Callback inside a BankResult. An empty code becomes M005, and any other code is
 * forwarded with its ReturnMsg. Lifecycle calls and transport errors are passed through.
 */
package app.bank.service;

import app.bank.core.BankResult;
import app.webservice.WebService;

class NewsCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    NewsCallback(BankingService service, BankingService.Callback callback) {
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
        String news = this.callback$service.extractField(res, "News");
        // This is checked before the "0000" test, so a reply with no code at all gets the fixed
        // M005 rather than a blank code.
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            BankResult bankResult = new BankResult();
            bankResult.setNews(news);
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
