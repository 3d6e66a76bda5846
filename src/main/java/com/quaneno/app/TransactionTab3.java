/*
 * Shows a list of transactions in a fragment tab for the username and token kept in the "tempData"
 * preferences. onCreateView reads both values, prepares the RecyclerView and starts a
 * TransactionsList task. The task sends the values to a fixed URL off the UI thread and parses the
 * reply as a JSON array of TxnPojo entries. Back on the UI thread it hides the shimmer placeholder
 * and shows either an empty-state layout or a fresh CustomList adapter. Each time the tab becomes
 * visible after its view exists, another task runs and replaces the shown list.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionTab3 extends Fragment {

    ShimmerFrameLayout shimmerLayout;
    LinearLayout emptyLayout;
    SharedPreferences prefs;
    /**
     * Read once per view creation; either is null when its key was never stored, and is passed on
     * as is in the request parameters.
     */
    String username, token;

    CustomList adapter;
    /**
     * The list last shown; onPostExecute swaps in a task's list by reference and never edits this
     * one in place.
     */
    List<TxnPojo> transactions;
    RecyclerView txnRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_transaction_tab3, container, false);

        shimmerLayout = root.findViewById(R.id.shimmer_container);
        emptyLayout = root.findViewById(R.id.noTxnLayout);
        txnRecycler = root.findViewById(R.id.txnListRecyclerView);

        // Credentials are re-read only when the view is rebuilt, so later fetches from
        // setUserVisibleHint reuse the values read here.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        transactions = new ArrayList<>();
        // The RecyclerView's own size does not depend on its contents, which lets it skip a
        // relayout when items change.
        txnRecycler.setHasFixedSize(true);
        txnRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // setUserVisibleHint fetches again only once this view exists.
        new TransactionsList().execute();

        return root;
    }

    @Override
    public void onPause() {
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        shimmerLayout.startShimmer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists, onCreateView's own fetch loads the tab.
        if (isVisibleToUser && getView() != null) {
            new TransactionsList().execute();
        }
    }

    /**
     * An AsyncTask instance runs at most once, so every fetch builds a new one; each keeps its own
     * response and parsed list.
     */
    public class TransactionsList extends AsyncTask<Void, Void, Void> {

        String url = "https://app.example/8x-head-shot/uzi.php";
        String res;
        /**
         * Stays null unless the response parsed as a JSON array, which is how onPostExecute tells
         * a failed load from an empty one.
         */
        List<TxnPojo> loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            res = sh.getData(url, params);

            try {
                // If the response is not a JSON array, this throws before the list below is made, so
                // earlier entries are left in place.
                JSONArray array = new JSONArray(res);

                // The task's own list is filled, and is shown in onPostExecute, on the UI thread, so
                // a refresh replaces entries instead of adding them twice.
                loaded = new ArrayList<>();

                // A missing key throws out of the loop part-way: with three objects where the
                // second lacks "remark", loaded keeps only the first, and that one entry is shown.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    TxnPojo pojo = new TxnPojo();

                    pojo.setTxnAmount(object.getString("amount"));
                    pojo.setTxnDate(object.getString("date"));
                    pojo.setTxnRemark(object.getString("remark"));
                    pojo.setTxnType(object.getString("txn_type"));

                    loaded.add(pojo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When parsing failed, the previous list is kept: a first load that fails shows the
            // empty layout, and a refresh that fails binds the earlier entries again.
            if (loaded != null) transactions = loaded;
            if (transactions.size() == 0) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);

                // A new adapter is made for every load and holds that load's list, so swapping the
                // field's reference is enough to change the rows.
                adapter = new CustomList(getActivity(), transactions);
                txnRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rows are read from the list the adapter was made with, which no later load changes.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<TxnPojo> transactions;

        /**
         * The context is not stored.
         */
        public CustomList(Context context, List<TxnPojo> _list) {
            transactions = _list;
        }

        @Override
        public int getItemCount() {
            // Logs the count each time RecyclerView asks for it.
            Log.d("Size", String.valueOf(transactions.size()));
            return transactions.size();
        }


        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

            TxnPojo txnPojo = transactions.get(position);

            holder.dateView.setText(txnPojo.getTxnDate());
            holder.remarkView.setText(txnPojo.getTxnRemark());

            String txnType = txnPojo.getTxnType();
            // Only "credit" and "debit" set the type and amount text; any other type leaves those
            // two views as the layout inflated them.
            if (txnType.equals("credit")) {
                holder.typeView.setText(txnType);
                holder.amountView.setText("+ " + txnPojo.getTxnAmount());
            } else if (txnType.equals("debit")) {
                holder.typeView.setText(txnType);
                // Red is set only for debit and never reset, which holds because ListViewHolder
                // opts out of recycling, so a debit holder is never rebound to a credit row.
                holder.typeView.setTextColor(Color.parseColor("#ff0000"));
                holder.amountView.setText("- " + txnPojo.getTxnAmount());
                holder.amountView.setTextColor(Color.parseColor("#ff0000"));
            }
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transactions_item, parent, false);
            return new ListViewHolder(v);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView typeView;
            TextView remarkView;
            TextView dateView;
            TextView amountView;

            public ListViewHolder(View itemView) {
                super(itemView);
                // Every row gets its own holder, so colours set in onBindViewHolder stay with the
                // row they were set for.
                setIsRecyclable(false);
                typeView = itemView.findViewById(R.id.txnType);
                remarkView = itemView.findViewById(R.id.txnRemark);
                dateView = itemView.findViewById(R.id.txnDate);
                amountView = itemView.findViewById(R.id.txnAmount);
            }
        }
    }
}
