package app.bank.service;

import android.annotation.SuppressLint;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String toHex(byte[] bytes) {
        StringBuilder buff = new StringBuilder(2 * bytes.length);
        final Formatter f = new Formatter(buff);

        for (byte b : bytes) {
            f.format("%02x", b);
        }
        f.close();

        return buff.toString();
    }

    static byte[] toBytes(long i)
    {
        byte[] result = new byte[8];
        for (int j = 7; j >= 0; j--)
        {
            result[7-j] = (byte) ((i >> (j * 8)) & 0xFF);
        }
        return result;
    }
    public static byte[] hexToBytes(String dataHex) {
        return hexDecode( dataHex.toCharArray());
    }

    static byte[] hexToBytesPadded(String str, int len) {
        int padding = str.length() / 2 > len ? str.length() / 2 : len;
        String padded = zeroPad(str, padding*2);
        return hexDecode(padded.toCharArray());
    }

    static byte[] concat(ArrayList<byte[]> bytes) {
        int byteCount = 0;
        for (int i = 0; i<bytes.size(); i++) {
            byteCount += bytes.get(i).length;
        }
        byte[] result = new byte[byteCount];
        int index = 0;
        for (int i = 0; i<bytes.size(); i++) {

            byte[] data = bytes.get(i);
            for(byte b: data) {
                result[index] = b;
                index++;
            }
        }
        return result;
    }

    static byte[] padLeft(byte[] data, int maxSize){
        int newLength = maxSize > data.length ? maxSize : data.length;
        byte[] result = new byte[newLength];
        for (int i = 0; i < newLength; i++) {
            if (i>=newLength-data.length)
                result[i] = data[i-(newLength-data.length)];
            else
                result[i] = 0x0;
        }
        return result;
    }

    static byte[] copyRange(byte[] data, int offset, int length) {
        byte[] result = new byte[length];

        for (int i = 0; i < length; i++) {
            if (i+offset < data.length)
                result[i] = data[i+offset];
        }
        return result;
    }

    static byte[] hmacSha1(byte[] value, byte[] keyBytes) {
        try
        {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            return mac.doFinal(value);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }

    }

    static byte[] copyTail(byte[] source, byte[] target, int length) {
        for (int i = 0; i < length; i++) {
            if (i >= source.length || i >= target.length)
                continue;
            target[i] = source[source.length - length + i];
        }
        return target;
    }

    private static byte[] hexDecode(char[] chars) {
        char[] data = chars;
        int len = data.length;

        byte[] out = new byte[len/ 2];

        // a trailing odd character is ignored
        for (int i = 0; i + 1 < len; i+=2) {
            out[i / 2] = (byte) ((Character.digit(data[i], 16) << 4)
                    | Character.digit(data[i+1], 16));
        }

        return out;
    }

    @SuppressLint("DefaultLocale")
    static String zeroPad(String str, int len) {
        int count = len-str.length();
        if (count > 0)
            return String.format("%0" + count + "d", 0)+str;
        else
            return str;
    }

    public static byte[] sha256(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] input = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            return input;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Could not generate hash from String", e);
        }
    }

    public static String sha256Hex(String data) {
            byte[] input;
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                input = digest.digest(data.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("Could not generate hash from String", e);
            }
            return bytesToHex(input);
    }

    // returns a copy of the data without its trailing zero bytes
    static byte[] trimTrailingZeros(byte[] data) {
        int i = data.length-1;
        for (; i >= 0; i--)
            if (data[i] != 0)
            {
                i++;
                break;
            }
            if (i < 0) i = 0;
        byte[] result = new byte[i];
        System.arraycopy(data, 0, result, 0, i);

        return result;
    }

    static byte[] padRight(byte[] data, int maxSize){
        int newLength = maxSize > data.length ? maxSize : data.length;
        byte[] result = new byte[newLength];
        for (int i = 0; i < newLength; i++) {
            if (i < data.length)
                result[i] = data[i];
            else
                result[i] = 0x0;
        }
        return result;
    }

    static byte[] desDecrypt(byte[] data, byte[] key) {
        TripleDesCipher cipher = new TripleDesCipher();
        try {
            return cipher.decrypt(data, key);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    static long crc32(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }

    static byte[] desEncrypt(byte[] data, byte[] key) {
        TripleDesCipher cipher = new TripleDesCipher();
        try {
            return cipher.encrypt(data, key);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    static byte[] md5(byte[] value) throws NoSuchAlgorithmException {
        MessageDigest algorithm = MessageDigest.getInstance("MD5");
        algorithm.update(value);
        return algorithm.digest();
    }

    static byte[] sha1(byte[] value) throws NoSuchAlgorithmException {
        MessageDigest algorithm = MessageDigest.getInstance("SHA");
        algorithm.update(value);
        return algorithm.digest();
    }
    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte aByte : bytes) {
            //len+1, so one big number gets added, for padding, and stripped off again
            result.append(Integer.toString((aByte & 0xFF) + 0x100, 16).substring(1));
        }
        return result.toString();
    }

}
