/*
 * Screen where the user enters a transaction PIN twice on an on-screen keypad whose digit images
 * are shuffled each time the screen is created. onCreate binds the ten digit buttons, then
 * initViews creates the BankingService, DeviceStore and progress dialog and clears input, then the
 * clear and backspace buttons and the shuffled keypad are wired. Key, touch, backspace, clear and
 * submit handling live in separate listener classes that work on this activity's package-visible
 * fields such as pwdBuffer, confirmBuffer, activeField and digitCodes. On submit, validatePin
 * compares the two entries, checks pattern strength, encrypts newPin and sends it with
 * signupDevice; sendPinRequest sends the same stored encrypted value through confirmSignup.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import app.bank.service.DeviceStore;
import app.bank.service.BankingService;
import com.brarator.token.R;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.DialogFactory;
import com.brarator.token.util.InputValidator;
import com.brarator.token.util.StyledDialogBuilder;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

public class SetTransactionPasswordActivity extends BaseTokenActivity {
    String tag4 = SetTransactionPasswordActivity.class.getSimpleName();
    private BankingService bankingService;
    String pin;
    String newPin;
    String confirmPin;
    String encryptedPin;
    TextView hintText;
    TextView securityTipsText;
    MaterialDialog progressDialog;
    ImageButton backspaceButton;
    ImageButton clearButton;
    Button setPinButton;
    /**
     * Filled in onCreate in the same order as digitButtonIds, so digitButtons[i] is the view with
     * id digitButtonIds[i].
     */
    private ImageButton[] digitButtons = new ImageButton[10];
    TextView pwdEdit;
    TextView confirmPwdEdit;
    String pwdBuffer = "";
    String confirmBuffer = "";
    /**
     * Which entry field takes keypad input; resetInput sets it to 0 while focusing pwdEdit.
     */
    int activeField = 0;

    /**
     * Maps a digit button's view id to the fixed code string for the digit image it currently
     * shows; filled by setupDigitPad after shuffling.
     */
    Map<Integer, String> digitCodes = new HashMap<Integer, String>();

    private DeviceStore encrypter;
    private int[] digitButtonIds = {R.id.chimgbtn0, R.id.chimgbtn1, R.id.chimgbtn2, R.id.chimgbtn3, R.id.chimgbtn4, R.id.chimgbtn5, R.id.chimgbtn6, R.id.chimgbtn7,
            R.id.chimgbtn8, R.id.chimgbtn9};

    /**
     * Back presses are ignored, so the back key does not leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private View.OnClickListener setPinClickListener = new SubmitPinClickListener(this);

    /**
     * Two checks in order: the entries must match, then InputValidator.patternStrength of pin must
     * return 0. Either failure clears all input through resetInput and shows a toast. Only the
     * passing path encrypts newPin into encryptedPin, which sendPinRequest also relies on, and
     * starts the signup request.
     */
    final void validatePin() {
        if (!newPin.equals(confirmPin)) {
            resetInput();
            Toast.makeText(this, getString(R.string.activity_set_transaction_confirm_pin), Toast.LENGTH_LONG).show();
        } else {
            if (InputValidator.patternStrength(pin) == 0) {
                // Passed the check, then encrypt and send
                encryptedPin = encrypter.encrypt(newPin);
                requestSetPin();
            } else {
                resetInput();
                Toast.makeText(this, getString(R.string.activity_set_transaction_password_too_simple), Toast.LENGTH_LONG).show();
            }
        }
    }

    private View.OnClickListener digitClickListener = new TransactionPasswordKeyClickListener(this);

    private void setupDigitPad() {
        int[] digits = {
                R.drawable.number_0,
                R.drawable.number_1,
                R.drawable.number_2,
                R.drawable.number_3,
                R.drawable.number_4,
                R.drawable.number_5,
                R.drawable.number_6,
                R.drawable.number_7,
                R.drawable.number_8,
                R.drawable.number_9
        };

        // Images are shuffled rather than buttons, so a button's position stays fixed while the
        // digit it shows and its code change. For example, if number_7 lands on chimgbtn0,
        // digitCodes maps chimgbtn0's id to the code for 7 and its content description reads 7.
        shuffle(digits);
        int length = digitButtonIds.length;
        // digitButtons and the drawable array both hold ten entries, matching
        // digitButtonIds.length.
        for (int i = 0; i < length; i++) {
            digitButtons[i].setImageResource(digits[i]);
            digitCodes.put(digitButtons[i].getId(), buttonToTransCode(digits[i]));
            //content description
            digitButtons[i].setContentDescription(buttonToDigit(digits[i]));
        }


        for (int i = 0; i < digitButtonIds.length; i++) {
            digitButtons[i].setOnClickListener(digitClickListener);
        }

    }

    /**
     * Shuffles the array in place and returns that same array.
     */
    private int[] shuffle(int[] tmp) {
        // Swap every position with a randomly chosen one
        int length = tmp.length;
        for (int i = 0; i < length; i++) {
            // Math.random is in [0,1), so j is always between 0 and length - 1; with length 10 a
            // draw of 0.97 gives j = 9.
            int j = (int) (Math.random() * length);
            int swap = tmp[i];
            tmp[i] = tmp[j];
            tmp[j] = swap;
        }
        return tmp;
    }

    private View.OnTouchListener pwdTouchListener = new TransPinTouchListener(this);

    private View.OnTouchListener confirmTouchListener = new ConfirmPinTouchListener(this);

    private View.OnClickListener backspaceClickListener = new TransactionPasswordBackspaceListener(this);

    private View.OnClickListener clearClickListener = new TransactionPasswordClearListener(this);

    /**
     * Must run after setContentView, since it looks views up and ends with resetInput, which
     * writes to pwdEdit and confirmPwdEdit.
     */
    private void initViews() {
        progressDialog = StyledDialogBuilder.createStyledDialog(this, getString(R.string.progress_message_loading)).build();
        // The key store from CertificateStore is handed to BankingService along with the service
        // address and two 30000 values.
        KeyStore ks = CertificateStore.loadCertificates(this, 3);
        bankingService = new BankingService(this, "https://gateway.bank.example/token/service",
                30000,
                30000, ks);

        encrypter = new DeviceStore(this);

        // Header
        TextView txt = (TextView) findViewById(R.id.textView);
        txt.setContentDescription(getString(R.string.activity_set_transaction_password_title) + getString(R.string.heading_level_1));
        // Input
        pwdEdit = (TextView) findViewById(R.id.editPwd);
        confirmPwdEdit = (TextView) findViewById(R.id.editConfirmPwd);
        // Register OnTouchListener
        pwdEdit.setOnTouchListener(pwdTouchListener);
        confirmPwdEdit.setOnTouchListener(confirmTouchListener);

        hintText = (TextView) findViewById(R.id.textView2);
        securityTipsText = (TextView) findViewById(R.id.textView_security_tips);
        securityTipsText.setOnClickListener(new OnlineSecurityTipsListener(this));

        // Register OnClickListener
        setPinButton = (Button) findViewById(R.id.button_setpin);
        setPinButton.setOnClickListener(setPinClickListener);

        // Hide the text cursor
        pwdEdit.setCursorVisible(false);
        confirmPwdEdit.setCursorVisible(false);
        resetInput();
    }

    /**
     * Returns the screen to its starting state: all PIN strings and both display buffers empty,
     * the first field active and focused, and both text views blank.
     */
    private void resetInput() {
        activeField = 0;
        newPin = "";
        pin = "";
        confirmPin = "";
        pwdBuffer = "";
        confirmBuffer = "";
        // Go to the first edit control
        pwdEdit.requestFocus();
        pwdEdit.setText("");
        confirmPwdEdit.setText("");
    }

    /**
     * Returns the fixed four-character code paired with a digit image. Any other resource id
     * throws IllegalArgumentException, so callers may pass only the ten number drawables.
     */
    private String buttonToTransCode(int id) {
        if (id == R.drawable.number_0) {
            return "4132";
        } else if (id == R.drawable.number_1) {
            return "4350";
        } else if (id == R.drawable.number_2) {
            return "3257";
        } else if (id == R.drawable.number_3) {
            return "1984";
        } else if (id == R.drawable.number_4) {
            return "9685";
        } else if (id == R.drawable.number_5) {
            return "3417";
        } else if (id == R.drawable.number_6) {
            return "4538";
        } else if (id == R.drawable.number_7) {
            return "0791";
        } else if (id == R.drawable.number_8) {
            return "9254";
        } else if (id == R.drawable.number_9) {
            return "6701";
        } else {
            throw new IllegalArgumentException("imgBtnIdConvertTransCode is not validate");
        }
    }

    /**
     * Same lookup as buttonToTransCode but returns the plain digit, used as the button's content
     * description for screen readers.
     */
    private String buttonToDigit(int id) {
        if (id == R.drawable.number_0) {
            return "0";
        } else if (id == R.drawable.number_1) {
            return "1";
        } else if (id == R.drawable.number_2) {
            return "2";
        } else if (id == R.drawable.number_3) {
            return "3";
        } else if (id == R.drawable.number_4) {
            return "4";
        } else if (id == R.drawable.number_5) {
            return "5";
        } else if (id == R.drawable.number_6) {
            return "6";
        } else if (id == R.drawable.number_7) {
            return "7";
        } else if (id == R.drawable.number_8) {
            return "8";
        } else if (id == R.drawable.number_9) {
            return "9";
        } else {
            throw new IllegalArgumentException("imgBtnIdConvertTransCode is not validate");
        }
    }

    /**
     * Sends the encryptedPin field, so it depends on validatePin having set it. valueAB and seqAB
     * are passed separately.
     */
    final void sendPinRequest(String valueAB, String seqAB) {
        String verNo = DeviceInfo.readVersionNo(this);
        bankingService.confirmSignup(this.encryptedPin, valueAB, seqAB, verNo,
            new SetTransactionSuccessCallback(this)
        );
    }

    /**
     * Shows a dialog from DialogFactory with a single OK button whose listener is
     * NoopClickListener.
     */
    final void showAlert(String title, String message) {
        AlertDialog alertDialog = DialogFactory.createDialog(SetTransactionPasswordActivity.this,
                title,
                message,
                false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.alert_button_ok),
                new NoopClickListener(this));
        alertDialog.show();
    }

    /**
     * Sends encryptedPin with the device model and app version to signupDevice; the outcome is
     * handled by SetTransactionPasswordCallback.
     */
    private void requestSetPin() {
        String verNo = DeviceInfo.readVersionNo(this);
        String deviceName =  DeviceInfo.getDeviceModel(this);
        this.bankingService.signupDevice(this.encryptedPin, deviceName, verNo, new SetTransactionPasswordCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_transaction_password);
        // digitButtons must be filled here before setupDigitPad sets their images, codes and
        // listeners.
        int length = digitButtonIds.length;
        for (int i = 0; i < length; i++) {
            digitButtons[i] = (ImageButton) findViewById(digitButtonIds[i]);
        }
        initViews();
        setupActionButtons();
        setupDigitPad();
    }

    /**
     * Wires chimgbtn11 as clear and chimgbtn12 as backspace, giving each an image and a spoken
     * label.
     */
    private void setupActionButtons() {
        backspaceButton = (ImageButton) findViewById(R.id.chimgbtn12);
        clearButton = (ImageButton) findViewById(R.id.chimgbtn11);
        clearButton.setOnClickListener(clearClickListener);
        backspaceButton.setOnClickListener(backspaceClickListener);
        clearButton.setImageResource(R.drawable.cancel_button);
        backspaceButton.setImageResource(R.drawable.arrow_button);
        findViewById(R.id.chimgbtn11).setContentDescription(getResources().getString(R.string.clear));
        findViewById(R.id.chimgbtn12).setContentDescription(getResources().getString(R.string.backspace));
    }
}
