/*
 * Builds form-encoded POST requests for a remote service and runs each one on a background task.
 * Every public request method fills an insertion-ordered map whose first entry names the server
 * method. It encodes that map with encodeParams and hands the text to execute2, which starts a new
 * WebServiceTask. The task reads baseUrl, the timeouts, context and trustStore from this object
 * while it runs. Results reach the caller only through Callback, and cancel can stop only the most
 * recently started task.
 */
package app.webservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

public class WebService {

    /**
     * Tag passed with every log call made from WebServiceTask.
     */
    static final String TAG = "d";

    /**
     * doInBackground returns 9 when it catches an SSLException, and onPostExecute compares against
     * this constant to choose M053.
     */
    static final int STATUS_HTTP_NO_SSL = 9;

    /**
     * Matches the 8 that doInBackground returns when isNetworkAvailable is false; onPostExecute
     * maps it to M004.
     */
    static final int STATUS_HTTP_NO_CONNECTION = 8;

    Context context;
    
    /**
     * Compared with the raw HTTP status, which the task returns unchanged for any response other
     * than 200; 405 is reported as M053, the same as code 9.
     */
    static final int STATUS_HTTP_METHOD_NOT_ALLOWED = 405;

    /**
     * Null until setTrustStore is called, and consulted only for https URLs.
     */
    KeyStore trustStore;
    
    /**
     * Every request goes to this one URL, and the Method field in the body tells the server
     * methods apart.
     */
    String baseUrl = "";

    /**
     * In milliseconds and applied to each connection, so 30000 allows 30 seconds to connect.
     */
    int connectTimeout = 30000;
    
    /**
     * Also in milliseconds; it bounds each wait for response data, not the whole download.
     */
    int readTimeout = 30000;

    /**
     * The latest task started by execute2. Each new request overwrites it, so earlier tasks can no
     * longer be cancelled through this object.
     */
    private AsyncTask task = null;

    /**
     * For one request, onStart runs on the main thread before any network work, then onFinish,
     * then onSuccess or onError. A cancelled request gets only onStart.
     */
    public interface Callback {

        /**
         * Gets the full response text, with line breaks removed, only when that text parses to a
         * JSON object.
         */
        void onSuccess(String result);
        
        /**
         * Gets one of the codes M004, M005 or M053, chosen in onPostExecute.
         */
        void onError(String errorCode);
        
        void onStart();
        
        void onFinish();
    }

    /**
     * Stores context only; baseUrl, the timeouts and trustStore keep their defaults until their
     * setters run.
     */
    public WebService(Context context) {
        this.context = context;
    }
    
