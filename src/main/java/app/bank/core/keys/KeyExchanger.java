/*
 * Static, process-wide RSA state: storeKeys parses the two hex key pairs, isKeyExchanged reports
 * whether both are present, and the three encrypt methods each pick one key and share encryptWith
 * for the chunked encryption. storeKeys must run before any encrypt call, either directly or
 * through AppConfig.getServerKeyStatus restoring saved keys, because a missing key yields an error
 * string rather than an exception.
 */
package app.bank.core.keys;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import app.bank.service.CryptoUtils;

/**
 * Holds the two RSA public keys from Get_RSAPublicKey in memory (a screen of a new process
 * fetches them again; AppConfig keeps a copy for the push path) and encrypts request values for
 * the server.
 *
 * Each key arrives as hex modulus and hex exponent. A text is encrypted as its UTF-8 bytes cut
 * into pieces of (modulus bytes - 11), each piece RSA/ECB/PKCS1Padding-encrypted to one block of
 * modulus bytes; the blocks are joined and returned as lower-case hex. The server splits the hex
 * into blocks, decrypts each with its private key and joins the pieces.
 */
public class KeyExchanger {

    private static RSAPublicKey bankKey;

    private static RSAPublicKey idKey;

    /**
     * Stores both keys, or neither when one does not parse.
     */
    public static synchronized void storeKeys(String bankModulus, String bankExponent, String idModulus, String idExponent) throws Exception {
        // Both keys are parsed into locals before either field is assigned, so an exception from
        // the second parse leaves the previous pair, or none, in place.
        RSAPublicKey bank = toKey(bankModulus, bankExponent);
        RSAPublicKey id = toKey(idModulus, idExponent);
        bankKey = bank;
        idKey = id;
    }

    public static synchronized boolean isKeyExchanged() {
        return bankKey != null && idKey != null;
    }

    public static boolean hasWebPin() {
        return isKeyExchanged();
    }

    /**
     * Token values (PIN JSON, OTP), with the PublicKey_caldaVia key. A text starting with
     * "ERROR" means it could not be encrypted.
     */
    public static String encrypt(String text) {
        return encryptWith(idKey, text);
    }

    /**
     * Customer info JSON, with the PublicKey_Bank key.
     */
    public static String encryptInfo(String text) {
        return encryptWith(bankKey, text);
    }

    /**
     * Activation code, with the PublicKey_Bank key.
     */
    public static String encryptValue(String text) {
        return encryptWith(bankKey, text);
    }

    private static RSAPublicKey toKey(String modulusHex, String exponentHex) throws Exception {
        // Both parts are read as base 16, so an empty or non-hex string makes BigInteger throw
        // NumberFormatException, which storeKeys passes on to its caller.
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16));
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    private static String encryptWith(RSAPublicKey key, String text) {
        if (key == null) {
            return "ERROR: no key";
        }
        try {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // This is the block size in bytes minus the 11 bytes that PKCS#1 v1.5 padding needs.
            // For a 2048-bit modulus that is 256 - 11 = 245, so a 300-byte text becomes pieces of
            // 245 and 55 bytes, then two 256-byte blocks, then 1024 hex characters.
            int piece = (key.getModulus().bitLength() + 7) / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            // A do-while is used so that an empty text still yields one encrypted block rather
            // than an empty result.
            do {
                int end = Math.min(offset + piece, data.length);
                out.write(cipher.doFinal(Arrays.copyOfRange(data, offset, end)));
                offset = end;
            } while (offset < data.length);
            return CryptoUtils.toHex(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            // A null text fails at getBytes inside the try and also ends up here.
            return "ERROR: " + e;
        }
    }
}
