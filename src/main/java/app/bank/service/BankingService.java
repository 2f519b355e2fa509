/*
 * Exposes the SDK's banking operations to the app. Each public entry point runs the same guard
 * sequence against the shared AppConfig singleton and the DeviceStore, builds a request (often a
 * JSON body encrypted through KeyExchanger or AES), and hands it to one WebService instance with a
 * response-handler object that receives this service and the caller's Callback. Guard failures and
 * local errors are reported synchronously through Callback.onError with a short code, and nothing
 * is sent. The package-private sendTxnValues methods and JSON parsers take only data or a
 * callback, so response handlers can call them. They rewrite the stored persofile and the
 * PrefStore counters that checkPin and getTxn later send to the server.
 */
package app.bank.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.device.DeviceInfo;
import app.device.Log;
import app.model.TextPair;
import app.model.TransactionInfo;
import app.bank.core.BankResult;
import app.bank.core.keys.KeyExchanger;
import app.bank.model.TxnRecord;
import app.secure.store.AesCipher;
import app.secure.store.PrefStore;
import app.webservice.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BankingService — main façade for the SDK.
 *
 * Each public method checks the library state (init, status code, device
 * status and, where needed, device registration), then starts the matching
 * {@link WebService} call and reports through a {@link Callback}.
 */
public class BankingService {

    /**
     * Log tag used by every Log.logInfo call in this class.
     */
    static final String TAG = "z";

    /**
     * Passed to AppConfig.getInstance, PrefStore, PersofileManager and DeviceStore on every call,
     * so it must stay valid for the life of the service.
     */
    Context context;
    /**
     * The only WebService instance; every request and reset() go through it, so the settings
     * applied in the constructor hold for all calls.
     */
    private WebService api;
    /**
     * Source of device id, init value, device data, key prefixes, registration state and OTP
     * computation for every request built here.
     */
    DeviceStore deviceStore;

    /**
     * Produces 17-digit timestamps (4 year, 2 month, 2 day, 2 hour, 2 minute, 2 second, 3
     * millisecond digits). The constructor sets its zone to UTC, so confirmSignup and
     * confirmTxnWithPin send UTC times whatever the device zone is.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    int count = 0;

    public BankingService(Context context,
                          String hostBase,
                          int callTimeout,
                          int dataTimeout,
                          KeyStore trustedKeys) {
        this.context = context;
        // Set before any call can format with dateFormat; without it timestamps would use the
        // device's default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.deviceStore = new DeviceStore(context);
        // Base URL, both timeouts and the trust store are applied here once; later calls do not
        // reconfigure them.
        api = new WebService(context);
        api.setBaseUrl(hostBase);
        api.setConnectTimeout(callTimeout);
        api.setReadTimeout(dataTimeout);
        api.setTrustStore(trustedKeys);
    }

    // -------------------------------------------------------------------------
    // Callback interface
    // -------------------------------------------------------------------------

    /**
     * Callback interface of async processes.
     */
    public interface Callback {
        /**
         * Call back for process start.
         */
        void onStart();

        /**
         * Call back for process success.
         *
         * @param  result result object
         */
        void onSuccess(BankResult result);

        /**
         * Call back for process error.
         *
         * @param  errorCode    error code
         * @param  errorMessage error message
         */
        void onError(String errorCode, String errorMessage);

        /**
         * Call back for process finish.
         */
        void onFinish();
    }

    // -------------------------------------------------------------------------
    // JSON parsing helpers (shared across method bodies)
    // -------------------------------------------------------------------------

