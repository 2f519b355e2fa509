/*
 * Single DES on one 8-byte key, plus static helpers for new DES key material: one forces odd
 * parity and one tests each 8-byte part against the weak and semi-weak keys. The constructor gives
 * the base class a clone, so clear wipes that copy and not the caller's array.
 */
package com.valravel.webpin.crypto;

/**
 * Single DES with an 8-byte key, and the checks run on freshly generated
 * DES keys of any multiple of 8 bytes.
 */
public class DesCipher extends BlockCipher {
	/**
	 * The weak and semi-weak DES keys, with odd parity
	 */
	private static final long[] WEAK_KEYS = { 0x0101010101010101L, 0xFEFEFEFEFEFEFEFEL,
			0xE0E0E0E0F1F1F1F1L, 0x1F1F1F1F0E0E0E0EL, 0x011F011F010E010EL, 0x1F011F010E010E01L,
			0x01E001E001F101F1L, 0xE001E001F101F101L, 0x01FE01FE01FE01FEL, 0xFE01FE01FE01FE01L,
			0x1FE01FE00EF10EF1L, 0xE01FE01FF10EF10EL, 0x1FFE1FFE0EFE0EFEL, 0xFE1FFE1FFE0EFE0EL,
			0xE0FEE0FEF1FEF1FEL, 0xFEE0FEE0FEF1FEF1L };

	public DesCipher(byte[] key) {
		super("DES", key.clone());
	}

	/**
	 * Sets every byte of the key to odd parity, as DES keys carry it.
	 */
	public static void setOddParity(byte[] key) {
		for (int i = 0; i < key.length; ++i) {
			// The low bit of each byte is the parity bit, so it is dropped, and it is set to 1
			// only when the other seven bits hold an even count: 0x00 becomes 0x01, and 0x03
			// becomes 0x02.
			int b = key[i] & 0xFE;
			key[i] = (byte) (b | ((Integer.bitCount(b) & 1) ^ 1));
		}
	}

	/**
	 * @return true if any 8-byte part of the key is a weak or semi-weak DES
	 *         key
	 */
	public static boolean isWeak(byte[] key) {
		// Only whole 8-byte parts are checked; for a 20-byte key, bytes 16 to 19 are ignored.
		for (int off = 0; off + 8 <= key.length; off += 8) {
			long part = 0;
			for (int i = 0; i < 8; ++i) {
				// The parity bit of every byte is forced to 1 here and in the comparison below, so
				// a key matches a weak key whatever its parity; for example, eight zero bytes
				// become 0x0101010101010101, which is the first entry.
				part = (part << 8) | (key[off + i] & 0xFE | 1) & 0xFF;
			}
			for (long weak : WEAK_KEYS) {
				if (part == (weak | 0x0101010101010101L)) {
					return true;
				}
			}
		}
		return false;
	}
}
