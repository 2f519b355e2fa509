package com.valravel.webpin.crypto;

import java.math.BigInteger;

/**
 * The PIN cipher implementation for WebPIN.  It works like this:
 * <ol>
 *   <li> The IV (initialization vector) is set to all zeros.
 *   <li> The client passes the RSA public key (modulus and public exponent) to
 *        {@link #setKeyHex}.
 *   <li> The client may call {@link #addSeed} to add entropy for key
 *        generation.
 *   <li> {@link #rekey} generates a new random 16-byte key.
 *   <li> {@link #getEncryptedKey} will return a hex-encoded string that
 *        contains the key and the IV, encrypted to the previously-provided
 *        public key.
 * </ol>
 */
public class PinCipher {
	public static final int PADDING_ZERO = 0;

	public static final int PADDING_PKCS = 1;

	public static final int FORMAT_TYPE = 2;

	/**
	 * The byte length of the header
	 */
	private static final int HEADER_LENGTH = 4;

	/**
	 * Zeroed IV
	 */
	private static byte[] ZERO_IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * The RSA public key modulus
	 */
	protected BigInteger modulus = null;

	/**
	 * The RSA public key exponent
	 */
	protected BigInteger exponent = null;

	/**
	 * The encryption key
	 */
	protected byte[] key = new byte[16];

	/**
	 * Wraps two byte blocks into a DER structure, pads it and encrypts it
	 * with the RSA public key.
	 * 
	 * @param modulus  the public key modulus; must be non-null
	 * @param exponent the public key exponent; must be non-null
	 * @param pad      the padding type
	 * @param optag    the first block to wrap
	 * @param data     the second block to wrap
	 * @return a hex-encoded string
	 * @throws WPException if a public key component is missing
	 */
	public static String rsaEncryptBlock(BigInteger modulus, BigInteger exponent, int pad,
			byte[] optag, byte[] data) throws WPException {
		int check = Flags.check;
		if (modulus == null || exponent == null) {
			throw new WPException(30, decodeText(""));
		}
		int blockLength = (modulus.bitLength() + 1) / 8;
		// fit the data into a DER structure.
		byte[] bigData = new byte[optag.length + 4 + 1 + 1 + 8];
		// data is wrapped into a 'SEQUENCE' structure
		int offset = 0;
		bigData[offset++] = (byte) 0x30;
		bigData[offset++] = (byte) (bigData.length - 2);
		// wrap the optag as an OCTET STRING
		bigData[offset++] = (byte) 4;
		bigData[offset++] = (byte) optag.length;
		ByteArrays.copy(optag, 0, bigData, offset, optag.length);
		offset += optag.length;
		// wrap the data as an OCTET STRING
		bigData[offset++] = (byte) 4;
		bigData[offset++] = (byte) data.length;
		ByteArrays.copy(data, 0, bigData, offset, data.length);
		offset += data.length;
		// do the padding
		byte[] padded = PkcsPadding.encode(pad, blockLength, bigData);
		// delete the data
		BigInteger bigint = new BigInteger(padded);
		ByteArrays.wipe(padded);
		ByteArrays.wipe(bigData);
		// encrypt the data
		bigint = bigint.modPow(exponent, modulus);
		// convert data to the ASCII
		String res = bigint.abs().toString(16).toUpperCase();
		// The result should be encoded as hex, with leading zeros
		while ((res.length() < (blockLength * 2))) {
			res = "0".concat(res);
			if (check != 0) {
				ByteArrays.flag ^= true;
				break;
			}
		}
		return res;
	}

	/**
	 * The master CBC-MAC function for WebPIN.
	 * 
	 * @param key the key
	 * @param ivb the IV block
	 * @param msg the complete message block
	 * @return the first four bytes of the CBC output.
	 */
	private byte[] computeMac(byte[] key, byte[] ivb, byte[] msg) {
		TwoKeyCipher cipher = new TwoKeyCipher(key);
		CbcEngine cbc = new CbcEngine(cipher);
		// allocate the output
		byte[] block = new byte[8];
		// set the IV
		cbc.init(ivb);
		// encrypt the message in eight-byte blocks
		// note: the 'last' flag is set before the final block
		for (int i = 0, l = msg.length - 8; i < msg.length; i += 8) {
			if (i == l) {
				cipher.setLast(true);
			}
			cbc.process(msg, i, block, 0);
			if (Flags.check != 0) {
				break;
			}
		}
		// copy out the first four bytes
		byte[] out = new byte[4];
		ByteArrays.copy(block, 0, out, 0, 4);
		// clear the ending
		cipher.clear();
		cbc.close();
		// wipe traces of block
		ByteArrays.wipe(block);
		return out;
	}

	/**
	 * Decodes an obfuscated string.
	 * 
	 * @param s the encoded text
	 * @return the original version of the text.
	 */
	private static String decodeText(String s) {
		char[] c = s.toCharArray();
		for (int i = 0, l = c.length; i < l; ++i) {
			switch (i % 5) {
				case 0:
					c[i] = (char) (c[i] ^ (char) 0x6a);
					break;
				case 1:
					c[i] = (char) (c[i] ^ (char) 0x10);
					break;
				case 2:
					c[i] = (char) (c[i] ^ (char) 0x52);
					break;
				case 3:
					c[i] = (char) (c[i] ^ (char) 0x16);
					break;
				default:
					c[i] = (char) (c[i] ^ (char) 0x07);
					break;
			}
		}
		return new String(c);
	}

