/*
 * Runs PinBlockEncoder once in the terminal role, with a fresh 1024-bit public key and an 8-byte
 * key length, and checks that encode returns the header followed by the cipher hex.
 */
package pin.block;

import org.junit.Test;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import static org.junit.Assert.assertEquals;

/**
 * The PIN block encoder in the terminal role.
 */
public class PinBlockEncoderTest {

    /** The terminal role takes an 8-byte session key: the wrapped key fills the modulus, the data follows in 8-byte blocks. */
    @Test
    public void terminalRoleEncodesWithAnEightByteKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPublicKey pub = (RSAPublicKey) generator.generateKeyPair().getPublic();
        PinBlockEncoder encoder = new PinBlockEncoder();
        encoder.setPublicKey(pub.getModulus().toString(16), pub.getPublicExponent().toString(16));
        encoder.setKeyLength(8);
        String out = encoder.encode(PinBlockEncoder.ROLE_TERMINAL, PinBlockEncoder.FORMAT_ENCRYPTED, null, "1234567890".getBytes());
        assertEquals(256, encoder.getHeader().length());
        // The 10 data bytes fill two 8-byte blocks, which is 16 bytes or 32 hex digits. The
        // header's 256 digits match the 128-byte modulus.
        assertEquals(32, encoder.getCipherHex().length());
        assertEquals(encoder.getHeader() + encoder.getCipherHex(), out);
    }
}
