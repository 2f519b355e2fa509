/*
 * Encrypts string values and saves them as hex through DBObj, using either an RSA key in the
 * Android keystore or an AES key derived from AppConfig's PIN and device ID. storeValue and
 * fetchValue first probe the keystore, then compare the result with a mode saved in PrefStore,
 * which is recorded on first use. A saved keystore mode that no longer probes true wipes all data,
 * and a saved non-keystore mode that now probes true re-encrypts the fixed device keys through
 * migrateToTee. Results carry status codes, with "0000" meaning success. getInstance must run
 * first so appContext is set, and the static keyStore field is loaded by checkTeeAvailable before
 * encryptAndStore uses it.
 */
package com.caldavia.Database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import app.bank.service.AppConfig;
import app.bank.service.CryptoUtils;
import app.secure.store.AesCipher;
import app.secure.store.PrefStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SecureValueStore {
    /**
     * Static, and overwritten on every getInstance call, so all operations use the context most
     * recently passed in.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Shared by every method. checkTeeAvailable, readAndDecrypt, deleteKeyEntry and
     * testTeeRoundTrip each replace it with a freshly loaded keystore. encryptAndStore only reads
     * it.
     */
    private static KeyStore keyStore = null;
    @SuppressLint("StaticFieldLeak")
    private static SecureValueStore instance = new SecureValueStore();

    /**
     * Has no guard on the context, so a later call with another context changes it for all users.
     */
    public static SecureValueStore getInstance(Context context) {
        appContext = context;
        return instance;
    }

    /**
     * Encrypts value, either with the public key of the keystore alias or with AES under
     * deriveKeyBytes, then writes the hex ciphertext under key. CodeResolver turns key plus a
     * numeric reason into the failure code. Keystore failures use reasons 21 to 24, AES failures
     * use 1 to 4, a missing ciphertext uses 6 and a failed write uses 5.
     */
    private OperationResult encryptAndStore(String key, String value, boolean useTEE) {
        OperationResult result = new OperationResult();
        byte[] encrypted = null;

        if (useTEE) {
            // Makes up to three attempts with a 20 ms pause between them. A successful attempt
            // breaks out before the pause.
            for (int i = 0; i < 3; i++) {
                try {
                    // Relies on keyStore having been loaded by checkTeeAvailable earlier in
                    // storeValue or fetchValue. This path does not load it itself.
                    Certificate certificate = keyStore.getCertificate("KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN");
                    PublicKey publicKey = certificate.getPublicKey();
                    Cipher cipher = Cipher.getInstance(getCipherTransform());
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                    encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
                    result.code = "0000";
                    break;
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                    // Only the third failed attempt records a code. Earlier failures leave
                    // result.code unset and go on to pause and retry.
                    if (i == 2) result = CodeResolver.resolveCode(key, 22);
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                    if (i == 2) result = CodeResolver.resolveCode(key, 23);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                    if (i == 2) result = CodeResolver.resolveCode(key, 24);
                } catch (BadPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    if (i == 2) result = CodeResolver.resolveCode(key, 21);
                }
                pause();
            }
        } else {
            try {
                // The AES path makes a single attempt with no retry.
                encrypted = AesCipher.encrypt(value.getBytes(StandardCharsets.UTF_8), deriveKeyBytes());
                result.code = "0000";
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                result = CodeResolver.resolveCode(key, 2);
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                result = CodeResolver.resolveCode(key, 4);
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                result = CodeResolver.resolveCode(key, 3);
            } catch (BadPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = CodeResolver.resolveCode(key, 1);
            }
        }
        // Any failure code from the encryption step wipes all stored data, the saved mode and the
        // keystore entry.
        if (result.code != null && !result.code.equals("0000")) {
            clearStorage();
        }
        // When no ciphertext was produced, the reason-6 code replaces any more specific code set
        // above. For example, a keystore failure recorded as reason 22 still reaches the caller as
        // the reason-6 code.
        if (encrypted == null) {
            OperationResult errorResult = CodeResolver.resolveCode(key, 6);
            clearStorage();
            return errorResult;
        } else {
            try {
                // Stores the ciphertext as hex. readAndDecrypt turns it back into bytes with
                // hexToBytes.
                DBObj.setValue(appContext, key, CryptoUtils.toHex(encrypted));
                // Sets success again after the write, over whatever the encryption step left.
                result.code = "0000";
            } catch (IOException | ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
                result = CodeResolver.resolveCode(key, 5);
            }
        }

        return result;
    }

    /**
     * Reads the hex ciphertext for key and decrypts it with the keystore private key or with AES.
     * A missing value is not an error: it returns "0000" with a null value. Read failures on the
     * seven device keys map to fixed codes ending in 6 for IO and class errors and in 5 for
     * reflection errors. For example, an IOException on "m_abi" gives "0666".
     */
    private OperationResult readAndDecrypt(String key, boolean useTEE) {
        OperationResult result = new OperationResult();
        String encrypted = null;
        try {
            encrypted = DBObj.getValue(appContext, key);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // For a key outside these seven, no code is set. Execution then continues with
            // encrypted still null, so the result becomes "0000" with no value.
            switch (key) {
                case "m_serial":
                    result.code = "0656";
                    break;
                case "m_abi":
                    result.code = "0666";
                    break;
                case "m_brand":
                    result.code = "0676";
                    break;
                case "m_android_id":
                    result.code = "0686";
                    break;
                case "m_model":
                    result.code = "0696";
                    break;
                case "m_uuid":
                    result.code = "06A6";
                    break;
                case "m_random":
                    result.code = "06B6";
                    break;
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
            switch (key) {
                case "m_serial":
                    result.code = "0655";
                    break;
                case "m_abi":
                    result.code = "0665";
                    break;
                case "m_brand":
                    result.code = "0675";
                    break;
                case "m_android_id":
                    result.code = "0685";
                    break;
                case "m_model":
                    result.code = "0695";
                    break;
                case "m_uuid":
                    result.code = "06A5";
                    break;
                case "m_random":
                    result.code = "06B5";
                    break;
            }
        }
        // Goes on to decrypt only if the read recorded no error code.
        if (result.code == null || result.code.isEmpty()) {
            if (encrypted == null) {
                // An absent entry counts as success. migrateToTee relies on the null value to skip
                // keys that were never stored.
                result.code = "0000";
            } else {
                byte[] decrypted = null;
                if (useTEE) {
                    for (int i = 0; i < 3; i++) {
                        try {
                            // Unlike the encryption path, this path reloads the keystore itself on
                            // each attempt and replaces the shared field.
                            keyStore = KeyStore.getInstance("AndroidKeyStore");
                            keyStore.load(null);
                            // Keystore keys take no password, so null is passed.
                            PrivateKey privateKey = (PrivateKey) keyStore.getKey("KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN", null);
                            Cipher cipher = Cipher.getInstance(getCipherTransform());
                            cipher.init(Cipher.DECRYPT_MODE, privateKey);
                            decrypted = cipher.doFinal(CryptoUtils.hexToBytes(encrypted));
                            result.code = "0000";
                            break;
                        } catch (KeyStoreException | IOException | CertificateException e) {
                            e.printStackTrace();
                            if (i == 2) result = CodeResolver.resolveCode(key, 33);
                        } catch (UnrecoverableKeyException e) {
                            e.printStackTrace();
                            if (i == 2) result = CodeResolver.resolveCode(key, 34);
                        } catch (NoSuchPaddingException e) {
                            e.printStackTrace();
                            if (i == 2) result = CodeResolver.resolveCode(key, 32);
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                            // Uses reason 24, the same reason encryptAndStore uses for an invalid
                            // key.
                            if (i == 2) result = CodeResolver.resolveCode(key, 24);
                        } catch (BadPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException e) {
                            e.printStackTrace();
                            if (i == 2) result = CodeResolver.resolveCode(key, 31);
                        }
                        pause();
                    }
                } else {
                    try {
                        // AES decryption reasons 11 to 14 mirror reasons 1 to 4 of the encryption
                        // path.
                        decrypted = AesCipher.decrypt(CryptoUtils.hexToBytes(encrypted), deriveKeyBytes());
                        result.code = "0000";
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                        result = CodeResolver.resolveCode(key, 12);
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                        result = CodeResolver.resolveCode(key, 14);
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                        result = CodeResolver.resolveCode(key, 13);
                    } catch (BadPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        result = CodeResolver.resolveCode(key, 11);
                    }
                }
                // A failed decryption also wipes all storage, so later reads find nothing.
                if (result.code != null && !result.code.equals("0000")) {
                    clearStorage();
                }

                // A value is set only when decryption produced bytes. On failure the result
                // carries only the code.
                if (decrypted != null) {
                    result.value = new String(decrypted, StandardCharsets.UTF_8);
                }
            }
        }
        return result;
    }

    /**
     * Wipes AppConfig, the saved mode, the main keystore entry and the DB file, in that order.
     * Because the mode is reset, the next storeValue or fetchValue detects and records a fresh
     * one.
     */
    private void clearStorage() {
        AppConfig.getInstance(appContext).clear();
        // Saves null as the mode. fetchValue and storeValue treat a null mode as unset.
        PrefStore.saveKeystoreKey(appContext, null);
        deleteKeyEntry();
        DBObj.removeFile(appContext);
    }

    private void deleteKeyEntry() {
        // Makes up to four attempts with no pause. It breaks after the first pass without an
        // exception, and on API levels below M it breaks without touching the keystore. The test
        // alias is never deleted here.
        for (int i = 0; i < 4; i++) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    if (keyStore.containsAlias("KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN")) {
                        keyStore.deleteEntry("KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN");
                    }
                }
                break;
            } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Generates an RSA key pair inside the Android keystore under alias. The key is limited to
     * encrypt and decrypt with PKCS#1 padding and SHA-256 or SHA-512 digests. KeyGenParameterSpec
     * needs API 23, and the only caller checks for that first.
     */
    private void createRsaKey(String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        keyGen.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build());
        keyGen.generateKeyPair();
    }

    /**
     * Asks the keystore's KeyFactory for the private key's KeyInfo to tell whether the key is held
     * in secure hardware. keyStore must already be loaded.
     */
    private static boolean isKeyInSecureHardware(String alias) throws KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, InvalidKeySpecException {
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
        KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm(), "AndroidKeyStore");
        KeyInfo keyInfo = factory.getKeySpec(privateKey, KeyInfo.class);
        return keyInfo.isInsideSecureHardware();
    }

    /**
     * Hashes the PIN and the device ID to hex separately, joins the two strings and hashes the
     * result again. A changed PIN or device ID therefore gives a different key, and values written
     * earlier no longer decrypt.
     */
    private byte[] deriveKeyBytes() {
        String pinPart = CryptoUtils.sha256Hex(AppConfig.getInstance(appContext).getPin());
        String deviceIdPart = CryptoUtils.sha256Hex(AppConfig.getInstance(appContext).getDeviceId());
        return CryptoUtils.sha256(pinPart + deviceIdPart);
    }

    // Builds the RSA cipher transformation from a reversed character array.
    private static String getCipherTransform() {
        // Walks the array from its last element to its first. For example, the elements
        // 'c','b','a' would produce "abc".
        char[] reversedChars = new char[]{'g', 'n', 'i', 'd', 'd', 'a', 'P', '1', 'S', 'C', 'K', 'P', '/', 'B', 'C', 'E', '/', 'A', 'S', 'R'};
        StringBuilder transformation = new StringBuilder();
        for (int i = reversedChars.length - 1; i >= 0; i--) {
            transformation.append(reversedChars[i]);
        }
        return transformation.toString();
    }

    // Checks that a test key round-trips and that the store key lives in secure hardware.
    private boolean checkTeeAvailable() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, InvalidKeySpecException {
        // Below API 23 the method reports the keystore as unavailable, so the AES path is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The test key is created once and reused on later probes.
            if (!keyStore.containsAlias("TEST_KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN")) {
                createRsaKey("TEST_KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN");
            }

            // The main key is created only after the test key completes a round trip.
            if (!testTeeRoundTrip()) {
                return false;
            }

            if (!keyStore.containsAlias("KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN")) {
                createRsaKey("KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN");
            }
            // A key that is held only in software gives false here, so that device is treated as
            // having no keystore support.
            return isKeyInSecureHardware("KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN");
        }
        return false;
    }

    /**
     * Encrypts a fixed phrase with the test public key, reloads the keystore, decrypts with the
     * test private key and compares the result. Any exception leads to another attempt, up to
     * three with no pause. The first attempt that completes decides the result, even when the text
     * does not match.
     */
    private static boolean testTeeRoundTrip() {
        for (int i = 0; i < 3; i++) {
            try {
                Certificate certificate = keyStore.getCertificate("TEST_KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN");
                PublicKey publicKey = certificate.getPublicKey();
                Cipher cipher = Cipher.getInstance(getCipherTransform());
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] encrypted = cipher.doFinal("TestAndroidTEE".getBytes(StandardCharsets.UTF_8));

                // Replaces the shared keyStore. checkTeeAvailable goes on using this reloaded
                // instance for the main alias.
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                PrivateKey privateKey = (PrivateKey) keyStore.getKey("TEST_KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN", null);
                Cipher decryptCipher = Cipher.getInstance(getCipherTransform());
                decryptCipher.init(Cipher.DECRYPT_MODE, privateKey);
                byte[] decrypted = decryptCipher.doFinal(encrypted);
                String restored = new String(decrypted, StandardCharsets.UTF_8);
                return restored.equals("TestAndroidTEE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Waits 20 ms between retries. If the thread is interrupted, the wait ends early and the
     * exception is only logged.
     */
    private void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Re-encrypts the device values stored without TEE with the keystore key and maps failures to status codes.
    private OperationResult migrateToTee() {
        // Walks seven fixed keys in order. Each is read with AES and rewritten under the same key
        // with the keystore. A key that cannot be read or is absent is skipped, and the first
        // failed write ends the migration. encryptAndStore has already wiped storage by then.
        OperationResult encryptAndStoreResult;
        OperationResult result = readAndDecrypt("m_serial", false);
        // A failed AES read has already called clearStorage inside readAndDecrypt. The loop just
        // moves on to the next key.
        if (result.code.equals("0000") && result.value != null) {
            // Overwrites the AES ciphertext for this key. It uses the keyStore loaded by the
            // caller's checkTeeAvailable.
            encryptAndStoreResult = encryptAndStore("m_serial", result.value, true);
            if (!encryptAndStoreResult.code.equals("0000")) {
                // Turns the write failure into a migration code for this key. For example, "98D1"
                // becomes "9941", and any code not listed falls back to the first code of the
                // block.
                switch (encryptAndStoreResult.code) {
                    case "98D1":
                        encryptAndStoreResult.code = "9941";
                        break;
                    case "98D2":
                        encryptAndStoreResult.code = "9942";
                        break;
                    case "98D3":
                        encryptAndStoreResult.code = "9943";
                        break;
                    case "98D4":
                        encryptAndStoreResult.code = "9944";
                        break;
                    default:
                        encryptAndStoreResult.code = "9941";
                        break;
                }
                return encryptAndStoreResult;
            }
        }
        result = readAndDecrypt("m_abi", false);
        if (result.code.equals("0000") && result.value != null) {
            encryptAndStoreResult = encryptAndStore("m_abi", result.value, true);
            if (!encryptAndStoreResult.code.equals("0000")) {
                switch (encryptAndStoreResult.code) {
                    case "9A91":
                        encryptAndStoreResult.code = "9B01";
                        break;
                    case "9A92":
                        encryptAndStoreResult.code = "9B02";
                        break;
                    case "9A93":
                        encryptAndStoreResult.code = "9B03";
                        break;
                    case "9A94":
                        encryptAndStoreResult.code = "9B04";
                        break;
                    default:
                        encryptAndStoreResult.code = "9B01";
                        break;
                }
                return encryptAndStoreResult;
            }
        }
        result = readAndDecrypt("m_brand", false);
        if (result.code.equals("0000") && result.value != null) {
            encryptAndStoreResult = encryptAndStore("m_brand", result.value, true);
            if (!encryptAndStoreResult.code.equals("0000")) {
                switch (encryptAndStoreResult.code) {
                    case "9AA1":
                        encryptAndStoreResult.code = "9B11";
                        break;
                    case "9AA2":
                        encryptAndStoreResult.code = "9B12";
                        break;
                    case "9AA3":
                        encryptAndStoreResult.code = "9B13";
                        break;
                    case "9AA4":
                        encryptAndStoreResult.code = "9B14";
                        break;
                    default:
                        encryptAndStoreResult.code = "9B11";
                        break;
                }
                return encryptAndStoreResult;
            }
        }
        result = readAndDecrypt("m_android_id", false);
        if (result.code.equals("0000") && result.value != null) {
            encryptAndStoreResult = encryptAndStore("m_android_id", result.value, true);
            if (!encryptAndStoreResult.code.equals("0000")) {
                switch (encryptAndStoreResult.code) {
                    case "9AB1":
                        encryptAndStoreResult.code = "9B21";
                        break;
                    case "9AB2":
                        encryptAndStoreResult.code = "9B22";
                        break;
                    case "9AB3":
                        encryptAndStoreResult.code = "9B23";
                        break;
                    case "9AB4":
                        encryptAndStoreResult.code = "9B24";
                        break;
                    default:
                        encryptAndStoreResult.code = "9B21";
                        break;
                }
                return encryptAndStoreResult;
            }
        }
        result = readAndDecrypt("m_model", false);
        if (result.code.equals("0000") && result.value != null) {
            encryptAndStoreResult = encryptAndStore("m_model", result.value, true);
            if (!encryptAndStoreResult.code.equals("0000")) {
                switch (encryptAndStoreResult.code) {
                    case "9AC1":
                        encryptAndStoreResult.code = "9B31";
                        break;
                    case "9AC2":
                        encryptAndStoreResult.code = "9B32";
                        break;
                    case "9AC3":
                        encryptAndStoreResult.code = "9B33";
                        break;
                    case "9AC4":
                        encryptAndStoreResult.code = "9B34";
                        break;
                    default:
                        encryptAndStoreResult.code = "9B31";
                        break;
                }
                return encryptAndStoreResult;
            }
        }
        result = readAndDecrypt("m_uuid", false);
        if (result.code.equals("0000") && result.value != null) {
            encryptAndStoreResult = encryptAndStore("m_uuid", result.value, true);
            if (!encryptAndStoreResult.code.equals("0000")) {
                switch (encryptAndStoreResult.code) {
                    case "9AD1":
                        encryptAndStoreResult.code = "9B41";
                        break;
                    case "9AD2":
                        encryptAndStoreResult.code = "9B42";
                        break;
                    case "9AD3":
                        encryptAndStoreResult.code = "9B43";
                        break;
                    case "9AD4":
                        encryptAndStoreResult.code = "9B44";
                        break;
                    default:
                        encryptAndStoreResult.code = "9B41";
                        break;
                }
                return encryptAndStoreResult;
            }
        }
        // The last key reuses result, so its read outcome is what the method returns when it is
        // skipped. A read error code here fails the whole migration, while an absent value returns
        // "0000".
        result = readAndDecrypt("m_random", false);
        if (result.code.equals("0000") && result.value != null) {
            result = encryptAndStore("m_random", result.value, true);
            if (!result.code.equals("0000")) {
                switch (result.code) {
                    case "9AE1":
                        result.code = "9B51";
                        break;
                    case "9AE2":
                        result.code = "9B52";
                        break;
                    case "9AE3":
                        result.code = "9B53";
                        break;
                    case "9AE4":
                        result.code = "9B54";
                        break;
                    default:
                        result.code = "9B51";
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Probes the keystore, reconciles the probe with the saved mode, migrates if needed, then
     * reads key with the keystore only when the mode is "TEE_AVAIL". A failed probe returns "9992"
     * for certificate or IO errors and "9991" for the others.
     */
    public OperationResult fetchValue(String key) {
        OperationResult result = new OperationResult();
        boolean isTeeAvailable = false;
        // Makes up to three probes with no pause. Only the third failure returns an error code.
        for (int i = 0; i < 3; i++) {
            try {
                isTeeAvailable = checkTeeAvailable();
                break;
            } catch (CertificateException | IOException e) {
                e.printStackTrace();
                if (i == 2) {
                    result.code = "9992";
                    return result;
                }
            } catch (InvalidKeySpecException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                if (i == 2) {
                    result.code = "9991";
                    return result;
                }
            }
        }
        String teeStatus = PrefStore.getKeystoreKey(appContext);
        // Records the mode on first use and after clearStorage. Later calls compare against this
        // stored mode.
        if (teeStatus == null) {
            String detectedMode = isTeeAvailable ? "TEE_AVAIL" : "TEE_UN_AVAIL";
            PrefStore.saveKeystoreKey(appContext, detectedMode);
            // Reads the mode back from PrefStore, so the comparisons below use what was actually
            // saved.
            teeStatus = PrefStore.getKeystoreKey(appContext);
        }
        // If the data was written with keystore keys that the device can no longer use, it cannot
        // be read. The store is wiped and "9993" is returned.
        if (teeStatus.equals("TEE_AVAIL") && !isTeeAvailable) {
            result.code = "9993";
            clearStorage();
            return result;
        }

        if (teeStatus.equals("TEE_UN_AVAIL") && isTeeAvailable) {
            // A failed migration wipes everything and returns its per-key code, for example "9B01"
            // for "m_abi".
            OperationResult migration = migrateToTee();
            if (!migration.code.equals("0000")) {
                clearStorage();
                return migration;
            } else {
                PrefStore.saveKeystoreKey(appContext, "TEE_AVAIL");
                teeStatus = PrefStore.getKeystoreKey(appContext);
            }
        }
        // When the mode is "TEE_UN_AVAIL" and the probe is still false, this reads with AES.
        return readAndDecrypt(key, teeStatus.equals("TEE_AVAIL"));
    }

    /**
     * Runs the same probe and mode reconciliation as fetchValue, then encrypts and stores value.
     * In the upgrade case it returns the migration result, not the result of a plain write.
     */
    public OperationResult storeValue(String key, String value) {
        OperationResult result = new OperationResult();
        boolean isTeeAvailable = false;
        for (int i = 0; i < 3; i++) {
            try {
                isTeeAvailable = checkTeeAvailable();
                break;
            } catch (CertificateException | IOException e) {
                e.printStackTrace();
                if (i == 2) {
                    result.code = "9992";
                    return result;
                }
            } catch (InvalidKeySpecException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                if (i == 2) {
                    result.code = "9991";
                    return result;
                }
            }
        }
        String teeStatus = PrefStore.getKeystoreKey(appContext);
        if (teeStatus == null) {
            String detectedMode = isTeeAvailable ? "TEE_AVAIL" : "TEE_UN_AVAIL";
            PrefStore.saveKeystoreKey(appContext, detectedMode);
            teeStatus = PrefStore.getKeystoreKey(appContext);
        }
        if (teeStatus.equals("TEE_AVAIL") && !isTeeAvailable) {
            result.code = "9993";
            clearStorage();
            return result;
        }
        else if (teeStatus.equals("TEE_UN_AVAIL") && isTeeAvailable) {
            // Writes the new value with AES first, so that for the keys migrateToTee walks, it is
            // carried into the keystore form. On failure, encryptAndStore has already wiped
            // storage.
            OperationResult encryptAndStoreResult = encryptAndStore(key, value, false);
            if (!encryptAndStoreResult.code.equals("0000")) {
                return encryptAndStoreResult;
            }
            OperationResult migration = migrateToTee();
            if (!migration.code.equals("0000")) {
                clearStorage();
                return migration;
            }
            // Switches the mode only after every migrated key was rewritten successfully.
            PrefStore.saveKeystoreKey(appContext, "TEE_AVAIL");
            return migration;
        }

        // Uses the keystore when the saved mode is "TEE_AVAIL" and AES otherwise.
        return encryptAndStore(key, value, teeStatus.equals("TEE_AVAIL"));
    }

    /**
     * Type 1 checks "m_serial" and type 2 checks "m_uuid". It looks only for stored ciphertext,
     * with no decryption or mode check. Any exception or other type gives false.
     */
    public boolean hasStoredId(int type) {
        switch (type) {
            case 1:
                try {
                    return DBObj.getValue(appContext, "m_serial") != null;
                } catch (Exception ex) {
                    return false;
                }
            case 2:
                try {
                    return DBObj.getValue(appContext, "m_uuid") != null;
                } catch (Exception ex) {
                    return false;
                }
        }
        return false;
    }

}
