/*
 * Shows the user's transaction records in a list with pull-to-refresh and an empty-state message.
 * onCreateView builds the views, progress dialog and BankingService; onResume calls
 * loadTransactions, which sends the app version and hands the reply to TransactionListCallback.
 * The transactions field is shared with the inner TransactionAdapter, which reads it on every
 * count and row request, and updateList installs a fresh adapter and toggles the list against the
 * empty view. ScrollRefreshListener keeps pull-to-refresh enabled only while the list sits at its
 * top, stopping any running refresh once it scrolls away.
 */
package com.brarator.token.transactions;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bank.model.TxnRecord;
import app.bank.service.AppConfig;
import app.bank.service.BankingService;

import com.afollestad.materialdialogs.MaterialDialog;

import com.brarator.token.R;
import com.brarator.token.util.CertificateStore;
import com.brarator.token.util.DeviceInfo;
import com.brarator.token.util.DialogFactory;
import com.brarator.token.util.Logger;
import com.brarator.token.util.StatusTextProvider;
import com.brarator.token.util.StyledDialogBuilder;

import java.security.KeyStore;
import java.util.List;

import androidx.core.content.ContextCompat;

public class TransactionListFragment extends Fragment {
    private ListView listView;
    /**
     * Read directly by TransactionAdapter, not copied; updateList requires it non-null because it
     * calls size.
     */
    List<TxnRecord> transactions;
    private View emptyView;

    /**
     * Set to the host activity in onCreateView and null before that; dialogs, the adapter and row
     * colours all use it.
     */
    Context context;

    String TAG = TransactionListFragment.class.getSimpleName();
    MaterialDialog progressDialog = null;

    private BankingService networkClient;

    SwipeRefreshLayout refreshLayout;


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new RefreshListener(this);

    /**
     * Reattached to the list on every updateList call.
     */
    private android.widget.AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);


    /**
     * Retry sits on the negative button and OK on the positive; both listeners receive this
     * fragment. Needs context, so only valid after onCreateView.
     */
    final void showAlert(String title, String message) {
        AlertDialog dialog = DialogFactory.createDialog(context, title, message, false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_button_retry), new RetryClickListener(this));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_button_ok), new OkClickListener(this));
        dialog.show();
    }

    /**
     * Each call creates a new adapter over the current list. Example: an empty list hides the
     * ListView and shows the no-data message; three records show the list and hide the message.
     */
    final void updateList() {
        TransactionAdapter adapter = new TransactionAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        emptyView.setVisibility(View.GONE);
        if (transactions.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The request carries the version number. Its result arrives through TransactionListCallback, which
     * holds this fragment.
     */
    public void loadTransactions() {
        String verNo = DeviceInfo.readVersionNo(getActivity());
        // networkClient is set in onCreateView, which runs before onResume, so it exists on the
        // first call.
        networkClient.getTxnList(verNo, new TransactionListCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flagment_transction_list, container, false);
        // The title view lives in the host activity's layout, so any host must contain
        // textView_top_title.
        TextView tvBankTitle = getActivity().findViewById(R.id.textView_top_title);
        tvBankTitle.setText(R.string.activity_citic_main_records);
        view.findViewById(R.id.transactionlist_top_text).setContentDescription(getString(R.string.transactionList_tab) + getString(R.string.heading_level_1));
        context = getActivity();

        listView = view.findViewById(R.id.lv_transction_listView);

        // Same trust store and client setup as ActivationActivity.
        KeyStore trustStore = CertificateStore.loadCertificates(context, 3);
        networkClient = new BankingService(context, "https://token.bank.example/Gateway/caldaVia", 30000,
                30000, trustStore);

        //loading progress
        progressDialog = StyledDialogBuilder.createStyledDialog(context, getString(R.string.progress_message_loading)).build();
        Logger.logDebug(TAG, "customer Id:" + AppConfig.getInstance(context).getCustomerId());

        emptyView = view.findViewById(R.id.transcation_no_data_msg);

        refreshLayout = view.findViewById(R.id.laySwipe);
        refreshLayout.setOnRefreshListener(refreshListener);
        // The scroll listener gets the same refreshLayout so it can switch pull-to-refresh on and
        // off.
        listView.setOnScrollListener(new ScrollRefreshListener(refreshLayout));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, including its first display.
        loadTransactions();
    }
    /**
     * Inner class so it can read the fragment's transactions and context on each call.
     */
    public class TransactionAdapter extends BaseAdapter {


        private LayoutInflater inflater;

        class ViewHolder {
            TextView titleView;
            TextView subtitleView;
            TextView statusView;
            LinearLayout statusBar;
        }

        TransactionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so an adapter installed before data arrives shows
            // nothing.
            int transactionCount = 0;
            if (transactions != null) {
                transactionCount = transactions.size();
            }
            return transactionCount;
        }

        @Override
        public Object getItem(int i) {
            // No null guard; the ListView only asks for positions below getCount.
            return transactions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids change whenever the list is reloaded.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            View rowView = view;
            // A row is inflated only when the ListView has none to recycle; the holder is stored
            // as the tag so reused rows skip the findViewById lookups.
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.listview_transaction_item, viewGroup, false);
                holder.titleView = rowView.findViewById(R.id.TXN_DATA1);
                holder.subtitleView = rowView.findViewById(R.id.TXN_DATA2);
                holder.statusView = rowView.findViewById(R.id.TXN_DATA3);
                holder.statusBar = rowView.findViewById(R.id.RIGHT);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Populate view
            holder.titleView.setText(transactions.get(i).getTitle());
            holder.subtitleView.setText(transactions.get(i).getSubtitle());
            // The status text comes from StatusTextProvider while the bar colour comes from the
            // switch below; a new status code needs both updated.
            holder.statusView.setText(StatusTextProvider.getStatusText(context, transactions.get(i).getStatus()));

            // Example: "02" gives the failed colour, while a code not listed, such as "07", falls
            // through to black.
            switch (transactions.get(i).getStatus()) {
                case "00": // success
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.transaction_success_bg));
                    break;
                case "01": // verifying
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.transaction_verify_bg));
                    break;
                case "02": // failed
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.transaction_fail_bg));
                    break;
                case "03": // cancel
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.transaction_cancel_bg));
                    break;
                case "04": // timeout
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.transaction_timeout_bg));
                    break;
                default:
                    holder.statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
                    break;
            }


            return rowView;
        }
    }

    /*
     * The on scroll listener is for preventing the refresh view
     * showing up when the user drags down a history list. */
    public class ScrollRefreshListener implements AbsListView.OnScrollListener {

        /**
         * Same instance the fragment holds, passed in by onCreateView.
         */
        private SwipeRefreshLayout refreshLayout;

        ScrollRefreshListener(SwipeRefreshLayout refreshLayout) {
            this.refreshLayout = refreshLayout;
        }

        /**
         * Left empty; only the scroll position matters.
         */
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        /**
         * firstVisibleItem is the first visible position. Refresh is allowed only when position 0 is showing with
         * its top at the padding, or when there are no children yet.
         */
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Defaults to disabled; only the top-of-list check enables it.
            boolean enable = false;
            // This is an index among the visible children. It is only used when firstVisibleItem is 0, where
            // index and position match.
            View child = absListView.getChildAt(firstVisibleItem);
            // refresh is enabled only while the list is at its top.
            if (firstVisibleItem == 0 && (child == null || child.getTop() == absListView.getPaddingTop())) {
                enable = true;
            } else if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Applied on every scroll callback, so the state follows the list position.
            refreshLayout.setEnabled(enable);
        }
    }

}