    TransactionInfo parseTxnData(String jsonStr) throws JSONException {
        // Builds a TransactionInfo from one JSON object. Header fields are read with optString, so
        // a missing key gives "" rather than an error. The TxnDetail array is flattened into
        // key/value pairs in array order.
        TransactionInfo result = new TransactionInfo();
        JSONObject txnData = new JSONObject(jsonStr);
        result.function = txnData.optString("TxnFunction", "");
        result.date = txnData.optString("TxnDate", "");
        result.channel = txnData.optString("Channel", "");
        result.timestamp = txnData.optString("Timestamp", "");
        result.challenge = txnData.optString("Challenge", "");
        // Both channel and channelName come from the same "Channel" key, so they always hold the
        // same text.
        result.channelName = txnData.optString("Channel", "");
        result.urlScheme = txnData.optString("UrlScheme", "");
        result.appPackage = txnData.optString("AppPackage", "");
        result.startActivity = txnData.optString("StartActivity", "");
        // getJSONArray throws JSONException when TxnDetail is missing or not an array, so that
        // case fails the whole parse, unlike the header fields above.
        JSONArray txnDetailJsonArray = txnData.getJSONArray("TxnDetail");
        for (int i = 0; i < txnDetailJsonArray.length(); i++) {
            JSONObject txnDetailObj = txnDetailJsonArray.getJSONObject(i);
            // Reads Item1/Value1, Item2/Value2, ... and stops at the first ItemN that is missing
            // or empty. For {"Item1":"Amount","Value1":"100","Item3":"Fee"} only the pair (Amount,
            // 100) is added; Item3 is never read because Item2 is empty. A present ItemN with no
            // ValueN gets "" as its value.
            int j = 1;
            while (true) {
                String item = txnDetailObj.optString("Item" + j, "");
                if (!item.isEmpty()) {
                    TextPair pair = new TextPair();
                    pair.key = item;
                    pair.value = txnDetailObj.optString("Value" + j, "");
                    result.details.add(pair);
                } else {
                    break;
                }
                j++;
            }
        }
        return result;
    }

    /**
     * Returns the named field as a string, or "" when the field is absent or the text is not a
     * JSON object. Callers therefore cannot tell an empty value from a parse failure.
     */
    String extractField(String jsonStr, String fieldName) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return jsonObject.optString(fieldName, "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Expects a top-level JSON array; each element must be an object, or getJSONObject throws and
     * no list is returned. Missing fields become "", and list order follows array order. An empty
     * array gives an empty list.
     */
    final List<TxnRecord> parseTxnList(String jsonStr) throws JSONException {
        List<TxnRecord> result = new ArrayList<>();
        JSONArray arr = new JSONArray(jsonStr);
        for (int i = 0; i < arr.length(); i++) {
            TxnRecord txnRecord = new TxnRecord();
            txnRecord.id = arr.getJSONObject(i).optString("TxnID", "");
            txnRecord.status = arr.getJSONObject(i).optString("TxnStatus", "");
            txnRecord.title = arr.getJSONObject(i).optString("Title", "");
            txnRecord.subTitle = arr.getJSONObject(i).optString("SubTitle", "");
            result.add(txnRecord);
        }
        return result;
    }

    // =============================================================================

    /**
     * Stores the persofile built from the given values and updates the server.
     * valueAb: value division (first 10 characters and rest)
     * seqAb: sequence division (first 10 characters and rest)
     */
    final void sendTxnValues(String pin, String valueAb, String seqAb, String verNo, Callback objCallBack) {
        // Works on the persofile already stored on the device. The customer id is read before any
        // checks and used for the server call at the end.
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();
        // valueAb and seqAb must each have at least ten characters or substring throws. For
        // example "ABCDEFGHIJKL" splits into head "ABCDEFGHIJ" and tail "KL".
        String valueHead = valueAb.substring(0, 10);
        String valueTail = valueAb.substring(10);
        String seqHead = seqAb.substring(0, 10);
        String seqTail = seqAb.substring(10);

        // Re-encode the persofile
        String newPersofile;
        // Only the head parts and the PIN are checked against the stored state; the tails are used
        // only when rekeying.
        if (deviceStore.validateChallenge(pin, valueHead, seqHead)) {
            try {

                // store values in persist storage
                Bundle b = new Bundle();
                PersofileManager pm = new PersofileManager(context);

                newPersofile = pm.rekeyStoredPersofile(pin, valueHead, valueTail, seqHead, seqTail);
                b.putString("KEY_PERSOFILE", newPersofile);
                // Both counters advance by one from their stored values, e.g. stored 4 and 7
                // become 5 and 8. The new persofile and both counts are written together in one
                // restoreBundle call.
                b.putInt("KEY_SEQ_COUNT", PrefStore.getSeqCount(context) + 1);
                b.putInt("KEY_VALUE_COUNT", PrefStore.getValueCount(context) + 1);
                PrefStore.restoreBundle(context, b);
            } catch (Exception e) {
                // Any exception while rekeying or storing ends the flow with M012 before the
                // server is contacted.
                objCallBack.onError("M012", "");
                return;
            }
        } else {
            // A failed challenge erases the device key before reporting M010, so the caller sees
            // the key already cleared.
            clearDeviceKey();
            objCallBack.onError("M010", "");
            return;
        }

        // The server update is sent only after local storage has succeeded. Both failure branches
        // return earlier.
        api.updateAb2(tmpCustomerId, verNo, new UpdateAbBindCallback(BankingService.this, objCallBack));
    }


    /**
     * Stores the persofile built from the given values, resets the counters
     * and updates the server.
     * valueAb: value division (first 10 characters and rest)
     * seqAb: sequence division (first 10 characters and rest)
     */
    final void sendTxnValuesWithSeq(String persofile, String pin, String valueAb, String seqAb, String verNo, Callback objCallBack) {
        // Unlike sendTxnValues, the persofile to rekey is passed in rather than read from storage,
        // and the value is validated against that persofile.
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();
        String valueHead = valueAb.substring(0, 10);
        String valueTail = valueAb.substring(10);
        String seqHead = seqAb.substring(0, 10);
        String seqTail = seqAb.substring(10);


        // Re-encode the persofile
        String newPersofile;
        // Same split and validation rules as sendTxnValues: both strings need at least ten
        // characters, and the heads plus PIN are checked.
        if (deviceStore.validateTxnChallenge(persofile, pin, valueHead, seqHead)) {
            try {

                // store values in persist storage
                Bundle b = new Bundle();
                PersofileManager pm = new PersofileManager(context);

                newPersofile = pm.rekeyPersofile(persofile, pin, valueHead, valueTail, seqHead, seqTail);
                b.putString("KEY_PERSOFILE", newPersofile);
                // Both counters restart at 1 instead of being incremented, so the next checkPin
                // and getTxn calls send "1".
                b.putInt("KEY_SEQ_COUNT", 1);
                b.putInt("KEY_VALUE_COUNT", 1);
                PrefStore.restoreBundle(context, b);
            } catch (Exception e) {
                objCallBack.onError("M012", "");
                return;
            }
        } else {
            // Failure handling matches sendTxnValues: clear the device key, then report M010.
            clearDeviceKey();
            objCallBack.onError("M010", "");
            return;
        }

        // Uses UpdateAbCallback, where sendTxnValues uses UpdateAbBindCallback, so the two flows
        // get different response handling.
        api.updateAb2(tmpCustomerId, verNo, new UpdateAbCallback(BankingService.this, objCallBack));
    }


    // =============================================================================

    /**
     * Fetches the server's RSA public keys.
     *
     * @param callBack       callback of result
     */
    public void getRsaPublicKey(Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            // Guard order used by the public methods: init state (M003), stored status code,
            // refreshed device status (M055), and for some methods device registration (M002). The
            // first failure stops the method.
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        // Any status other than "0000" is passed to the caller as the error code itself, not
        // translated.
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }
        // No customer id or registration is needed for this request.
        this.api.getRsaPublicKey(new RsaKeyCallback(BankingService.this, callBack));
    }