	/**
	 * Encrypts the provided data with the internal key.
	 * 
	 * @param data the native data block
	 * @return the hex-encoded MAC of the provided data block
	 */
	public String macHex(byte[] data) throws WPException {
		return Hex.encode(encrypt(data)).toUpperCase();
	}

	/**
	 * Generates a new encryption key for use with the cipher. Runs a self-test
	 * on the key before returning.
	 * 
	 */
	public void rekey() {
		boolean keyOk = false;
		while (!keyOk) {
			EntropyPool.generate(key);
			DesCipher.setOddParity(key);
			if (!DesCipher.isWeak(key)) {
				keyOk = true;
				if (Flags.check != 0)
					break;
			}
		}
	}

	/**
	 * Adds the bytes of the given string to the global entropy pool.
	 * 
	 * @param key the "key" to add
	 */
	public void addSeed(String key) {
		EntropyPool.addEntropy(key.getBytes());
	}

	/**
	 * Pass in the modulus and exponent of the public key as a hex-encoded
	 * string.
	 * 
	 * @param modulus  the public key modulus
	 * @param exponent the public key exponent
	 */
	public void setKeyHex(String modulus, String exponent) {
		this.modulus = new BigInteger(modulus, 16);
		this.exponent = new BigInteger(exponent, 16);
	}

	/**
	 * Pass in the modulus and exponent of the public key.
	 * 
	 * @param modulus  the public key modulus
	 * @param exponent the public key exponent
	 */
	public void setKey(BigInteger modulus, BigInteger exponent) {
		this.modulus = modulus;
		this.exponent = exponent;
	}

	/**
	 * pad the DES block with the provided padding.
	 * 
	 * @param block  the input block
	 * @param padder the padding function to use
	 * @return the padded block. This value MAY be the same as block if padding
	 *         isn't necessary
	 */
	protected byte[] pad(byte[] block, int padder) {
		// do the block end padding.
		int check = Flags.check;
		int remainder;
		if ((remainder = block.length & 0x7) == 0) {
			// we don't need to pad
			return block;
		} else {
			int padLength = 8 - remainder;
			byte[] padded = new byte[block.length + padLength];
			ByteArrays.copy(block, 0, padded, 0, block.length);
			if (padder == PADDING_PKCS) {
				ByteArrays.fill(padded, block.length, (byte) padLength, padLength);
				if (check == 0) {
					return padded;
				}
			}
			if (padder == PADDING_ZERO) {
				ByteArrays.fill(padded, block.length, (byte) 0, padLength);
				if (check == 0) {
					return padded;
				}
			}
			// random pad the solution, and return.
			EntropyPool.generateRange(padded, block.length, padLength);
			return padded;
		}
	}

	/**
	 * Generates the encrypted key block that we send to the server. The key
	 * and the zero IV are encrypted with the public key.
	 * 
	 * @return a hex-encoded string representing the encrypted key.
	 * @throws WPException if a public key component is missing
	 */
	public String getEncryptedKey() throws WPException {
		return rsaEncryptBlock(modulus, exponent, FORMAT_TYPE, key, ZERO_IV);
	}

	/**
	 * Computes the CBC MAC of the clear-text PIN block with the random key.
	 * If there is no key, an exception is thrown.
	 * 
	 * @param bx the clear-text PIN block
	 * @return 4-bytes of the last DES block
	 */
	public byte[] encrypt(byte[] bx) throws WPException {
		// check sanity
		if (key == null) {
			throw new WPException(22, decodeText(""));
		}
		return computeMac(key, ZERO_IV, padZeros(bx));
	}

	/**
	 * A padding function for the encryption process. This function appends zero
	 * bytes to the end of the provided block until its size becomes evenly
	 * divisible by 8.
	 * 
	 * @param bx the input value
	 * @return the padded value
	 */
	protected byte[] padZeros(byte[] bx) {
		return pad(bx, PADDING_ZERO);
	}

	/**
	 * Returns an array containing the 2 RSA key components.
	 * 
	 * @return a BigInteger[] extracted form this key
	 * @throws WPException if a public key component is missing
	 */
	public BigInteger[] getKeyComponents() throws WPException {
		if (modulus == null || exponent == null) {
			throw new WPException(30, decodeText(""));
		}
		return new BigInteger[] { modulus, exponent };
	}

	/**
	 * @return the key size of the public key.
	 */
	public int getKeySize() throws WPException {
		if (modulus == null) {
			throw new WPException(30, decodeText(""));
		}
		return (modulus.bitLength() + 1) / 8;
	}

	/**
	 * It's a good practice to call this method when the
	 * PinCipher is no longer useful to wipe the sensitive
	 * data from the memory.
	 */
	public void clearKey() {
		if (key != null) {
			ByteArrays.wipe(key);
		}
	}

	/**
	 * just in case this object is GC'd, run the wipe function.
	 */
	@Override
	protected void finalize() {
		clearKey();
		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}
}
