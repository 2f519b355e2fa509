/*
 * Checks PinCipher against independent JDK computations. JUnit 4 builds a new instance for each
 * test, so every test gets a fresh 1024-bit RSA pair, and the cipher gets that pair's public
 * modulus and exponent as hex. unwrap is the shared check on getEncryptedKey's output: it decrypts
 * the output with the private key, asserts the fixed framing bytes and returns the 16-byte session
 * key. mac recomputes the MAC from that key so it can be compared with macHex. Each test calls
 * rekey before it reads a key or a MAC.
 */
package com.valravel.webpin.crypto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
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
        // A 1024-bit modulus is 128 bytes, which is where unwrap's 256 hex digits and the type-4
        // test's 128-byte block come from.
        generator.initialize(1024);
        pair = generator.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        // BigInteger.toString(16) gives lowercase hex with no leading zeros. For example, exponent
        // 65537 becomes "10001", so setKeyHex is fed that short form.
        cipher.setKeyHex(pub.getModulus().toString(16), pub.getPublicExponent().toString(16));
    }

    /** Unwraps getEncryptedKey's hex with the private key: 30 1C 04 10 key 04 08 (zero IV). */
    private byte[] unwrap(String hex) throws Exception {
        // 256 digits is the full 128-byte modulus length, so a result that lost its leading zero
        // digits would be shorter and fail here.
        assertEquals(256, hex.length());
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] block = rsa.doFinal(hexBytes(hex));
        // The 30 bytes are 4 header bytes, 16 key bytes and 10 trailer bytes. 0x1C = 28 counts
        // everything after the first two bytes: 2 + 16 + 2 + 8.
        assertEquals(30, block.length);
        assertArrayEquals(new byte[]{0x30, 0x1C, 0x04, 0x10}, Arrays.copyOf(block, 4));
        assertArrayEquals(new byte[]{0x04, 0x08, 0, 0, 0, 0, 0, 0, 0, 0}, Arrays.copyOfRange(block, 20, 30));
        return Arrays.copyOfRange(block, 4, 20);
    }

    private static byte[] hexBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Two hex digits parse to a value from 0 to 255, and the cast keeps the low 8 bits, so
            // "ff" becomes the signed byte -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** CBC-MAC with 2-key DESede (K1|K2|K1), zero IV, data zero-padded: first 4 bytes of the last block. */
    private static String mac(byte[] key, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(key, 24);
        // copyOf zero-fills the key to 24 bytes, and this copy overwrites bytes 16 to 23 with K1,
        // giving K1|K2|K1.
        System.arraycopy(key, 0, k, 16, 8);
        Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        // The length rounds up to a multiple of 8 and copyOf zero-fills the gap: 13 bytes become
        // 16, while 8 stay 8.
        byte[] out = des.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        StringBuilder hex = new StringBuilder();
        // Prints bytes length-8 to length-5 as uppercase hex, 8 characters in all, so macHex has
        // to match that case.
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
        assertEquals(mac(key, pinBlock), cipher.macHex(pinBlock));
        // At 13 bytes, this input is padded to two blocks, so it exercises both the CBC chaining
        // and the zero padding that the single-block PIN block above does not.
        byte[] longer = "1234567890123".getBytes();
        assertEquals(mac(key, longer), cipher.macHex(longer));

        cipher.rekey();
        byte[] next = unwrap(cipher.getEncryptedKey());
        assertTrue(!Arrays.equals(key, next));
    }

    /** An RSA result below 16^(2k-1) keeps its leading zero digits, up to the modulus length. */
    @Test
    public void leadingZeroResultIsPaddedToTheModulusLength() throws Exception {
        String hex = "";
        // The result is below a modulus whose top hex digit is at least 8, so about 1 draw in 8 to
        // 16 starts with 0. The chance that all 400 draws miss is at most (15/16)^400, about
        // e^-25.8.
        for (int i = 0; i < 400 && !hex.startsWith("0"); i++) {
            cipher.rekey();
            hex = cipher.getEncryptedKey();
        }
        assertTrue(hex.startsWith("0"));
        // unwrap asserts that the zero-led string still has 256 digits and still decrypts to a
        // well-formed block.
        unwrap(hex);
    }

    /**
     * Block type 4 (an 8-byte key and IV) unmasks with the private key: the seed is the last 16 bytes
     * XOR SHA-1(masked data)[4..20], the data is 111 bytes XOR SHA-1(seed|0)|SHA-1(seed|1)|...
     */
    @Test
    public void blockType4UnmasksToTheKeyAndIv() throws Exception {
        byte[] key = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] iv = {9, 10, 11, 12, 13, 14, 15, 16};
        // NoPadding hands back the raw 128-byte block, so the masking layout can be checked byte
        // by byte.
        Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] block = rsa.doFinal(hexBytes(PinCipher.rsaEncryptBlock(cipher.modulus, cipher.exponent, 4, key, iv)));
        // The layout is byte 0, then masked data in bytes 1 to 111, then the masked seed in bytes
        // 112 to 127: 1 + 111 + 16 = 128.
        byte[] seed = Arrays.copyOfRange(block, 112, 128);
        byte[] seedMask = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(block, 1, 112));
        for (int i = 0; i < 16; i++) {
            seed[i] ^= seedMask[i + 4];
        }
        byte[] db = new byte[111];
        byte[] mask = null;
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        for (int i = 0; i < db.length; i++) {
            // Each SHA-1 digest gives 20 mask bytes. The 111 data bytes therefore take six
            // digests, with counters 0 to 5, and the last digest covers only 11 bytes.
            if (i % 20 == 0) {
                sha1.update(seed);
                sha1.update((byte) (i / 20));
                mask = sha1.digest();
            }
            db[i] = (byte) (block[i + 1] ^ mask[i % 20]);
        }
        // The expected data is 3 and 1 in bytes 0 and 1, the key in bytes 9 to 16, the IV in bytes
        // 17 to 24, and zeros everywhere else.
        byte[] expected = new byte[111];
        expected[0] = 3;
        expected[1] = 1;
        System.arraycopy(key, 0, expected, 9, 8);
        System.arraycopy(iv, 0, expected, 17, 8);
        assertArrayEquals(expected, db);
    }

    /** resetCounter empties the pool and wakes its reseeding thread: the next key still comes. */
    @Test
    public void keyIsDrawnAfterResetCounter() throws Exception {
        // EntropyPool is static, so this reset affects every later draw in the same JVM, not just
        // this test.
        EntropyPool.resetCounter();
        cipher.rekey();
        unwrap(cipher.getEncryptedKey());
    }
}
