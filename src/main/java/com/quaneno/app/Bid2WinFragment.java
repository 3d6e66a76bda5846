/*
 * Lists upcoming bids in a scrolling list, each with a live countdown, and opens a bid's detail
 * screen when a row is tapped. onCreateView reads the saved username and token, resets bidList and
 * starts BidLists. BidLists posts the username and token with status "upcoming", fills bidList
 * from the reply on a background thread, then on the main thread shows either the no-bids layout
 * or a CustomList adapter over that same list. Each row holder keeps the CountDownTimer that
 * countDownwithDays returns, so rebinding the row can cancel it.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.roger.catloadinglibrary.CatLoadingView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bid2WinFragment extends Fragment {
    RecyclerView recyclerView;
    List<Bid2WinPojo> bidList;
    CustomList adapter;
    LinearLayout noBidsLayout;
    SharedPreferences prefs;
    String username,token;
    NestedScrollView nestedScroll;

    /**
     * Counts down to nexttime, which it treats as an absolute moment in epoch milliseconds: it
     * subtracts the current time to get the duration, then ticks once a second and writes days,
     * hours, minutes and seconds into view. A moment already past gives a duration of zero or
     * less, which CountDownTimer finishes at once, so the view shows Finished!. The started timer
     * is returned so the caller can cancel it.
     */
    public CountDownTimer countDownwithDays(Long nexttime, final TextView view) {
        Calendar cal = Calendar.getInstance();
        long date = cal.getTimeInMillis();
        long timeLeft = nexttime - date;
        long currentTime = System.currentTimeMillis();
        CountDownTimer countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millis) {
                long days = TimeUnit.MILLISECONDS.toDays(millis);
                // Each unit is subtracted before the next one is converted, which keeps hours
                // below 24 and minutes and seconds below 60; for example, 90,061,000 ms left shows
                // 1d : 1h : 1m : 1s.
                millis -= TimeUnit.DAYS.toMillis(days);

                long hours = TimeUnit.MILLISECONDS.toHours(millis);
                millis -= TimeUnit.HOURS.toMillis(hours);

                long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
                millis -= TimeUnit.MINUTES.toMillis(minutes);

                long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
                view.setText(days + "d : " + hours + "h : " + minutes + "m : " + seconds + "s");
            }

            @Override
            public void onFinish() {
                view.setText("Finished!");
            }
        };
        countDownTimer.start();
        return countDownTimer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_bid2_win, container, false);
        noBidsLayout = rootView.findViewById(R.id.noBidsLL);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        nestedScroll = rootView.findViewById(R.id.nestedScroll);
        // A fresh list on every view creation, so a recreated view starts empty until BidLists
        // refills it.
        bidList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Username and token stay null if they were never stored, and they are sent to the server
        // as they are.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        // The task's onPostExecute uses the views found above, so it has to start after they are
        // looked up.
        new BidLists().execute();
        return rootView;
    }


    /**
     * Adapter over the shared bid list; each row shows the banner, the title with the prize, the
     * entry fee and a countdown, and both the button and the whole card open BidDetails.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<Bid2WinPojo> bids;

        public CustomList(Context context, List<Bid2WinPojo> bids1) {
            this.bids = bids1;
        }


        @Override
        public CustomList.ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.bid_item, viewGroup, false);
            CustomList.ListViewHolder listViewHolder = new CustomList.ListViewHolder(view);
            return listViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            final Bid2WinPojo bid = bids.get(position);
            // Picasso shows the app's bid image while the banner loads and when it fails, so an
            // empty or broken image_url still leaves a picture.
            Picasso.get().load(bid.getImg_url()).placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(holder.banner);
            holder.titleText.setText(bid.getTitle() + " - " + bid.getPrize());
            holder.participateButton.setText("Participate");
            // time must contain only digits, or Long.parseLong throws NumberFormatException while
            // the row is bound.
            Long timeLeft = Long.parseLong(bid.getTime());
            // A recycled row stops the timer of the bid it showed before.
            if (holder.timer != null) holder.timer.cancel();
            holder.timer = countDownwithDays(timeLeft, holder.timeText);
            // Only an entry fee of exactly "0" removes the compound drawables and shows the free
            // label; any other value is shown as it is, so "50" becomes "Play for 50".
            if (bid.getPrice().equals("0")){
               holder.priceText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
               holder.priceText.setText("Play for FREE");
            } else {
               holder.priceText.setText("Play for " + bid.getPrice());
            }
            holder.participateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bid id travels in the "bid_id" extra, which BidDetails reads in onCreate
                    // to fetch that bid.
                    Intent intent = new Intent(getActivity(), BidDetails.class);
                    intent.putExtra("bid_id", bid.getId());
                    startActivity(intent);
                }
            });
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BidDetails.class);
                    intent.putExtra("bid_id", bid.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Logs on every call; the count is always the shared list's current size.
            Log.d("Bid List Size", String.valueOf(bids.size()));
            return bids.size();
        }

        /**
         * Holds a row's views and its running timer, which is null until the row is bound for the
         * first time.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            ImageView banner;
            TextView titleText, priceText,timeText, participateButton;
            CardView card;
            CountDownTimer timer;
            public ListViewHolder(View itemView) {
                super(itemView);
                banner = itemView.findViewById(R.id.bidBanner);
                priceText = itemView.findViewById(R.id.bidPriceText);
                titleText = itemView.findViewById(R.id.bidTitle);
                timeText = itemView.findViewById(R.id.bidTime);
                participateButton = itemView.findViewById(R.id.participateButton);
                card = itemView.findViewById(R.id.mainCard);
            }
        }
    }


    /**
     * Fetches upcoming bids on a background thread and shows them on the main thread, with a
     * loading dialog open in between.
     */
    public class BidLists extends AsyncTask<Void, Void, Void> {

        String bidsUrl = "https://api.example/8x-head-shot/thor/asgard.php";
        String status,response;

        CatLoadingView loadingView;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            // Tapping outside cannot close the dialog; onPostExecute closes it whatever the reply
            // was.
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler jsonObj = new ServiceHandler();
            // Making a request to url and getting response
            HashMap<String,String> map = new HashMap<>();
            map.put("username",username);
            map.put("token",token);
            map.put("status","upcoming");
            response = jsonObj.getData(bidsUrl,map);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The reply is an object whose status array carries the outcome in its first
                // element; only the string "1" leads to reading bids_list.
                JSONArray array2 = jsonObject.getJSONArray("status");
                JSONObject object3 = array2.getJSONObject(0);
                status = object3.getString("status");
                // check for status
                if (status.equals("1"))
                {
                    // Every field is required: a missing key throws JSONException, which ends the
                    // loop and keeps the bids already added.
                    JSONArray jsonArray = jsonObject.getJSONArray("bids_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Bid2WinPojo bid = new Bid2WinPojo();
                        bid.setPrice(object.getString("entry_fee"));
                        bid.setImg_url(object.getString("image_url"));
                        bid.setTime(object.getString("time_left"));
                        bid.setId(object.getString("id"));
                        bid.setTitle(object.getString("title"));
                        bid.setName(object.getString("name"));
                        bid.setPrize(object.getString("prize_name"));
                        bid.setPrize_value(object.getString("prize_value"));
                        bid.setResult_date(object.getString("result_datetime"));
                        bidList.add(bid);
                    }
                }
            }
            catch (JSONException e) {
                // A parse failure is printed and leaves bidList with whatever was added before it,
                // possibly nothing, and an empty list shows the no-bids layout.
                e.printStackTrace();

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // dismissAllowingStateLoss closes the dialog even after the activity state has been
            // saved, where plain dismiss would throw.
            loadingView.dismissAllowingStateLoss();
            // An empty list covers a status other than "1", an empty bids_list and a reply that
            // failed to parse.
            if (bidList.size() == 0){
                nestedScroll.setVisibility(View.GONE);
                noBidsLayout.setVisibility(View.VISIBLE);
            } else {
                // The adapter wraps bidList itself, so the task and the adapter read the same list
                // object.
                adapter = new CustomList(getActivity(), bidList);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                nestedScroll.setVisibility(View.VISIBLE);
                noBidsLayout.setVisibility(View.GONE);
            }
        }
    }
}
