/*
 * Routes taps on the navigation drawer list of CiticBankActivity by row position: row 0 shows the
 * activity's home fragment, row 1 opens a dialog offering to call a hotline, rows 2 to 5 open web
 * pages, and row 6 starts GuideActivity. Every branch, including any unknown position, ends by
 * closing the activity's drawer layout. The listener reads and writes the activity's
 * package-visible fields directly, so drawerLayout and homeFragment must already be set on the
 * activity before any tap arrives.
 */
package com.brarator.token.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.brarator.token.R;
import com.brarator.token.guide.GuideActivity;
import com.brarator.token.transactions.WebPageFragment;

class DrawerItemClickListener
        implements AdapterView.OnItemClickListener {
    /**
     * Scratch arguments for the web page branches. Each tap on rows 2 to 5 replaces it with a new
     * Bundle, so a fragment created earlier keeps the bundle it was given.
     */
    Bundle webArgs;
    final CiticBankActivity activity;

    /**
     * The activity is held for the listener's whole life; the dialog button listeners receive this
     * listener rather than the activity.
     */
    DrawerItemClickListener(CiticBankActivity citicBankActivity) {
        activity = citicBankActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int index, long l) {
        Fragment fragment;
        // Positions without a case, for example 7, only close the drawer.
        switch (index) {
        default:
            activity.drawerLayout.closeDrawers();
            break;

        case 0:
            fragment = activity.homeFragment;
            activity.showFragment(fragment);
            activity.drawerLayout.closeDrawers();
            break;
        case 1:
            // Any exception while building or showing the dialog is printed and dropped, so the
            // drawer still closes below. Call uses CallHotlineClickListener and cancel uses
            // NoOpDialogClickListener.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.alert_call_csr_title));
                builder.setMessage(activity.getString(R.string.alert_call_csr_message));
                builder.setPositiveButton(activity.getString(R.string.alert_button_call), new CallHotlineClickListener(this));
                builder.setNegativeButton(activity.getString(R.string.alert_button_cancel), new NoOpDialogClickListener(this));
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.drawerLayout.closeDrawers();
            break;
        case 2:
            // Each of cases 2 to 5 creates a fresh WebPageFragment and replaces activity.bankFragment.
            // The fragment reads its page from WEBVIEW_URL and WEBVIEW_TOP_TITLE.
            activity.bankFragment = new WebPageFragment();
            webArgs = new Bundle();
            webArgs.putString("WEBVIEW_URL", activity.getString(R.string.drawer_tnc));
            webArgs.putString("WEBVIEW_TOP_TITLE", activity.getString(R.string.Terms_and_Conditions));
            activity.bankFragment.setArguments(webArgs);
            fragment = activity.bankFragment;
            activity.showFragment(fragment);
            activity.drawerLayout.closeDrawers();
            break;
        case 3:
            activity.bankFragment = new WebPageFragment();
            webArgs = new Bundle();
            webArgs.putString("WEBVIEW_URL", activity.getString(R.string.drawer_disclaimer));
            webArgs.putString("WEBVIEW_TOP_TITLE", activity.getString(R.string.Disclaimers));
            activity.bankFragment.setArguments(webArgs);
            fragment = activity.bankFragment;
            activity.showFragment(fragment);
            activity.drawerLayout.closeDrawers();
            break;
        case 4:
            activity.bankFragment = new WebPageFragment();
            webArgs = new Bundle();
            // The privacy statement address from resources is appended to a document viewer URL
            // with embedded=true, so the page shows the viewer rendering that address rather than
            // loading it directly.
            String privacyUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + activity.getString(R.string.drawer_privacy_statement);
            webArgs.putString("WEBVIEW_URL", privacyUrl);
            webArgs.putString("WEBVIEW_TOP_TITLE", activity.getString(R.string.Privacy_Statement));
            activity.bankFragment.setArguments(webArgs);
            fragment = activity.bankFragment;
            activity.showFragment(fragment);
            activity.drawerLayout.closeDrawers();
            break;
        case 5:
            activity.bankFragment = new WebPageFragment();
            webArgs = new Bundle();
            webArgs.putString("WEBVIEW_URL", activity.getString(R.string.drawer_online_security_tips));
            webArgs.putString("WEBVIEW_TOP_TITLE", activity.getString(R.string.Online_Security_Tips));
            activity.bankFragment.setArguments(webArgs);
            fragment = activity.bankFragment;
            activity.showFragment(fragment);
            activity.drawerLayout.closeDrawers();
            break;
        case 6:
            // Unlike the other rows this leaves the current fragment alone and opens a separate
            // activity.
            activity.startActivity(new Intent(activity, GuideActivity.class));
            activity.drawerLayout.closeDrawers();
            break;
        }
    }

}
