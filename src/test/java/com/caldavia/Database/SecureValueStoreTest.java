/*
 * Tests SecureValueStore on a device keystore provider installed afresh before each test, whose
 * insideSecureHardware flag the tests switch. With the key in secure hardware, values are stored
 * as RSA ciphertext under the keystore key; without it, as AES ciphertext under a key derived from
 * AppConfig's PIN and device id. The tests read the raw hex from DBObj and decrypt it themselves,
 * and they check the four-digit result codes the store answers when a step fails.
 */
package com.caldavia.Database;

import android.app.Application;
import android.provider.Settings;
import android.security.keystore.KeyProperties;

import app.bank.service.AppConfig;
import app.bank.service.CryptoUtils;
import app.secure.store.AesCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;

import javax.crypto.Cipher;

import keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The secure value store on a device whose AndroidKeyStore is the stand-in, installed as the
 * platform installs it. Stored ciphertext is checked by decrypting it outside the store.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureValueStoreTest {

    private Application app;
    private AndroidKeyStoreProvider deviceKeyStore;
    private SecureValueStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // install returns the provider so tests can switch its flag, and calling it again gives a
        // provider without the earlier keys.
        deviceKeyStore = AndroidKeyStoreProvider.install();
        store = SecureValueStore.getInstance(app);
    }

    /** The stored ciphertext decrypted with the keystore key's private half, in the key's own padding. */
    private String rsaDecrypt(String key) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key privateKey = keyStore.getKey("KEYSTORE_CALDAVIA_CNCBI_SOFT_TOKEN", null);
        // The transformation is assembled from KeyProperties constants: RSA, ECB and PKCS#1
        // padding.
        Cipher rsa = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA + "/" + KeyProperties.BLOCK_MODE_ECB + "/" + KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        // DBObj keeps each value as hex text, which is turned back into bytes before decrypting.
        return new String(rsa.doFinal(CryptoUtils.hexToBytes(DBObj.getValue(app, key))), StandardCharsets.UTF_8);
    }

    @Test
    public void storedValueComesBackUnderTheKeystoreKey() throws Exception {
        assertEquals("0000", store.storeValue("m_serial", "SN-4711").code);
        assertEquals("SN-4711", rsaDecrypt("m_serial"));
        OperationResult result = store.fetchValue("m_serial");
        assertEquals("0000", result.code);
        assertEquals("SN-4711", result.value);
        // After one stored value, id 1 is present and id 2 is not.
        assertTrue(store.hasStoredId(1));
        assertFalse(store.hasStoredId(2));
        // A key never stored is not an error: the code is 0000 and the value null.
        result = store.fetchValue("m_brand");
        assertEquals("0000", result.code);
        assertNull(result.value);
    }

    @Test
    public void failingStepsAnswerTheirCodesAndWipeTheStore() {
        // The device keystore loses its keys: the stored value no longer decrypts (group 31).
        store.storeValue("m_serial", "SN-4711");
        deviceKeyStore = AndroidKeyStoreProvider.install();
        OperationResult result = store.fetchValue("m_serial");
        // The value no longer decrypts, so the fetch answers 9841 and the store is emptied.
        assertEquals("9841", result.code);
        assertNull(result.value);
        assertFalse(store.hasStoredId(1));

        // The key is no longer in secure hardware: values made under it are given up.
        assertEquals("0000", store.storeValue("m_uuid", "uuid-1").code);
        deviceKeyStore.insideSecureHardware = false;
        // Once the flag drops, the next store answers 9993, and m_uuid, stored a moment before, is
        // gone too.
        assertEquals("9993", store.storeValue("m_model", "Robo").code);
        assertFalse(store.hasStoredId(2));

        // No AndroidKeyStore at all.
        Security.removeProvider("AndroidKeyStore");
        // With the AndroidKeyStore provider removed, fetch and store both answer 9991.
        assertEquals("9991", store.fetchValue("m_uuid").code);
        assertEquals("9991", store.storeValue("m_uuid", "uuid-1").code);
    }

    @Test
    public void group16CodesEndInTheGroupDigit() throws Exception {
        assertEquals("0686", CodeResolver.resolveCode("m_android_id", 16).code);
        assertEquals("06B6", CodeResolver.resolveCode("m_random", 16).code);
        // A stored file that no longer reads answers the same codes.
        Files.write(new File(app.getFilesDir(), "DBObj").toPath(), "not a store".getBytes(StandardCharsets.UTF_8));
        assertEquals("0686", store.fetchValue("m_android_id").code);
        assertEquals("06B6", store.fetchValue("m_random").code);
    }

    @Test
    public void aesPathWhenTheKeyIsNotInSecureHardware() throws Exception {
        deviceKeyStore.insideSecureHardware = false;
        assertEquals("0000", store.storeValue("m_android_id", "id-1").code);
        assertEquals("id-1", store.fetchValue("m_android_id").value);
        AppConfig config = AppConfig.getInstance(app);
        // AES key: SHA-256 over the two 64-character hex SHA-256 digests joined, of the PIN and
        // then the device id, giving 32 bytes.
        byte[] key = CryptoUtils.sha256(CryptoUtils.sha256Hex(config.getPin()) + CryptoUtils.sha256Hex(config.getDeviceId()));
        byte[] stored = CryptoUtils.hexToBytes(DBObj.getValue(app, "m_android_id"));
        assertEquals("id-1", new String(AesCipher.decrypt(stored, key), StandardCharsets.UTF_8));
    }

    @Test
    public void valuesMoveToTheKeystoreKeyWhenItReachesSecureHardware() throws Exception {
        deviceKeyStore.insideSecureHardware = false;
        store.storeValue("m_serial", "SN-4711");
        store.storeValue("m_model", "Robo");
        // When the flag comes back, one fetch moves every value to the keystore key: m_serial
        // decrypts with RSA though only m_model was fetched.
        deviceKeyStore.insideSecureHardware = true;
        OperationResult result = store.fetchValue("m_model");
        assertEquals("0000", result.code);
        assertEquals("Robo", result.value);
        assertEquals("SN-4711", rsaDecrypt("m_serial"));
        assertEquals("SN-4711", store.fetchValue("m_serial").value);
    }
}
