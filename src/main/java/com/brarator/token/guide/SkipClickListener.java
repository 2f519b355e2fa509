/*
 * Makes the skip button leave the guide exactly as the back key does.
 */
package com.brarator.token.guide;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final GuideActivity activity;

    SkipClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
