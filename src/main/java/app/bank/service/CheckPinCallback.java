/*
 * Handles the reply to a PIN check and reports the result to a BankingService.Callback. On
 * ReturnCode "0000" it builds an AES key from the device store, decrypts the enValueAB field and
 * passes the ValueAB inside it on in a BankResult. Any other code, including an empty one, goes to
 * onError with the server's ReturnMsg. onStart, onFinish and transport errors are forwarded
 * unchanged.
 */
package app.bank.service;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import app.device.Log;
import app.secure.store.AesCipher;
import app.bank.core.BankResult;
import app.webservice.WebService;

class CheckPinCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;

    CheckPinCallback(BankingService service, BankingService.Callback callback) {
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
        Log.logInfo(BankingService.TAG, "checkPin result:" + res);
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        String encryptedValueAB = this.callback$service.extractField(res, "enValueAB");
        if ("0000".equals(errorCode)) {
            // Later, substring(6, 12) takes the seventh through twelfth characters, so a device id
            // shorter than 12 characters throws StringIndexOutOfBoundsException instead of
            // reaching onError.
            String deviceId = this.callback$service.deviceStore.getDeviceId();
            // the AES key is derived from the stored secret and part of the device id
            String keyHash = CryptoUtils.sha256Hex(this.callback$service.deviceStore.getSecret() + deviceId.substring(6, 12));
            String valueABJson = "";
            try {
                // The field is Base64-decoded with flags 0 (Base64.DEFAULT) and decrypted with the
                // bytes of the hex key. On any exception the stack trace is printed and
                // valueABJson stays an empty string.
                valueABJson = new String(AesCipher.decrypt(Base64.decode(encryptedValueAB, 0), CryptoUtils.hexToBytes(keyHash)), StandardCharsets.UTF_8);
                Log.logInfo(BankingService.TAG, "dec valueAB");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String valueAB = this.callback$service.extractField(valueABJson, "ValueAB");
            Log.logInfo(BankingService.TAG, "valueAB");
            BankResult bankResult = new BankResult();
            bankResult.setValueAb(valueAB);
            // An empty ValueAB is reported as M047 rather than as a success with no value.
            if (valueAB.isEmpty()) {
                this.callback$callback.onError("M047", "");
            } else {
                this.callback$callback.onSuccess(bankResult);
            }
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
        // Transport failures carry only a message, so it goes in the error-code position with an
        // empty message.
        this.callback$callback.onError(message, "");
    }
}
