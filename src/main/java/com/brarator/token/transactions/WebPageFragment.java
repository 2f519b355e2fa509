/*
 * Fills the fragment with a WebView that loads the WEBVIEW_URL argument, and puts the
 * WEBVIEW_TOP_TITLE argument into the host activity's top title view. The fragment must be created
 * with an arguments bundle that holds both keys.
 */
package com.brarator.token.transactions;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brarator.token.R;

/**
 * Shows the web page of its WEBVIEW_URL argument, titled by WEBVIEW_TOP_TITLE in the host's top
 * title.
 */
public class WebPageFragment extends Fragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments returns null when the fragment was created without arguments; the calls
        // below then fail.
        Bundle args = getArguments();
        TextView tvTopTitle = getActivity().findViewById(R.id.textView_top_title);
        tvTopTitle.setText(args.getString("WEBVIEW_TOP_TITLE"));

        WebView webView = new WebView(getActivity());
        // Overview mode zooms out so that the page first shows at the full width of its content.
        webView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript is turned on for the loaded page; the annotation on this method only silences
        // the lint warning about it.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(args.getString("WEBVIEW_URL"));
        return webView;
    }
}
