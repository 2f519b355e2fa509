/*
 * Computes the 20-byte SHA-1 digest of a byte stream and writes it to the out buffer inherited
 * from BaseDigest. update buffers bytes, and for each full 64-byte block it converts the bytes to
 * 16 words and runs processBlock. processBlock expands those words into an 80-word schedule and
 * adds 80 steps into the five-word state. finish pads the tail, puts the 64-bit bit count in words
 * 14 and 15, and copies the state out. processBlock reads words, not buffer, so every caller must
 * fill words before processing a block.
 */
package com.valravel.webpin.crypto;

/**
 * <p>Computes the SHA-1 hash of arbitrary length of input bytes.</p>
 */
public class Sha1Digest extends BaseDigest {

    /**
     * SHA1 step constants
     */
    private static final int SHA1_K0 = 0x5a827999;
    private static final int SHA1_K1 = 0x6ed9eba1;
    private static final int SHA1_K2 = 0x8f1bbcdc;
    private static final int SHA1_K3 = 0xca62c1d6;

    // Initialization constants
    private static final int INIT_A = 0x67452301;
    private static final int INIT_B = 0xefcdab89;
    private static final int INIT_C = 0x98badcfe;
    private static final int INIT_D = 0x10325476;
    private static final int INIT_E = 0xc3d2e1f0;

    private static final boolean ENABLED = true;
    // Some local constants
    private static final int BLOCK_SIZE = 64;
    /**
     * Passed to BaseDigest: five state words at 4 bytes each.
     */
    private static final int DIGEST_SIZE = 20;
    /**
     * Routine state
     */
    private int[] state;

    /**
     * block buffer
     */
    private byte[] buffer;

    /**
     * words from the buffer
     */
    private int[] words;

    /**
     * Words for the schedule
     */
    private int[] schedule;

    /**
     * Number of bits input.
     * Used for padding and counting.
     */
    private long bitCount;

    /**
     * Unused.
     */
    private int spare1, spare2, spare3, spare4, spare5;
    private int regA, regB, regC, regD, regE;

    public Sha1Digest() {
        super(DIGEST_SIZE);

        state = new int[5];
        buffer = new byte[BLOCK_SIZE];
        words = new int[BLOCK_SIZE / 4];
        // One entry per step: the first 16 are copied from words and the rest are expanded in
        // processBlock.
        schedule = new int[80];

        reset();
    }

    /**
     * Buffers the input and processes every completed block.
     *
     * @param input
     * @param offset
     * @param length
     */
    private void updateBytes(byte[] input, int offset, int length) {
        int srcIndex, destIndex;

        // Only the low 6 bits are kept, so narrowing to int first does not change them: after 130
        // bytes, 1040 >>> 3 = 130 and 130 & 0x3F = 2.
        destIndex = (int) (bitCount >>> 3) & 0x3F;

        // Count the input length in bits
        bitCount += (length << 3);

        // Complete the partially filled buffer.
        if (destIndex + length >= BLOCK_SIZE) {
            // Example: with 2 bytes buffered and 70 arriving, 62 bytes complete the block and 8
            // are left for the tail copy.
            srcIndex = BLOCK_SIZE - destIndex;

            // Fill up our input buffer
            ByteArrays.copy(input, offset, buffer, destIndex, srcIndex);

            // Encode these bytes
            ByteArrays.bytesToWords(buffer, 0, words, 0, BLOCK_SIZE / 4);

            // Process this block
            processBlock();

            // Advance
            offset  += srcIndex;
            length  -= srcIndex;

            destIndex = 0;
        }

        // Process more full blocks
        while (length >= BLOCK_SIZE) {
            ByteArrays.copy(input, offset, buffer, 0, BLOCK_SIZE);

            ByteArrays.bytesToWords(buffer, 0, words, 0, BLOCK_SIZE / 4);

            processBlock();

            offset  += BLOCK_SIZE;
            length  -= BLOCK_SIZE;

            if (Flags.abort != 0)
                break;
        }

        // The remaining bytes wait at destIndex for the next update or for padMessage.
        ByteArrays.copy(input, offset, buffer, destIndex, length);
    }

    /**
     * Resets the chaining state and the bit count.
     */
    private void resetState() {
        state[0] = INIT_A;
        state[1] = INIT_B;
        state[2] = INIT_C;
        state[3] = INIT_D;
        state[4] = INIT_E;

        bitCount = 0;
    }

    /**
     * Rotate a word to the left by amount.
     *
     * @param x
     * @param n
     * @return a word
     */
    private static int rotateLeft(int x, int n) {
        // Called here with n of 1, 5 or 30; bits shifted out at the top come back in at the
        // bottom.
        return ((x >>> (32 - n)) | (x << n));
    }

    /**
     * Selects b where a is set, else c.
     */
    private static int choose(int a, int b, int c) {
        return (a & b) | (~a & c);
    }

    /**
     * One step of rounds 0 to 19.
     *
     * @param in
     */
    private void roundOne(int in) {
        int s;

        // Each step computes rotateLeft(A, 5) + f(B, C, D) + E + W[t] + K, with sums wrapping mod
        // 2^32. It then moves each register down one place and rotates B by 30 as it becomes C, so
        // the old A ends up in B.
        s = rotateLeft(regA, 5) + choose(regB, regC, regD) + regE
                + schedule[in] + SHA1_K0;
        regE = regD;
        regD = regC;
        regC = rotateLeft(regB, 30);
        regB = regA;
        regA = s;
    }

