/*
 * Lets the user type an activation code and, once it has exactly 8 characters after
 * non-alphanumerics are stripped, sends it with the app version through a BankingService built in
 * initViews. onCreate sets the layout and then calls initViews, which creates the progress dialog
 * and the network client and wires the code field, the resend link, the submit button and the
 * background to listener objects that each receive this activity. networkClient, progressDialog
 * and codeField are only set in initViews, so methods reading them must run after onCreate.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import app.bank.service.BankingService;

import com.brarator.token.R;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.DialogFactory;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.InputValidator;
import com.brarator.token.util.KeyboardHelper;
import com.brarator.token.util.StyledDialogBuilder;

import java.security.KeyStore;

/**
 * The activation code must be exactly 8 characters after sanitizing. It is then sent with the
 * app version through verifySmsOtp.
 */
public class ActivationActivity extends BaseTokenActivity {
    /**
     * Assigned only in initViews; activate calls it without a null check.
     */
    BankingService networkClient;
    /**
     * Built in initViews but not shown there; dismissProgress tolerates it being null or already
     * hidden.
     */
    MaterialDialog progressDialog = null;

    EditText codeField;


    /**
     * Fetched lazily on the first hideKeyboard call that finds a keyboard shown, then reused.
     */
    InputMethodManager inputMethodManager;
    long lastTime;

    String TAG = ActivationActivity.class.getSimpleName();

    private View.OnClickListener buttonClickListener = new ActivationClickListener(this);


    /**
     * Does nothing unless KeyboardHelper reports the keyboard as shown; otherwise hides it through
     * the field's window token and then offers the keyboard notice.
     */
    void hideKeyboard(EditText field) {
        if (KeyboardHelper.isKeyboardShown(this)) {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(field.getWindowToken(), 0);
            showKeyboardWarning();
        }
    }

    /**
     * Same dialog as showErrorDialog except the confirm button gets ActivationNoOpListener instead
     * of ActivationExitListener; validateCode uses this one for rejected codes.
     */
    final void showConfirmDialog(String title, String message) {
        AlertDialog dialog = DialogFactory.createDialog(this, title, message, false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_confirm),
                new ActivationNoOpListener(this));
        dialog.show();
    }

    final void showErrorDialog(String title, String message) {
        AlertDialog dialog = DialogFactory.createDialog(this, title, message, false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_confirm),
                new ActivationExitListener(this));
        dialog.show();
    }

    /**
     * Example: if sanitizing leaves 7 characters, the field is rewritten with those 7, the A005
     * description is shown and false is returned; with 8 the field is left untouched.
     */
    final boolean validateCode() {
        String code = InputValidator.removeNonAlphanumeric(codeField.getText().toString());
        if (code.length() == 8) {
            return true;
        } else {
            // setText also fires the ActivationCodeWatcher added in initViews.
            codeField.setText(code);
            ErrorMessages errorMessages = new ErrorMessages(this, "A005");
            showConfirmDialog("", errorMessages.getDescription());
            return false;
        }
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        progressDialog = StyledDialogBuilder.createStyledDialog(this, getString(R.string.progress_message_loading)).build();

        // Built the same way as in TransactionListFragment; the store goes straight into the
        // BankingService constructor.
        KeyStore trustStore = CertificateStore.loadCertificates(this, 3);
        networkClient = new BankingService(this, "https://token.bank.example/Gateway/caldaVia", 30000,
                30000, trustStore);

        ((TextView) findViewById(R.id.textView42)).setContentDescription(getString(R.string.activity_activation_title) + getString(R.string.heading_level_1));

        // Must be assigned before the listeners are attached and before validateCode or activate
        // read it.
        codeField = findViewById(R.id.editTextActivationCode);

        codeField.setOnTouchListener(new ActivationTouchListener(this));

        codeField.addTextChangedListener(new ActivationCodeWatcher(this));

        // bind resend button listener
        findViewById(R.id.textView_check_here).setOnClickListener(new ResendOtpClickListener(this));
        // bind submit button listener
        findViewById(R.id.buttonLogin).setOnClickListener(buttonClickListener);
        // bind background to hide keyboard handler
        findViewById(R.id.layout_bg).setOnTouchListener(new HideKeyboardTouchListener(this));
    }

    /**
     * Returns early when DeviceInfo reports that the notice has already been seen.
     */
    private void showKeyboardWarning() {
        if (!DeviceInfo.isImmAlertShowing(this)) {
            return;
        }
        String message = this.getString(R.string.activity_keyboard_customer);
        AlertDialog dialog = DialogFactory.createDialog(this, "", message, false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_confirm),
                new ActivationCancelListener(this));
        dialog.show();
    }

    /**
     * Sends the sanitized form of the field text, as validateCode checked it. The reply is handled
     * by ActivationCallback.
     */
    final void activate() {
        // Sanitizes again because validateCode rewrites the field only on failure, so a valid
        // field may still hold stripped characters.
        String code = InputValidator.removeNonAlphanumeric(codeField.getText().toString());
        String verNo = DeviceInfo.readVersionNo(this);
        networkClient.verifySmsOtp(code, verNo, new ActivationCallback(this));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        // Runs after setContentView because every lookup in initViews targets that layout.
        initViews();
    }

}
