/*
 * Sign-up screen that collects an ID document number, a user code, a device name and a birth month
 * and day, then submits them through BankingService.submitCustomerInfo. onCreate builds the views
 * and service in initViews, sets up the toolbar and attaches text watchers; the date text opens a
 * two-wheel month and day dialog built by createDatePickerDialog. The login button goes through
 * SignDebounceClickListener, while validateInputs and submitSign are package-visible so listener
 * classes can call them; submitSign takes the birth date from the static dateOfBirth field rather
 * than from the date text. Back, from either the key or the toolbar home button, opens
 * RegistrationNotesActivity and finishes this screen.
 */
package com.brarator.token.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import app.bank.service.BankingService;
import com.brarator.token.R;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.DialogFactory;
import com.brarator.token.util.ErrorMessages;
import com.brarator.token.util.KeyboardHelper;
import com.brarator.token.util.StyledDialogBuilder;

import java.security.KeyStore;
import java.util.Calendar;

/**
 * Sign up activity.
 */
public class SignActivity extends BaseTokenActivity {
    EditText userCodeInput;
    EditText idDocumentInput;
    EditText deviceNameInput;
    TextView dateText;
    AlertDialog dateDialog;
    String TAG = SignActivity.class.getSimpleName();
    /**
     * Static, so its value is shared by all instances and outlives this activity; submitSign sends
     * whatever it holds at that moment.
     */
    public static String dateOfBirth;
    private BankingService client;
    InputMethodManager inputMethodManager;
    MaterialDialog progressDialog = null;
    Toolbar toolbar;
    long lastPickTime;

    @Override
    public void onBackPressed() {
        // finish removes this screen, so leaving the notes screen does not return here.
        startActivity(new Intent(SignActivity.this, RegistrationNotesActivity.class));
        finish();
    }

    private View.OnClickListener dateClickListener = new SignDateClickListener(this);

    /**
     * Builds, but does not show, a dialog with a month picker and a day picker; each picker's
     * listener is given both pickers, so a change on one can adjust the other.
     */
    public AlertDialog.Builder createDatePickerDialog(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        Calendar calendar = Calendar.getInstance();
        View dialogLayout = inflater.inflate(R.layout.dialog_datepick, null);
        final NumberPicker monthPicker = (NumberPicker) dialogLayout.findViewById(R.id.picker_month);
        final NumberPicker datePicker = (NumberPicker) dialogLayout.findViewById(R.id.picker_day);
        {
            // set month picker
            monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // Calendar.MONTH is zero based, so March (2) becomes picker value 3.
            monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
            monthPicker.setDisplayedValues(getResources().getStringArray(R.array.month));
            monthPicker.setOnValueChangedListener(new SignMonthChangeListener(this, datePicker, monthPicker));

            // set day picker
            datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            datePicker.setMinValue(1);
            // The starting day range depends only on the current month: February gets 29 days, any
            // other month 31.
            if (2 == (calendar.get(Calendar.MONTH) + 1)) {
                // Displayed values are cleared before the maximum changes so the old label array
                // is never paired with the new range; the array set next must cover all max - min
                // + 1 values.
                datePicker.setDisplayedValues(null);
                datePicker.setMaxValue(29);
                datePicker.setDisplayedValues(getResources().getStringArray(R.array.days_29));
            } else {
                datePicker.setDisplayedValues(null);
                datePicker.setMaxValue(31);
                datePicker.setDisplayedValues(getResources().getStringArray(R.array.days_31));
            }
            datePicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setOnValueChangedListener(new SignDayChangeListener(this, monthPicker, datePicker));
        }

        builder.setView(dialogLayout);
        // Title labels are taken by position, value minus one; month 3 and day 15 join month[2]
        // and days_31[14]. days_31 supplies the day label whichever day array the picker shows.
        String defaultString = getResources().getStringArray(R.array.month)[monthPicker.getValue() - 1]
                + getResources().getStringArray(R.array.days_31)[datePicker.getValue() - 1];
        builder.setTitle(defaultString);
        builder.setPositiveButton(context.getString(R.string.alert_button_ok),
                new SignDobConfirmListener(this, datePicker, monthPicker));
        builder.setNegativeButton(context.getString(R.string.alert_button_cancel), new SignDialogIgnoreListener(this));
        return builder;
    }

    /**
     * Joins the picker values without padding; month 3 and day 7 give "3/7".
     */
    public String formatDate(NumberPicker monthPicker, NumberPicker datePicker) {
        int manth = monthPicker.getValue();
        int day = datePicker.getValue();
        String str = manth + "/" + day;
        return str;
    }

