/*
 * Computes the 16-byte MD5 digest of a byte stream in 64-byte blocks and writes it to the out
 * buffer inherited from BaseDigest. update passes bytes to updateBlocks, which keeps a partial
 * block in buffer and runs processBlock on each full one, adding the result into the four-word
 * state. finish calls padAndCount to close the last block with padding and the bit length, then
 * writes the state out with the low byte of each word first. The state, buffer and bitCount carry
 * over from call to call, so reset must run before a new stream is hashed. Loops end early when
 * Flags.abort is nonzero.
 */
package com.valravel.webpin.crypto;

public class Md5Digest extends BaseDigest {

	/** Magic initialization constants */
	private static final int  	INIT_A 					= 0x67452301;
	private static final int  	INIT_B 					= 0xEFCDAB89;
	private static final int  	INIT_C 					= 0x98BADCFE;
	private static final int  	INIT_D 					= 0x10325476;

	private static final boolean	ENABLED			 		= true;

	/** Some local constants */
	private static final int   	BLOCK_SIZE				= 64;
	/**
	 * Each 64-byte block is read as 16 words of 4 bytes, so 16 * 4 equals BLOCK_SIZE.
	 */
	private static final int   	WORDS_PER_BLOCK			= 16;

	/** Unused round constants */
	private static final int	SHA1_K0					= 0x5A827999;
	private static final int	SHA1_K1					= 0x6ED9EBA1;
	private static final int	SHA1_K2					= 0x8F1BBCDC;
	private static final int	SHA1_K3					= 0xCA62C1D6;

	/** Routine shifts */
	private static final int 	SHIFT_7				 	= 7;
	private static final int 	SHIFT_12				= 12;
	private static final int 	SHIFT_17				= 17;
	private static final int 	SHIFT_22				= 22;
	private static final int 	SHIFT_5					= 5;
	private static final int 	SHIFT_9					= 9;
	private static final int 	SHIFT_14				= 14;
	private static final int 	SHIFT_20				= 20;
	private static final int 	SHIFT_4					= 4;
	private static final int 	SHIFT_11				= 11;
	private static final int 	SHIFT_16				= 16;
	private static final int 	SHIFT_23				= 23;
	private static final int 	SHIFT_6					= 6;
	private static final int 	SHIFT_10				= 10;
	private static final int 	SHIFT_15				= 15;
	private static final int 	SHIFT_21				= 21;

	/** Internal chaining state
	 */
	private int[] 		state;

	/** block buffer	
	 * 
	 */
	private byte[]		buffer;

	/** words from the buffer
	 * 
	 */
	private int[]		words;

	/** Number of bits input
	 * 
	 *     Used for padding and counting.
	 */
	private int			bitCount;

	/** Unused	
	 * 
	 */
	private int			spareA, spareB, spareC, spareD;
	/** Working registers */
	private int			workA, workB, workC, workD;

	public Md5Digest()
	{
		// 16 is the digest length in bytes: finish writes the four state words to out at 4 bytes
		// each.
		super(16);

		state	= new int[4];
		buffer	= new byte[BLOCK_SIZE];
		words	= new int[WORDS_PER_BLOCK];

		// Sets state to the starting words and bitCount to zero, so a new instance can take update
		// calls at once.
		reset();
	}

	private static int rotateLeft(int x, int n)
	{
		// Meant for n from 1 to 31; bits shifted out at the top come back in at the bottom, so
		// rotateLeft(0x80000001, 1) gives 0x00000003.
		return ((x >>> (32 - n)) | (x << n));
	}

	/**
	 * Auxiliary function F: selects y where x is set, else z.
	 */
	private static int funcF(int x, int y, int z)
	{
		return (x & y) | (~x & z);
	}

	/**
	 * One step of round 1.
	 */
	private int roundFF(int a, int b, int c, int d, int f, int s, int t)
	{
		// Each step sets a to b + rotateLeft(a + F(b, c, d) + f + t, s), and every sum wraps mod
		// 2^32 through int overflow; the caller stores the result back in the register it passed
		// as a.
		a += funcF(b, c, d) + f + t;
		a = rotateLeft(a, s);
		a += b;

		return a;
	}

