/*
 * Swipe-to-refresh handler that starts a new load through the fragment.
 */
package com.brarator.token.transactions;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh: loads the list again.
 */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final TransactionListFragment fragment;

    RefreshListener(TransactionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // The spinner keeps turning until the layout's setRefreshing(false) is called, which
        // TransactionListCallback.onFinish does.
        fragment.loadTransactions();
    }
}
