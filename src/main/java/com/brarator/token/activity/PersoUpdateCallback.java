package com.brarator.token.activity;

import app.bank.core.BankResult;
import app.bank.service.BankingService;

/**
 * Handles getRsaPublicKey from CheckUpdateCallback. Every handler is empty, so the result and any
 * error are ignored.
 */
class PersoUpdateCallback implements BankingService.Callback {
    final CheckUpdateCallback owner;

    @Override
    public void onStart() {
    }

    PersoUpdateCallback(CheckUpdateCallback checkUpdateCallback) { this.owner= checkUpdateCallback; }

    @Override
    public void onSuccess(BankResult bankResult) {
    }

    @Override
    public void onError(String str, String str2) {
    }

    @Override
    public void onFinish() {
    }
}
