/*
 * Handles a row tap by starting TransactionActivity, passing the id of the transaction at the
 * tapped position.
 */
package com.brarator.token.transactions;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brarator.token.activity.TransactionActivity;

/**
 * A tapped row opens its transaction.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final TransactionListFragment fragment;

    ItemClickListener(TransactionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(fragment.context, TransactionActivity.class);
        // The position indexes fragment.transactions directly, so that list must stay in the same
        // order as the rows the adapter shows; the receiving screen has to read the extra under
        // the same name.
        intent.putExtra("TxnID", fragment.transactions.get(position).getId());
        fragment.startActivity(intent);
    }
}