    /**
     * Checks run in order and stop at the first failure, which shows one alert with the message
     * for code A001, A002 or A003 and returns false. Minimum lengths are 4 for the ID document, 6
     * for the user code and 6 for the device name, so a 5-character user code fails even when the
     * other fields pass.
     */
    final boolean validateInputs() {
        String tipMsg;
        String idDocument = idDocumentInput.getText().toString();
        String userCode = userCodeInput.getText().toString();
        String deviceName = deviceNameInput.getText().toString();
        String date = dateText.getText().toString();

        // Check identification
        if (idDocument.length() < 4) {
            idDocumentInput.setText(idDocument);
            tipMsg = new ErrorMessages(this, "A001").getMessage();
            showAlert("", tipMsg);
        }
        // Check customer name
        else if (userCode.length() <= 5) {
            userCodeInput.setText(userCode);
            tipMsg = new ErrorMessages(this, "A002").getMessage();
            showAlert("", tipMsg);
        }
        // Check device name
        else if (deviceName.length() < 6) {
            deviceNameInput.setText(deviceName);
            tipMsg = new ErrorMessages(this, "A003").getMessage();
            showAlert("", tipMsg);
        } else {
            return true;
        }

        return false;
    }

    final void showAlert(String title, String message) {
        AlertDialog alertDialog = DialogFactory.createDialog(SignActivity.this, title, message, false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.alert_button_confirm),
                new SignDialogNoOpListener(this));
        alertDialog.show();
    }

    /**
     * Does nothing if progressDialog is null or not showing.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void initViews() {
        progressDialog = StyledDialogBuilder.createStyledDialog(this, getString(R.string.progress_message_loading)).build();
        KeyStore ks = CertificateStore.loadCertificates(this, 3);
        client = new BankingService(this, "https://gateway.bank.example/token/service",
                30000,
                30000, ks);
        TextView txt = (TextView) findViewById(R.id.textView42);
        txt.setContentDescription(getString(R.string.activity_sign) + getString(R.string.heading_level_1));
        userCodeInput = (EditText) findViewById(R.id.editTextUserCD);
        idDocumentInput = (EditText) findViewById(R.id.editTextIdentificationDocument_ID);
        deviceNameInput = (EditText) findViewById(R.id.editTextDevicesName);
        // Default device name is brand and model joined by an underscore, cut to its first 20
        // characters; a 25-character result keeps characters 0 to 19, while one of exactly 20 is
        // unchanged.
        String deviceName = Build.BRAND + "_" + Build.MODEL;
        if (20 <= deviceName.length()) {
            deviceName = deviceName.substring(0, 20);
        }
        // Set before addTextWatchers runs in onCreate, so the watcher does not see this prefilled
        // name.
        deviceNameInput.setText(deviceName);
        idDocumentInput.setOnTouchListener(new SignIdDocumentTouchListener(this));
        deviceNameInput.setOnTouchListener(new SignDeviceNameTouchListener(this));
        Button loginButton = (Button) findViewById(R.id.buttonLogin);
        loginButton.setOnClickListener(loginClickListener);
        dateText = (TextView) findViewById(R.id.textViewDate);
        dateText.setOnClickListener(dateClickListener);

        // Touches on the background layout go to SignKeyboardDismissTouchListener.
        findViewById(R.id.layout_bg).setOnTouchListener(new SignKeyboardDismissTouchListener(this));
    }

    /**
     * Hides the keyboard and shows the notice only when KeyboardHelper.isKeyboardShown is true. Any
     * exception is printed and swallowed so touch handling goes on.
     */
    void hideKeyboard(EditText editText) {
        try {
            if (KeyboardHelper.isKeyboardShown(SignActivity.this)) {
                // The InputMethodManager is fetched once and then kept in the field.
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                // Hide the soft keyboard
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                showCustomerNoticeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tapping the toolbar goes to SignKeyboardHideTouchListener, and the home arrow enabled here
     * is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnTouchListener(new SignKeyboardHideTouchListener(this));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Called after initViews, so the inputs exist and their starting text never reaches the
     * watchers.
     */
    private void addTextWatchers() {
        userCodeInput.addTextChangedListener(new SignUserCdWatcher(this));
        idDocumentInput.addTextChangedListener(new SignIdDocumentWatcher(this));
        deviceNameInput.addTextChangedListener(new SignDeviceNameWatcher(this));
    }

    /**
     * The notice appears only when DeviceInfo.isImmAlertShowing returns true.
     */
    private void showCustomerNoticeDialog() {
        boolean hasBackKey = DeviceInfo.isImmAlertShowing(SignActivity.this);
        if (hasBackKey) {
            final AlertDialog alertDialog = DialogFactory.createDialog(SignActivity.this, "", getString(R.string.activity_keyboard_customer), false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.alert_button_confirm),
                    new SignCancelListener(this));

            alertDialog.show();
        }
    }

    /**
     * click listener for login button
     */
    private View.OnClickListener loginClickListener = new SignDebounceClickListener(this);

    /**
     * sign up the customer
     */
    final void submitSign() {

        // All values are read at call time; the server reply goes to SignCallback.
        String idDocument = idDocumentInput.getText().toString();
        String userCode = userCodeInput.getText().toString();
        String dob = SignActivity.dateOfBirth;
        String deviceName = deviceNameInput.getText().toString();
        String verNo = DeviceInfo.readVersionNo(SignActivity.this);
        client.submitCustomerInfo(idDocument, userCode, dob, deviceName, verNo,
                new SignCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // initViews must come first because addTextWatchers uses the input fields it finds.
        initViews();
        setupToolbar();
        addTextWatchers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow is handled like the back key, and the call still falls through to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
