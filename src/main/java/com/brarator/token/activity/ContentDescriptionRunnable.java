/*
 * Labels each ListView row that currently exists as a view for screen readers, using its array
 * entry followed by the localized button word.
 */
package com.brarator.token.activity;

import android.widget.ListView;

import com.brarator.token.R;

class ContentDescriptionRunnable implements Runnable {
    final CiticBankActivity activity;
    final String[] contentDescriptions;
    final ListView listView;

    ContentDescriptionRunnable(CiticBankActivity activity, ListView listView, String[] strArr) {
        this.activity = activity;
        this.listView = listView;
        this.contentDescriptions = strArr;
    }

    @Override
    public void run() {
        int i = 0;
        // Only rows present as views are counted, so nothing changes before layout. The array
        // needs at least getChildCount entries or indexing throws; with three rows and
        // ["Home","FAQ","Call"], row 0 becomes "Home" plus the button string.
        while (i < this.listView.getChildCount()) {
            this.listView.getChildAt(i).setContentDescription(this.contentDescriptions[i] + this.activity.getString(R.string.button));
            i++;
        }
    }
}
