/*
 * Handles the agree button on the registration notes screen. With the checkbox ticked it opens
 * SignActivity and finishes the notes screen; otherwise it shows a short toast and the user stays
 * on the notes screen.
 */
package com.brarator.token.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.brarator.token.R;

class AgreeClickListener implements View.OnClickListener {
    final RegistrationNotesActivity activity;

    AgreeClickListener(RegistrationNotesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.checkBox.isChecked()) {
            Intent intent = new Intent();
            intent.setClass(activity, SignActivity.class);
            activity.startActivity(intent);
            // Finishing removes the notes screen from the back stack, so pressing back in
            // SignActivity does not return here.
            activity.finish();
        } else {
            Toast.makeText(activity, activity.getString(R.string.activity_registration_note_uncheck), Toast.LENGTH_SHORT).show();
        }

    }
}
