package app.bank.service;

import android.annotation.SuppressLint;

import java.util.ArrayList;

class KeyDeriver {

    private static KeyDeriver INSTANCE = new KeyDeriver();

    @SuppressLint("HardwareIds")
    private String selectChar(char digit, String arg) {

        int index = digit - '0';
        if (index == 0)
            return arg;
        return ""+arg.charAt(index);

    }

    byte[] deriveKey(String vendor, String arg) {
        char[] chars = vendor.toCharArray();
        try {

            ArrayList<byte[]> md5s = new ArrayList<byte[]>();
            md5s.add(CryptoUtils.md5(selectChar(chars[0], arg).getBytes()));
            md5s.add(CryptoUtils.md5(selectChar(chars[1], arg).getBytes()));
            md5s.add(CryptoUtils.md5(selectChar(chars[2], arg).getBytes()));

            byte[] sha1 = CryptoUtils.sha1(CryptoUtils.concat(md5s));
            byte key[] = CryptoUtils.padRight(sha1, 24);

            return key;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
