/*
 * Handles a click by starting ChangePINActivity from the SettingsFragment it was built with.
 */
package com.brarator.token.transactions;

import android.content.Intent;
import android.view.View;

import com.brarator.token.activity.ChangePINActivity;

/**
 * Change PIN entry of the settings tab: opens ChangePINActivity.
 */
class ChangePinOpenListener implements View.OnClickListener {
    final SettingsFragment fragment;

    ChangePinOpenListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment must still be attached when the click arrives, because its activity
        // supplies the Intent's context.
        fragment.startActivity(new Intent(fragment.getActivity(), ChangePINActivity.class));
    }
}
