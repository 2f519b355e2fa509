/*
 * Checked exception carrying an integer failure code; PersofileManager throws it with 31.
 */
package app.bank.service;

public class OtpException extends Exception {
    private int code;
    OtpException(int code) {
        this.code = code;
    }
}
