/*
 * Ties the token's device side together: the persofile lives in PrefStore, its checks and OTPs are
 * delegated to a PersofileManager created with this object, and the secret comes from AppConfig.
 * The valueHead and seqHead arguments are passed straight through, so their format is whatever
 * PersofileManager expects. The device data computed by PersofileManager doubles as the device id
 * and, decoded from hex, as the AES key for encrypt.
 */
package app.bank.service;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import app.secure.store.AesCipher;
import app.secure.store.PrefStore;

/**
 * The device side of the token: its registration (the stored persofile), its identity and the
 * OTPs built from the persofile, through PersofileManager.
 */
public class DeviceStore {

    private final Context context;

    private final PersofileManager persofileManager;

    public DeviceStore(Context context) {
        this.context = context;
        this.persofileManager = new PersofileManager(context);
    }

    /**
     * Registered while a persofile is stored.
     */
    public boolean isRegistered() {
        return !PrefStore.getPersofile(context).isEmpty();
    }

    /**
     * Stores the persofile; "" drops it, which ends the registration.
     */
    public void setDeviceKey(String key) {
        PrefStore.savePersofile(context, key);
    }

    /**
     * True when the stored persofile opens with the PIN and the heads of ValueAB and SeqAB.
     */
    public boolean validateChallenge(String pin, String valueHead, String seqHead) {
        // Opening the persofile is the check itself: a null from the manager means the inputs do
        // not fit.
        return persofileManager.loadPersofileForSeed(pin, valueHead, seqHead) != null;
    }

    /**
     * True when the given persofile opens with the PIN and the heads of ValueAB and SeqAB.
     */
    public boolean validateTxnChallenge(String persofile, String pin, String valueHead, String seqHead) {
        // The same check as validateChallenge, but against a persofile the caller supplies instead
        // of the stored one.
        return persofileManager.loadPersofileForPin(persofile, pin, valueHead, seqHead) != null;
    }

    public String computeSeedOtp(String pin, String valueHead, String seqHead) throws OtpException {
        return persofileManager.computeSeedOtp(pin, valueHead, seqHead);
    }

    public String computeChallengeOtp(String pin, String valueHead, String seqHead, String challenge, byte[] dataBytes) throws OtpException {
        return persofileManager.generateChallengeOtp(pin, valueHead, seqHead, challenge, dataBytes);
    }

    /**
     * 64 hex characters derived from the hardware id and the Android id.
     */
    public String getDeviceData() {
        return persofileManager.computeDeviceData();
    }

    /**
     * The device's stored secret, which the server receives as InitValue.
     */
    public String getInitValue() {
        // Reading it goes through AppConfig.getPin, which creates and stores the secret if there
        // is none yet.
        return getSecret();
    }

    public String getSecret() {
        return AppConfig.getInstance(context).getPin();
    }

    /**
     * The device id is the device data, so the server knows it from the DeviceData it receives.
     */
    public String getDeviceId() {
        return getDeviceData();
    }

    public String getKeyPrefix() {
        return persofileManager.getKeyPrefixB();
    }

    public String getDynPrefix() {
        return persofileManager.getKeyPrefixC();
    }

    /**
     * Turns the keypad's code string into the PIN string sent to the server: the codes
     * AES-encrypted with the device data, as lower-case hex. The same codes give the same string
     * on the same device. An encryption failure gives "".
     */
    public String encrypt(String code) {
        try {
            // The 64 hex characters of device data decode to a 32-byte AES key; a null code throws
            // inside the try and also yields the empty string.
            return CryptoUtils.toHex(AesCipher.encrypt(code.getBytes(StandardCharsets.UTF_8), CryptoUtils.hexToBytes(getDeviceData())));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
