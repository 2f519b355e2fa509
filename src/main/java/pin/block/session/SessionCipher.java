/*
 * Extends PinCipher with a 16-byte session key and an 8-byte IV; rekey draws them, together with
 * the inherited key array, from a new KeyStreamGenerator. encryptBytes pads data through the
 * inherited pad and encrypts it with a two-key cipher in cbcCrypt. getEncryptedKey returns the
 * generator's state wrapped under the inherited modulus and exponent, so rekey must run before it.
 * clearKey wipes all three arrays and is called again on finalization.
 */
package pin.block.session;

import com.valravel.webpin.crypto.ByteArrays;
import com.valravel.webpin.crypto.CbcEngine;
import com.valravel.webpin.crypto.TwoKeyCipher;
import com.valravel.webpin.crypto.DesCipher;
import com.valravel.webpin.crypto.Hex;
import com.valravel.webpin.crypto.PinCipher;
import com.valravel.webpin.crypto.WPException;

public class SessionCipher extends PinCipher {

    /**
     * Stays null until rekey; getEncryptedKey dereferences it.
     */
    private KeyStreamGenerator streamGenerator = null;

    private byte[] keyIv;

    private byte[] sessionKey;

    public SessionCipher() {
        this.sessionKey = new byte[16];
        this.keyIv = new byte[8];
    }

    // Encrypts with a two-key cipher, in CBC mode when mode is 2, else block by block.
    private byte[] cbcCrypt(byte[] key, byte[] iv, byte[] data, int mode) {
        boolean flag = WPException.stopLoops;
        TwoKeyCipher cipher = new TwoKeyCipher(key);
        // The output has the same length as the input and is processed 8 bytes at a time, so the
        // data must arrive already padded to whole blocks.
        byte[] output = new byte[data.length];
        int offset = 0;
        if (mode == 2) {
            CbcEngine cbc = new CbcEngine(cipher);
            cbc.init(iv);
            int cbcOffset = 0;
            while (cbcOffset < output.length) {
                cbc.process(data, cbcOffset, output, cbcOffset);
                cbcOffset += 8;
                if (flag) {
                    break;
                }
            }
            // In CBC mode the engine is closed and the cipher cleared before returning; the
            // block-by-block path clears the cipher at its end.
            cbc.close();
            if (!flag) {
                cipher.clear();
                return output;
            }
        }
        while (offset < output.length) {
            cipher.encryptBlock(data, offset, output, offset);
            offset += 8;
            if (flag) {
                break;
            }
        }
        cipher.clear();
        return output;
    }

    /**
     * XORs each character with a key chosen by position modulo 5, so the output has the same
     * length as the input.
     */
    private static String decodeText(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || index < length) {
            do {
                int position = index;
                while (true) {
                    char current = chars[index];
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 98;
                            break;
                        case 1:
                            key = 104;
                            break;
                        case 2:
                            key = 115;
                            break;
                        case 3:
                            key = 12;
                            break;
                        default:
                            key = 63;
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

    public String encryptToHex(byte[] data, int mode, int padding) throws WPException {
        return Hex.encode(this.encryptBytes(data, mode, padding)).toUpperCase();
    }

    public boolean isValidMode(int mode) {
        // Mode 1 encrypts block by block and mode 2 uses CBC; anything else makes encryptBytes
        // throw code 42.
        return mode > 0 && mode < 3;
    }

    // Draws new session key, IV and base key from a fresh key stream until neither key is weak.
    @Override
    public void rekey() {
        // Each rekey seeds a new generator, so the wrapped state from getEncryptedKey changes with
        // every rekey.
        this.streamGenerator = new KeyStreamGenerator((byte) 1);
        int done = 0;
        while (done == 0) {
            // The draw order of session key, IV and key fixes which stream bytes each array
            // receives; changing it changes every key derived from a given state.
            this.streamGenerator.nextBytes(this.sessionKey);
            this.streamGenerator.nextBytes(this.keyIv);
            this.streamGenerator.nextBytes(key);
            DesCipher.setOddParity(this.sessionKey);
            DesCipher.setOddParity(key);
            // If either key is weak, the loop draws further bytes from the same stream rather than
            // reseeding, so the state stays the same.
            if (DesCipher.isWeak(this.sessionKey) || DesCipher.isWeak(key)) {
                continue;
            }
            if (WPException.stopLoops) {
                break;
            }
            done = 1;
        }
    }

    // Returns the key stream state encrypted with the RSA public key.
    @Override
    public String getEncryptedKey() throws WPException {
        if (this.modulus == null) {
            throw new WPException(30, decodeText(""));
        }
        // The wrapped value is the stream state, not the session key; the keys rekey drew come
        // from that state.
        return this.streamGenerator.modPowHex(this.modulus, exponent);
    }

    public byte[] encryptBytes(byte[] data, int mode, int padding) throws WPException {
        if (this.sessionKey == null) {
            throw new WPException(22, decodeText(""));
        }
        if (!this.isValidMode(mode)) {
            throw new WPException(42, decodeText(""));
        }
        // padding selects the inherited pad scheme; the padded copy is encrypted with the session
        // key and IV.
        return this.cbcCrypt(this.sessionKey, this.keyIv, pad(data, padding), mode);
    }

    public void setIv(byte[] iv) throws WPException {
        if (iv == null || iv.length != 8) {
            throw new WPException(50, decodeText(""));
        }
        // The IV is copied rather than kept, and rekey overwrites it, so call this after rekey.
        ByteArrays.copy(iv, this.keyIv);
    }

    // Wipes all key material.
    @Override
    public void clearKey() {
        // Each array is wiped in place; the arrays stay allocated, so a later rekey refills them.
        if (key != null) {
            ByteArrays.wipe(key);
        }
        if (this.sessionKey != null) {
            ByteArrays.wipe(this.sessionKey);
        }
        if (this.keyIv != null) {
            ByteArrays.wipe(this.keyIv);
        }
    }

    @Override
    protected void finalize() {
        this.clearKey();

        try {
            super.finalize();
        } catch (Throwable ignored) {
        }
    }
}