    /**
     * @param txnData transaction data
     * @param verNo   app version
     */
    public void cancelTxn(TransactionInfo txnData, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // Device registration check
        if (!deviceStore.isRegistered()) {
            // Registration is required here because the cancel request identifies the customer's
            // transaction.
            callBack.onError("M002", "");
            return;
        }

        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();

        // Only txnData.transactionId is sent; the rest of the TransactionInfo is not used by this
        // method.
        api.cancelTxn(tmpCustomerId, txnData.transactionId, verNo, new CancelTxnCallback(BankingService.this, callBack));
    }

    /**
     * @param txnData     transaction data
     * @param div         value division (first 10 characters and rest)
     * @param start       sequence division (first 10 characters and rest)
     * @param transPin    transaction pin
     * @param verNo       app version
     */
    public void confirmTxnWithPin(TransactionInfo txnData, String div, String start, String transPin, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // Device registration check
        if (!deviceStore.isRegistered()) {
            callBack.onError("M002", "");
            return;
        }


        // div and start must each have at least ten characters. Only the first ten of each are
        // used for the OTP; the remainders travel to VerifyTxnCallback inside the full div and
        // start strings.
        String xValue = div.substring(0, 10);
        String yValue = div.substring(10);
        String mSeed = start.substring(0, 10);
        String ySeed = start.substring(10);

        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();

        // Generate OTP
        String otpValue;
        // The OTP combines the PIN, the two ten-character heads, the server challenge and the
        // transaction data bytes, so a different txnData or challenge gives a different OTP.
        try {
            Log.logInfo(TAG, "verify dataStr:" + txnData.txnData);

            //Build data bytes
            byte[] dataBytes = AppConfig.getInstance(context).buildDataBytes(txnData.txnData, null, null, null,null ,null, null);

            //Generate OTP
            otpValue = deviceStore.computeChallengeOtp(transPin, xValue, mSeed, txnData.challenge, dataBytes);
        } catch (OtpException oe) {
            // An OTP failure is reported with M003, the same code as the init check, so callers
            // cannot tell the two apart from the code alone.
            callBack.onError("M003", "");
            return;
        }

        String encryptedValue = KeyExchanger.encrypt(otpValue);
        // Uses the time from PrefStore, not the system clock, formatted in UTC by dateFormat.
        String dateTime = dateFormat.format(PrefStore.getTime(context));
        // Stays null if hashing throws, and that null is what verifyTxn2 receives.
        String hash = null;

        try {
            hash = CryptoUtils.sha256Hex(txnData.txnData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.logInfo(TAG, "txnData.TxnDataString:" + txnData.txnData);
        Log.logInfo(TAG, "hash:" + hash);
        // transPin, div, start and verNo are handed to the response handler; they match the data
        // parameters of sendTxnValues.
        this.api.verifyTxn2(tmpCustomerId, txnData.transactionId, encryptedValue, dateTime, hash, verNo, new VerifyTxnCallback(BankingService.this, callBack, transPin, div, start, verNo));
    }


    /**
     * Asks the server for the PersoUpdate flag (Check_Update).
     */
    public void checkUpdate(String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // Customer id is sent without a registration check.
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();

        this.api.checkUpdate(tmpCustomerId, verNo, new PersoUpdateCallback(BankingService.this, callBack));
    }

    /**
     * Sends the hashed transaction PIN to the server.
     *
     * @param pin            transaction pin code
     * @param verNo          app version
     * @param callBack       callback of result
     */
    public void checkPin(String pin, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // checkPin has no registration check; only the init, status and device checks apply.
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();

        // Hash user-entered PIN
        String encryptedPin = CryptoUtils.sha256Hex(pin);

        // Build JSON value for encryption
        String checkPinVal = null;
        // The server receives the PIN only as a SHA-256 hex string inside this JSON. If a put
        // fails, the error is printed and the body is built from whatever keys were already added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("InitValue", deviceStore.getInitValue());
            jsonObject.put("DeviceData", deviceStore.getDeviceData());
            jsonObject.put("TrxPIN", encryptedPin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkPinVal = jsonObject.toString();

        // Encrypt check_Pin value
        String encryptedCheckPinVal = KeyExchanger.encrypt(checkPinVal);

        // An encryption result beginning with "ERROR" is treated as failure and reported as M051
        // before anything is sent.
        if (encryptedCheckPinVal.substring(0, 5).equals("ERROR")) {
            callBack.onError("M051", "");
            return;
        }

        // Sends the stored value counter, which sendTxnValues increments and sendTxnValuesWithSeq
        // resets to 1.
        String valueCount = String.valueOf(PrefStore.getValueCount(context));
        api.checkPin2(tmpCustomerId, encryptedCheckPinVal, verNo, valueCount, new CheckPinCallback(BankingService.this, callBack));
    }

    /**
     * Sends the customer id, encrypted with a key derived from the device id,
     * to the server.
     *
     * @param customerId     customer id
     * @param status         value passed to the server
     * @param verNo          app version
     */
    public void deletePerso(String customerId, String status, String verNo) {
        // Runs no guard checks, takes the customer id as an argument instead of from AppConfig,
        // and gives the caller no Callback; DelPersoCallback receives only this service.
        String did = deviceStore.getDeviceId();
        // The AES key is the hex SHA-256 of the key prefix plus characters 8 to 13 of the device
        // id, so the id must have at least 14 characters. For a device id "0123456789ABCDEF" the
        // six characters used are "89ABCD".
        String enKey = CryptoUtils.sha256Hex(deviceStore.getKeyPrefix() + did.substring(8, 14));

        String enCustomerId = "";
        try {
            // The customer id is encrypted as UTF-8 bytes and then hex-encoded for transport.
            byte[] customerIdBytes = AesCipher.encrypt(customerId.getBytes(StandardCharsets.UTF_8), CryptoUtils.hexToBytes(enKey));
            enCustomerId = CryptoUtils.toHex(customerIdBytes);
            Log.logInfo(TAG, "enCustomerID:" + enCustomerId);
        } catch (Exception e) {
            // If encryption throws, enCustomerId stays "" and the request is still sent.
            e.printStackTrace();
        }
        // Both the plain and the encrypted customer id are sent.
        this.api.deletePerso(customerId, status, enCustomerId, verNo, new DelPersoCallback(BankingService.this));
    }

    /**
     * Method for signup_Device (Inc).
     *
     * @param pin            pin code
     * @param pushId         push id
     * @param verNo          app version
     */
    public void signupDevice(String pin, String pushId, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // initValue is read once here and used both in the request body and by the response
        // handler, so the two see the same value.
        String initValue = deviceStore.getInitValue();
        String deviceData = deviceStore.getDeviceData();
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();

        // Unlike checkPin, the PIN goes into this JSON as given, without hashing.
        String signupVal = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("InitValue", initValue);
            jsonObject.put("DeviceData", deviceData);
            jsonObject.put("PIN", pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        signupVal = jsonObject.toString();

        // The whole JSON body is encrypted as one string; device name, model and OS are sent
        // alongside it.
        String encryptedSignupVal = KeyExchanger.encrypt(signupVal);
        String deviceName = DeviceInfo.getDeviceName();
        String deviceModel = DeviceInfo.getDeviceModel();
        String deviceOs = DeviceInfo.getDeviceOs();
        // The callback gets initValue so response handling uses the value that was sent.
        this.api.signupDeviceInc(tmpCustomerId, encryptedSignupVal, deviceName, deviceModel, deviceOs,
                pushId, verNo, new SignupDeviceCallback(BankingService.this, callBack, initValue));
    }

    /**
     * Confirms the signup with an OTP built from the given values.
     * div: value division (first 10 characters and rest)
     * start: sequence division (first 10 characters and rest)
     */
    public void confirmSignup(String pin, String div, String start, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // Same ten-character split as confirmTxnWithPin; div and start shorter than ten characters
        // throw.
        String xValue = div.substring(0, 10);
        String yValue = div.substring(10);
        String mSeed = start.substring(0, 10);
        String ySeed = start.substring(10);
        
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();

        // Generate OTP
        String otpValue = "";
        try {
            // Unlike confirmTxnWithPin, the OTP uses no challenge or transaction data, only the
            // PIN and the two heads. A failure is reported as M003.
            otpValue = deviceStore.computeSeedOtp(pin, xValue, mSeed);
        } catch (OtpException oe) {
            callBack.onError("M003", "");
            return;
        }

        // Timestamp comes from PrefStore time in UTC, the same source as confirmTxnWithPin.
        String dateTime = dateFormat.format(PrefStore.getTime(context));
        
        // The full pin, div, start and verNo go to the response handler, the same values
        // sendTxnValuesWithSeq takes besides the persofile.
        this.api.confirmSignupInc(tmpCustomerId, otpValue, dateTime, verNo, new ConfirmSignupCallback(BankingService.this, callBack, pin, div, start, verNo));
    }

    // ---------------------- SubmitCustInfo : Verify User ----------------------
    /**
     * Sends the customer info to the server.
     *
     * @param docId     the document ID
     * @param userCode  user code
     * @param callBack  callback of result
     */
    public void submitCustomerInfo(String docId, String userCode, String dob, String deviceModel, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // Input checks run only after the library and device checks and report in fixed order:
        // document id A001, user code A002, device model A003. Only the first failure is reported.
        if(docId == null || docId.isEmpty()){
            callBack.onError("A001", "");
            return;
        }
        if(userCode == null || userCode.isEmpty()){
            callBack.onError("A002", "");
            return;
        }
        if(deviceModel == null || deviceModel.isEmpty()){
            callBack.onError("A003", "");
            return;
        }
        // A null date of birth becomes "", so DOB is always present in the JSON.
        if(dob == null || dob.isEmpty()){
            dob = "";
        }

        // The model given by the caller is sent as DEVICE_NAME, while the OS comes from
        // DeviceInfo.
        String deviceOs = DeviceInfo.getDeviceOs();

        JSONObject custInfoObj = null;
        try {
            custInfoObj = new JSONObject();

            custInfoObj.put("DOCUMENT_ID", docId);
            custInfoObj.put("USER_CD", userCode);
            custInfoObj.put("DOB", dob);
            custInfoObj.put("DEVICE_NAME", deviceModel);
            custInfoObj.put("DEVICE_OS", deviceOs);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON, which includes the document id, is logged before it is encrypted with
        // encryptInfo instead of encrypt.
        String custInfoJson = custInfoObj.toString();
        Log.logInfo(TAG, "custInfoJson:" + custInfoJson);
        String custInfoVal = KeyExchanger.encryptInfo(custInfoJson);

        // No customer id is sent; deviceModel is passed to CustomerIdCallback for use in the
        // response.
        this.api.verifyUserInc(verNo, deviceOs, custInfoVal, new CustomerIdCallback(BankingService.this, callBack, deviceModel));
    }

    /**
     * Reset.
     *
     */
    public void reset() {
        // Delegates to WebService.cancel; no field of this class changes, and no Callback is
        // notified from here.
        this.api.cancel();
    }

    /**
     * news
     *
     * @param verNo     app version
     * @param callBack  callback of result
     */
    public void getNews(String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }


        // Only the app version is sent; no customer id or registration is needed.
        this.api.getNews(verNo, new NewsCallback(BankingService.this, callBack));
    }

    // ----------------------------------------------------

    /**
     * Sends the transaction id together with a value encrypted with a key
     * derived from the device id.
     * transId: transaction id
     */
    public void getTxn(String transId, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // Device registration check
        if (!deviceStore.isRegistered()) {
            // Registration is required before a single transaction is fetched.
            callBack.onError("M002", "");
            return;
        }

        String encryptedValue = "";

        // encrypt device id and transId
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();
        // The device id must have at least six characters and transId at least six, or substring
        // throws.
        String did = deviceStore.getDeviceId();

        // The AES key is the hex SHA-256 of the dyn prefix plus the first six characters of the
        // device id. For device id "0123456789ABCDEF" those are "012345".
        String dynKey = CryptoUtils.sha256Hex(deviceStore.getDynPrefix() + did.substring(0, 6));
        String did_substring = did.substring(did.length() - 6);
        // For transId "TX00987654" this gives "987654"; with the device id above, the hashed text
        // is "ABCDEF987654".
        String txnIDSubstring = transId.substring(transId.length() - 6);
        // This hex digest is both the AES plaintext and a value passed to TxnIncCallback, so the
        // response handler sees the same derived text.
        String pinEncryptText = CryptoUtils.sha256Hex(did_substring + txnIDSubstring);
        Log.logInfo(TAG, "txnID = " + transId);
        Log.logInfo(TAG, "txnID.substring(-6) = " + txnIDSubstring);

        // Key and data are converted from hex to raw bytes before AES; the encrypted bytes are
        // hex-encoded again for transport.
        byte[] keyBytes = CryptoUtils.hexToBytes(dynKey);
        byte[] data = CryptoUtils.hexToBytes(pinEncryptText);
        try {
            encryptedValue = CryptoUtils.toHex(AesCipher.encrypt(data, keyBytes));
            Log.logInfo(TAG, "enDynKey=" + encryptedValue);
        } catch (Exception e) {
            // On an AES failure the request is still sent, with encryptedValue left as "".
            e.printStackTrace();
        }

        // Sends the stored sequence counter, which sendTxnValues increments and
        // sendTxnValuesWithSeq resets to 1.
        String tmpSeqCount = String.valueOf(PrefStore.getSeqCount(context));
        this.api.getTxnInc2(tmpCustomerId, transId, encryptedValue, verNo, tmpSeqCount, new TxnIncCallback(BankingService.this, callBack, pinEncryptText, transId));
    }

    /**
     * Update PIN
     *
     * @param old_PIN       the old PIN entered by the user
     * @param pin           the new PIN entered by the user
     * @param verNo         app version
     * @param callBack      callback of result
     */
    public void updatePin(String old_PIN, String pin, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();
        String deviceOs = DeviceInfo.getDeviceOs();

        // initValue is read once so the same value goes into the body and to UpdatePinCallback.
        String initValue = deviceStore.getInitValue();
        String deviceData = deviceStore.getDeviceData();
        String smsOTP = null;

        // Old and new PIN are placed in the JSON as entered, without hashing, and the body is
        // encrypted as a whole.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("InitValue", initValue);
            jsonObject.put("DeviceData", deviceData);
            jsonObject.put("OldPIN", old_PIN);
            jsonObject.put("NewPIN", pin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        smsOTP = jsonObject.toString();

        String encryptedValue = KeyExchanger.encrypt(smsOTP);
        
        // The new PIN, initValue and verNo go to the response handler with the caller's callback.
        this.api.updatePin(tmpCustomerId, deviceOs, encryptedValue, verNo, new UpdatePinCallback(BankingService.this, callBack, initValue, pin, verNo));
    }

    /**
     * get Customer ID
     */
    public String getCustomerId() {
        // Reads straight from AppConfig with no guard checks, so it can be called before
        // initialization completes.
        return AppConfig.getInstance(context).getCustomerId();
    }


    /**
     * get deviceinfo
     *
     * @param verNo          app version
     */
    public void getDeviceInfo(String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // Device registration check
        if (!deviceStore.isRegistered()) {
            // Registration is required before device info is requested.
            callBack.onError("M002", "");
            return;
        }
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();
        this.api.getDeviceInfo(tmpCustomerId, verNo, new DeviceInfoCallback(BankingService.this, callBack));
    }

    /**
     * Register device.
     *
     * @param pushId         push id
     * @param verNo          app version
     */
    public void registerDevice(String pushId, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }
        // No registration check here; the request sends the customer id, device OS and push id.
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();
        String deviceOs = DeviceInfo.getDeviceOs();
        this.api.registerDevice(tmpCustomerId, deviceOs, pushId, verNo, new RegisterDeviceCallback(BankingService.this, callBack));
    }

    /**
     * Get sessionid
     *
     */
    public String getSessionId() {
        // Reads straight from AppConfig with no guard checks.
        return AppConfig.getInstance(context).getSessionId();
    }

    // =================== txn_list ===================
    /**
     * Requests the transaction list.
     */
    public void getTxnList(String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // Unlike getTxn, the list request needs no registration; it sends only customer id and
        // version.
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();
        this.api.getTxnList(tmpCustomerId, verNo, new TxnListCallback(BankingService.this, callBack));
    }

    // =================== sms OTP below ===================

    /**
     * Sends the encrypted activation code for SMS OTP verification.
     * activationCode: activation code from the SMS
     * verNo: app version
     */
    public void verifySmsOtp(String activationCode, String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // The activation code is checked only after the library and device checks; null or empty
        // gives A005.
        if (activationCode == null || activationCode.isEmpty()) {
            callBack.onError("A005", "");
            return;
        }
        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();

        // encrypted
        String encryptedValue = KeyExchanger.encryptValue(activationCode);

        // The activation code is encrypted with encryptValue, not encrypt or encryptInfo.
        api.verifySmsOtp(verNo, tmpCustomerId, encryptedValue, new VerifySmsOtpCallback(BankingService.this, callBack));
    }

    /**
     * Sets the device key to an empty string. sendTxnValues and sendTxnValuesWithSeq call this
     * before reporting M010.
     */
    public void clearDeviceKey() {
        deviceStore.setDeviceKey("");
    }

    /**
     * Resend SMS OTP
     *
     * @param verNo     app version
     * @param callBack  callback of result
     */
    public void resendSmsOtp(String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        String tmpCustomerId = AppConfig.getInstance(context).getCustomerId();

        // Sends only customer id and version; nothing is encrypted.
        api.resendSmsOtp(tmpCustomerId, verNo, new ResendSmsOtpCallback(BankingService.this, callBack));
    }

    /**
     * time sync
     * verNo: app version
     * callBack       callback of result
     */
    public void syncTime(String verNo, Callback callBack) {

        // Library init check
        if (!AppConfig.getInstance(context).isReady()) {
            callBack.onError("M003", "");
            return;
        }

        // Check status code
        String statusCode = AppConfig.getInstance(context).getStatusCode();
        if (!statusCode.equals("0000")) {
            callBack.onError(statusCode, "");
            return;
        }

        // Refresh and check device status
        AppConfig.getInstance(context).refresh();
        if (!AppConfig.getInstance(context).getDeviceStatus().equals("0000")) {
            callBack.onError("M055", "");
            return;
        }

        // Device registration check
        if (!deviceStore.isRegistered()) {
            // Registration is required before the time is synced.
            callBack.onError("M002", "");
            return;
        }
        // The request carries no customer id. The PrefStore time used by the confirm methods is
        // not changed in this method.
        this.api.syncTime(verNo, new SyncTimeCallback(BankingService.this, callBack));
    }
}
