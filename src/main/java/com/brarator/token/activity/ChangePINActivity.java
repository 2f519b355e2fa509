/*
 * Lets the user change a transaction PIN on a keypad whose digit images are shuffled each time the
 * screen is created. Each key's view id is mapped to a code in digitValues, and the real digit
 * becomes the key's spoken label. Key, backspace, clear and field-touch events are handled by
 * separate listener classes that hold this activity, and submit checks the entered values. submit
 * rejects short input, mismatched or unchanged PINs and simple patterns, then encrypts the old and
 * new PIN with DeviceStore and sends them through BankingService to ChangePinCallback. onCreate
 * must find the keys, wire views and buttons, fill the keypad and then clear the input, in that
 * order.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.bank.service.DeviceStore;
import app.bank.service.AppConfig;
import app.bank.service.BankingService;

import com.afollestad.materialdialogs.MaterialDialog;

import com.brarator.token.R;
import com.brarator.token.transactions.SettingsFragment;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.DialogFactory;
import com.brarator.token.util.InputValidator;
import com.brarator.token.util.Logger;
import com.brarator.token.util.StyledDialogBuilder;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

public class ChangePINActivity extends BaseTokenActivity {

    /**
     * View ids of the ten keypad buttons. keyButtons holds the buttons in the same order; onCreate
     * fills it before initKeypad reads it.
     */
    private int keyIds[] = {R.id.chimgbtn0,
            R.id.chimgbtn1,
            R.id.chimgbtn2,
            R.id.chimgbtn3,
            R.id.chimgbtn4,
            R.id.chimgbtn5,
            R.id.chimgbtn6,
            R.id.chimgbtn7,
            R.id.chimgbtn8,
            R.id.chimgbtn9};
    private ImageButton[] keyButtons = new ImageButton[keyIds.length];
    /**
     * Only plainNewPin is checked by InputValidator.patternStrength. oldPin, newPin and confirmPin
     * are the values that submit compares and encrypts.
     */
    String plainNewPin;
    String oldPin;
    String newPin;
    String confirmPin;
    /**
     * These start empty so the length checks in submit never see null. resetInput empties
     * them again at the end of onCreate.
     */
    String oldPinInput = "";
    String newPinInput = "";
    String confirmPinInput = "";
    /**
     * Index of the field being typed into; resetInput sets it back to 0.
     */
    int activeField = 0;
    /**
     * Keyed by keypad button view id. initKeypad writes an entry for every button after shuffling,
     * so a lookup gives the code of the image now shown on that button.
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, String> digitValues = new HashMap<>();
    BankingService gateway;
    String TAG = ChangePINActivity.class.getSimpleName();
    TextView oldPwdView;
    TextView newPwdView;
    TextView confirmPwdView;
    ImageButton clearButton;
    ImageButton backspaceButton;
    MaterialDialog loadingDialog = null;
    Button changePinButton;
    Toolbar toolbar;
    private View.OnClickListener backClickListener = new ChangePinBackClickListener(this);
    private View.OnClickListener keyClickListener = new ChangePinKeyClickListener(this);
    private View.OnTouchListener oldPinTouchListener = new OldPinTouchListener(this);
    private View.OnTouchListener newPinTouchListener = new NewPinTouchListener(this);
    private View.OnTouchListener confirmPinTouchListener = new ConfirmNewPinTouchListener(this);
    private View.OnClickListener backspaceClickListener = new ChangePinBackspaceListener(this);
    private View.OnClickListener clearClickListener = new ChangePinClearListener(this);
    /**
     * Created in initViews. submit uses it to encrypt both PINs, so submit depends on initViews
     * having run.
     */
    private DeviceStore deviceStore;

    // Maps a digit image to the code sent in place of the digit
    private String toTransCode(int i) {
        if (i == R.drawable.number_0) {
            return "4132";
        }
        if (i == R.drawable.number_1) {
            return "4350";
        }
        if (i == R.drawable.number_2) {
            return "3257";
        }
        if (i == R.drawable.number_3) {
            return "1984";
        }
        if (i == R.drawable.number_4) {
            return "9685";
        }
        if (i == R.drawable.number_5) {
            return "3417";
        }
        if (i == R.drawable.number_6) {
            return "4538";
        }
        if (i == R.drawable.number_7) {
            return "0791";
        }
        if (i == R.drawable.number_8) {
            return "9254";
        }
        if (i == R.drawable.number_9) {
            return "6701";
        }
        // Any drawable other than the ten digit images is rejected with IllegalArgumentException.
        throw new IllegalArgumentException("imgBtnIdConvertTransCode is not validate");
    }

    /**
     * Gives the plain digit for a digit image. initKeypad uses it as the button's content
     * description, so a screen reader says the real digit even though the image positions are
     * shuffled.
     */
    private String toDigitText(int i) {
        if (i == R.drawable.number_0) {
            return "0";
        }
        if (i == R.drawable.number_1) {
            return "1";
        }
        if (i == R.drawable.number_2) {
            return "2";
        }
        if (i == R.drawable.number_3) {
            return "3";
        }
        if (i == R.drawable.number_4) {
            return "4";
        }
        if (i == R.drawable.number_5) {
            return "5";
        }
        if (i == R.drawable.number_6) {
            return "6";
        }
        if (i == R.drawable.number_7) {
            return "7";
        }
        if (i == R.drawable.number_8) {
            return "8";
        }
        if (i == R.drawable.number_9) {
            return "9";
        }
        throw new IllegalArgumentException("imgBtnIdConvertTransCode is not validate");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        new SettingsFragment();
        KeyStore loadCertificates = CertificateStore.loadCertificates(this, 3);
        this.gateway = new BankingService(this, "https://tok.bank.example/Gateway/caldaVia", 30000, 30000, loadCertificates);
        AppConfig.getInstance(this);
        this.deviceStore = new DeviceStore(this);
        this.loadingDialog = StyledDialogBuilder.createStyledDialog(this, getString(R.string.progress_message_loading)).build();
        ((TextView) findViewById(R.id.activity_change_pin_title)).setContentDescription(getString(R.string.activity_change_pin_title) + getString(R.string.heading_level_1));
        this.oldPwdView = (TextView) findViewById(R.id.editOldPwd);
        this.newPwdView = (TextView) findViewById(R.id.editNewPwd);
        this.confirmPwdView = (TextView) findViewById(R.id.editConfirmPwd);
        this.oldPwdView.setOnTouchListener(this.oldPinTouchListener);
        this.newPwdView.setOnTouchListener(this.newPinTouchListener);
        this.confirmPwdView.setOnTouchListener(this.confirmPinTouchListener);
        this.oldPwdView.setCursorVisible(false);
        this.newPwdView.setCursorVisible(false);
        this.confirmPwdView.setCursorVisible(false);
        this.changePinButton = (Button) findViewById(R.id.button_chgpin);
        this.changePinButton.setOnClickListener(new ChangePinClickListener(this));
    }

    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initKeypad() {
        int[] iArr = {R.drawable.number_0,
                R.drawable.number_1,
                R.drawable.number_2,
                R.drawable.number_3,
                R.drawable.number_4,
                R.drawable.number_5,
                R.drawable.number_6,
                R.drawable.number_7,
                R.drawable.number_8,
                R.drawable.number_9};
        // Shuffles the images in place, so iArr[i] becomes the image for keyButtons[i]. For
        // example, if number_7 lands at index 0, the chimgbtn0 button shows 7, maps to
        // toTransCode(number_7) and is read aloud as 7.
        shuffle(iArr);
        for (int i = 0; i < this.keyIds.length; i++) {
            this.keyButtons[i].setImageResource(iArr[i]);
            this.digitValues.put(this.keyButtons[i].getId(), toTransCode(iArr[i]));
            this.keyButtons[i].setContentDescription(toDigitText(iArr[i]));
        }
        for (int i2 = 0; i2 < this.keyIds.length; i2++) {
            this.keyButtons[i2].setOnClickListener(this.keyClickListener);
        }
        // Depends on initControlButtons having run first, because clearButton and backspaceButton
        // are null until it finds them.
        this.clearButton.setImageResource(R.drawable.cancel_button);
        this.backspaceButton.setImageResource(R.drawable.arrow_button);
    }

    private void initControlButtons() {
        // chimgbtn12 is backspace and chimgbtn11 is clear; the same ids are looked up again below
        // to set their spoken labels.
        this.backspaceButton = (ImageButton) findViewById(R.id.chimgbtn12);
        this.clearButton = (ImageButton) findViewById(R.id.chimgbtn11);
        this.clearButton.setOnClickListener(this.clearClickListener);
        this.backspaceButton.setOnClickListener(this.backspaceClickListener);
        findViewById(R.id.chimgbtn11).setContentDescription(getResources().getString(R.string.clear));
        findViewById(R.id.chimgbtn12).setContentDescription(getResources().getString(R.string.backspace));
    }

    /**
     * Clears every PIN value and every displayed field, and moves focus back to the old-PIN field.
     * submit calls it after each failed check except the length check, so the user re-enters all
     * three fields.
     */
    final void resetInput() {
        this.oldPin = "";
        this.newPin = "";
        this.plainNewPin = "";
        this.confirmPin = "";
        this.oldPinInput = "";
        this.newPinInput = "";
        this.confirmPinInput = "";
        this.activeField = 0;
        this.oldPwdView.requestFocus();
        this.oldPwdView.setText("");
        this.newPwdView.setText("");
        this.confirmPwdView.setText("");
    }

    /**
     * Checks run in order and stop at the first failure. Input under 8 characters in any field
     * only shows a toast and keeps what was typed. A mismatch, an unchanged PIN or a nonzero
     * patternStrength result clears all input and shows the reason.
     */
    final void submit() {
        if (this.oldPinInput.length() < 8 || this.newPinInput.length() < 8 || this.confirmPinInput.length() < 8) {
            Toast.makeText(this, getString(R.string.activity_set_transaction_pin_length), Toast.LENGTH_LONG).show();
            return;
        }
        if (!this.newPin.equals(this.confirmPin)) {
            resetInput();
            Toast.makeText(this, getString(R.string.activity_change_pin_match_error), Toast.LENGTH_LONG).show();
        } else if (this.oldPin.equals(this.newPin)) {
            resetInput();
            Toast.makeText(this, getString(R.string.activity_change_pin_same_error), Toast.LENGTH_LONG).show();
        } else if (InputValidator.patternStrength(this.plainNewPin) != 0) {
            resetInput();
            Toast.makeText(this, getString(R.string.activity_change_pin_password_too_simple), Toast.LENGTH_LONG).show();
        } else {
            // Reached only when every check passes. The encrypted PINs are sent with the app
            // version, and ChangePinCallback handles the reply.
            String encrypt = this.deviceStore.encrypt(this.oldPin);
            String encrypt2 = this.deviceStore.encrypt(this.newPin);
            Logger.logDebug(this.TAG, "oldTransPin_SHOW");
            Logger.logDebug(this.TAG, "newTransPin_SHOW");
            this.gateway.updatePin(encrypt, encrypt2, DeviceInfo.readVersionNo(this), new ChangePinCallback(this));
        }
    }

    /**
     * Visits every index and swaps it with a random index from 0 to length-1; for example,
     * Math.random() of 0.37 with length 10 gives index 3. The array is changed in place and also
     * returned.
     */
    private int[] shuffle(int[] iArr) {
        int length = iArr.length;
        for (int i = 0; i < length; i++) {
            int random = (int) (Math.random() * length);
            int i2 = iArr[i];
            iArr[i] = iArr[random];
            iArr[random] = i2;
        }
        return iArr;
    }

    /**
     * The OK button does nothing except close the dialog. showConfirm instead attaches
     * ChangePinExitListener.
     */
    final void showAlert(String str, String str2) {
        AlertDialog createDialog = DialogFactory.createDialog(this, str, str2, false);
        createDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_ok), new ChangePinNoOpListener(this));
        createDialog.show();
    }

    final void showConfirm(String str, String str2) {
        AlertDialog createDialog = DialogFactory.createDialog(this, str, str2, false);
        createDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_confirm), new ChangePinExitListener(this));
        createDialog.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_change_pin);
        // The buttons must be found before initKeypad indexes keyButtons. resetInput runs last
        // because it uses oldPwdView and the other fields that initViews sets.
        for (int i = 0; i < this.keyIds.length; i++) {
            this.keyButtons[i] = (ImageButton) findViewById(this.keyIds[i]);
        }
        initViews();
        initToolbar();
        initControlButtons();
        initKeypad();
        resetInput();
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow acts like the back key, and the item is still passed to the
        // superclass afterward.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
