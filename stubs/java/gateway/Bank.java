package gateway;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.bank.service.CryptoUtils;
import app.secure.store.AesCipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the bank's back end behind the token gateway (stubs/): the customers from
 * stubs/resources/gateway/customers.json, what each one's device registered, and each one's
 * transactions, held in memory. answer() works out the reply to one request of the app's
 * WebService from its form fields. Return codes are those the app has messages for (ErrorMessages).
 */
class Bank {

    static final String OK = "0000";
    static final String BAD_REQUEST = "0001";
    static final String NO_CUSTOMER = "0002";
    static final String WRONG_CODE = "0006";
    static final String CODE_EXPIRED = "0007";
    static final String NOT_ACTIVATED = "0008";
    static final String BAD_DATA = "0010";
    static final String NO_DEVICE = "0011";
    static final String WRONG_OTP = "0012";
    static final String TIME_OUT_OF_RANGE = "0020";
    static final String WRONG_PIN = "0202";
    static final String WRONG_OLD_PIN = "0203";
    static final String DEVICE_LOCKED = "0204";
    static final String NO_TXN = "0401";
    static final String TXN_CLOSED = "0402";
    static final String TXN_EXPIRED = "0403";
    static final String WRONG_TXN_OTP = "0404";
    static final String TXN_HASH = "0405";
    static final String WRONG_DYN_KEY = "0406";
    static final String SYSTEM_ERROR = "9998";

    static final List<String> METHODS = Arrays.asList("Verify_SMSOTP", "Resend_SMSOTP", "Signup_Device_INC",
            "Confirm_Signup_INC", "Update_AB2", "Check_PIN2", "Update_PIN", "Register_Device", "Check_Update",
            "Get_DeviceInfo", "Get_TxnList", "Get_Txn_INC2", "Verify_Txn2", "Cancel_Txn", "Delete_Perso");

    static final long CODE_LIFETIME = 10 * 60 * 1000L;
    static final long TXN_LIFETIME = 5 * 60 * 1000L;
    static final long TIME_WINDOW = 5 * 60 * 1000L;
    static final int PIN_TRIES = 3;

    static final class Customer {
        String documentId, userCode, dob, customerId, activationCode;
        long codeSentAt;
        boolean activated;
        Device device;
        final List<Txn> txns = new ArrayList<>();
    }

    static final class Device {
        String pin, deviceData, initValue, label, model, os, pushId, esn;
        byte[] seed;
        String suite = TokenCrypto.SUITE;
        int timeStep = TokenCrypto.TIME_STEP;
        String status = "0";
        String createDate = "";
        /** The halves of ValueAB/SeqAB the app's persofile is keyed with now. */
        String valueKey, seqKey;
        /** The ValueAB/SeqAB handed out for the next re-keying, null when none is open. */
        String nextValue, nextSeq;
        boolean rollPending;
        int counter;
        int wrongPins;
    }

    static final class Txn {
        String id, title, subtitle, challenge, data;
        String status = "01";
        long created;
    }

    private final Map<String, Customer> customers = new LinkedHashMap<>();

    private final JSONObject news;

    private final Keys keys;

    private int txnSeq;

