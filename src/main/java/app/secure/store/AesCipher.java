/*
 * Encrypts and decrypts with AES-256/CBC/PKCS5Padding, deriving both the cipher key and the IV
 * from one Pbkdf2KeyStream. That stream uses the caller's key bytes as both password and salt,
 * with 1000 iterations. Because the IV depends only on the key, the same plaintext and key always
 * give the same ciphertext.
 */
package app.secure.store;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * A key under 8 bytes makes the stream throw InvalidKeyException. The first 32 stream bytes
     * are the key and the next 16 the IV, matching encrypt; a wrong key usually ends in
     * BadPaddingException.
     */
    public static byte[] decrypt(byte[] peddata, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Pbkdf2KeyStream pbkdf2KeyStream = new Pbkdf2KeyStream(key, key, 1000);
        byte[] enkey = pbkdf2KeyStream.read(32);
        byte[] ivdata = pbkdf2KeyStream.read(16);
        SecretKeySpec keySpec = new SecretKeySpec(enkey, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivdata);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
        return cipher.doFinal(peddata);
    }

    /**
     * Output is the input rounded up to the next 16-byte multiple, plus a full block when already
     * aligned: 24 bytes become 32.
     */
    public static byte[] encrypt(byte[] peddata, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Pbkdf2KeyStream pbkdf2KeyStream = new Pbkdf2KeyStream(key, key, 1000);
        byte[] enkey = pbkdf2KeyStream.read(32);
        byte[] ivdata = pbkdf2KeyStream.read(16);
        SecretKeySpec keySpec = new SecretKeySpec(enkey, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivdata);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
        return cipher.doFinal(peddata);
    }
}
