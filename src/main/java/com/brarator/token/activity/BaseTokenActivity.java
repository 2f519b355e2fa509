package com.brarator.token.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarator.token.R;
import com.brarator.token.application.CiticbankApplication;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DialogFactory;
import com.brarator.token.util.Logger;

import java.security.KeyStore;
import java.util.Locale;

import app.bank.core.keys.KeyExchanger;
import app.bank.service.BankingService;

/**
 * Base activity: sets up the bank client, registers with the application
 * and checks the web PIN when the screen is shown again.
 * 
 */
public class BaseTokenActivity extends AppCompatActivity {
    
    private final String tag = BaseTokenActivity.class.getSimpleName();
    Dialog dialog;
    private BankingService client;
    
    public void setLocale(String lang) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Substring match: TW or HK gives Traditional Chinese, CN Simplified, anything else
        // English; a null lang throws.
        if (lang.contains("TW") || lang.contains("HK")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (lang.contains("CN")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            // Default to English Strings.xml
            config.locale = Locale.ENGLISH; 
        }
        // Applies the locale to this activity's resources; text already shown is not reloaded.
        resources.updateConfiguration(config, displayMetrics);
    }
    
    /**
     * Select a button for navigating back. Dismiss dialog and screen. Do not proceed.
     */
    private View.OnClickListener backListener = new BaseDismissListener(this);    

    /**
     * Set up a dialog with an OK button.
     * 
     * @param title the title of the dialog
     * @param message the text to show in the dialog
     */    
    void showMessage(String title, String message) {
        AlertDialog dialog = DialogFactory.createDialog(this, title, message, false);
        dialog.setButton(DialogInterface.BUTTON1, getString(R.string.alert_button_ok), new BaseNoOpListener(this));
        
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Show is skipped while the activity is finishing, where adding a dialog window can fail.
        if (!isFinishing()) {
            dialog.show();
        }
    }    
    
    /**
     * Fetches the server's RSA public key when no web PIN is present.
     */
    private void checkWebPin() {
        Logger.logDebug("webPin", Boolean.toString(KeyExchanger.hasWebPin()));
        // The key is fetched again only when no web PIN is held; this runs on every resume and
        // restart.
        if (!KeyExchanger.hasWebPin()) {
            client.getRsaPublicKey(new BaseCallback(this));     
        }
    }
    
    private void initClient() {
        KeyStore keyStore = CertificateStore.loadCertificates(this, 3);
        this.client = new BankingService(this, "https://token.bank.example/gateway/service", 30000, 30000, keyStore);
    }    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which always precedes onResume and onRestart, so checkWebPin sees a
        // client.
        initClient();
        // Paired with unregister in onDestroy, so every subclass screen stays registered while
        // alive.
        CiticbankApplication.getInstance().register(this);
        CiticbankApplication.getInstance().startSession();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CiticbankApplication.getInstance().unregister(this);
    }    
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart is always followed by onResume, so the web PIN check and key fetch run
        // twice on a restart.
        checkWebPin();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        checkWebPin();
    }
}
