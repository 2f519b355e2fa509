package app.bank.service;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("GetInstance")
public class TripleDesCipher {

    public byte[] decrypt(byte[] encryptedData, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");

        Cipher desCipher = Cipher.getInstance("DESEDE/ECB/NoPadding");
        desCipher.init(Cipher.DECRYPT_MODE, keySpec);

        byte[] keyBytes = desCipher.doFinal(encryptedData);
        return keyBytes;
    }

    public byte[] encrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");

        Cipher desCipher = Cipher.getInstance("DESEDE/ECB/NoPadding");
        desCipher.init(Cipher.ENCRYPT_MODE, keySpec);

        byte[] encrytedData = desCipher.doFinal(data);
        return encrytedData;
    }



}
