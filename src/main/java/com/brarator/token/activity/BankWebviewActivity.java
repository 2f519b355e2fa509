/*
 * Shows the page named by the WEBVIEW_URL intent extra in a WebView with JavaScript enabled,
 * keeping every followed link inside that view. BankWebViewClient shows the shared progress dialog
 * when a page starts and dismisses it when it finishes. The toolbar's up arrow, enabled in
 * setupToolbar, finishes the activity.
 */
package com.brarator.token.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brarator.token.R;
import com.brarator.token.util.StyledDialogBuilder;

/*
Bank webview
 */
public class BankWebviewActivity extends BaseTokenActivity {

    /**
     * Set only when the WEBVIEW_URL extra is present.
     */
    private String url;

    /**
     * Built in onCreate before loadUrl, so page callbacks normally find it; the null checks cover
     * any callback before that.
     */
    private MaterialDialog progressDialog = null;

    String userAgent = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";

    private class BankWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (progressDialog != null) {
                progressDialog.show();
            }

        }

        /**
         * Loading the URL here and returning true keeps each followed link in this WebView instead
         * of passing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Both the toolbar title and the custom title view are blanked; the up arrow enabled here is
     * handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        TextView titleToolbar = findViewById(R.id.toolbar_title);
        titleToolbar.setText("");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        setupToolbar();

        if (getIntent().getStringExtra("WEBVIEW_URL") != null) {
            url = getIntent().getStringExtra("WEBVIEW_URL");
        }
        progressDialog = StyledDialogBuilder.createStyledDialog(this, getString(R.string.progress_message_loading)).build();

        WebView webView = findViewById(R.id.webview_main);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new BankWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the up arrow; after finish the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            // handle close button click here
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
