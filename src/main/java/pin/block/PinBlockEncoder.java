/*
 * Encrypts a data block under a freshly generated DES-family session key and returns the session
 * key wrapped with an RSA public key, followed by the ciphertext, both as uppercase hex. Callers
 * set the RSA key with setPublicKey, and optionally the key length with setKeyLength, before
 * calling encode. encode checks role, format, IV and key length, then generates the key (and the
 * IV unless one is given) and zero-pads the data to 8-byte blocks. It encrypts through
 * encryptBlocks and wraps the key through encodeRsa. The key, IV, header and ciphertext hex live
 * in fields that each encode call overwrites, so getHeader and getCipherHex report the most recent
 * call.
 */
package pin.block;

import app.pin.block.cipher.ThreeKeyCipher;
import com.valravel.webpin.crypto.BlockCipher;
import com.valravel.webpin.crypto.ByteArrays;
import com.valravel.webpin.crypto.CbcEngine;
import com.valravel.webpin.crypto.TwoKeyCipher;
import com.valravel.webpin.crypto.DesCipher;
import com.valravel.webpin.crypto.EntropyPool;
import com.valravel.webpin.crypto.Flags;
import com.valravel.webpin.crypto.Hex;
import com.valravel.webpin.crypto.PinCipher;
import com.valravel.webpin.crypto.PkcsPadding;
import com.valravel.webpin.crypto.WPException;

import java.math.BigInteger;

public class PinBlockEncoder {
    private static final int ROLE_ACQUIRER = 6;
    public static final int ROLE_ISSUER = 5;
    public static final int ROLE_TERMINAL = 4;
    private static final int FORMAT_HYBRID = 3;
    public static final int ROLE_RECEIVER = 2;
    public static final int FORMAT_ENCRYPTED = 2;
    private static final String DECODED_TEXT;
    public static final int FORMAT_PLAIN = 1;
    /**
     * Session key length in bytes; the default of 16 makes encryptBlocks pick TwoKeyCipher and
     * satisfies the receiver role's check in encode.
     */
    private int keyLength = 16;
    private BigInteger modulus = null;
    private String cipherHex;
    private static final int ROLE_RELAY = 3;
    private String header;
    private BigInteger exponent = null;
    /**
     * The 8-byte IV used for CBC chaining and passed to the RSA wrap; encode refills it on every
     * call, either from the caller's IV or at random.
     */
    private byte[] blockIv = new byte[8];
    private static final int ROLE_SENDER = 1;
    private static final int DEFAULT_ROLE;
    private static final int DEFAULT_FORMAT;
    /**
     * Allocated lazily by encode and replaced, after wiping, whenever keyLength no longer matches
     * its size.
     */
    private byte[] sessionKey = null;
    private byte[] tempKey = null;

    static {
        DECODED_TEXT = decodeText("");
        DEFAULT_FORMAT = 0;
        DEFAULT_ROLE = 0;
    }

    public PinBlockEncoder() {
        // These are static calls on EntropyPool, so the bounds belong to the pool rather than to
        // this instance.
        EntropyPool.setMinEntropy(112);
        EntropyPool.setMaxEntropy(201);
    }

