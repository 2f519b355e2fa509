package gateway;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

import app.bank.service.CryptoUtils;

/**
 * Stand-in for the bank's RSA key pairs (part of the stand-in gateway in stubs/): the "Bank" key
 * (customer info, activation code) and the "caldaVia" key (PIN JSON, OTP), made once per process,
 * as a bank's keys outlive a restart of its gateway.
 * Get_RSAPublicKey hands out Base64 of "hexModulus,hexExponent"; decrypt undoes the app's
 * KeyExchanger: hex of RSA/ECB/PKCS1Padding blocks, one per piece of the UTF-8 text.
 */
final class Keys {

    static final int BANK = 0;

    static final int DEVICE = 1;

    private static Keys shared;

    private final KeyPair[] pairs = new KeyPair[2];

    static synchronized Keys shared() throws Exception {
        if (shared == null) {
            shared = new Keys();
        }
        return shared;
    }

    private Keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        pairs[BANK] = generator.generateKeyPair();
        pairs[DEVICE] = generator.generateKeyPair();
    }

    String publicKey(int which) {
        RSAPublicKey key = (RSAPublicKey) pairs[which].getPublic();
        String text = key.getModulus().toString(16) + "," + key.getPublicExponent().toString(16);
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The text, or null when the value is not what the app's KeyExchanger makes with this key. */
    String decrypt(int which, String hex) {
        try {
            int block = (((RSAPublicKey) pairs[which].getPublic()).getModulus().bitLength() + 7) / 8;
            byte[] data = CryptoUtils.hexToBytes(hex);
            if (data.length == 0 || data.length % block != 0 || hex.length() != data.length * 2) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, pairs[which].getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, block));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