    /**
     * Parity of a, b and c.
     */
    private static int parity(int a, int b, int c) {
        return a ^ b ^ c;
    }

    /**
     * One step of rounds 20 to 39, mixing with parity and SHA1_K1.
     */
    private void roundTwo(int in) {
        int s;

        s = rotateLeft(regA, 5) + parity(regB, regC, regD) + regE
                + schedule[in] + SHA1_K1;
        regE = regD;
        regD = regC;
        regC = rotateLeft(regB, 30);
        regB = regA;
        regA = s;
    }

    /**
     * Bitwise majority of a, b and c.
     */
    private static int majority(int a, int b, int c) {
        return (a & b) | (a & c) | (b & c);
    }

    /**
     * One step of rounds 40 to 59, mixing with majority and SHA1_K2.
     */
    private void roundThree(int in) {
        int s;

        s = rotateLeft(regA, 5) + majority(regB, regC, regD) + regE
                + schedule[in] + SHA1_K2;
        regE = regD;
        regD = regC;
        regC = rotateLeft(regB, 30);
        regB = regA;
        regA = s;
    }

    /**
     * Parity of a, b and c.
     */
    private static int xorThree(int a, int b, int c) {
        return a ^ b ^ c;
    }

    /**
     * One step of rounds 60 to 79.
     */
    private void roundFour(int in) {
        int s;

        s = rotateLeft(regA, 5) + xorThree(regB, regC, regD) + regE
                + schedule[in] + SHA1_K3;
        regE = regD;
        regD = regC;
        regC = rotateLeft(regB, 30);
        regB = regA;
        regA = s;
    }

    /*
    * Processes the 16 words of the current block.
    */
    private void processBlock() {
        // Flags.abort is read once here, and each loop below checks this copy.
        int abort = Flags.abort;
        int i, j;

        if (ENABLED) {
            // Populate our schedule with the plain words
            i = 0;
            // words must already hold the current block; updateBytes and padMessage both call
            // bytesToWords just before this.
            while (i < 16) {
                schedule[i] = words[i];
                i++;

                if (abort != 0)
                    break;
            }

            // And expand them...
            while (i < 80) {
                // For i from 16 to 79, W[i] = rotateLeft(W[i-3] ^ W[i-8] ^ W[i-14] ^ W[i-16], 1);
                // W[16], for example, reads W[13], W[8], W[2] and W[0].
                schedule[i] = schedule[i - 3] ^ schedule[i - 8] ^
                        schedule[i - 14] ^ schedule[i - 16];

                schedule[i] = rotateLeft(schedule[i], 1);
                i++;

                if (abort != 0)
                    break;
            }

            // Initialize registers
            regA = state[0];
            regB = state[1];
            regC = state[2];
            regD = state[3];
            regE = state[4];

            // j carries on through four loops of 20, so each round function gets its own fixed
            // range of steps.
            j = 0;
            while (j < 20) {
                roundOne(j);
                j++;

                if (abort != 0)
                    break;
            }
            while (j < 40) {
                roundTwo(j);
                j++;

                if (abort != 0)
                    break;
            }
            while (j < 60) {
                roundThree(j);
                j++;

                if (abort != 0)
                    break;
            }
            while (j < 80) {
                roundFour(j);
                j++;

                if (abort != 0)
                    break;
            }

            // The registers are added, not copied, so each block carries into the next.
            state[0] += regA;
            state[1] += regB;
            state[2] += regC;
            state[3] += regD;
            state[4] += regE;
        }
    }

    /**
     * Puts 0x80 after the buffered tail, zero-fills up to byte 56, and sets the last two words to
     * the bit count. With 56 or more bytes buffered, index goes past 56, so that block is
     * zero-filled and processed first. A second block of zeros then carries the count.
     */
    private void padMessage() {
        // A char works as an unsigned index here, and the mask keeps its value in 0 to 63.
        char index = (char) ((bitCount >>> 3) & 0x3F);

        buffer[index++] = (byte) 0x80;

        if (index > 56) {
            ByteArrays.fill(buffer, index, (byte) 0, BLOCK_SIZE - index);

            ByteArrays.bytesToWords(buffer, 0, words, 0, BLOCK_SIZE / 4);

            processBlock();

            ByteArrays.fill(buffer, 0, (byte) 0, 56);

            if (Flags.abort != 0) {
                ByteArrays.fill(buffer, index, (byte) 0, 56 - index);
            }
        } else {
            ByteArrays.fill(buffer, index, (byte) 0, 56 - index);
        }

        // Populate our words array, fill buffer
        ByteArrays.bytesToWords(buffer, 0, words, 0, BLOCK_SIZE / 4);

        // Bit count as a 64 bit big endian integer
        words[14] = (int) (bitCount >>> 32);
        // words[14] and words[15] take the high and low halves of the count: a 3-byte message
        // gives 0 and 24.
        words[15] = (int) (bitCount & 0xFFFFFFFF);

        processBlock();
    }

    @Override
    public void updateByte(byte b) {
        // Sends one byte through update, so it is buffered and counted the same way as array
        // input.
        byte[] tmp = new byte[1];
        tmp[0] = b;
        update(tmp, 0, 1);
    }

    @Override
    public void reset() {
        resetState();
    }

    @Override
    protected void finish() {
        // Padding processes the final block or blocks before the state is read.
        padMessage();

        // The five state words fill the 20 bytes of out.
        ByteArrays.wordsToBytes(state, 0, out, 0, 5);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        updateBytes(input, offset, length);
    }
}
