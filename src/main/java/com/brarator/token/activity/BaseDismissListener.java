package com.brarator.token.activity;

import android.view.View;

/**
 * User clicked the back button to exit this activity.
 *
 */
class BaseDismissListener implements View.OnClickListener {

    final BaseTokenActivity owner;

    BaseDismissListener(BaseTokenActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before finishing; owner.dialog must be non-null when this runs.
        owner.dialog.dismiss();
        owner.finish();
    }
}
