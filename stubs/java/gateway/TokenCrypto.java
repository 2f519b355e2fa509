package gateway;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.bank.service.CryptoUtils;
import app.secure.store.AesCipher;

/**
 * Stand-in for the bank's token back end (part of the stand-in gateway in stubs/): builds the
 * persofile that the app's PersofileManager decodes and computes the OTPs the app computes from it,
 * so that the gateway can check them. Layout and keys follow PersofileManager.
 */
final class TokenCrypto {

    static final String SUITE = "OCRA-1:HOTP-SHA1-6:QH08-T30S";

    static final int TIME_STEP = 30;

    /** The key prefixes of the app's PersofileManager; the device uses B and C for Delete_Perso and Get_Txn_INC2 too. */
    static final String PREFIX_A = "1qaz2wsx00";

    static final String PREFIX_B = "zaq1XSW@00";

    static final String PREFIX_C = "1234567800";

    private static final SecureRandom RANDOM = new SecureRandom();

    private TokenCrypto() {
    }

    static byte[] random(int length) {
        byte[] b = new byte[length];
        RANDOM.nextBytes(b);
        return b;
    }

    static String digits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** 10 random letters and digits: one half of a ValueAB/SeqAB key string. */
    static String keyPart() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String keyA(String deviceData, String pin, String valuePart) {
        return CryptoUtils.sha256Hex(PREFIX_A + deviceData + pin + valuePart);
    }

    static String keyB(String deviceData, String seqPart) {
        return CryptoUtils.sha256Hex(PREFIX_B + deviceData + seqPart);
    }

    static String keyC(String deviceData) {
        return CryptoUtils.sha256Hex(PREFIX_C + deviceData);
    }

    /**
     * The 132-byte persofile, encrypted with key C and written as hex. The seed is sealed with
     * key A (PIN and the head of ValueAB), the ESN with key B (the head of SeqAB).
     */
    static String buildPersofile(byte[] seed, String esn, String suite, int timeStep, String deviceData, String pin,
            String valueHead, String seqHead) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("IDG".getBytes(StandardCharsets.US_ASCII));
        out.write(AesCipher.encrypt(concat(seed, crc(seed)), CryptoUtils.hexToBytes(keyA(deviceData, pin, valueHead))));
        out.write(pad(suite.getBytes(StandardCharsets.US_ASCII), 28));
        byte[] esnBytes = pad(esn.getBytes(StandardCharsets.US_ASCII), 16);
        out.write(AesCipher.encrypt(concat(esnBytes, crc(esnBytes)), CryptoUtils.hexToBytes(keyB(deviceData, seqHead))));
        out.write(0);
        out.write(pad(String.valueOf(timeStep).getBytes(StandardCharsets.US_ASCII), 8));
        out.write(new byte[4]);
        out.write(new byte[20]);
        out.write(crc(out.toByteArray()));
        return CryptoUtils.toHex(AesCipher.encrypt(out.toByteArray(), CryptoUtils.hexToBytes(keyC(deviceData))));
    }

    /** The sign-up OTP: suite, 129 zero bytes, time counter. */
    static String signupOtp(byte[] seed, String suite, int timeStep, long timeMillis) {
        return truncate(hmac(seed, concat(concat(pad(suite.getBytes(StandardCharsets.US_ASCII), 28), new byte[129]),
                counter(timeMillis, timeStep))));
    }

    /** The transaction OTP: suite, one zero byte, challenge (hex, at least 8 bytes), data bytes, time counter. */
    static String challengeOtp(byte[] seed, String suite, int timeStep, String challenge, byte[] data, long timeMillis) {
        int size = Math.max(challenge.length() / 2, 8) * 2;
        StringBuilder padded = new StringBuilder(challenge);
        while (padded.length() < size) {
            padded.insert(0, '0');
        }
        byte[] msg = concat(pad(suite.getBytes(StandardCharsets.US_ASCII), 28), new byte[1]);
        msg = concat(msg, CryptoUtils.hexToBytes(padded.toString()));
        msg = concat(msg, data);
        return truncate(hmac(seed, concat(msg, counter(timeMillis, timeStep))));
    }

    private static byte[] counter(long timeMillis, int timeStep) {
        long t = timeMillis / 1000L / timeStep;
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) t;
            t >>= 8;
        }
        return b;
    }

    private static String truncate(byte[] h) {
        int off = h[h.length - 1] & 0x0f;
        int v = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
        return String.format("%06d", v % 1000000);
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        long v = crc.getValue();
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] pad(byte[] data, int length) {
        byte[] out = new byte[Math.max(length, data.length)];
        System.arraycopy(data, 0, out, 0, data.length);
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
