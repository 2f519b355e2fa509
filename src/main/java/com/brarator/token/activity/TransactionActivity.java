/*
 * Shows the details of one transaction, fetched from the banking gateway, with OK and cancel
 * buttons wired to listener classes. onCreate reads the TxnID extra, binds the views, builds the
 * gateway and wires the buttons. Each onResume then queries the gateway for that id through
 * TransactionStatusCallback. Static call methods let other classes in this package show details,
 * query again or reject the transaction through the private methods. onNewIntent swaps in a new
 * TxnID, so the resume that follows queries the new transaction.
 */
package com.brarator.token.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.model.TransactionInfo;
import app.bank.service.DeviceStore;
import app.bank.service.BankingService;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brarator.token.R;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.DialogFactory;
import com.brarator.token.util.Logger;
import com.brarator.token.util.StyledDialogBuilder;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionActivity extends BaseTokenActivity {
    private final String TAG = TransactionActivity.class.getSimpleName();

    private ListView listView;
    LinearLayout bottomButtons;
    LinearLayout bottomText;
    private Button okButton;
    private Button cancelButton;
    TextView noteText;
    public String channel;
    public String urlScheme;
    public String txnChannel;
    public String txnUrl;
    TextView noteTextView;
    long timestamp;

    MaterialDialog progressDialog = null;
    private BankingService gateway;

    String status = "";
    String detail = "";

    /**
     * Starts as an empty string. readIntent and onNewIntent replace it with the TxnID extra, which
     * is null when the extras have no such key; onResume and callQueryTxn query by this value.
     */
    private String txnId = "";
    TransactionInfo txnInfo;
    String txnValue;
    String txnSeq;
    String packageName;
    String activityName;

    private void rejectTransaction(final TransactionInfo info) {
        String verNo = DeviceInfo.getVersionNo(this);
        // Cancels the transaction through the gateway with the app version;
        // RejectTransactionCallback handles the reply.
        gateway.cancelTxn(info, verNo, new RejectTransactionCallback(this));
    }

    final void showAlert(String title, String code, String message) {
        androidx.appcompat.app.AlertDialog dialog = DialogFactory.createDialog(TransactionActivity.this, title, message, false);
        // The code goes to TransactionDialogClickListener so the OK action can depend on it.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_ok), new TransactionDialogClickListener(this, code));
        // Showing a dialog on a finishing activity's window can fail, so while finishing the
        // dialog is simply not shown.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showDetails(TransactionInfo info) {
        // The first three rows pair these fixed labels, by index, with the transaction's function,
        // date and channel.
        String[] s = {getString(R.string.transactiondetail_function), getString(R.string.transactiondetail_date), getString(R.string.transactiondetail_channel)};
        String[] secondInfo = {info.function, info.date, info.channel};

        List<Map<String, String>> details = new ArrayList<Map<String, String>>();
        for (int i = 0; i < s.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", s[i]);
            map.put("value", secondInfo[i]);
            details.add(map);
        }

        // Then one row follows per entry in info.details, using its key as the label and its value
        // as the text. For example, two detail entries give five rows in all.
        if (info.details.size() > 0) {
            for (int i = 0; i < info.details.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", info.details.get(i).key);
                map.put("value", info.details.get(i).value);
                details.add(map);
            }
        }

        // The name and value keys of each row map fill the R.id.name and R.id.value views of the
        // row layout.
        SimpleAdapter listAdapter = new SimpleAdapter(this, details,
                R.layout.listview_transaction_item1, new String[]{"name", "value"},
                new int[]{R.id.name, R.id.value});

        listView.setAdapter(listAdapter);
    }

    /**
     * Lets other classes in this package trigger the private rejectTransaction.
     */
    static void callRejectTransaction(TransactionActivity activity, TransactionInfo info) {
        // Static bridge to the private rejectTransaction, for classes in this package.
        activity.rejectTransaction(info);
    }

    private void queryTxn(String txnId) {
        String verNo = DeviceInfo.getVersionNo(this);
        // TransactionStatusCallback receives the lookup result.
        gateway.getTxn(txnId, verNo, new TransactionStatusCallback(this));
    }

    /**
     * Lets other classes in this package read the current transaction again, as onResume does.
     */
    static void callQueryTxn(TransactionActivity activity) {
        activity.queryTxn(activity.txnId);
    }

    /**
     * Static bridge to the private showDetails, for classes in this package that hold a
     * TransactionInfo.
     */
    static void callShowDetails(TransactionActivity activity, TransactionInfo info) {
        activity.showDetails(info);
    }

    private void readIntent() {
        // Runs only from onCreate. Without extras, txnId keeps its empty start value.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            txnId = bundle.getString("TxnID");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the running activity is reused for a new intent, only txnId changes here. setIntent
        // is not called, so getIntent still returns the first intent. Android calls onResume after
        // onNewIntent, so the query there uses the new id.
        super.onNewIntent(intent);
        Logger.logDebug(TAG, "onNewIntent oldTxn:" + txnId);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            txnId = bundle.getString("TxnID");
        }
        Logger.logDebug(TAG, "onNewIntent newTxn:" + txnId);
    }

    private void setupToolbar() {

        // Besides the toolbar, this binds the list, bottom areas, buttons and note views. It must
        // run before setupButtons uses okButton and cancelButton.
        listView = (ListView) findViewById(R.id.list1);
        bottomButtons = (LinearLayout) findViewById(R.id.bottom_button);
        bottomText = (LinearLayout) findViewById(R.id.bottom_text);

        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        noteTextView = (TextView) findViewById(R.id.text);
        noteText = (TextView) findViewById(R.id.txtNote);

        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
        toolbar1.setTitle("");
        setSupportActionBar(toolbar1);

        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        tv.setText(getString(R.string.activity_citic_transaction_detail));
        tv.setContentDescription(getString(R.string.activity_citic_transaction_detail) + getString(R.string.heading_level_1));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    private void setupGateway() {
        // Creates the progress dialog and the gateway that queryTxn and rejectTransaction use, so
        // it must run before the first query in onResume.
        progressDialog = StyledDialogBuilder.createStyledDialog(this, getString(R.string.progress_message_loading)).build();
        KeyStore clientStore = CertificateStore.loadCertificates(this, 3);
        String gatewayURL = "https://token.example/Bank_Gateway/caldaVia";
        gateway = new BankingService(this, gatewayURL, 30000, 30000, clientStore);
        new DeviceStore(this);

    }

    private void setupButtons() {

        // OK goes to TransactionVerifyClickListener and cancel to TransactionRejectClickListener;
        // both are given this activity.
        okButton.setOnClickListener(new TransactionVerifyClickListener(this));

        cancelButton.setOnClickListener(new TransactionRejectClickListener(this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcaion);


        //设置参数
        readIntent();     //从intent参数获取TxnID

        //初始化界面控件
        setupToolbar();

        // The views are bound before setupButtons needs them. The first transaction query waits
        // for onResume, which runs after onCreate.
        setupGateway();

        setupButtons();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home returns to CiticBankActivity: CLEAR_TOP brings an existing instance forward and
            // removes the activities above it, and then this screen finishes. There is no break,
            // so super still handles the item.
            case android.R.id.home:
                Intent intent = new Intent(this, CiticBankActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The transaction is looked up on every resume, including the first one after onCreate, so
        // each return to this screen queries it again.
        queryTxn(txnId);
    }
}
