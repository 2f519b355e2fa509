/*
 * A stateless singleton that maps a keypad code back to its digit by searching a fixed table,
 * where the position of the match is the digit.
 */
package app.bank.sdk.codec;

/**
 * Turns the four-character code a PIN keypad key stands for back into its digit.
 */
public class KeypadCodec {

    /**
     * Index is the digit; the same codes the keypad screens give each digit.
     */
    private static final String[] CODES = {"4132", "4350", "3257", "1984", "9685", "3417", "4538", "0791", "9254", "6701"};

    private static final KeypadCodec INSTANCE = new KeypadCodec();

    public static KeypadCodec getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the one digit for a key code. Any other code throws IllegalArgumentException.
     */
    public String decode(String code) {
        // A linear scan with equals, so a null code matches nothing and reaches the exception; a
        // returned value is always a single character from 0 to 9, since the table has ten
        // entries.
        for (int digit = 0; digit < CODES.length; digit++) {
            if (CODES[digit].equals(code)) {
                return String.valueOf(digit);
            }
        }
        throw new IllegalArgumentException("not a keypad code: " + code);
    }
}
