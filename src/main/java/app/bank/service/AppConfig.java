/*
 * A process-wide singleton over one SharedPreferences file that reports the token library's
 * readiness checks as status codes and supplies the values the library is built from. Each status
 * getter reads the preferences afresh, and some have side effects: getStatusCode creates the
 * library secret, and getServerKeyStatus loads saved server keys into KeyExchanger. Run refresh
 * before reading getDeviceStatus, because only refresh can change the starting value.
 */
package app.bank.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.UUID;

import app.bank.core.keys.KeyExchanger;
import app.device.DeviceInfo;

/**
 * State of the token library, kept in the app's "DATA" preferences beside PrefStore's values:
 * the customer id, a random library secret (getPin) and the device data the library was first
 * used on. Status values are "0000" when fine, else the code the caller reports.
 */
public class AppConfig {

    private static final String PREF_DATA = "DATA";

    private static final String KEY_CUSTOMER_ID = "KEY_CUSTOMER_ID";

    private static final String KEY_PIN = "KEY_CONFIG_PIN";

    private static final String KEY_DEVICE_DATA = "KEY_CONFIG_DEVICE_DATA";

    private static final String KEY_SERVER_KEYS = "KEY_SERVER_KEYS";

    /**
     * Written by the app (com.brarator.token.util.DeviceInfo.setPushId) once Register_Device has
     * registered its push id.
     */
    private static final String KEY_PUSH_ID = "KEY_PUSH_ID";

    private static final String STATUS_OK = "0000";

    @SuppressLint("StaticFieldLeak")
    private static AppConfig instance = new AppConfig();

    private Context context;

    private final String sessionId = UUID.randomUUID().toString();

    /**
     * Starts at M055, the same value refresh sets on a mismatch, so only a successful refresh
     * yields 0000.
     */
    private String deviceStatus = "M055";

    /**
     * Like SecureValueStore, every call replaces the context, so the latest one is used.
     */
    public static AppConfig getInstance(Context context) {
        instance.context = context;
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_DATA, Context.MODE_PRIVATE);
    }

    /**
     * Ready when the device identity the token keys are built from can be read.
     */
    @SuppressLint("HardwareIds")
    public boolean isReady() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String hardwareId = DeviceInfo.getInstance(context).getHardwareId();
        // Both ids must be non-null and non-empty, because the device data the keys rest on is
        // derived from them.
        return androidId != null && !androidId.isEmpty() && hardwareId != null && !hardwareId.isEmpty();
    }

    /**
     * "0000" once the library secret is stored, "M012" when it cannot be stored.
     */
    public String getStatusCode() {
        // Calls getPin, so the first status check also creates and stores the secret; M012 appears
        // only when that commit fails.
        return getPin().isEmpty() ? "M012" : STATUS_OK;
    }

    /**
     * Checks that this is the device the library was first used on: the current device data is
     * compared with the one recorded on first use.
     */
    public void refresh() {
        // On first use nothing is recorded yet, so the current data is stored and trivially
        // matches. Later calls compare against that first value, and a changed device id gives
        // M055 until clear removes the record.
        String deviceData = getDeviceId();
        String recorded = prefs().getString(KEY_DEVICE_DATA, "");
        if (recorded.isEmpty()) {
            prefs().edit().putString(KEY_DEVICE_DATA, deviceData).apply();
            recorded = deviceData;
        }
        deviceStatus = recorded.equals(deviceData) ? STATUS_OK : "M055";
    }

    /**
     * The result of the last refresh.
     */
    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getCustomerId() {
        return prefs().getString(KEY_CUSTOMER_ID, "");
    }

    public void saveCustomerId(String customerId, String deviceModel) {
        prefs().edit().putString(KEY_CUSTOMER_ID, customerId).apply();
    }

    /**
     * A random id for this process.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The transaction part of the OTP input: the SHA-256 of each given value, in order; null
     * values are left out.
     */
    public byte[] buildDataBytes(String txnData, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each non-null value adds a 32-byte SHA-256 digest in argument order. txnData plus extra1
        // with the rest null gives 64 bytes, all null gives an empty array, and a null in the
        // middle shifts the later digests forward.
        for (String value : new String[] {txnData, extra1, extra2, extra3, extra4, extra5, extra6}) {
            if (value != null) {
                byte[] hash = CryptoUtils.sha256(value);
                out.write(hash, 0, hash.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * Keeps the server's public keys, so that a process started for a push message has them too.
     */
    public void saveServerKeys(String bankModulus, String bankExponent, String idModulus, String idExponent) {
        // The keys are joined with commas in the order that getServerKeyStatus splits them back;
        // valid hex contains no comma, so exactly four parts return.
        prefs().edit().putString(KEY_SERVER_KEYS, bankModulus + "," + bankExponent + "," + idModulus + "," + idExponent).apply();
    }

    /**
     * "0000" once the server's public keys are stored; a new process takes them back from the
     * preferences.
     */
    public String getServerKeyStatus() {
        // With nothing saved, the split gives one empty element, so no restore is tried and the
        // result depends only on keys already in memory.
        String[] keys = prefs().getString(KEY_SERVER_KEYS, "").split(",");
        if (!KeyExchanger.isKeyExchanged() && keys.length == 4) {
            try {
                KeyExchanger.storeKeys(keys[0], keys[1], keys[2], keys[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return KeyExchanger.isKeyExchanged() ? STATUS_OK : "M035";
    }

    /**
     * "0000" once the push id is registered with the server.
     */
    public String getSenderIdStatus() {
        return prefs().getString(KEY_PUSH_ID, "").isEmpty() ? "M002" : STATUS_OK;
    }

    /**
     * The library secret: 64 hex characters, made at random on first use. Empty only when it
     * cannot be stored.
     */
    public String getPin() {
        String pin = prefs().getString(KEY_PIN, "");
        if (pin.isEmpty()) {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            String created = CryptoUtils.toHex(random);
            // Uses commit rather than apply so a new secret is returned only once it is written;
            // if the write fails, the empty string comes back and the next call tries again with
            // fresh random bytes.
            if (prefs().edit().putString(KEY_PIN, created).commit()) {
                pin = created;
            }
        }
        return pin;
    }

    public String getDeviceId() {
        return new DeviceStore(context).getDeviceId();
    }

    /**
     * Drops the library's stored values.
     */
    public void clear() {
        // The saved server keys and the push id are kept, so getServerKeyStatus and
        // getSenderIdStatus are unaffected; the next getPin creates a new secret.
        prefs().edit().remove(KEY_CUSTOMER_ID).remove(KEY_PIN).remove(KEY_DEVICE_DATA).apply();
    }
}
