package com.valravel.webpin.crypto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The WebPIN cipher against the JDK: the wrapped session key is unwrapped with the private key,
 * and the PIN block's MAC is recomputed with the JDK's DESede.
 */
public class PinCipherTest {

    /** The wrap left-pads its result with zero digits in a loop (1 result in 8 to 16 needs it): a loop that never ends fails here. */
    @Rule
    public final Timeout timeout = Timeout.seconds(60);

    private final KeyPair pair;
    private final PinCipher cipher = new PinCipher();

    public PinCipherTest() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        pair = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        cipher.setKeyHex(pub.getModulus().toString(16), pub.getPublicExponent().toString(16));
    }

    /** Unwraps getEncryptedKey's hex with the private key: 30 1C 04 10 key 04 08 (zero IV). */
    private byte[] unwrap(String hex) throws Exception {
        assertEquals(256, hex.length());
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] block = rsa.doFinal(hexBytes(hex));
        assertEquals(30, block.length);
        assertArrayEquals(new byte[]{0x30, 0x1C, 0x04, 0x10}, Arrays.copyOf(block, 4));
        assertArrayEquals(new byte[]{0x04, 0x08, 0, 0, 0, 0, 0, 0, 0, 0}, Arrays.copyOfRange(block, 20, 30));
        return Arrays.copyOfRange(block, 4, 20);
    }

    private static byte[] hexBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** CBC-MAC with 2-key DESede (K1|K2|K1), zero IV, data zero-padded: first 4 bytes of the last block. */
    private static String mac(byte[] key, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        byte[] out = des.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        StringBuilder hex = new StringBuilder();
        for (int i = out.length - 8; i < out.length - 4; i++) {
            hex.append(String.format("%02X", out[i]));
        }
        return hex.toString();
    }

    @Test
    public void wrappedSessionKeyMacsThePinBlock() throws Exception {
        cipher.rekey();
        byte[] key = unwrap(cipher.getEncryptedKey());
        byte[] pinBlock = {0x06, 0x12, 0x34, 0x56, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        assertEquals(mac(key, pinBlock), cipher.toHex(pinBlock));
        byte[] longer = "1234567890123".getBytes();
        assertEquals(mac(key, longer), cipher.toHex(longer));

        cipher.rekey();
        byte[] next = unwrap(cipher.getEncryptedKey());
        assertTrue(!Arrays.equals(key, next));
    }

    /** An RSA result below 16^(2k-1) keeps its leading zero digits, up to the modulus length. */
    @Test
    public void leadingZeroResultIsPaddedToTheModulusLength() throws Exception {
        String hex = "";
        for (int i = 0; i < 400 && !hex.startsWith("0"); i++) {
            cipher.rekey();
            hex = cipher.getEncryptedKey();
        }
        assertTrue(hex.startsWith("0"));
        unwrap(hex);
    }
}
