/*
 * Builds a PIN cryptogram string: the RSA-wrapped key stream state, the PIN block type and format
 * as one hex digit each, the encrypted PIN block, a caller-supplied suffix, and a MAC over all of
 * these. setKeys must be called before build so SessionCipher has a modulus. build resets every
 * field, rekeys the cipher, optionally overrides its IV, and clears the PIN fields once the block
 * is encrypted. The intermediate strings are kept in fields that the next build or finalize
 * resets.
 */
package pin.block;

import pin.block.session.PinFields;
import pin.block.session.SessionCipher;
import com.valravel.webpin.crypto.EntropyPool;
import com.valravel.webpin.crypto.WPException;

public class PinCryptogramBuilder {
    public static final int MODE_LONG = 2;
    public static final int TYPE_SHA1_ACCOUNT = 3;
    public static final int DEFAULT_MODE;
    private String result;
    private String cryptogram;
    private String pinBlock;
    public static final int FLAG_FOUR = 4;
    private String mac;
    private String macInput;
    public static final int TYPE_MD5_ACCOUNT = 2;
    private SessionCipher engine;
    private static final String DECODED_TEXT;
    public static final int TYPE_MD5 = 1;
    private String encryptedPinBlock;
    public static final int MODE_SHORT = 1;

    static {
        DECODED_TEXT = decodeText("");
        DEFAULT_MODE = 0;
    }

    public PinCryptogramBuilder() {
        // One SessionCipher is reused across builds; build rekeys it on every call.
        this.engine = new SessionCipher();
        EntropyPool.setMinEntropy(112);
        EntropyPool.setMaxEntropy(264);
    }

    /**
     * XORs each character with a key chosen by position modulo 5; positions 3 and 4 share a key
     * because both reach the default case.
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
                            key = 23;
                            break;
                        case 1:
                            key = 124;
                            break;
                        case 2:
                            key = 13;
                            break;
                        default:
                            key = 79;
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

    private void reset() {
        // clears the session cipher's key material
        this.engine.clearKey();
        this.cryptogram = "";
        this.encryptedPinBlock = "";
        this.pinBlock = "";
        this.macInput = "";
        this.mac = "";
        this.result = "";
    }

    public String getCryptogram() {
        return this.cryptogram;
    }

    public String build(int type, int format, byte[] iv, String pin, String accountNumber, String suffix) throws WPException {
        this.reset();
        PinFields fields = new PinFields();
        fields.setAccountNumber(accountNumber);
        fields.setPin(pin);
        // generates fresh session keys
        this.engine.rekey();
        if (iv != null) {
            this.engine.setIv(iv);
        }
        // RSA-wrapped session key
        this.cryptogram = this.engine.getEncryptedKey();
        // format is passed as the cipher mode (1 block by block, 2 CBC); an invalid type or format
        // throws here, before anything is MACed.
        this.encryptedPinBlock = this.engine.encryptToHex(fields.buildBlock(type), format, 2);
        fields.clear();
        this.macInput = decodeText("");
        this.macInput = this.macInput.concat(String.valueOf(this.cryptogram));
        // forDigit gives one hex character, so type 3 and format 2 add "3" and "2"; the valid
        // ranges (types 0 to 4, formats 1 and 2) always fit in one digit.
        this.macInput = this.macInput.concat(String.valueOf(Character.forDigit(type, 16)));
        this.macInput = this.macInput.concat(String.valueOf(Character.forDigit(format, 16)));
        this.macInput = this.macInput.concat(String.valueOf(this.encryptedPinBlock));
        // String.valueOf turns a null suffix into the text "null" instead of throwing.
        this.macInput = this.macInput.concat(String.valueOf(suffix));
        // getBytes uses the platform default charset; the MAC covers everything in macInput, and
        // build returns macInput with the MAC hex appended.
        this.mac = this.engine.macHex(this.macInput.getBytes());
        this.result = this.macInput.concat(String.valueOf(this.mac));
        return this.result;
    }

    public void setKeys(String modulusHex, String exponentHex) {
        this.engine.setKeyHex(modulusHex, exponentHex);
    }

    @Override
    protected void finalize() {
        this.reset();

        try {
            super.finalize();
        } catch (Throwable ignored) {
        }
    }
}
