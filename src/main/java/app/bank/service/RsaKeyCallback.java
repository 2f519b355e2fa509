/*
 * Takes the reply to a public key request and, on ReturnCode "0000", Base64-decodes the
 * PublicKey_Bank and PublicKey_caldaVia fields, each holding a comma-separated modulus and
 * exponent. When both pairs pass a minimal length check, they are stored through KeyExchanger and
 * AppConfig and returned in a BankResult. Otherwise the code reports M035 for the first pair or
 * M042 for the second. Codes other than "0000", an empty one included, go to onError unchanged.
 */
package app.bank.service;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import app.device.Log;
import app.bank.core.keys.KeyExchanger;
import app.bank.core.BankResult;
import app.webservice.WebService;

class RsaKeyCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    RsaKeyCallback(BankingService service, BankingService.Callback callback) {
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
        Log.logInfo(BankingService.TAG, "getRSAPublicKey_INC result:" + res);
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        String bankPublicKeyRaw = this.callback$service.extractField(res, "PublicKey_Bank");
        String bankDeviceKeyRaw = this.callback$service.extractField(res, "PublicKey_caldaVia");
        if ("0000".equals(errorCode)) {
            // These defaults stay empty if decoding or splitting fails, and the checks below turn
            // that into M035. For example, a value decoding to "abcdef," splits into just
            // ["abcdef"] because split drops trailing empty strings. parts[1] then throws, so the
            // key keeps "abcdef" while the exponent stays empty.
            String bankPublicKey = "";
            String bankPublicExponent = "";
            try {
                // decoded value has the form "modulus,exponent"
                String[] parts = new String(Base64.decode(bankPublicKeyRaw, 0), StandardCharsets.UTF_8).split(",");
                bankPublicKey = parts[0];
                bankPublicExponent = parts[1];
                Log.logInfo(BankingService.TAG, "bankKeyDec:" + bankPublicKey + " \nExponent:" + bankPublicExponent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String devicePublicKey = "";
            String devicePublicExponent = "";
            try {
                String[] parts2 = new String(Base64.decode(bankDeviceKeyRaw, 0), StandardCharsets.UTF_8).split(",");
                devicePublicKey = parts2[0];
                devicePublicExponent = parts2[1];
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // A key under 5 characters or an empty exponent rejects the first pair before the
            // second is looked at. For example, a decoded "abc,3" gives a 3-character key and
            // M035.
            if (5 > bankPublicKey.length() || bankPublicExponent.isEmpty()) {
                this.callback$callback.onError("M035", "");
            } else if (5 > devicePublicKey.length() || devicePublicExponent.isEmpty()) {
                this.callback$callback.onError("M042", "");
            } else {
                try {
                    // Both stores run before onSuccess. An exception from either is only printed,
                    // and success is still reported.
                    KeyExchanger.storeKeys(bankPublicKey, bankPublicExponent, devicePublicKey, devicePublicExponent);
                    AppConfig.getInstance(this.callback$service.context).saveServerKeys(bankPublicKey, bankPublicExponent, devicePublicKey, devicePublicExponent);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                BankResult bankResult = new BankResult();
                bankResult.setBankKey(bankPublicKey);
                bankResult.setBankExponent(bankPublicExponent);
                bankResult.setIdKey(devicePublicKey);
                bankResult.setIdExponent(devicePublicExponent);
                this.callback$callback.onSuccess(bankResult);
                return;
            }
            // Reached after M035 or M042, so the generic onError below runs only for codes other
            // than "0000".
            return;
        }
        this.callback$callback.onError(errorCode, errorMsg);
    }

    @Override
    public void onFinish() {
        this.callback$callback.onFinish();
    }

    @Override
    public void onError(String message) {
        Log.logInfo(BankingService.TAG, "getRSAPublicKey_INC errorCode:" + message);
        this.callback$callback.onError(message, "");
    }
}
