/*
 * Shows a PIN entry screen for confirming a transaction, using an on-screen keypad whose digit
 * images are reshuffled each time the screen is created. onCreate binds the ten digit keys and the
 * clear and backspace keys, and builds the banking gateway. It also reads the transaction id,
 * challenge and data, plus a package and activity name, from the intent extras. Each key's view id
 * is mapped in digitMap to a fixed code string for the digit drawn on it. The PIN check, time sync
 * and transaction confirmation requests each report to their own callback class, and static call
 * methods let other classes in this package start these private requests.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.model.TransactionInfo;
import app.bank.service.DeviceStore;
import app.bank.service.AppConfig;
import app.bank.service.BankingService;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brarator.token.R;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.DialogFactory;
import com.brarator.token.util.StyledDialogBuilder;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

public class TransVerifyPinActivity extends BaseTokenActivity {

    private String TAG = TransVerifyPinActivity.class.getSimpleName();

    /**
     * Filled in onCreate in the same order as numberButtonIds, so index i of both arrays refers to
     * the same key.
     */
    private ImageButton[] numberButtons;
    /**
     * The ten key positions stay fixed; only the digit images and codes on them move.
     */
    private int[] numberButtonIds = {R.id.chimgbtn0, R.id.chimgbtn1, R.id.chimgbtn2,
            R.id.chimgbtn3, R.id.chimgbtn4, R.id.chimgbtn5,
            R.id.chimgbtn6, R.id.chimgbtn7, R.id.chimgbtn8,
            R.id.chimgbtn9};

    //密码文本编辑框。
    TextView pinEditText;
    /**
     * This class only gives these fields their start values. Being package-private, they can be
     * read and changed by other classes in this package.
     */
    String pinValue = "";
    String pinDigits = "";
    String maskedPin = "";
    String confirmValue = "";
    String confirmDisplay = "";

    int pinCount = 0;

    /**
     * imageButton资源Id和具体转换成交易码的数字的关系。
     */
    @SuppressLint("UseSparseArrays")
    Map<Integer, String> digitMap = new HashMap<>();
    String channel = "";
    /**
     * Set in initViews from the extras of the same names. Bundle.getString returns null for an
     * absent key, so a missing extra leaves null rather than the empty start value.
     */
    String valueAB = "";
    String seqAB = "";

    /**
     * Created in initViews with the loading message; it is null until onCreate runs.
     */
    MaterialDialog progressDialog = null;

    DeviceStore pinHelper;
    /**
     * Created in initViews. submitPin, syncTime and sendVerify call it directly, so none of them
     * may run before onCreate.
     */
    BankingService gateway;

    /**
     * Built in initViews from the TxnID, Challenge and txnDataString extras. It stays null if
     * reading the extras throws.
     */
    TransactionInfo txnInfo;
    String token;

    String packageName;
    String activityName;

    /**
     * These listener objects are created with the field initialisers, before onCreate, and are
     * attached to views only after the layout is set.
     */
    private View.OnTouchListener pinTouchListener = new VerifyPinTouchListener(this);

    /**
     *点击数字按钮。
     */
    private View.OnClickListener digitClickListener = new PinDigitListener(this);

    /**
     * 点击退格的时候，删除密码的最后一位。
     */
    private View.OnClickListener backspaceClickListener = new VerifyPinBackspaceListener(this);

    /**
     * 清除密码文本。
     */
    private View.OnClickListener clearClickListener = new VerifyPinClearListener(this);

    /**
     *验证密码
     */
    private void sendVerify(final TransactionInfo txnInfo, final String pin, final String channel, final String extension) {
        String verNo = DeviceInfo.getVersionNo(this);
        // The app version number goes with the request, and ConfirmTransactionCallback receives
        // the result.
        gateway.confirmTxnWithPin(txnInfo, pin, channel, extension, verNo, new ConfirmTransactionCallback(this));
    }

    /**
     * Static bridge so classes in this package can start the private sendVerify on a given
     * activity.
     */
    static void callSendVerify(TransVerifyPinActivity activity, TransactionInfo txnInfo, String pin, String channel, String extension) {
        activity.sendVerify(txnInfo, pin, channel, extension);
    }

    /**
     * 显示提示对话框。
     */
    final void showAlert(String title, String code, String message) {
        androidx.appcompat.app.AlertDialog dialog = DialogFactory.createDialog(TransVerifyPinActivity.this, title, message, false);
        // The code goes to VerifyPinDialogClickListener, so the OK action can depend on which code
        // the alert was for.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_ok), new VerifyPinDialogClickListener(this, code));
        dialog.show();
    }

    /**
     * super is not called, so back does nothing. The toolbar home item in onOptionsItemSelected
     * still finishes the screen.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trans_verify_pin);

        //初始化相关的组件
        numberButtons = new ImageButton[numberButtonIds.length];
        // setContentView must come first so findViewById finds the keys. The array must be filled
        // before setupNumberPad sets images, codes and listeners on it.
        for (int i = 0;i < numberButtonIds.length;i++)
            numberButtons[i] = (ImageButton) findViewById(numberButtonIds[i]);

        initViews();
        setupActionButtons();
        setupNumberPad();
        setupToolbar();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        //初始化主要的变量。
        progressDialog = StyledDialogBuilder.createStyledDialog(TransVerifyPinActivity.this, getString(R.string.progress_message_loading)).build();
        KeyStore clientStore = CertificateStore.loadCertificates(this, 3);
        String gatewayURL = "https://token.example/Bank_Gateway/caldaVia";

        // Built once per onCreate; every request in this class goes through this one instance.
        gateway = new BankingService(
                TransVerifyPinActivity.this, gatewayURL, 30 * 1000, 30 * 1000, clientStore);

        TextView tv = (TextView) findViewById(R.id.textView2);
        tv.setContentDescription(getString(R.string.activity_check_pin_title) + getString(R.string.heading_level_1));
        AppConfig.getInstance(this);
        pinHelper = new DeviceStore(this);
        pinEditText = (TextView) findViewById(R.id.editPwd);
        pinEditText.setOnTouchListener(pinTouchListener);
        pinEditText.setCursorVisible(false);

        //得到参数
        try {
            // Without extras, the first getString throws a NullPointerException. The catch below
            // then prints it and leaves txnInfo null, valueAB and seqAB empty, and packageName and
            // activityName null.
            Bundle bundle = getIntent().getExtras();
            valueAB = bundle.getString("valueAB");
            seqAB = bundle.getString("seqAB");
            bundle.getString("Channel");
            bundle.getString("UrlScheme");
            packageName = bundle.getString("PackageName");
            activityName = bundle.getString("ActivityName");

            // The new TransactionInfo gets only the id, challenge and data from the extras.
            txnInfo = new TransactionInfo();
            txnInfo.transactionId = (bundle.getString("TxnID"));
            txnInfo.challenge = bundle.getString("Challenge");
            txnInfo.txnData = (bundle.getString("txnDataString"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no break: after finish, the item still goes to super.onOptionsItemSelected, and
        // that result is returned.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {

        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);

        toolbar1.setTitle("");
        setSupportActionBar(toolbar1);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * 随机排列数字按键，并为所有数键按钮绑定事件处理器
     */
    private void setupNumberPad() {

        // Before the shuffle, index i holds the image for digit i.
        int[] drawableId = {R.drawable.number_0, R.drawable.number_1, R.drawable.number_2,
                R.drawable.number_3, R.drawable.number_4, R.drawable.number_5,
                R.drawable.number_6, R.drawable.number_7, R.drawable.number_8,
                R.drawable.number_9};
        // shuffle reorders the array in place, so drawableId itself is now in random order.
        shuffle(drawableId);

        //按钮图片设置随机，
        //同时把键盘上对应的按钮与选用的数字绑定在一起存入Map中
        for (int i = 0; i < numberButtonIds.length; i++) {
            // Key i gets the digit image that landed at index i. For example, if drawableId[0] is
            // number_7, the first key shows 7, digitMap maps its view id to the code for 7, and
            // its content description reads 7. A screen reader therefore announces the right digit
            // wherever it lands.
            numberButtons[i].setImageResource(drawableId[i]);
            digitMap.put(numberButtons[i].getId(), digitToTransCode(drawableId[i]));
            numberButtons[i].setContentDescription(digitToLabel(drawableId[i]));
        }
        //为所有数键按钮绑定事件处理器
        for (int i = 0; i < numberButtonIds.length; i++) {
            numberButtons[i].setOnClickListener(digitClickListener);
        }
    }

    private void setupActionButtons() {
        //清除和回退按钮的操作。
        findViewById(R.id.chimgbtn12).setOnClickListener(backspaceClickListener);
        findViewById(R.id.chimgbtn11).setOnClickListener(clearClickListener);
        findViewById(R.id.chimgbtn11).setContentDescription(getResources().getString(R.string.clear));
        findViewById(R.id.chimgbtn12).setContentDescription(getResources().getString(R.string.backspace));
    }

    /**
     * 随机打乱数组的顺序。
     */
    private int[] shuffle(int[] digitImageCodes) {

        // randomIndex holds the array length and serves as both the loop bound and the range of
        // the random index.
        int randomIndex = digitImageCodes.length;
        for (int i = 0; i < randomIndex; i++) {

            // Math.Randowm()的范围在0-1之间，专用于生成随机数，与[0,10]数相乘则可以获得[0,10]之间的随机数。
            int rand = (int) (Math.random() * randomIndex);
            // 定义一个temp变量，引用当前的数组元素，交换元素。
            int temp = digitImageCodes[i];
            // Each position i is swapped with a random position from 0 to length-1, possibly
            // itself. Math.random() is below 1, so with length 10 a value of 0.73 gives (int)7.3 =
            // 7, and elements i and 7 trade places; the largest possible index is 9.
            digitImageCodes[i] = digitImageCodes[rand];
            digitImageCodes[rand] = temp;
        }
        // The same array object is returned, so a caller can use either the argument or the
        // result.
        return digitImageCodes;
    }

    private void submitPin(String pin) {
        String verNo = DeviceInfo.getVersionNo(this);
        // VerifyPinCallback gets the PIN as well as the activity, so it holds the entered value
        // when the check result comes back.
        gateway.checkPin(pin, verNo, new VerifyPinCallback(this, pin));
    }

    /**
     * Static bridge to the private submitPin, for classes in this package.
     */
    static void callSubmitPin(TransVerifyPinActivity activity, String pin) {
        activity.submitPin(pin);
    }

    /**
     * Lets other classes in this package trigger the private syncTime.
     */
    static void callSyncTime(TransVerifyPinActivity activity, String txnId) {
        activity.syncTime(txnId);
    }

    private void syncTime(String txnId) {
        String verNo = DeviceInfo.getVersionNo(this);
        // SubmitTransCallback receives the sync result together with the transaction id passed in.
        gateway.syncTime(verNo, new SubmitTransCallback(this, txnId));
    }

    /**
     * 根据资源id得到交易码。
     *
     * @param imgBtnId 数字的引用图片ID
     * @return 对应的交易码
     */
    private String digitToTransCode(final int imgBtnId) {
        // The shuffle changes which key shows which digit, but never which code belongs to a
        // digit. Any id other than number_0 to number_9 throws IllegalArgumentException;
        // setupNumberPad passes only those ten ids.
        String imgBtnIdConvertTransCode;
        if (imgBtnId == R.drawable.number_0) {
            imgBtnIdConvertTransCode = "4132";
        } else if (imgBtnId == R.drawable.number_1) {
            imgBtnIdConvertTransCode = "4350";
        } else if (imgBtnId == R.drawable.number_2) {
            imgBtnIdConvertTransCode = "3257";
        } else if (imgBtnId == R.drawable.number_3) {
            imgBtnIdConvertTransCode = "1984";
        } else if (imgBtnId == R.drawable.number_4) {
            imgBtnIdConvertTransCode = "9685";
        } else if (imgBtnId == R.drawable.number_5) {
            imgBtnIdConvertTransCode = "3417";
        } else if (imgBtnId == R.drawable.number_6) {
            imgBtnIdConvertTransCode = "4538";
        } else if (imgBtnId == R.drawable.number_7) {
            imgBtnIdConvertTransCode = "0791";
        } else if (imgBtnId == R.drawable.number_8) {
            imgBtnIdConvertTransCode = "9254";
        } else if (imgBtnId == R.drawable.number_9) {
            imgBtnIdConvertTransCode = "6701";
        } else {
            throw new IllegalArgumentException("imgBtnIdConvertTransCode is not validate");
        }
        return imgBtnIdConvertTransCode;
    }

    private String digitToLabel(final int imgBtnId) {
        // Returns the plain digit for a number drawable, which setupNumberPad uses as the key's
        // content description. An unknown id throws IllegalArgumentException, as in
        // digitToTransCode.
        String imgBtnIdConvertTransCode;
        if (imgBtnId == R.drawable.number_0) {
            imgBtnIdConvertTransCode = "0";
        } else if (imgBtnId == R.drawable.number_1) {
            imgBtnIdConvertTransCode = "1";
        } else if (imgBtnId == R.drawable.number_2) {
            imgBtnIdConvertTransCode = "2";
        } else if (imgBtnId == R.drawable.number_3) {
            imgBtnIdConvertTransCode = "3";
        } else if (imgBtnId == R.drawable.number_4) {
            imgBtnIdConvertTransCode = "4";
        } else if (imgBtnId == R.drawable.number_5) {
            imgBtnIdConvertTransCode = "5";
        } else if (imgBtnId == R.drawable.number_6) {
            imgBtnIdConvertTransCode = "6";
        } else if (imgBtnId == R.drawable.number_7) {
            imgBtnIdConvertTransCode = "7";
        } else if (imgBtnId == R.drawable.number_8) {
            imgBtnIdConvertTransCode = "8";
        } else if (imgBtnId == R.drawable.number_9) {
            imgBtnIdConvertTransCode = "9";
        } else {
            throw new IllegalArgumentException("imgBtnIdConvertTransCode is not validate");
        }
        return imgBtnIdConvertTransCode;
    }


}
