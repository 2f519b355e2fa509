/*
 * Each nextBlock call computes one 20-byte block for the next block index, and read hands out
 * bytes in order. Unread bytes of the last block are kept for the following call, so successive
 * reads continue one derived sequence instead of restarting it.
 */
package app.secure.store;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// PBKDF2 (HmacSHA1) output read as a continuous byte stream.
public class Pbkdf2KeyStream {
    private Mac mac;
    private byte[] salt;
    private int iterations;
    /**
     * PBKDF2 numbers blocks from 1.
     */
    private int blockIndex = 1;
    /**
     * Holds the latest 20-byte block; bytes from bufferPos up to bufferEnd are unread, and both at
     * 0 mean nothing is buffered.
     */
    private byte[] buffer = new byte[20];
    private int bufferPos = 0;
    private int bufferEnd = 0;

    Pbkdf2KeyStream(byte[] password, byte[] salt, int iterations) throws InvalidKeyException, NoSuchAlgorithmException {
        // A salt under 8 bytes or a null password throws InvalidKeyException before any Mac is
        // created.
        if (salt != null && salt.length >= 8) {
            if (password == null) {
                throw new InvalidKeyException("Password cannot be null.");
            } else {
                this.salt = salt;
                this.iterations = iterations;
                this.mac = Mac.getInstance("HmacSHA1");
                this.mac.init(new SecretKeySpec(password, "HmacSHA1"));
            }
        } else {
            throw new InvalidKeyException("Salt must be 8 bytes or more.");
        }
    }

    /**
     * U1 is HMAC(password, salt || big-endian index), and each further round hashes the previous
     * output and XORs it into result. result and previous start as one array, which works because
     * doFinal reads previous before the first XOR. With iterations of 1 or less, only U1 is
     * returned.
     */
    private byte[] nextBlock() {
        this.mac.update(this.salt, 0, this.salt.length);
        byte[] result = this.mac.doFinal(intToBytes(this.blockIndex));
        this.mac.reset();
        byte[] previous = result;

        for(int round = 2; round <= this.iterations; ++round) {
            previous = this.mac.doFinal(previous);

            for(int j = 0; j < 20; ++j) {
                result[j] ^= previous[j];
            }
        }

        int next;
        if (this.blockIndex == 2147483647) {
            next = -2147483648;
        } else {
            next = this.blockIndex + 1;
        }

        this.blockIndex = next;
        return result;
    }

    private static byte[] intToBytes(int value) {
        return new byte[]{(byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value};
    }

    /**
     * Trace from AesCipher: read(32) copies all of block 1 and 12 bytes of block 2, leaving 8
     * buffered. read(16) then takes those 8 and the first 8 of block 3, leaving 12. A request
     * equal to the buffered count drains it without computing a new block.
     */
    public byte[] read(int length) {
        byte[] out = new byte[length];
        int end = this.bufferEnd;
        int pos = this.bufferPos;
        int available = end - pos;
        int written = 0;
        if (available > 0) {
            if (length < available) {
                System.arraycopy(this.buffer, pos, out, 0, length);
                this.bufferPos += length;
                return out;
            }

            System.arraycopy(this.buffer, pos, out, 0, available);
            this.bufferEnd = 0;
            this.bufferPos = 0;
            written = available + 0;
        }

        while(written < length) {
            int remaining = length - written;
            this.buffer = this.nextBlock();
            if (remaining <= 20) {
                System.arraycopy(this.buffer, 0, out, written, remaining);
                this.bufferPos = remaining;
                this.bufferEnd = 20;
                break;
            }

            System.arraycopy(this.buffer, 0, out, written, 20);
            written += 20;
        }

        return out;
    }
}
