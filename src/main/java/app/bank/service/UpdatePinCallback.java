/*
 * Processes the reply to a PIN change and hands the follow-up request to BankingService. An empty
 * ReturnCode becomes M005, and codes other than "0000" are forwarded with ReturnMsg. On "0000" the
 * decrypted fields are checked and sent on together with the caller's callback, which then
 * receives the final result.
 */
package app.bank.service;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import app.device.Log;
import app.secure.store.AesCipher;
import app.webservice.WebService;

/**
 * On a successful PIN update, decrypts the new persofile with the PIN key. It then chains into
 * sendTxnValuesWithSeq with the new PIN and VerNo captured at request time.
 */
class UpdatePinCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;
    final String callbackvar$pinKey;
    final String callbackvar$newPin;
    final String callbackvar$verNo;

    UpdatePinCallback(BankingService service, BankingService.Callback callback, String pinKey, String newPin, String verNo) {
        this.callback$service = service;
        this.callback$callback = callback;
        this.callbackvar$pinKey = pinKey;
        this.callbackvar$newPin = newPin;
        this.callbackvar$verNo = verNo;
    }

    @Override
    public void onStart() {
        this.callback$callback.onStart();
    }

    @Override
    public void onSuccess(String data) {
        String res = data;
        Log.logInfo(BankingService.TAG, "updata Pin result:" + res);
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        String enPersofileAB = this.callback$service.extractField(res, "en2PersofileAB");
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            // The service-wide count is reset to 0 as soon as the code is "0000", before
            // decryption, so it stays reset even if this reply ends in M003.
            this.callback$service.count = 0;
            String aesKeyHex = this.callbackvar$pinKey;
            try {
                // The request's pinKey hex is the AES key here. Any exception in this block ends
                // in M003, whether it comes from Base64, decryption, the length checks or a
                // synchronous throw from the chained call.
                String persofileABJson = new String(AesCipher.decrypt(Base64.decode(enPersofileAB, 0), CryptoUtils.hexToBytes(aesKeyHex)), StandardCharsets.UTF_8);
                Log.logInfo(BankingService.TAG, "callSignup_Device_INC persofileABJson");
                String enPersofile = this.callback$service.extractField(persofileABJson, "enPersofile");
                String valueAB = this.callback$service.extractField(persofileABJson, "ValueAB");
                String seqAB = this.callback$service.extractField(persofileABJson, "SeqAB");
                // throws if either value is shorter than 10 characters
                valueAB.substring(0, 10);
                // For example, a ValueAB of "12345" throws StringIndexOutOfBoundsException before
                // anything is sent, giving M003.
                seqAB.substring(0, 10);
                // No onSuccess is called here. The outcome reaches the caller through the callback
                // handed to sendTxnValuesWithSeq.
                this.callback$service.sendTxnValuesWithSeq(enPersofile, this.callbackvar$newPin, valueAB, seqAB, this.callbackvar$verNo, this.callback$callback);
            } catch (Exception e) {
                e.printStackTrace();
                this.callback$callback.onError("M003", "");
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
        this.callback$callback.onError(message, "");
    }
}
