package com.valravel.webpin.crypto;

/**
 * Methods for encoding binary message data to binary data for use with modular exponentiation operations.
 */
public class PkcsPadding {

	/**
	 * Encodes a message into a padded block of the given type.
	 * 
	 * @param blockType
	 *            One of the PKCS standardized block types
	 * @param blockLength
	 *            The length in bytes of the encoded block
	 * @param message
	 *            The data to pad
	 * 
	 * @return The data as a padded byte block
	 */
	public static byte[] encode(int blockType, int blockLength, byte[] message) 
	{		
		int abort = Flags.abort;
		byte out[];

		// Allocate the output
		out = new byte[blockLength];

		// Leading zero byte
		out[0] = (byte)0;

		// And a block type byte.
		out[1] = (byte)blockType;

		/* Block type is 1 */
		if (blockType == 1)
		{
			/* Pad with 0xFF bytes */
			ByteArrays.fill(out, 2, (byte)0xFF, out.length - 2
				- message.length - 1);

			/* Zero separator before the data */
			out[out.length - message.length - 1] = (byte)0;

			if (abort == 0)
			{
				/* Encode message */
				ByteArrays.copy(message, 0, out, out.length - message.length, message.length);

				return out;
			}
		}

		/* Block type is 2 or 3 or 5 */
		if (blockType == 2 || blockType == 3 || blockType == 5)
		{
			/* Encoded as block type 2 */
			out[1] = (byte)2;

			/* Pad with random non-zero bytes */
			EntropyPool.generateNonZeroRange(out, 2, out.length - 2 - message.length - 1);

			/* Zero separator before the data */
			out[out.length - message.length - 1] = (byte)0;

			if (abort == 0)
			{
				/* Encode message */
				ByteArrays.copy(message, 0, out, out.length - message.length, message.length);

				return out;
			}
		}

		/* Block Type is 4 */
		if (blockType == 4) 
		{
			byte[]	db, dbMask, seed, seedMask, maskedDb;
			int		dbLength;
			int		i;

			dbLength = blockLength - 16 - 1;

			db		= new byte[dbLength];
			maskedDb = new byte[dbLength];
			seed	= new byte[16];

			/* Random first byte with the top bit cleared */
			EntropyPool.generateNonZeroRange(out, 0, 1);
			out[0] &= 0x7F;

			/* Magic number */
			db[0] = '\u0003';
			db[1] = '\u0001';

			/* Zero bytes */
			ByteArrays.fill(db, 2, (byte)0, 7);

			/* Copy message bytes 4..11 and 14..21, zero the rest */
			for (i = 0; i < dbLength - 9; i++)
			{
				if (i < 8)
				{
					db[i + 9] = message[i + 4];
					if (abort == 0)
					{
						continue;
					}
				}
				if (i < 16)
				{		
					db[i + 9] = message[i + 6];
					if (abort != 0)
					{
						db[i + 9] = '\u0000';
					}
				}
				else 
				{
					db[i + 9] = '\u0000';
				}

				if (abort != 0) {
					break;
				}
			}

			EntropyPool.generateRange(seed, 0, 16);

			dbMask = maskGenerate(seed, 111);
			for (i = 0; i < dbLength; i++) {
				maskedDb[i] = (byte) (db[i] ^ dbMask[i]);
				out[i+1] = maskedDb[i];
				if (abort != 0) {
					break;
				}
			}

			/* The seed is masked with 16 bytes of the digest of the masked data */
			seedMask = sha1Tail(maskedDb);

			for (i = 0; i < 16; i++) {
				out[i + dbLength + 1] = (byte)(seed[i] ^ seedMask[i]);
				if (abort != 0) {
					break;
				}
			}

			return out;
		}

		/* Copy the message into the end of the block */
		ByteArrays.copy(message, 0, out, out.length - message.length, message.length);

		return out;
	}

	private static byte[] sha1Tail(byte[] input) {
		byte[] out = new byte[16];

		BaseDigest digest;

		digest = new Sha1Digest();
		digest.update(input);
		byte[] hash = digest.digest();

		ByteArrays.copy(hash, 4, out, 0, out.length);
		ByteArrays.wipe(hash);
		return out;
	}

	private static byte[] maskGenerate(byte[] input, int outputLength) {
		byte	count[];
		byte	temp[], results[], output[];

		int		i;
		Sha1Digest sha1;

		/* Allocate and copy the input for counting */
		count = new byte[input.length + 1];

		results	= new byte[2000];

		output	= new byte[outputLength];

		sha1 = new Sha1Digest();

		ByteArrays.copy(input, count);

		temp = null;
		for (i = 0; i < 6; i++)
		{
			count[input.length] = (byte)(i);

			sha1.reset();

			sha1.update(count);

			temp = sha1.digest();

			/* And add the digest to the results so far */
			ByteArrays.copy(temp, 0, results, 20 * i, 20);

			if (Flags.abort != 0) {
				break;
			}
		}

		ByteArrays.copy(results, output);

		ByteArrays.wipe(temp);
		ByteArrays.wipe(results);

		return output;
	}
}
