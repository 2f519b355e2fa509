/*
 * Turns one Get_Txn_INC2 response into a BankResult. The service parses TxnData into a
 * TransactionInfo, which gets the request's transaction id and the raw JSON, and TxnStatus is
 * copied as the status code. The two values the request was built with are kept, so the response
 * can be matched and decrypted without other state. Every failure in that step becomes M005, and
 * nothing reaches onSuccess.
 */
package app.bank.service;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import app.device.Log;
import app.model.TransactionInfo;
import app.secure.store.AesCipher;
import app.bank.core.BankResult;
import app.webservice.WebService;

/**
 * Handles Get_Txn_INC2: TxnData is the transaction JSON text, TxnStatus its status, and enTxnAB
 * (sent while the transaction waits for signing) holds the ValueAB / SeqAB for the signing step,
 * encrypted with pinEncryptText, the value the request's enDynKey carried.
 */
class TxnIncCallback implements WebService.Callback {
    final BankingService callback$service;
    final BankingService.Callback callback$callback;
    final String callbackvar$pinEncryptText;
    final String callbackvar$transId;

    TxnIncCallback(BankingService service, BankingService.Callback callback, String pinEncryptText, String transId) {
        this.callback$service = service;
        this.callback$callback = callback;
        this.callbackvar$pinEncryptText = pinEncryptText;
        this.callbackvar$transId = transId;
    }

    @Override
    public void onStart() {
        this.callback$callback.onStart();
    }

    @Override
    public void onSuccess(String data) {
        String res = data;
        Log.logInfo(BankingService.TAG, "getTxn_INC2 result:" + res);
        String errorCode = this.callback$service.extractField(res, "ReturnCode");
        String errorMsg = this.callback$service.extractField(res, "ReturnMsg");
        String txnData = this.callback$service.extractField(res, "TxnData");
        String txnStatus = this.callback$service.extractField(res, "TxnStatus");
        String enTxnAb = this.callback$service.extractField(res, "enTxnAB");
        if (errorCode.isEmpty()) {
            this.callback$callback.onError("M005", "");
        } else if ("0000".equals(errorCode)) {
            BankResult bankResult = new BankResult();
            try {
                TransactionInfo txnInfo = this.callback$service.parseTxnData(txnData);
                // The requested id is written over whatever the parser produced, so the result
                // always names the transaction that was asked for.
                txnInfo.transactionId = this.callbackvar$transId;
                txnInfo.txnData = txnData;
                bankResult.setTxnInfo(txnInfo);
                bankResult.setStatusCode(txnStatus);
                // Without enTxnAB the result still succeeds, with valueAb and seqAb left null.
                if (!enTxnAb.isEmpty()) {
                    // Base64 flag 0 selects the default decoding, and the AES key is
                    // pinEncryptText decoded from hex. The decrypted bytes are read as UTF-8 JSON,
                    // and ValueAB and SeqAB are taken from it with the same extractField used for
                    // the response.
                    String abJson = new String(AesCipher.decrypt(Base64.decode(enTxnAb, 0), CryptoUtils.hexToBytes(this.callbackvar$pinEncryptText)), StandardCharsets.UTF_8);
                    bankResult.setValueAb(this.callback$service.extractField(abJson, "ValueAB"));
                    bankResult.setSeqAb(this.callback$service.extractField(abJson, "SeqAB"));
                }
            } catch (Exception e) {
                // an undecryptable or malformed transaction is a bad response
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