    Bank() throws Exception {
        keys = Keys.shared();
        JSONObject seed;
        try (InputStream in = Bank.class.getResourceAsStream("/gateway/customers.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONArray list = seed.getJSONArray("Customers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Customer c = new Customer();
            c.documentId = o.getString("DocumentID");
            c.userCode = o.getString("UserCode");
            c.dob = o.optString("DOB", "");
            c.customerId = o.getString("CustomerID");
            c.activationCode = o.getString("ActivationCode");
            customers.put(c.customerId, c);
        }
        news = seed.optJSONObject("News") != null ? seed.getJSONObject("News") : new JSONObject();
    }

    String addTransaction(String customerId, String title, String subtitle, Map<String, String> details, long created,
                          String appPackage, String startActivity) {
        Customer c = customers.get(customerId);
        if (c == null) {
            throw new IllegalArgumentException("no customer " + customerId);
        }
        Txn t = new Txn();
        t.created = created;
        t.id = "TX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t.created)) + String.format("%04d", ++txnSeq);
        t.title = title;
        t.subtitle = subtitle;
        t.challenge = TokenCrypto.digits(8);
        JSONObject data = new JSONObject();
        JSONObject items = new JSONObject();
        int n = 0;
        try {
            data.put("TxnFunction", title);
            data.put("TxnDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(t.created)));
            data.put("Channel", subtitle);
            data.put("Timestamp", String.valueOf(t.created));
            data.put("Challenge", t.challenge);
            data.put("UrlScheme", "");
            data.put("AppPackage", appPackage);
            data.put("StartActivity", startActivity);
            for (Map.Entry<String, String> e : details.entrySet()) {
                n++;
                items.put("Item" + n, e.getKey());
                items.put("Value" + n, e.getValue());
            }
            data.put("TxnDetail", new JSONArray().put(items));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        t.data = data.toString();
        c.txns.add(0, t);
        return t.id;
    }

    String lastActivationCode(String customerId) {
        Customer c = customers.get(customerId);
        return c == null || c.codeSentAt == 0 ? null : c.activationCode;
    }

    JSONObject answer(Map<String, String> f) {
        JSONObject r = new JSONObject();
        String code;
        try {
            code = answer(f.getOrDefault("Method", ""), f, r);
        } catch (Exception e) {
            e.printStackTrace();
            code = SYSTEM_ERROR;
        }
        try {
            r.put("ReturnCode", code);
            r.put("ReturnMsg", OK.equals(code) ? "Success" : "Failed (" + code + ")");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return r;
    }

    private String answer(String method, Map<String, String> f, JSONObject r) throws Exception {
        if ("Get_RSAPublicKey".equals(method)) {
            r.put("PublicKey_Bank", keys.publicKey(Keys.BANK));
            r.put("PublicKey_caldaVia", keys.publicKey(Keys.DEVICE));
            return OK;
        }
        if ("Sync_Time".equals(method)) {
            r.put("ServerTime", String.valueOf(System.currentTimeMillis()));
            return OK;
        }
        if ("Get_News".equals(method)) {
            r.put("News", news.optString(f.getOrDefault("VerNo", ""), ""));
            return OK;
        }
        if ("Verify_User_INC".equals(method)) {
            return verifyUser(f, r);
        }
        if (!METHODS.contains(method)) {
            return BAD_REQUEST;
        }
        Customer c = customers.get(f.getOrDefault("CustomerID", ""));
        if (c == null) {
            return NO_CUSTOMER;
        }
        expire(c);
        switch (method) {
            case "Verify_SMSOTP":
                return verifySmsOtp(c, f);
            case "Resend_SMSOTP":
                sendCode(c, TokenCrypto.digits(8));
                return OK;
            case "Signup_Device_INC":
                return signup(c, f, r);
            case "Check_Update":
                r.put("PersoUpdate", active(c) ? "N" : "Y");
                return OK;
            case "Get_TxnList":
                return txnList(c, r);
            case "Cancel_Txn":
                return cancelTxn(c, f);
            case "Delete_Perso":
                return deletePerso(c, f);
            default:
                break;
        }
        Device d = c.device;
        if (d == null) {
            return NO_DEVICE;
        }
        switch (method) {
            case "Confirm_Signup_INC":
                return confirmSignup(c, d, f);
            case "Update_AB2":
                if (!d.rollPending) {
                    return BAD_REQUEST;
                }
                d.rollPending = false;
                return OK;
            case "Get_DeviceInfo":
                r.put("DeviceName", d.label);
                r.put("DeviceStatus", d.status);
                r.put("CreateDate", d.createDate);
                return OK;
            default:
                break;
        }
        if (!active(c)) {
            return "9".equals(d.status) ? DEVICE_LOCKED : NO_DEVICE;
        }
        switch (method) {
            case "Register_Device":
                d.pushId = f.getOrDefault("PushID", "");
                d.os = f.getOrDefault("DeviceOS", d.os);
                return OK;
            case "Check_PIN2":
                return checkPin(c, d, f, r);
            case "Update_PIN":
                return updatePin(d, f, r);
            case "Get_Txn_INC2":
                return getTxn(c, d, f, r);
            case "Verify_Txn2":
                return verifyTxn(c, d, f);
            default:
                return BAD_REQUEST;
        }
    }

    private String verifyUser(Map<String, String> f, JSONObject r) throws Exception {
        JSONObject info = decryptJson(Keys.BANK, f.get("enCustInfo"));
        if (info == null) {
            return BAD_DATA;
        }
        String dob = info.optString("DOB", "");
        for (Customer c : customers.values()) {
            if (c.documentId.equalsIgnoreCase(info.optString("DOCUMENT_ID", ""))
                    && c.userCode.equals(info.optString("USER_CD", ""))
                    && (dob.isEmpty() || dob.equals(c.dob))) {
                c.activated = false;
                sendCode(c, c.activationCode);
                r.put("CustomerID", c.customerId);
                return OK;
            }
        }
        return NO_CUSTOMER;
    }

    private void sendCode(Customer c, String code) {
        c.activationCode = code;
        c.codeSentAt = System.currentTimeMillis();
    }

    private String verifySmsOtp(Customer c, Map<String, String> f) {
        String code = keys.decrypt(Keys.BANK, f.get("enActCode"));
        if (code == null) {
            return BAD_DATA;
        }
        if (c.codeSentAt == 0 || System.currentTimeMillis() - c.codeSentAt > CODE_LIFETIME) {
            return CODE_EXPIRED;
        }
        if (!code.equals(c.activationCode)) {
            return WRONG_CODE;
        }
        c.activated = true;
        return OK;
    }

    private String signup(Customer c, Map<String, String> f, JSONObject r) throws Exception {
        if (!c.activated) {
            return NOT_ACTIVATED;
        }
        JSONObject info = decryptJson(Keys.DEVICE, f.get("enSignupInfo"));
        if (info == null || info.optString("PIN").isEmpty() || info.optString("DeviceData").isEmpty()
                || !info.optString("InitValue").matches("([0-9a-fA-F]{2}){8,}")) {
            return BAD_DATA;
        }
        Device d = new Device();
        d.pin = info.getString("PIN");
        d.deviceData = info.getString("DeviceData");
        d.initValue = info.getString("InitValue");
        d.label = f.getOrDefault("DeviceLabel", "");
        d.model = f.getOrDefault("DeviceModel", "");
        d.os = f.getOrDefault("DeviceOS", "");
        d.pushId = f.getOrDefault("PushID", "");
        d.seed = TokenCrypto.random(20);
        d.esn = "ESN" + TokenCrypto.digits(13);
        d.nextValue = TokenCrypto.keyPart() + TokenCrypto.keyPart();
        d.nextSeq = TokenCrypto.keyPart() + TokenCrypto.keyPart();
        c.device = d;
        r.put("en2PersofileAB", persofileAb(d, d.initValue));
        r.put("ServerTime", String.valueOf(System.currentTimeMillis()));
        return OK;
    }

    /** The persofile keyed with the heads of nextValue/nextSeq, with both, sealed for the app with its InitValue. */
    private String persofileAb(Device d, String initValue) throws Exception {
        JSONObject p = new JSONObject();
        p.put("enPersofile", TokenCrypto.buildPersofile(d.seed, d.esn, d.suite, d.timeStep, d.deviceData, d.pin,
                d.nextValue.substring(0, 10), d.nextSeq.substring(0, 10)));
        p.put("ValueAB", d.nextValue);
        p.put("SeqAB", d.nextSeq);
        return seal(p, initValue);
    }

    private String confirmSignup(Customer c, Device d, Map<String, String> f) {
        if (!"0".equals(d.status) || d.nextValue == null) {
            return BAD_REQUEST;
        }
        Long time = time(f.get("Timestamp"));
        if (time == null) {
            return TIME_OUT_OF_RANGE;
        }
        if (!TokenCrypto.signupOtp(d.seed, d.suite, d.timeStep, time).equals(f.get("OTP"))) {
            return WRONG_OTP;
        }
        d.status = "1";
        d.createDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        c.activated = false;
        roll(d, d.counter + 1);
        return OK;
    }

    /** The app re-keys its persofile with the tails of the pair it was handed once it sees "0000". */
    private void roll(Device d, int counter) {
        d.valueKey = d.nextValue.substring(10);
        d.seqKey = d.nextSeq.substring(10);
        d.nextValue = null;
        d.nextSeq = null;
        d.counter = counter;
        d.rollPending = true;
    }

    /** Opens the next key pair: its heads are the halves the app's persofile is keyed with now. */
    private void openPair(Device d) {
        if (d.nextValue == null) {
            d.nextValue = d.valueKey + TokenCrypto.keyPart();
            d.nextSeq = d.seqKey + TokenCrypto.keyPart();
        }
    }

    private String checkPin(Customer c, Device d, Map<String, String> f, JSONObject r) throws Exception {
        JSONObject info = decryptJson(Keys.DEVICE, f.get("enDataPIN"));
        if (info == null) {
            return BAD_DATA;
        }
        if (!d.deviceData.equals(info.optString("DeviceData"))) {
            return NO_DEVICE;
        }
        if (!String.valueOf(d.counter).equals(f.get("Counter"))) {
            d.status = "9";
            return DEVICE_LOCKED;
        }
        if (!CryptoUtils.sha256Hex(d.pin).equals(info.optString("TrxPIN"))) {
            return wrongPin(d, WRONG_PIN);
        }
        d.wrongPins = 0;
        openPair(d);
        JSONObject v = new JSONObject();
        v.put("ValueAB", d.nextValue);
        r.put("enValueAB", seal(v, CryptoUtils.sha256Hex(info.optString("InitValue") + d.deviceData.substring(6, 12))));
        return OK;
    }

    private String wrongPin(Device d, String code) {
        if (++d.wrongPins >= PIN_TRIES) {
            d.status = "9";
            return DEVICE_LOCKED;
        }
        return code;
    }

    private String updatePin(Device d, Map<String, String> f, JSONObject r) throws Exception {
        JSONObject info = decryptJson(Keys.DEVICE, f.get("enDataPIN"));
        if (info == null || info.optString("NewPIN").isEmpty()
                || !info.optString("InitValue").matches("([0-9a-fA-F]{2}){8,}")) {
            return BAD_DATA;
        }
        if (!d.deviceData.equals(info.optString("DeviceData"))) {
            return NO_DEVICE;
        }
        if (!d.pin.equals(info.optString("OldPIN"))) {
            return wrongPin(d, WRONG_OLD_PIN);
        }
        d.wrongPins = 0;
        d.pin = info.getString("NewPIN");
        d.nextValue = TokenCrypto.keyPart() + TokenCrypto.keyPart();
        d.nextSeq = TokenCrypto.keyPart() + TokenCrypto.keyPart();
        r.put("en2PersofileAB", persofileAb(d, info.getString("InitValue")));
        roll(d, 1);
        return OK;
    }

    private String txnList(Customer c, JSONObject r) throws Exception {
        JSONArray list = new JSONArray();
        for (Txn t : c.txns) {
            JSONObject o = new JSONObject();
            o.put("TxnID", t.id);
            o.put("TxnStatus", t.status);
            o.put("Title", t.title);
            o.put("SubTitle", t.subtitle);
            list.put(o);
        }
        r.put("TxnList", list.toString());
        return OK;
    }

    private String getTxn(Customer c, Device d, Map<String, String> f, JSONObject r) throws Exception {
        Txn t = txn(c, f.get("TxnID"));
        if (t == null) {
            return NO_TXN;
        }
        String did = d.deviceData;
        String plain = CryptoUtils.sha256Hex(did.substring(did.length() - 6) + t.id.substring(t.id.length() - 6));
        String dynKey = CryptoUtils.sha256Hex(TokenCrypto.PREFIX_C + did.substring(0, 6));
        String expected = CryptoUtils.toHex(AesCipher.encrypt(CryptoUtils.hexToBytes(plain), CryptoUtils.hexToBytes(dynKey)));
        if (!expected.equalsIgnoreCase(f.getOrDefault("enDynKey", ""))) {
            return WRONG_DYN_KEY;
        }
        if (!String.valueOf(d.counter).equals(f.get("Counter"))) {
            d.status = "9";
            return DEVICE_LOCKED;
        }
        r.put("TxnStatus", t.status);
        r.put("TxnData", t.data);
        if ("01".equals(t.status)) {
            openPair(d);
            JSONObject ab = new JSONObject();
            ab.put("ValueAB", d.nextValue);
            ab.put("SeqAB", d.nextSeq);
            r.put("enTxnAB", seal(ab, plain));
        }
        return OK;
    }

    private String verifyTxn(Customer c, Device d, Map<String, String> f) throws Exception {
        Txn t = txn(c, f.get("TxnID"));
        if (t == null) {
            return NO_TXN;
        }
        if (!"01".equals(t.status)) {
            return "04".equals(t.status) ? TXN_EXPIRED : TXN_CLOSED;
        }
        if (!CryptoUtils.sha256Hex(t.data).equals(f.get("Hash"))) {
            return TXN_HASH;
        }
        Long time = time(f.get("Timestamp"));
        if (time == null) {
            return TIME_OUT_OF_RANGE;
        }
        String otp = keys.decrypt(Keys.DEVICE, f.get("EnSignOTP"));
        if (otp == null) {
            return BAD_DATA;
        }
        if (d.nextValue == null) {
            return BAD_REQUEST;
        }
        if (!TokenCrypto.challengeOtp(d.seed, d.suite, d.timeStep, t.challenge, CryptoUtils.sha256(t.data), time).equals(otp)) {
            t.status = "02";
            return WRONG_TXN_OTP;
        }
        t.status = "00";
        roll(d, d.counter + 1);
        return OK;
    }

    private String cancelTxn(Customer c, Map<String, String> f) {
        Txn t = txn(c, f.get("TxnID"));
        if (t == null) {
            return NO_TXN;
        }
        if (!"01".equals(t.status)) {
            return "04".equals(t.status) ? TXN_EXPIRED : TXN_CLOSED;
        }
        t.status = "03";
        return OK;
    }

    private String deletePerso(Customer c, Map<String, String> f) throws Exception {
        Device d = c.device;
        if (d == null) {
            return NO_DEVICE;
        }
        byte[] key = CryptoUtils.hexToBytes(CryptoUtils.sha256Hex(TokenCrypto.PREFIX_B + d.deviceData.substring(8, 14)));
        String expected = CryptoUtils.toHex(AesCipher.encrypt(c.customerId.getBytes(StandardCharsets.UTF_8), key));
        if (!expected.equalsIgnoreCase(f.getOrDefault("enCustomerID", ""))) {
            return BAD_DATA;
        }
        d.status = f.getOrDefault("Status", "8");
        return OK;
    }

    private boolean active(Customer c) {
        return c.device != null && "1".equals(c.device.status);
    }

    private Txn txn(Customer c, String id) {
        for (Txn t : c.txns) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    private void expire(Customer c) {
        long now = System.currentTimeMillis();
        for (Txn t : c.txns) {
            if ("01".equals(t.status) && now - t.created > TXN_LIFETIME) {
                t.status = "04";
            }
        }
    }

    /** The app's Timestamp (UTC yyyyMMddHHmmssSSS of the server time it holds) in ms, or null when not near now. */
    private Long time(String stamp) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            long t = format.parse(stamp).getTime();
            return Math.abs(System.currentTimeMillis() - t) <= TIME_WINDOW ? t : null;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject decryptJson(int key, String field) {
        String plain = keys.decrypt(key, field);
        try {
            return plain == null ? null : new JSONObject(plain);
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 of AesCipher over the JSON text, keyed with the hex key material, as the app's callbacks decrypt it. */
    private static String seal(JSONObject o, String hexKey) throws Exception {
        return Base64.getEncoder().encodeToString(
                AesCipher.encrypt(o.toString().getBytes(StandardCharsets.UTF_8), CryptoUtils.hexToBytes(hexKey)));
    }
}
