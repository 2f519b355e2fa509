/*
 * Holds a validated PIN and a 12-digit account number and turns them into a PIN block. Types 0 and
 * 4 hex-decode the PIN after padding it to 16 or 20 characters. Type 1 returns an MD5 of the PIN;
 * types 2 and 3 take MD5 or SHA-1 and XOR the packed account number into the digest's last 8
 * bytes. setAccountNumber and setPin must succeed before buildBlock, and clear blanks both
 * afterwards.
 */
package pin.block.session;

import com.valravel.webpin.crypto.BaseDigest;
import com.valravel.webpin.crypto.Hex;
import com.valravel.webpin.crypto.Md5Digest;
import com.valravel.webpin.crypto.Sha1Digest;
import com.valravel.webpin.crypto.WPException;

public class PinFields {
    String pin;
    String accountNumber;

    /**
     * XORs each character with a key chosen by position modulo 5; positions 0, 3 and 4 share the
     * same key value.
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
                            key = 44;
                            break;
                        case 1:
                            key = 116;
                            break;
                        case 2:
                            key = 31;
                            break;
                        default:
                            key = 44;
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

    private boolean isValidType(int type) {
        // Accepts block types 0 through 4.
        return type > -1 && type < 5;
    }

    // Packs the account number into 8 bytes; positions outside the number read as '0'.
    private byte[] accountBytes() {
        byte[] bytes = new byte[8];
        int index = 0;
        while (index < bytes.length) {
            // Byte index i takes digits 2i-4 and 2i-3, so bytes 0 and 1 read out of range and
            // become zero: "123456789012" packs to 00 00 12 34 56 78 90 12.
            int digitIndex = (index - 2) * 2;
            bytes[index] = (byte) ((Character.digit(this.digitAt(digitIndex), 16) << 4)
                    + Character.digit(this.digitAt(digitIndex + 1), 16));
            index++;
            if (WPException.stopLoops) {
                break;
            }
        }
        return bytes;
    }

    private char digitAt(int index) {
        // Indexes outside the string, negative ones included, read as '0'; accountNumber must not
        // be null here.
        if (index >= 0 && index < this.accountNumber.length()) {
            return this.accountNumber.charAt(index);
        }
        return '0';
    }

    public void clear() {
        this.pin = "";
        this.accountNumber = decodeText("");
    }

    public void setPin(String pin) throws WPException {
        if (pin == null) {
            throw new WPException(11, decodeText(""));
        }
        // Needs at least 6 characters, each a letter or digit; isLetterOrDigit also accepts
        // non-ASCII letters. The upper limit depends on the block type and is checked in
        // buildBlock.
        if (pin.length() < 6) {
            throw new WPException(11, decodeText(""));
        }
        int index = 0;
        while (index < pin.length()) {
            if (!Character.isLetterOrDigit(pin.charAt(index))) {
                throw new WPException(11, decodeText(""));
            }
            index++;
            if (WPException.stopLoops) {
                break;
            }
        }
        this.pin = pin;
    }

    public byte[] buildBlock(int type) throws WPException {
        String padding = new String(decodeText(""));
        // The account is packed before the type is checked, so the account number must be set even
        // for types 0, 1 and 4, which never use it.
        byte[] account = this.accountBytes();
        if (!this.isValidType(type)) {
            throw new WPException(43, decodeText(""));
        }
        int index = 0;
        byte[] block;
        int targetLength;
        if (type != 0) {
            if (type == 1) {
                BaseDigest digest = new Md5Digest();
                digest.update(this.pin);
                // Type 1 returns the bare 16-byte MD5 digest.
                return digest.digest();
            }
            if (type == 2) {
                BaseDigest digest = new Md5Digest();
                digest.update(this.pin);
                block = digest.digest();
                // XOR the account bytes into the tail of the digest
                int offset = block.length - account.length;
                while (index < account.length) {
                    block[offset] ^= account[index];
                    index++;
                    offset++;
                }
                return block;
            }
            if (type == 3) {
                BaseDigest digest = new Sha1Digest();
                digest.update(this.pin);
                block = digest.digest();
                int offset = block.length - account.length;
                while (index < account.length) {
                    block[offset] ^= account[index];
                    index++;
                    offset++;
                }
                return block;
            }
            if (type != 4) {
                return null;
            }
            int length = this.pin.length();
            // Type 4 allows up to 20 characters, which decode to 10 bytes; type 0 below allows 16
            // characters, which decode to 8 bytes.
            targetLength = 20;
            if (length > 20) {
                throw new WPException(11, decodeText(""));
            }
        } else {
            int length = this.pin.length();
            targetLength = 16;
            if (length > 16) {
                throw new WPException(11, decodeText(""));
            }
        }
        String current = this.pin;
        // Appends the first (target - length) characters of padding: a 6-character PIN of type 0
        // gets 10. pin keeps the padded value, so a second call with the same type appends
        // nothing.
        this.pin = current.concat(padding.substring(0, targetLength - current.length()));
        block = Hex.decode(this.pin);
        return block;
    }

    public void setAccountNumber(String accountNumber) throws WPException {
        String padding = new String(decodeText(""));
        if (accountNumber == null) {
            throw new WPException(12, decodeText(""));
        }
        int length = accountNumber.length();
        int index = 0;
        // left-pad short numbers to 12 characters
        if (length < 12) {
            // Shorter numbers get the leading characters of padding prepended: a 10-digit number
            // gains 2. Longer ones stay too long and are rejected just below with code 12.
            accountNumber = padding.substring(0, 12 - accountNumber.length()).concat(accountNumber);
        }
        if (accountNumber.length() != 12) {
            throw new WPException(12, decodeText(""));
        }
        while (index < accountNumber.length()) {
            // Every character, padding included, must be a decimal digit.
            if (!Character.isDigit(accountNumber.charAt(index))) {
                throw new WPException(12, decodeText(""));
            }
            index++;
            if (WPException.stopLoops) {
                break;
            }
        }
        this.accountNumber = accountNumber;
    }

    @Override
    protected void finalize() {
        try {
            this.setPin("");
            this.setAccountNumber(decodeText(""));
        } catch (WPException ignored) {
        }
    }
}
