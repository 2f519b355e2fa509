/*
 * Shows one transaction, named by the TxnID intent extra, in a title-less window with top gravity.
 * onCreate reads the id, creates the BankingService and requests the transaction with getTxn,
 * whose result goes to TopTransactionCallback together with the same id. The confirm, cancel and
 * close views are then wired to their listeners, which share this activity's package-visible
 * fields such as valueAB, seqAB, contentText and txnInfo.
 */
package com.brarator.token.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.model.TransactionInfo;
import app.bank.service.DeviceStore;
import app.bank.service.BankingService;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brarator.token.R;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.StyledDialogBuilder;

import java.security.KeyStore;

public class TopTransactionActivity extends Activity {
    MaterialDialog progressDialog = null;
    private BankingService client;
    String valueAB = "";
    String seqAB = "";
    TextView contentText;
    private String txnId = "";
    TransactionInfo txnInfo;

    private void readTxnId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras txnId stays empty, and Bundle.getString gives null when the key is
            // absent; either value is passed on to fetchTransaction.
            txnId = bundle.getString("TxnID");
        }
    }

    private void fetchTransaction(String tx) {
        String verNo = DeviceInfo.readVersionNo(this);
        client.getTxn(tx, verNo, new TopTransactionCallback(this, tx));
    }

    private void initNetwork() {
        progressDialog = StyledDialogBuilder.createStyledDialog(this, getString(R.string.progress_message_loading)).build();
        KeyStore ks = CertificateStore.loadCertificates(this, 3);
        client = new BankingService(this, "https://gateway.bank.example/token/service",
                30000,
                30000, ks);

        new DeviceStore(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParam = window.getAttributes();
        layoutParam.gravity = Gravity.TOP;
        setContentView(R.layout.push_dialog);
        readTxnId();
        initNetwork();
        // The request goes out before contentText and the buttons are looked up.
        fetchTransaction(txnId);
        contentText = (TextView)findViewById(R.id.text_content);
        findViewById(R.id.btn_confirm).setOnClickListener(new TopConfirmClickListener(this));
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.text_close).setOnClickListener(new CloseClickListener(this));
    }
}
