/*
 * Click listener that shows a short toast and then finishes the TopTransactionActivity passed to
 * its constructor.
 */
package com.brarator.token.activity;

import android.view.View;
import android.widget.Toast;

class CancelClickListener implements View.OnClickListener {
    final TopTransactionActivity activity;

    CancelClickListener(TopTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(activity, "you click cancel!", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
