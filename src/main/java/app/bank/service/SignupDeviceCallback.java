/*
 * Completes device signup from the reply. On ReturnCode "0000" it decrypts en2PersofileAB with the
 * PIN key captured at request time. It then writes enPersofile, the server time and zeroed
 * counters through PrefStore, and returns ValueAB and SeqAB in a BankResult. An empty code is
 * reported as M005, and other codes are passed on with ReturnMsg. Each reply ends in exactly one
 * call to onSuccess or onError.
 */
package app.bank.service;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import app.device.Log;
import app.secure.store.AesCipher;
import app.secure.store.PrefStore;
import app.bank.core.BankResult;
import app.webservice.WebService;

class SignupDeviceCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;
    final String callbackvar$pinKey;

    SignupDeviceCallback(BankingService service, BankingService.Callback callback, String pinKey) {
        this.callback$service = service;
        this.callback$callback = callback;
        this.callbackvar$pinKey = pinKey;
    }

    @Override
    public void onStart() {
        this.callback$callback.onStart();
    }

    @Override
    public void onSuccess(String data) {
        String res = data;
        Log.logInfo(BankingService.TAG, "Signup_dev_INC:" + res);
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        String enPersofileAB = this.callback$service.extractField(res, "en2PersofileAB");
        String serverTimeStr = this.callback$service.extractField(res, "ServerTime");
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            // ServerTime defaults to 0. An absent or non-numeric value such as "" makes parseLong
            // throw, and 0 is what gets stored as KEY_TIME.
            long serverTime = 0;
            try {
                serverTime = Long.parseLong(serverTimeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String persofileJson = "";
            try {
                // pinKey is a hex string that is converted to key bytes. A missing, undecryptable
                // or unreadable persofile is a bad response (M005), and nothing is stored.
                persofileJson = new String(AesCipher.decrypt(Base64.decode(enPersofileAB, 0), CryptoUtils.hexToBytes(this.callbackvar$pinKey)), StandardCharsets.UTF_8);
                // The parsed value is discarded. The call only serves to send decrypted text that
                // is not JSON with an enPersofile string into the catch.
                new JSONObject(persofileJson).getString("enPersofile");
                Log.logInfo(BankingService.TAG, "callSignup_Device_INC persofileABJson");
            } catch (Exception e2) {
                e2.printStackTrace();
                this.callback$callback.onError("M005", "");
                return;
            }
            // The fields are read again from the decrypted text by extractField, after the JSON
            // check above has passed.
            String enPersofile = this.callback$service.extractField(persofileJson, "enPersofile");
            String valueAB = this.callback$service.extractField(persofileJson, "ValueAB");
            String seqAB = this.callback$service.extractField(persofileJson, "SeqAB");
            try {
                Bundle persofile = new Bundle();
                // The bundle written here sets both counters to 0 and holds only enPersofile and
                // the time. ValueAB and SeqAB go only to the caller.
                persofile.putLong("KEY_TIME", serverTime);
                persofile.putString("KEY_PERSOFILE", enPersofile);
                persofile.putInt("KEY_SEQ_COUNT", 0);
                persofile.putInt("KEY_VALUE_COUNT", 0);
                // A failure to store the bundle aborts with M012. A ServerTime problem above does
                // not stop the success path.
                PrefStore.restoreBundle(this.callback$service.context, persofile);
            } catch (Exception e3) {
                this.callback$callback.onError("M012", "");
                return;
            }
            // onSuccess is reached only after the bundle was written without an exception.
            BankResult bankResult = new BankResult();
            bankResult.setValueAb(valueAB);
            bankResult.setSeqAb(seqAB);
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
