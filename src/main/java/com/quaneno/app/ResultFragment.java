/*
 * Shows one game's finished matches as a scrolling list of cards, with the wallet balance and a
 * notifications bell above it. Each time the page becomes visible, setUserVisibleHint starts the
 * shimmer placeholder, reloads the balance from the "tempData" preferences and runs MatchesList.
 * MatchesList posts the stored username and token with gameName, parses the reply into Pojo rows
 * in matches and, back on the main thread, either shows the empty-state layout or hands the list
 * to a new CustomList. CustomList binds each Pojo to a result_item card whose taps open the match
 * result, a spectate link or a coming-soon screen. onCreateView must run before a visible hint can
 * load, because the load reads the views and prefs it sets.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends Fragment {

    RecyclerView recyclerView;
    ResultFragment.CustomList adapter;
    /**
     * Rows of the current load: MatchesList swaps in a new list in onPreExecute and fills it in
     * the background, so the adapter built in onPostExecute holds only that run's rows.
     */
    List<Pojo> matches;
    /**
     * Placeholder animation shown while MatchesList runs; it stays null until onCreateView runs,
     * which is what the check in setUserVisibleHint relies on.
     */
    ShimmerFrameLayout shimmerView;
    LinearLayout balanceTopBar, noResultsLayout;
    RelativeLayout bellLayout;
    TextView balanceText;

    /**
     * Read in onCreateView; username and token go with every MatchesList request and stay null if
     * they were never stored.
     */
    SharedPreferences prefs;
    String username;
    String balance;
    String token;
    /**
     * Sent as game_name, so the server returns only this game's finished matches.
     */
    String gameName;

    /**
     * Constructor the system uses when it makes the fragment again; gameName is then restored only
     * from the arguments in onCreateView.
     */
    public ResultFragment() {
    }

    public ResultFragment(String gameName, String platform) {
        this.gameName = gameName;
        // Kept as arguments too, so the system can make the page again after a restart.
        Bundle args = new Bundle();
        args.putString("gameName", gameName);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            // The default keeps the current field value, so a missing key leaves gameName as it
            // was.
            gameName = getArguments().getString("gameName", gameName);
        }
        View rootView = inflater.inflate(R.layout.fragment_result, container, false);

        // tempData holds the login values and the last known balance, which falls back to "0" when
        // nothing is stored.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        shimmerView = rootView.findViewById(R.id.shimmer_view_container);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        balanceTopBar = rootView.findViewById(R.id.balanceTopBar);
        balanceText = rootView.findViewById(R.id.balanceText);
        // Shows the stored balance at once; setUserVisibleHint sets it again from the same key on
        // each visit.
        balanceText.setText(prefs.getString("balance", "0"));
        noResultsLayout = rootView.findViewById(R.id.noResultsLL);
        bellLayout = rootView.findViewById(R.id.bellRL);

        matches = new ArrayList<Pojo>();

        recyclerView.setHasFixedSize(true);
        // Lists scroll vertically, one card per finished match.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        /**
         * Go to Wallet
         */
        balanceTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextScreen = new Intent(getActivity(), NewWallet.class);
                ResultFragment.this.startActivity(nextScreen);
            }
        });

        /**
         * Go to Notifications
         */
        bellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent nextScreen = new Intent(getActivity(), Notifications.class);
                ResultFragment.this.startActivity(nextScreen);
            }
        });

        // The page the pager shows first is marked visible before this view exists.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;
    }

    @Override
    public void onPause() {
        // Stops the placeholder animation while paused; onPostExecute also stops it when a load
        // ends.
        shimmerView.stopShimmer();
        super.onPause();
    }

    /**
     * Only the visible case acts. It uses shimmerView, prefs and balanceText, so a page shown
     * before its view exists loads from onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);
        if(isFragmentVisible && shimmerView != null){
            shimmerView.startShimmer();

            // Refresh the balance from SharedPreferences and reload finished matches
            balance = prefs.getString("balance", "0");
            balanceText.setText(balance);
            // Every visible call starts a new MatchesList, so coming back to this page reloads the
            // list and rebuilds the adapter.
            new MatchesList().execute();
        }
    }

    /**
     * Adapter over the Pojo list that MatchesList filled; it only reads items and never changes
     * them.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        Context context;
        List<Pojo> items;

        public CustomList(Context c, List<Pojo> itemsList) {
            context = c;
            items = itemsList;
        }

        @Override
        public int getItemCount() {
            // Logs the row count each time RecyclerView asks for it.
            Log.d("List Size", String.valueOf(items.size()));
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            Pojo pojo = items.get(position);
            holder.title.setText(pojo.getTitle());
            holder.timeDate.setText("Time: " + pojo.getTimeDate());
            holder.winPrize.setText(pojo.getWinPrize());
            holder.perKill.setText(pojo.getPerKill());

            String matchType = pojo.getMatchType();
            // A recycled row first drops the look of the free or sponsored match it showed before.
            holder.coinFee.setVisibility(View.VISIBLE);
            holder.sponsorArea.setVisibility(View.GONE);
            holder.entryFee.setTextColor(Color.parseColor("#212121"));
            // matchType is compared as exact text: "Free" shows FREE with no coin icon,
            // "Sponsored" and "Giveaway" also show the sponsor area with their own prefix, and any
            // other value shows the entry fee beside the coin icon. For example, "Giveaway" with
            // sponsoredby "Club" shows "Giveaway by Club" and FREE.
            if(matchType.equals("Free")) {
                holder.coinFee.setVisibility(View.GONE);
                holder.entryFee.setText("FREE");
                holder.entryFee.setTextColor(Color.parseColor("#1E7E34"));
            } else if(matchType.equals("Sponsored")) {
                holder.coinFee.setVisibility(View.GONE);
                holder.sponsorText.setText("Sponsored by " + pojo.getSponsoredby());
                holder.sponsorArea.setVisibility(View.VISIBLE);
                holder.entryFee.setText("FREE");
                holder.entryFee.setTextColor(Color.parseColor("#1E7E34"));
            } else if(matchType.equals("Giveaway")) {
                holder.coinFee.setVisibility(View.GONE);
                holder.sponsorText.setText("Giveaway by " + pojo.getSponsoredby());
                holder.sponsorArea.setVisibility(View.VISIBLE);
                holder.entryFee.setText("FREE");
                holder.entryFee.setTextColor(Color.parseColor("#1E7E34"));
            } else {
                holder.entryFee.setText(pojo.getEntryFee());
            }

            // A non-empty type turns on the second row; MatchesList sets type, version and map
            // only when the match JSON has a version key.
            if(!pojo.getType().isEmpty()){
                holder.row2Layout.setVisibility(View.VISIBLE);
                holder.matchType.setText(pojo.getType());
                holder.matchVersion.setText(pojo.getVersion());
                holder.matchMap.setText(pojo.getMap());
            }else {
                holder.row2Layout.setVisibility(View.GONE);
            }

            // With an empty image URL the Picasso load is skipped and the image view is left as it
            // is.
            if (!pojo.getImgURL().isEmpty()) {
                Picasso.get()
                        .load(pojo.getImgURL())
                        .placeholder(R.drawable.pubg_mobile)
                        .error(R.drawable.pubg_mobile)
                        .into(holder.image);
            }

            // The banner is hidden again when there is no featured image, because the row view may
            // come from a match that had one.
            if (!pojo.getTopImage().isEmpty()) {
                holder.topBanner.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(pojo.getTopImage())
                        .placeholder(R.drawable.pubg_banner)
                        .error(R.drawable.pubg_banner)
                        .into(holder.topBanner);
            } else {
                holder.topBanner.setVisibility(View.GONE);
            }

            // Only join_status "1" counts as joined; "0" or any other value shows Not Joined.
            if(pojo.getJoin_status().equals("1")) {
                holder.joinedButton.setText("Joined");
            } else {
                holder.joinedButton.setText("Not Joined");
            }

            // Listeners are set on every bind so each one captures this row's pojo; a recycled
            // view gets the new row's listener.
            holder.watchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = pojo.getSpectateURL();
                    // An empty spectate URL opens SpectateComingSoon in place of a browser tab.
                    if(!url.isEmpty()){
                        new CustomTabs();
                        CustomTabs.openTab(context, url);
                    }else {
                        Intent nextScreen = new Intent(getActivity(), SpectateComingSoon.class);
                        ResultFragment.this.startActivity(nextScreen);
                    }
                }
            });

            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExtraOperations extraOperations = new ExtraOperations();
                    // The result screen opens only when a connection is found; otherwise a toast
                    // is shown and nothing else happens.
                    if(extraOperations.haveNetworkConnection(getActivity())) {
                        Intent nextScreen = new Intent(getActivity(), MatchResult.class);
                        // MatchResult gets the match ID plus the card's display strings, so prize,
                        // per-kill and fee keep the leading space MatchesList added.
                        nextScreen.putExtra("matchID", pojo.getMatchID());
                        nextScreen.putExtra("matchTitle", pojo.getTitle());
                        nextScreen.putExtra("winPrize", pojo.getWinPrize());
                        nextScreen.putExtra("perKill", pojo.getPerKill());
                        nextScreen.putExtra("entryFee", pojo.getEntryFee());
                        nextScreen.putExtra("dateTime", pojo.getTimeDate());
                        ResultFragment.this.startActivity(nextScreen);
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.result_item, parent, false);

            return new ListViewHolder(v);
        }

        /**
         * Looks up each view of result_item once per holder, so binding a scrolled row does no
         * lookups.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title, timeDate, winPrize, perKill, entryFee, sponsorText;
            TextView matchType, matchVersion, matchMap;
            Button watchButton, joinedButton;
            ImageView topBanner, coinFee;
            CardView mainCard;
            LinearLayout row2Layout;
            RelativeLayout sponsorArea;

            public ListViewHolder(View v) {
                super(v);
                mainCard = v.findViewById(R.id.mainCard);
                image = v.findViewById(R.id.img);
                title = v.findViewById(R.id.title);
                timeDate = v.findViewById(R.id.timedate);
                winPrize = v.findViewById(R.id.winPrize);
                perKill = v.findViewById(R.id.perKill);
                entryFee = v.findViewById(R.id.entryFee);
                sponsorArea = v.findViewById(R.id.sponsorTextArea);
                sponsorText = v.findViewById(R.id.sponsorText);
                matchType = v.findViewById(R.id.matchType);
                matchVersion = v.findViewById(R.id.matchVersion);
                matchMap = v.findViewById(R.id.matchMap);
                topBanner = v.findViewById(R.id.mainTopBanner);
                watchButton = v.findViewById(R.id.watchMatchButton);
                joinedButton = v.findViewById(R.id.joinedButton);
                coinFee = v.findViewById(R.id.coinFee);
                row2Layout = v.findViewById(R.id.row2LL);
            }
        }

    }

    /**
     * Loads finished matches for gameName. onPreExecute and onPostExecute run on the main thread
     * and touch views; doInBackground makes the network call and parses, writing only matches and
     * this task's fields.
     */
    public class MatchesList extends AsyncTask<Void, Void, Void> {
        /**
         * Address the request parameters are posted to through ServiceHandler.getData.
         */
        private String url = "https://app.example/8x-head-shot/lllozzz/air-drop-finished.php";
        private String response;
        /**
         * Read from the first entry of the status array; only "1" lets the finished array be
         * parsed.
         */
        String upcomingStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shimmerView.setVisibility(View.VISIBLE);
            // A new list per run, so an earlier adapter keeps its own list while this one fills.
            matches = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("status", "finished");
            params.put("username", username);
            params.put("token", token);
            params.put("game_name", gameName);
            // The reply is expected to be a JSON object with a status array and, when allowed, a
            // finished array.
            response = serviceHandler.getData(url, params);
            Log.d("Result", response);

            try {
                JSONObject responseObject = new JSONObject(response);
                JSONArray jsonStatusArray = responseObject.getJSONArray("status");
                JSONObject scoreObject = jsonStatusArray.getJSONObject(0);
                upcomingStatus = scoreObject.getString("status_upcoming");
                // For example {"status":[{"status_upcoming":"1"}],"finished":[...]} fills matches,
                // while status_upcoming "0" leaves it empty and the empty-state layout appears.
                if (upcomingStatus.equals("1")) {
                    JSONArray jsonArray = responseObject.getJSONArray("finished");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Pojo pojoItem = new Pojo();
                        pojoItem.setTitle(jsonObject.getString("title"));
                        // prize, perkill and entry_fee are stored with a leading space, which the
                        // card and MatchResult show as is.
                        pojoItem.setWinPrize(" "+jsonObject.getString("prize"));
                        pojoItem.setImgURL(jsonObject.getString("game_small_image"));
                        pojoItem.setMatchType(jsonObject.getString("match_type"));
                        pojoItem.setPerKill(" "+jsonObject.getString("perkill"));
                        pojoItem.setEntryFee(" "+jsonObject.getString("entry_fee"));
                        pojoItem.setJoin_status(jsonObject.getString("join_status"));
                        pojoItem.setSponsoredby(jsonObject.getString("sponsoredby"));

                        // Only the version key is checked; when it is there, type and map are read
                        // too, and a missing one throws and ends parsing.
                        if (jsonObject.has("version")){
                            pojoItem.setType(jsonObject.getString("type"));
                            pojoItem.setVersion(jsonObject.getString("version"));
                            pojoItem.setMap(jsonObject.getString("map"));
                        }

                        pojoItem.setMatchID(jsonObject.getString("id"));
                        // time is upper-cased and joined to date, e.g. date D and time "6:30 pm"
                        // give "D at 6:30 PM".
                        String time = jsonObject.getString("time").toUpperCase();
                        pojoItem.setTimeDate(jsonObject.getString("date") +" at "+time);
                        pojoItem.setSpectateURL(jsonObject.getString("spectate_url"));
                        // game_featured_image is optional and read only when present.
                        if (jsonObject.has("game_featured_image")) {
                            pojoItem.setTopImage(jsonObject.getString("game_featured_image"));
                        }
                        matches.add(pojoItem);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty list stops the shimmer and shows noResultsLayout; otherwise a new adapter
            // replaces any earlier one, and the empty state is hidden in case a previous load
            // showed it.
            if(matches.size() == 0) {
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
            } else {
                adapter = new ResultFragment.CustomList(getActivity(), matches);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.GONE);
            }
        }
    }

}