    // Wraps the session key (and IV) with the RSA public key and returns it as hex.
    private String encodeRsa(int role, byte[] key, byte[] iv) throws WPException {
        int flag = Flags.check;
        // Modulus size in bytes, rounded from the bit length: a 1024-bit modulus gives (1024 + 1)
        // / 8 = 128 and a 2048-bit one gives 256.
        int modulusBytes = (modulus.bitLength() + 1) / 8;
        String result;
        // Issuer and relay keys are padded to the modulus size with padding type 2 and raised to
        // the public exponent directly; the IV does not enter this path.
        if (role == ROLE_ISSUER || role == ROLE_RELAY) {
            byte[] padded = PkcsPadding.encode(2, modulusBytes, key);
            result = new BigInteger(padded).modPow(exponent, modulus).abs().toString(16).toUpperCase();
            if (role == ROLE_RELAY) {
                // The relay header gets a "0" and then keyLength / 8 appended, so with a 16-byte
                // key it ends in "02".
                result = result.concat(Integer.toString(0)).concat(Long.toString(keyLength / 8));
                if (flag != 0) {
                    result = PinCipher.rsaEncryptBlock(modulus, exponent, role, key, iv);
                }
            }
        } else {
            // Receiver and terminal roles hand key and IV to the inherited PinCipher routine.
            result = PinCipher.rsaEncryptBlock(modulus, exponent, role, key, iv);
        }
        // left-pad the hex string to the full modulus length
        while (result.length() < modulusBytes * 2) {
            result = "0".concat(String.valueOf(result));
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, so the result has the same
     * length as the input and a second call with the same input restores the original text.
     */
    private static String decodeText(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        if (index < length) {
            do {
                int position = index;
                while (true) {
                    char current = chars[index];
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 103;
                            break;
                        case 1:
                            key = 114;
                            break;
                        case 2:
                            key = 61;
                            break;
                        case 3:
                            key = 42;
                            break;
                        default:
                            key = 74;
                    }
                    chars[index] = (char) (current ^ key);
                    position++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = position;
            } while (index < length);
        }
        return new String(chars);
    }

    // Fills the key (and IV) with random bytes until the key is not a weak DES key.
    private void prepareKeys(byte[] key, byte[] iv) {
        int done = 0;
        while (done == 0) {
            EntropyPool.generate(key);
            if (iv != null) {
                EntropyPool.generate(iv);
            }
            // Odd parity is set before the weak-key test so the test sees the key bytes as they
            // will be used.
            DesCipher.setOddParity(key);
            // A weak key sends the loop back to regenerate both key and IV, so the IV never comes
            // from a round whose key was rejected.
            if (DesCipher.isWeak(key)) {
                continue;
            }
            done = 1;
            if (Flags.check != 0) {
                break;
            }
        }
    }

    private boolean isValidFormat(int format) {
        // Only formats 1 (plain) and 2 (encrypted) pass; FORMAT_HYBRID is rejected.
        return format > 0 && format < 3;
    }

    // Picks the cipher by key length and encrypts the data block by block (CBC for format 2, else ECB).
    private byte[] encryptBlocks(int format, byte[] key, byte[] iv, byte[] data) {
        int flag = Flags.check;
        BlockCipher cipher;
        CbcEngine cbc;
        select: {
            // The key length picks the cipher: 8 bytes gives single DES, 16 gives TwoKeyCipher and
            // any other length falls through to ThreeKeyCipher.
            if (key.length == 8) {
                cipher = new DesCipher(key);
                cbc = new CbcEngine(cipher);
                if (flag == 0) {
                    break select;
                }
            }
            if (key.length == 16) {
                cipher = new TwoKeyCipher(key);
                cbc = new CbcEngine(cipher);
                if (flag == 0) {
                    break select;
                }
            }
            cipher = new ThreeKeyCipher(key);
            cbc = new CbcEngine(cipher);
        }
        // The output has the same length as the input and is written 8 bytes at a time, so data
        // must already be a multiple of 8; encode pads it first.
        byte[] output = new byte[data.length];
        int offset = 0;
        // Format 2 chains the blocks in CBC starting from iv and returns once every block is done;
        // format 1 encrypts each block on its own.
        if (format == FORMAT_ENCRYPTED) {
            cbc.init(iv);
            int cbcOffset = 0;
            do {
                if (cbcOffset >= output.length) {
                    return output;
                }
                cbc.process(data, cbcOffset, output, cbcOffset);
                cbcOffset += 8;
            } while (flag == 0);
        }
        while (offset < output.length) {
            cipher.encryptBlock(data, offset, output, offset);
            offset += 8;
            if (flag != 0) {
                break;
            }
        }
        return output;
    }

    private boolean isSupportedRole(int role) {
        // Only receiver, terminal and issuer roles pass, so encode rejects every other role code
        // before any key is generated.
        return role == ROLE_RECEIVER || role == ROLE_TERMINAL || role == ROLE_ISSUER;
    }

    public String getHeader() {
        return this.header;
    }

    public String encode(int role, int format, byte[] iv, byte[] data) throws WPException {
        int flag = Flags.check;
        // Each rejection carries its own code: 41 for role, 42 for format, 50 for IV length and 51
        // for key length.
        if (!this.isSupportedRole(role)) {
            throw new WPException(41, decodeText("").concat(String.valueOf(role)));
        }
        if (!this.isValidFormat(format)) {
            throw new WPException(42, decodeText("").concat(String.valueOf(format)));
        }
        if (iv != null && iv.length != 8) {
            throw new WPException(50, decodeText("").concat(String.valueOf(iv.length)));
        }
        // Receiver requires a 16-byte key and terminal an 8-byte one; issuer accepts whatever
        // length has been set.
        if (role != ROLE_RECEIVER) {
            if (role == ROLE_TERMINAL && this.keyLength != 8) {
                throw new WPException(51, decodeText(""));
            }
        } else if (this.keyLength != 16) {
            throw new WPException(51, decodeText(""));
        }
        allocate: {
            if (this.sessionKey == null) {
                this.sessionKey = new byte[this.keyLength];
                if (flag == 0) {
                    break allocate;
                }
            }
            if (this.sessionKey.length != this.keyLength) {
                ByteArrays.wipe(this.sessionKey);
                this.sessionKey = new byte[this.keyLength];
            }
        }
        // With a caller IV, only the key is generated and the IV is copied into blockIv, so the
        // caller's array is not kept; without one, both come from the pool together.
        if (iv != null) {
            this.prepareKeys(this.sessionKey, null);
            ByteArrays.copy(iv, 0, this.blockIv, 0, this.blockIv.length);
            if (flag != 0) {
                this.prepareKeys(this.sessionKey, this.blockIv);
            }
        } else {
            this.prepareKeys(this.sessionKey, this.blockIv);
        }
        // pad the data to a multiple of the 8-byte block size
        int remainder = data.length & 7;
        byte[] padded;
        if (remainder > 0) {
            padded = new byte[data.length + (8 - remainder)];
            ByteArrays.copy(data, 0, padded, 0, data.length);
            ByteArrays.wipeRange(padded, data.length, padded.length - data.length);
            if (flag != 0) {
                padded = data;
            }
        } else {
            // An already aligned input is used as is, so the wipe after encryption clears the
            // caller's data array.
            padded = data;
        }
        byte[] encrypted = this.encryptBlocks(format, this.sessionKey, this.blockIv, padded);
        ByteArrays.wipe(padded);
        this.cipherHex = Hex.encode(encrypted).toUpperCase();
        // The header is built after encryption; encode returns it concatenated with the ciphertext
        // hex.
        this.header = this.encodeRsa(role, this.sessionKey, this.blockIv);
        return this.header.concat(String.valueOf(this.cipherHex));
    }

    public void setPublicKey(String modulusHex, String exponentHex) {
        // Both values are parsed as hexadecimal; encodeRsa reads modulus and exponent, so this
        // must be called before encode.
        this.modulus = new BigInteger(modulusHex, 16);
        this.exponent = new BigInteger(exponentHex, 16);
    }

    // Sets the session key length in bytes (8, 16 or 24); the terminal role takes 8, the receiver 16.
    public void setKeyLength(int keyLength) {
        // No range check is made here; encode enforces the receiver and terminal lengths, and
        // encryptBlocks treats any length other than 8 or 16 as three-key.
        this.keyLength = keyLength;
    }

    public String getCipherHex() {
        return this.cipherHex;
    }

    @Override
    protected void finalize() {
        // Wipes the key arrays and IV when the object is finalized, so key bytes do not stay in
        // freed memory.
        if (this.sessionKey != null) {
            ByteArrays.wipe(this.sessionKey);
        }
        if (this.tempKey != null) {
            ByteArrays.wipe(this.tempKey);
        }
        ByteArrays.wipe(this.blockIv);

        try {
            super.finalize();
        } catch (Throwable ignored) {
        }
    }
}
