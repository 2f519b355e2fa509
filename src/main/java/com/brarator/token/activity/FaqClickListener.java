/*
 * Opens the FAQ page inside the app. Each click builds a fresh WebPageFragment with a fixed FAQ
 * address and the localized FAQ tab title, stores it as the activity's bankFragment and shows it.
 */
package com.brarator.token.activity;

import android.os.Bundle;
import android.view.View;

import com.brarator.token.R;
import com.brarator.token.transactions.WebPageFragment;

class FaqClickListener implements View.OnClickListener {
    final CiticBankActivity activity;

    FaqClickListener(CiticBankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        this.activity.bankFragment = new WebPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", "https://ibanking.bank.example/Portal/resources/footer/faq.jsp");
        bundle.putString("WEBVIEW_TOP_TITLE", this.activity.getString(R.string.citic_main_tab_faq));
        // Arguments are set before the fragment is handed to showFragment.
        this.activity.bankFragment.setArguments(bundle);
        this.activity.showFragment(this.activity.bankFragment);
    }
}
