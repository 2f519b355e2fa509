/*
 * Produces pseudo-random bytes from a 50-byte state: byte 0 is 1, byte 1 is the mode, and the
 * other 48 bytes are random. Each refill hashes a growing prefix of one repeated character
 * together with the state using SHA-1, which gives a 20-byte buffer. nextBytes hands out buffer
 * bytes across refills, and modPowHex pads the state and raises it to an RSA exponent, so the
 * stream's whole seed can leave in wrapped form.
 */
package pin.block.session;

import com.valravel.webpin.crypto.BaseDigest;
import com.valravel.webpin.crypto.ByteArrays;
import com.valravel.webpin.crypto.EntropyPool;
import com.valravel.webpin.crypto.PkcsPadding;
import com.valravel.webpin.crypto.Sha1Digest;
import com.valravel.webpin.crypto.WPException;

import java.math.BigInteger;

public class KeyStreamGenerator {

    private byte[] buffer;

    /**
     * Starts at zero so the first request triggers a refill.
     */
    private int bufferRemaining;

    private int bufferOffset;

    /**
     * Together with round, it sets the prefix: the first refill hashes "A", the second "BB", the
     * third "CCC", so no two buffers share a prefix.
     */
    private char counter;

    private int round;

    private byte[] state;

    public KeyStreamGenerator(byte mode) {
        boolean flag = WPException.stopLoops;
        this.buffer = new byte[20];
        this.bufferRemaining = 0;
        this.bufferOffset = 0;
        this.counter = 'A';
        this.round = 1;
        this.state = new byte[50];
        this.state[0] = 1;
        this.state[1] = mode;
        // the rest of the state is random
        EntropyPool.generateRange(this.state, 2, 48);
        if (flag) {
            ByteArrays.flag ^= true;
        }
    }

    // Hashes a counter-filled prefix together with the state into the next buffer.
    private void refill() {
        this.bufferRemaining = this.buffer.length;
        this.bufferOffset = 0;
        byte[] prefix = new byte[this.round];
        ByteArrays.wipe(this.buffer);
        // The counter character, truncated to a byte, fills the whole prefix, whose length is the
        // current round.
        ByteArrays.fill(prefix, 0, (byte) this.counter, prefix.length);
        BaseDigest digest = new Sha1Digest();
        digest.update(prefix);
        digest.update(this.state);
        this.buffer = digest.digest();
        this.round++;
        this.counter++;
        ByteArrays.wipe(prefix);
    }

    private void fill(byte[] output) {
        int remaining = output.length;
        int offset = 0;
        while (remaining > 0) {
            if (this.bufferRemaining <= 0) {
                this.refill();
            }
            int count = this.bufferRemaining;
            // Copies whichever is smaller, the request or the bytes left: a 16-byte request takes
            // 16 of 20, and a following 8-byte request takes the last 4, refills, then takes 4
            // more.
            if (remaining <= count) {
                count = remaining;
            }
            ByteArrays.copy(this.buffer, this.bufferOffset, output, offset, count);
            offset += count;
            this.bufferOffset += count;
            remaining -= count;
            this.bufferRemaining -= count;
            if (WPException.stopLoops) {
                break;
            }
        }
    }

    public String modPowHex(BigInteger modulus, BigInteger exponent) {
        boolean flag = WPException.stopLoops;
        // Same size rule as the encoder: (bitLength + 1) / 8 bytes, 128 for a 1024-bit modulus;
        // the 50-byte state plus padding must fit within it.
        int modulusBytes = (modulus.bitLength() + 1) / 8;
        byte[] padded = PkcsPadding.encode(2, modulusBytes, this.state);
        String result = new BigInteger(padded).modPow(exponent, modulus).abs().toString(16).toUpperCase();
        // left-pad the hex string to the full modulus length
        while (result.length() < modulusBytes * 2) {
            result = "0".concat(String.valueOf(result));
            if (flag) {
                break;
            }
        }
        if (ByteArrays.flag) {
            WPException.stopLoops = !flag;
        }
        return result;
    }

    public void nextBytes(byte[] output) {
        this.fill(output);
    }
}
