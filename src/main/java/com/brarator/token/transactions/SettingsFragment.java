/*
 * Builds the settings tab in code as a vertical layout holding a single button that opens the PIN
 * change screen. It also sets the host activity's shared top title to the change-PIN title while
 * this tab is shown.
 */
package com.brarator.token.transactions;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarator.token.R;

/**
 * The settings tab. Its one setting is the transaction PIN, changed on ChangePINActivity.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity's layout must contain textView_top_title; the fragment writes to that
        // view rather than to a view of its own.
        TextView tvTopTitle = getActivity().findViewById(R.id.textView_top_title);
        tvTopTitle.setText(R.string.activity_change_pin_title);

        // The layout is built in code rather than inflated from a resource, so any new setting has
        // to be added here as another child view.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button changePinButton = new Button(getActivity());
        changePinButton.setText(R.string.activity_change_pin_title);
        // The listener keeps this fragment, so the click starts ChangePINActivity from this
        // fragment's activity.
        changePinButton.setOnClickListener(new ChangePinOpenListener(this));
        layout.addView(changePinButton);
        return layout;
    }
}
