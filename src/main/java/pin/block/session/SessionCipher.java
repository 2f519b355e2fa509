package pin.block.session;

import com.valravel.webpin.crypto.WPException;
import com.valravel.webpin.crypto.a_2;
import com.valravel.webpin.crypto.d;
import com.valravel.webpin.crypto.e;
import com.valravel.webpin.crypto.f;
import com.valravel.webpin.crypto.k;
import com.valravel.webpin.crypto.m;

import java.math.BigInteger;

public class SessionCipher extends m {

    private KeyStreamGenerator streamGenerator = null;

    private byte[] keyIv;

    private byte[] block;

    public SessionCipher() {
        this.block = new byte[16];
        this.keyIv = new byte[8];
    }

    // Encrypts with a two-key cipher, in CBC mode when mode is 2, else block by block.
    private byte[] cbcCrypt(byte[] key, byte[] iv, byte[] data, int mode) {
        boolean flag = WPException.b;
        e cipher = new e(key);
        byte[] output = new byte[data.length];
        int offset = 0;
        if (mode == 2) {
            d cbc = new d(cipher);
            cbc.d(iv);
            int cbcOffset = 0;
            while (cbcOffset < output.length) {
                cbc.a(data, cbcOffset, output, cbcOffset);
                cbcOffset += 8;
                if (flag) {
                    break;
                }
            }
            cbc.b();
            if (!flag) {
                cipher.b();
                return output;
            }
        }
        while (offset < output.length) {
            cipher.a(data, offset, output, offset);
            offset += 8;
            if (flag) {
                break;
            }
        }
        cipher.b();
        return output;
    }

    private static String decodeText2(String text) {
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
        return k.e(this.encryptBytes(data, mode, padding)).toUpperCase();
    }

    public boolean isValidMode(int mode) {
        return mode > 0 && mode < 3;
    }

    // Draws new session key, IV and base key from a fresh key stream until neither key is weak.
    @Override
    public void a() {
        this.streamGenerator = new KeyStreamGenerator((byte) 1);
        int done = 0;
        while (done == 0) {
            this.streamGenerator.feed(this.block);
            this.streamGenerator.feed(this.keyIv);
            this.streamGenerator.feed(g);
            f.d(this.block);
            f.d(g);
            if (f.e(this.block) || f.e(g)) {
                continue;
            }
            if (WPException.b) {
                break;
            }
            done = 1;
        }
    }

    // Returns the key stream state encrypted with the RSA public key.
    @Override
    public String b() throws WPException {
        BigInteger modulus = e;
        if (modulus == null) {
            throw new WPException(30, decodeText2(""));
        }
        return this.streamGenerator.modPowHex(modulus, f_3);
    }

    public byte[] encryptBytes(byte[] data, int mode, int padding) throws WPException {
        if (this.block == null) {
            throw new WPException(22, decodeText2(""));
        }
        if (!this.isValidMode(mode)) {
            throw new WPException(42, decodeText2(""));
        }
        return this.cbcCrypt(this.block, this.keyIv, a(data, padding), mode);
    }

    public void setIv(byte[] iv) throws WPException {
        if (iv == null || iv.length != 8) {
            throw new WPException(50, decodeText2(""));
        }
        a_2.a(iv, this.keyIv);
    }

    // Wipes all key material.
    @Override
    public void e() {
        if (g != null) {
            a_2.a(g);
        }
        if (this.block != null) {
            a_2.a(this.block);
        }
        if (this.keyIv != null) {
            a_2.a(this.keyIv);
        }
    }

    @Override
    protected void finalize() {
        this.e();

        try {
            super.finalize();
        } catch (Throwable ignored) {
        }
    }
}