	/**
	 * Auxiliary function G: selects x where z is set, else y.
	 */
	private static int funcG(int x, int y, int z) 
	{
		return (x & z) | (y & ~z);
	}

	/**
	 * One step of round 2.
	 */
	private int roundGG(int a, int b, int c, int d, int f, int s, int t)
	{
		a += funcG(b, c, d) + f + t;
		a = rotateLeft(a, s);
		a += b;

		return a;
	}

	/**
	 * Auxiliary function H: parity of x, y and z.
	 */
	private static int funcH(int x, int y, int z)
	{
		return x ^ y ^ z;
	}

	/**
	 * One step of round 3.
	 */
	private int roundHH(int a, int b, int c, int d, int f, int s, int t)
	{
		a += funcH(b, c, d) + f + t;
		a = rotateLeft(a, s);
		a += b;

		return a;
	}

	/**
	 * Auxiliary function I.
	 */
	private static int funcI(int x, int y, int z)
	{
		return y ^ (x | ~z);
	}

	/**
	 * One step of round 4, in the same form as roundFF but mixed with funcI.
	 */
	private int roundII(int a, int b, int c, int d, int f, int s, int t)
	{
		a += funcI(b, c, d) + f + t;
		a = rotateLeft(a, s);
		a += b;

		return a;
	}

	/**
	 * Buffers the input and processes every completed block.
	 * 
	 * @param input
	 * @param offset
	 * @param length
	 */
	private void updateBlocks(byte[] input, int offset, int length)
	{		
		int srcIndex, destIndex;

		// Number of bytes already waiting in buffer, taken from the count before this call: after
		// 70 bytes bitCount is 560, 560 >>> 3 = 70, and 70 & 0x3F = 6.
		destIndex = (bitCount >>> 3) & 0x3F;

		// Count the input length in bits
		bitCount += length << 3;

		// Complete the partially filled block
		if (destIndex + length >= BLOCK_SIZE) 
		{
			// Fill remaining buffer
			srcIndex = BLOCK_SIZE - destIndex;
			// Example: with 6 bytes waiting and length 100, 58 bytes fill the block, which is
			// processed; 42 bytes remain, the loop below is skipped, and they are stored at index
			// 0.
			ByteArrays.copy(input, offset, buffer, destIndex, srcIndex);

			// Encode these bytes
			ByteArrays.bytesToWords(buffer, 0, words, 0, WORDS_PER_BLOCK);

			// Process this block
			processBlock();

			// Advance pointers
			offset 	+= srcIndex;
			length	-= srcIndex;

			// Later full blocks and the leftover tail start at the front of the buffer.
			destIndex = 0;
		}

		// Process full blocks
		while(length >= BLOCK_SIZE)
		{
			ByteArrays.copy(input, offset, buffer, 0, BLOCK_SIZE);

			ByteArrays.bytesToWords(buffer, 0, words, 0, WORDS_PER_BLOCK);

			processBlock();

			offset += BLOCK_SIZE;
			length -= BLOCK_SIZE;

			// Leaves the loop when Flags.abort is nonzero.
			if (Flags.abort != 0) 
				break;
		}

		// Copy remaining input
		ByteArrays.copy(input, offset, buffer, destIndex, length);
	}

	/**
	 * Reset the internal state for a fresh set of data.
	 */
	private void resetState()
	{
		// buffer is not cleared here, because every path that processes a block writes all 64 of
		// its bytes first.
		state[0] = INIT_A;
		state[1] = INIT_B;
		state[2] = INIT_C;
		state[3] = INIT_D;

		bitCount = 0;
	}

