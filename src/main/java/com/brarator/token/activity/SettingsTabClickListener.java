/*
 * Switches the main screen to the settings page when the settings tab is clicked.
 */
package com.brarator.token.activity;

import android.view.View;

class SettingsTabClickListener implements View.OnClickListener {
    final CiticBankActivity activity;

    SettingsTabClickListener(CiticBankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Reuses the existing settingsFragment instance, unlike the home tab, which rebuilds its
        // fragment.
        this.activity.showFragment(this.activity.settingsFragment);
    }
}
