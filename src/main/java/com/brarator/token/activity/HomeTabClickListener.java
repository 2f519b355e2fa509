/*
 * On a home tab click, replaces the activity's homeFragment with a new TransactionListFragment and
 * shows it, after calling onDestroy on any previous instance.
 */
package com.brarator.token.activity;

import android.view.View;

import com.brarator.token.transactions.TransactionListFragment;

class HomeTabClickListener implements View.OnClickListener {
    final CiticBankActivity activity;

    HomeTabClickListener(CiticBankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.homeFragment != null) {
            // onDestroy is called by hand here, not through the fragment manager.
            this.activity.homeFragment.onDestroy();
        }
        this.activity.homeFragment = new TransactionListFragment();
        this.activity.showFragment(this.activity.homeFragment);
    }
}