	/**
	 * Processes the 64-byte block held in the buffer.
	 */
	private void processBlock()
	{
		int 		i, j;
		int[]		x;

		// Decode the buffer into little-endian words.
		x = new int[WORDS_PER_BLOCK];
		// Reads the bytes in buffer directly, with the first byte of each group of four as the
		// lowest: bytes 01 02 03 04 give 0x04030201.
		for (i = 0, j = 0; i < buffer.length; i+= 4)
		{
			x[j] = (0xFF & buffer[i + 0]) << 0
					|
					(0xFF & buffer[i + 1]) << 8
					|
					(0xFF & buffer[i + 2]) << 16
					|
					(0xFF & buffer[i + 3]) << 24;

			j++;
			if (Flags.abort != 0)
				break;
		}

		// The steps work on copies, so state still holds the previous chaining value for the sums
		// at the end. Each step updates one register in the order A, D, C, B and passes the
		// registers rotated so that the updated one comes first.
		workA = state[0];
		workB = state[1];
		workC = state[2];
		workD = state[3];

		/* Round 1 */
		workA = roundFF(workA, workB, workC, workD, x[0], SHIFT_7, 0xd76aa478);
		workD = roundFF(workD, workA, workB, workC, x[1], SHIFT_12, 0xe8c7b756);
		workC = roundFF(workC, workD, workA, workB, x[2], SHIFT_17, 0x242070db);
		workB = roundFF(workB, workC, workD, workA, x[3], SHIFT_22, 0xc1bdceee);

		workA = roundFF(workA, workB, workC, workD, x[4], SHIFT_7, 0xf57c0faf);
		workD = roundFF(workD, workA, workB, workC, x[5], SHIFT_12, 0x4787c62a);
		workC = roundFF(workC, workD, workA, workB, x[6], SHIFT_17, 0xa8304613);
		workB = roundFF(workB, workC, workD, workA, x[7], SHIFT_22, 0xfd469501);

		workA = roundFF(workA, workB, workC, workD, x[8], SHIFT_7, 0x698098d8);
		workD = roundFF(workD, workA, workB, workC, x[9], SHIFT_12, 0x8b44f7af);
		workC = roundFF(workC, workD, workA, workB, x[10], SHIFT_17, 0xffff5bb1);
		workB = roundFF(workB, workC, workD, workA, x[11], SHIFT_22, 0x895cd7be);

		workA = roundFF(workA, workB, workC, workD, x[12], SHIFT_7, 0x6b901122);
		workD = roundFF(workD, workA, workB, workC, x[13], SHIFT_12, 0xfd987193);
		workC = roundFF(workC, workD, workA, workB, x[14], SHIFT_17, 0xa679438e);
		workB = roundFF(workB, workC, workD, workA, x[15], SHIFT_22, 0x49b40821);

		/* Round 2 */
		workA = roundGG(workA, workB, workC, workD, x[1], SHIFT_5, 0xf61e2562);
		// Round 2 reads word (1 + 5k) mod 16 at step k: 1, 6, 11, 0, 5, 10 and so on, where round
		// 1 took 0 to 15 in order.
		workD = roundGG(workD, workA, workB, workC, x[6], SHIFT_9, 0xc040b340);
		workC = roundGG(workC, workD, workA, workB, x[11], SHIFT_14, 0x265e5a51);
		workB = roundGG(workB, workC, workD, workA, x[0], SHIFT_20, 0xe9b6c7aa);

		workA = roundGG(workA, workB, workC, workD, x[5], SHIFT_5, 0xd62f105d);
		workD = roundGG(workD, workA, workB, workC, x[10], SHIFT_9, 0x02441453);
		workC = roundGG(workC, workD, workA, workB, x[15], SHIFT_14, 0xd8a1e681);
		workB = roundGG(workB, workC, workD, workA, x[4], SHIFT_20, 0xe7d3fbc8);

		workA = roundGG(workA, workB, workC, workD, x[9], SHIFT_5, 0x21e1cde6);
		workD = roundGG(workD, workA, workB, workC, x[14], SHIFT_9, 0xc33707d6);
		workC = roundGG(workC, workD, workA, workB, x[3], SHIFT_14, 0xf4d50d87);
		workB = roundGG(workB, workC, workD, workA, x[8], SHIFT_20, 0x455a14ed);

		workA = roundGG(workA, workB, workC, workD, x[13], SHIFT_5, 0xa9e3e905);
		workD = roundGG(workD, workA, workB, workC, x[2], SHIFT_9, 0xfcefa3f8);
		workC = roundGG(workC, workD, workA, workB, x[7], SHIFT_14, 0x676f02d9);
		workB = roundGG(workB, workC, workD, workA, x[12], SHIFT_20, 0x8d2a4c8a);

		/* Round 3 */
		workA = roundHH(workA, workB, workC, workD, x[5], SHIFT_4, 0xfffa3942);
		// Round 3 reads word (5 + 3k) mod 16 at step k: 5, 8, 11, 14, 1, 4 and so on.
		workD = roundHH(workD, workA, workB, workC, x[8], SHIFT_11, 0x8771f681);
		workC = roundHH(workC, workD, workA, workB, x[11], SHIFT_16, 0x6d9d6122);
		workB = roundHH(workB, workC, workD, workA, x[14], SHIFT_23, 0xfde5380c);

		workA = roundHH(workA, workB, workC, workD, x[1], SHIFT_4, 0xa4beea44);
		workD = roundHH(workD, workA, workB, workC, x[4], SHIFT_11, 0x4bdecfa9);
		workC = roundHH(workC, workD, workA, workB, x[7], SHIFT_16, 0xf6bb4b60);
		workB = roundHH(workB, workC, workD, workA, x[10], SHIFT_23, 0xbebfbc70);

		workA = roundHH(workA, workB, workC, workD, x[13], SHIFT_4, 0x289b7ec6);
		workD = roundHH(workD, workA, workB, workC, x[0], SHIFT_11, 0xeaa127fa);
		workC = roundHH(workC, workD, workA, workB, x[3], SHIFT_16, 0xd4ef3085);
		workB = roundHH(workB, workC, workD, workA, x[6], SHIFT_23, 0x04881d05);

		workA = roundHH(workA, workB, workC, workD, x[9], SHIFT_4, 0xd9d4d039);
		workD = roundHH(workD, workA, workB, workC, x[12], SHIFT_11, 0xe6db99e5);
		workC = roundHH(workC, workD, workA, workB, x[15], SHIFT_16, 0x1fa27cf8);
		workB = roundHH(workB, workC, workD, workA, x[2], SHIFT_23, 0xc4ac5665);

		/* Round 4 */
		workA = roundII(workA, workB, workC, workD, x[0], SHIFT_6, 0xf4292244);
		// Round 4 reads word 7k mod 16 at step k: 0, 7, 14, 5, 12, 3 and so on.
		workD = roundII(workD, workA, workB, workC, x[7], SHIFT_10, 0x432aff97);
		workC = roundII(workC, workD, workA, workB, x[14], SHIFT_15, 0xab9423a7);
		workB = roundII(workB, workC, workD, workA, x[5], SHIFT_21, 0xfc93a039);

		workA = roundII(workA, workB, workC, workD, x[12], SHIFT_6, 0x655b59c3);
		workD = roundII(workD, workA, workB, workC, x[3], SHIFT_10, 0x8f0ccc92);
		workC = roundII(workC, workD, workA, workB, x[10], SHIFT_15, 0xffeff47d);
		workB = roundII(workB, workC, workD, workA, x[1], SHIFT_21, 0x85845dd1);

		workA = roundII(workA, workB, workC, workD, x[8], SHIFT_6, 0x6fa87e4f);
		workD = roundII(workD, workA, workB, workC, x[15], SHIFT_10, 0xfe2ce6e0);
		workC = roundII(workC, workD, workA, workB, x[6], SHIFT_15, 0xa3014314);
		workB = roundII(workB, workC, workD, workA, x[13], SHIFT_21, 0x4e0811a1);

		workA = roundII(workA, workB, workC, workD, x[4], SHIFT_6, 0xf7537e82);
		workD = roundII(workD, workA, workB, workC, x[11], SHIFT_10, 0xbd3af235);
		workC = roundII(workC, workD, workA, workB, x[2], SHIFT_15, 0x2ad7d2bb);
		workB = roundII(workB, workC, workD, workA, x[9], SHIFT_21, 0xeb86d391);

		/* Add this block's result to the state */
		state[0] += workA;
		// The result is added, not copied, so the next block starts from this sum, which wraps mod
		// 2^32.
		state[1] += workB;
		state[2] += workC;
		state[3] += workD;
	}