    /**
     * Joins the entries as key=value pairs separated by &, in the map's iteration order, so with a
     * LinkedHashMap the Method entry stays first. URLEncoder turns a space into + and reserved
     * characters into %XX escapes: {Method=Get_News, VerNo=1 2} becomes Method=Get_News&VerNo=1+2.
     * A null value yields key= with nothing after it.
     */
    private String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder buff = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                buff.append("&");
            }
            buff.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            buff.append("=");
            buff.append((entry.getValue()) == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return buff.toString();
    }

    /**
     * True only when a ConnectivityManager exists and it reports an active network that is
     * connected. The task calls this on its background thread before it opens any connection.
     */
    boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        }
    }

    /**
     * The task keeps this service, and through it context, reachable until the task finishes.
     * AsyncTask requires execute to run on the main thread, so every public request method must be
     * called there. The three nulls arrive in doInBackground as varargs it ignores.
     */
    @SuppressLint("StaticFieldLeak")
    private void execute2(String params, Callback callback) {
    	task = new WebServiceTask(this, callback, params).execute(null, null, null);
    }
    
    /**
     * Status is RUNNING from execute until onPostExecute finishes. cancel(true) may interrupt the
     * network thread, and AsyncTask then calls onCancelled instead of onPostExecute, so the
     * callback gets no onFinish, onSuccess or onError.
     */
    public void cancel(){
    	if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
    		task.cancel(true);
    	}
    }
    
    /**
     * Read when a task opens its connection. A string that is not a valid URL ends that request
     * with code 2, which is reported as M004.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    
    /**
     * A negative value makes the task's setConnectTimeout throw IllegalArgumentException, which
     * none of its catch blocks handles; zero means no limit.
     */
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    /**
     * Follows the same rules as setConnectTimeout, but applies to each read.
     */
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    /**
     * Affects only https URLs. The store supplies both the trusted certificates and the key
     * material for the task's TLS setup.
     */
    public void setTrustStore(KeyStore trustStore) {
        this.trustStore = trustStore;
    }
    
    //Get_News
    public void getNews(String verNo,
                        Callback callback) {
        
        // With verNo 1.2 the body sent is Method=Get_News&VerNo=1.2. The method returns at once,
        // and the answer comes later through callback.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Get_News");
        parameter.put("VerNo", verNo);
        
        // UTF-8 is a charset every Java platform must support, so this catch is not expected to
        // run. If it did, no task would start and callback would get no call; the same holds for
        // every request method below.
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Sync_Time
    public void syncTime(String verNo,
                         Callback callback) {
        
        // Sends the same two fields as getNews; only the Method value differs.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Sync_Time");
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Get_RSAPublicKey
    public void getRsaPublicKey(Callback callback) {
        
        // Sends Method alone, so no version goes with this request.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Get_RSAPublicKey");
       
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Verify_User_INC
    public void verifyUserInc(String verNo,
                              String deviceOS,
                              String enCustomerInfo,
                              Callback callback) {
        
        // The server sees the map keys, not the Java names, so enCustomerInfo is sent as
        // enCustInfo.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Verify_User_INC");
        parameter.put("VerNo", verNo);
        parameter.put("DeviceOS",  deviceOS);
        parameter.put("enCustInfo", enCustomerInfo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Signup_Device_INC
    public void signupDeviceInc(String customerID,
                                String enSignupInfo,
                                String deviceLabel,
                                String deviceModel,
                                String deviceOS,
                                String pushID,
                                String verNo,
                                Callback callback) {
        
        // Sends eight fields in this insertion order. A null argument, such as a missing pushID,
        // is still sent as an empty PushID= entry.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Signup_Device_INC");
        parameter.put("CustomerID", customerID);
        parameter.put("enSignupInfo", enSignupInfo);
        parameter.put("DeviceLabel", deviceLabel);
        parameter.put("DeviceModel", deviceModel);
        parameter.put("DeviceOS", deviceOS);
        parameter.put("PushID", pushID);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Confirm_Signup_INC
    public void confirmSignupInc(String customerID,
                                 String OTP,
                                 String timeStamp,
                                 String verNo,
                                 Callback callback) {
        
        // timeStamp goes out under the key Timestamp, and the field order is CustomerID, OTP,
        // Timestamp, VerNo.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Confirm_Signup_INC");
        parameter.put("CustomerID", customerID);
        parameter.put("OTP", OTP);
        parameter.put("Timestamp", timeStamp);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Check_PIN2
    public void checkPin2(String customerID,
                          String enDataPin,
                          String verNo,
                          String counter,
                          Callback callback) {
        
        // enDataPin is sent under enDataPIN, and Counter follows VerNo as the last field.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Check_PIN2");
        parameter.put("CustomerID", customerID);
        parameter.put("enDataPIN", enDataPin);
        parameter.put("VerNo", verNo);
        parameter.put("Counter", counter);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Update_AB2
    public void updateAb2(String customerID,
                          String verNo,
                          Callback callback) {
        
        // Sends CustomerID then VerNo, the same shape that getDeviceInfo and getTxnList use.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Update_AB2");
        parameter.put("CustomerID", customerID);
        parameter.put("VerNo", verNo);
       
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Verify_SMSOTP
    public void verifySmsOtp(String verNo,
                             String customerID,
                             String enActCode,
                             Callback callback) {
        
        // Places VerNo before CustomerID, matching the argument order.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Verify_SMSOTP");
        parameter.put("VerNo", verNo);
        parameter.put("CustomerID",  customerID);
        parameter.put("enActCode", enActCode);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Resend_SMSOTP
    public void resendSmsOtp(String customerID,
                             String verNo,
                             Callback callback) {
        
        // The arguments take customerID first, but the body starts with VerNo then CustomerID,
        // because map insertion order decides the sequence.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Resend_SMSOTP");
        parameter.put("VerNo", verNo);
        parameter.put("CustomerID",  customerID);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Update_PIN
    public void updatePin(String customerID,
                          String deviceOS,
                          String enDataPin,
                          String verNo,
                          Callback callback) {
        
        // Uses the same enDataPIN key as checkPin2 and adds DeviceOS after CustomerID.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Update_PIN");
        parameter.put("CustomerID", customerID);
        parameter.put("DeviceOS", deviceOS);
        parameter.put("enDataPIN", enDataPin);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Register_Device
    public void registerDevice(String customerID,
                               String deviceOS,
                               String pushID,
                               String verNo,
                               Callback callback) {
        
        // Sends DeviceOS and PushID like signupDeviceInc, but without its signup, label and model
        // fields.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Register_Device");
        parameter.put("CustomerID", customerID);
        parameter.put("DeviceOS", deviceOS);
        parameter.put("PushID", pushID);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Check_Update
    public void checkUpdate(String customerId,
                            String verNo,
                            Callback callback) {
        
        // The customerId parameter is sent under the key CustomerID.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Check_Update");
        parameter.put("CustomerID", customerId);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Get_DeviceInfo
    public void getDeviceInfo(String customerID,
                              String verNo,
                              Callback callback) {
        
        // Sends the same two-field body as updateAb2, apart from the Method value.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Get_DeviceInfo");
        parameter.put("CustomerID", customerID);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Get_TxnList
    public void getTxnList(String customerID,
                           String verNo,
                           Callback callback) {
        
        // Sends the same CustomerID and VerNo body as getDeviceInfo.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Get_TxnList");
        parameter.put("CustomerID", customerID);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Delete_Perso
    public void deletePerso(String customerID,
                            String status,
                            String enCustomerID,
                            String verNo,
                            Callback callback) {
        
        // Sends CustomerID and enCustomerID as separate fields, with Status between them.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Delete_Perso");
        parameter.put("CustomerID", customerID);
        parameter.put("Status", status);
        parameter.put("enCustomerID", enCustomerID);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Get_Txn_INC2
    public void getTxnInc2(String customerID,
                           String txnID,
                           String enDynKey,
                           String verNo,
                           String counter,
                           Callback callback) {
        
        // TxnID and enDynKey sit between CustomerID and VerNo, and Counter comes last, as in
        // checkPin2.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Get_Txn_INC2");
        parameter.put("CustomerID", customerID);
        parameter.put("TxnID", txnID);
        parameter.put("enDynKey", enDynKey);
        parameter.put("VerNo", verNo);
        parameter.put("Counter", counter);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Verify_Txn2
    public void verifyTxn2(String customerID,
                          String txnID,
                          String enSignOTP,
                          String timeStamp,
                          String hash,
                          String verNo,
                          Callback callback) {
        
        // The key EnSignOTP starts with a capital E, unlike the other en-prefixed keys, and Hash
        // comes before VerNo.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Verify_Txn2");
        parameter.put("CustomerID", customerID);
        parameter.put("TxnID", txnID);
        parameter.put("EnSignOTP", enSignOTP);
        parameter.put("Timestamp", timeStamp);
        parameter.put("Hash", hash);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    //Cancel_Txn
    public void cancelTxn(String customerID,
                          String txnID,
                          String verNo,
                          Callback callback) {
        
        // Sends three fields: CustomerID, TxnID and VerNo.
        Map<String, String> parameter = new LinkedHashMap<>();
        parameter.put("Method", "Cancel_Txn");
        parameter.put("CustomerID", customerID);
        parameter.put("TxnID", txnID);
        parameter.put("VerNo", verNo);
        
        try {
            execute2(encodeParams(parameter), callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