	/**
	 * Closes the stream: puts 0x80 after the buffered tail, zero-fills, and stores the length in
	 * bits in bytes 56 to 63. A second block is needed when fewer than 8 bytes are left for the
	 * length. With 60 bytes buffered, 0x80 goes to index 60 and i becomes 61, which is over 56.
	 * Bytes 61 to 63 are then zeroed and that block is processed, and a second block holds zeros
	 * and the length.
	 */
	private void padAndCount()
	{
		int						i;

		// Get the number of bytes modulo 64
		i = (bitCount >>> 3) & 0x3F;

		// Append the 0x80 padding byte.
		buffer[i++] = (byte)0x80;

		// No room left for the length: pad and process this block first.
		if (i > 56)
		{
			ByteArrays.fill(buffer, i, (byte)0, BLOCK_SIZE - i);

			processBlock();

			ByteArrays.fill(buffer, 0, (byte)0, 56);
			if (Flags.abort != 0)
			{
				ByteArrays.fill(buffer, i, (byte)0, 56 - i);
			}
		}
		else
		{
			// Pad up to the length field.
			ByteArrays.fill(buffer, i, (byte)0, 56 - i);
		}

		// Encode input length in bits as a 64 bit little endian integer.
		ByteArrays.bytesToWords(buffer, 0, words, 0, WORDS_PER_BLOCK);
		words[14]	= bitCount >>> 32;
		words[15]	= bitCount & 0xFFFFFFFF;

		// processBlock decodes buffer, so the length has to be written into buffer itself. Bytes
		// 56 to 59 take bitCount low byte first, and 60 to 63 stay zero because bitCount is a
		// 32-bit int. A 3-byte message has bitCount 24, so byte 56 is 0x18 and the others are
		// zero.
		buffer[56]	= (byte)(( bitCount & 0xFF ) >> 0);
		buffer[57]	= (byte)(( bitCount & 0xFF00 ) >> 8);
		buffer[58]	= (byte)(( bitCount & 0xFF0000 ) >> 16);
		buffer[59]	= (byte)(( bitCount & 0xFF000000 ) >> 24);
		buffer[60]	= 0;
		buffer[61]	= 0;
		buffer[62]	= 0;
		buffer[63]	= 0;
		processBlock();
	}

	@Override
	public void updateByte(byte b) {
		// Puts the byte in a one-element array, so a single byte is buffered and counted the same
		// way as array input.
		byte[] tmp = new byte[1];
		tmp[0] = b;
		update(tmp, 0, 1);
	}

	@Override
	public void reset() {
		// Only the chaining state and bit count go back to their starting values.
		resetState();
	}

	@Override
	protected void finish() {
		// Padding must run first, because the state holds the digest only after the final block
		// has been added in.
		padAndCount();

		// Encode and copy output to out buffer, little-endian
		for (int i = 0, j = 0; i < state.length; ++i) {
			// Low byte of each word first: state[0] fills out[0..3], so a word 0x67452301 is
			// written as 01 23 45 67.
			out[j++] = (byte)((state[i] >> 0) & 0xFF);
			out[j++] = (byte)((state[i] >> 8) & 0xFF);
			out[j++] = (byte)((state[i] >> 16) & 0xFF);
			out[j++] = (byte)((state[i] >> 24) & 0xFF);

			if (Flags.abort != 0)
				break;
		}
	}

	@Override
	public void update(byte[] input, int offset, int length) {
		// All input goes through updateBlocks, including single bytes from updateByte.
		updateBlocks(input, offset, length);
	}
}
