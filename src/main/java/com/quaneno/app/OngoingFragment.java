/*
 * Shows the user's ongoing matches for one game as a list of cards, with the cached wallet balance
 * above it. onCreateView reads the username, token, balance and details-page choice from the
 * "tempData" preferences and wires up the views. setUserVisibleHint then starts a MatchesList task
 * each time the page is shown. That task sends the user, token and game id to the server on a
 * background thread, turns the "ongoing" array into Pojo rows and gives them to a new CustomList
 * adapter. Each card opens the match details, launches the game through appPackage or opens the
 * spectate link.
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

public class OngoingFragment extends Fragment {

    LinearLayout upcomingLayout,participatedLayout,balanceTopBar,noMatchesLayout;
    SharedPreferences preferences;
    RecyclerView upcomingList,participatedList;

    TextView balanceText;

    /**
     * Replaced with a new adapter on every successful load, so it always wraps the list from the
     * latest MatchesList run.
     */
    CustomList matchAdapter;

    String username,token;
    String balance;

    /**
     * onPreExecute replaces both lists with new empty ones, and doInBackground fills
     * upcomingMatches off the UI thread before onPostExecute reads it.
     */
    List<Pojo> upcomingMatches,participatedMatches;

    ShimmerFrameLayout shimmerView;

    /**
     * Only the exact value "new" opens TournamentDetails. Any other value, including the default
     * "old", opens MatchDetails.
     */
    String matchDetailsPage;


    RelativeLayout notificationBell;

    /**
     * gameId is sent to the server under the "game_name" key. gameName picks the fallback package
     * and is passed to the game launcher.
     */
    String gameId,gameName;

    /**
     * Starts as a fallback chosen from gameName in onCreateView and is overwritten by each server
     * response. Card clicks read it at click time, so they use the latest value.
     */
    String appPackage;


    /**
     * Used when the system recreates the page. The fields are then restored from the arguments in
     * onCreateView.
     */
    public OngoingFragment() {
        //Empty constructor
    }


    /**
     * Called by onPostExecute when a load yields no rows. A later load that has rows makes the
     * section visible again.
     */
    public void hideUpcomingMatchesList(){
        upcomingLayout.setVisibility(View.GONE);
    }

    public void showParticipatedMatchesList(){
        participatedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            gameId = getArguments().getString("gameId", gameId);
            gameName = getArguments().getString("gameName", gameName);
        }

        View rootView = inflater.inflate(R.layout.fragment_ongoing, container, false);

        // Everything below is read once per view creation. Only the balance is read again, on each
        // visit, in setUserVisibleHint.
        preferences = getActivity().getSharedPreferences("tempData",Context.MODE_PRIVATE);

        username = preferences.getString("username", null);
        token = preferences.getString("token", null);

        matchDetailsPage = preferences.getString("matchDetailsPage", "old");

        shimmerView = rootView.findViewById(R.id.shimmer_view_container);

        upcomingList = rootView.findViewById(R.id.recyclerView);
        participatedList = rootView.findViewById(R.id.recyclerViewParticipated);

        upcomingLayout = rootView.findViewById(R.id.upcomingLL);
        participatedLayout = rootView.findViewById(R.id.participatedLL);

        balanceTopBar = rootView.findViewById(R.id.balanceTopBar);
        balanceText = rootView.findViewById(R.id.balanceText);
        // Shows the cached balance straight away and falls back to "0" when none is stored.
        balanceText.setText(preferences.getString("balance", "0"));
        noMatchesLayout = rootView.findViewById(R.id.noOnGoingLL);

        notificationBell = rootView.findViewById(R.id.bellRL);

        upcomingMatches = new ArrayList<>();
        participatedMatches = new ArrayList<>();

        upcomingList.setHasFixedSize(true);
        upcomingList.setLayoutManager(new LinearLayoutManager(getActivity()));

        participatedList.setHasFixedSize(true);
        participatedList.setLayoutManager(new LinearLayoutManager(getActivity()));

        balanceTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent walletIntent = new Intent(getActivity(),NewWallet.class);
                startActivity(walletIntent);
            }
        });


        notificationBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationIntent = new Intent(getActivity(), Notifications.class);
                startActivity(notificationIntent);
            }
        });



        // gameName must be non-null here because equals is called on it. "Free Fire" selects the
        // first package and any other name the second, and either one is only a fallback until a
        // response arrives.
        if(gameName.equals("Free Fire")){
            appPackage = "com.dts.freefireth";
        }
        else {
            appPackage = "com.pubg.imobile";
        }





        // The page the pager shows first is marked visible before this view exists.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;

    }

    @Override
    public void onPause() {
        // Stops the loading animation while the page is paused. The next visible call restarts it.
        shimmerView.stopShimmer();
        super.onPause();

    }

    /**
     * Runs each time the page becomes visible in its pager. Every visit reloads the cached balance
     * and starts a fresh MatchesList request. It uses the preferences and views assigned in
     * onCreateView, so a page shown before its view exists loads from onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A null shimmerView means onCreateView has not run yet, so preferences and balanceText
        // are not assigned either. In that case the load is skipped and onCreateView triggers it
        // later.
        if (isVisibleToUser && shimmerView != null) {
            shimmerView.startShimmer();
            balance = preferences.getString("balance", "0");

            balanceText.setText(balance);

            // An AsyncTask instance can run only once, so each visit creates a new task.
            new MatchesList().execute();

        }
    }


    public class MatchesList extends AsyncTask<Void,Void,Void> {


        private String url = "https://games-host.example/8x-head-shot/lllozzz/air-drop-ongoing.php";
        private String response;

        /**
         * The value "1" means the server has an ongoing list to parse. Any other value leaves the
         * list empty, which leads to the no-matches panel.
         */
        String statusUpcoming;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the request. The fresh lists keep rows from an earlier
            // load from mixing into this one.
            shimmerView.setVisibility(View.VISIBLE);
            upcomingMatches = new ArrayList<>();
            participatedMatches = new ArrayList<>();


        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> param = new HashMap<>();
            param.put("status","ongoing");
            param.put("username",username);
            param.put("token",token);
            param.put("game_name",gameId);

            // ServiceHandler sends the parameter map to the url and returns the response body as
            // text, which is parsed below.
            response = sh.getData(url, param);

            // A malformed body or any missing required key throws JSONException, which is caught
            // below. Rows added before the failure stay in the list, so one bad item still leaves
            // the items before it on screen.
            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONArray jsonArrayStatus = jsonObject.getJSONArray("status");
                // Only the first object of the "status" array is read.
                JSONObject objectStatus = jsonArrayStatus.getJSONObject(0);

                statusUpcoming = objectStatus.getString("status_upcoming");

                // optString returns "" when "app_package" is absent, so a response without it
                // clears the fallback package set in onCreateView.
                appPackage = objectStatus.optString("app_package");


                if(statusUpcoming.equals("1")){
                    JSONArray jsonArray = jsonObject.getJSONArray("ongoing");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);

                        Pojo pojo = new Pojo();

                        pojo.setTitle(jObj.getString("title"));
                        // Prize, per-kill and entry fee are stored with a leading space; for
                        // example, prize "500" becomes " 500".
                        pojo.setWinPrize(" "+jObj.getString("prize"));

                        pojo.setImgURL(jObj.getString("game_small_image"));
                        pojo.setMatchType(jObj.getString("match_type"));
                        pojo.setPerKill(" "+jObj.getString("perkill"));
                        pojo.setEntryFee(" "+jObj.getString("entry_fee"));

                        pojo.setJoin_status(jObj.getString("join_status"));

                        pojo.setSponsoredby(jObj.getString("sponsoredby"));

                        pojo.setType(jObj.getString("type"));
                        pojo.setVersion(jObj.getString("version"));
                        pojo.setMap(jObj.getString("map"));


                        pojo.setMatchID(jObj.getString("id"));

                        String matchTime = jObj.getString("time");
                        // For example, a time of "7:30 pm" becomes "7:30 PM", giving a timeDate of
                        // "<date> at 7:30 PM".
                        matchTime = matchTime.toUpperCase();
                        pojo.setTimeDate(jObj.getString("date") + " at " + matchTime);

                        // The featured image is optional. Without it the Pojo keeps its own value,
                        // which onBindViewHolder checks with isEmpty.
                        if(jObj.has("game_featured_image")){
                            pojo.setTopImage(jObj.getString("game_featured_image"));
                        }

                        pojo.setSpectateURL(jObj.getString("spectate_url"));



                        // This task adds rows only to upcomingMatches.
                        upcomingMatches.add(pojo);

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



            // An empty list hides the upcoming section, and the combined check below then shows
            // the no-matches panel.
            if(upcomingMatches.size() == 0){
                hideUpcomingMatchesList();
            }

            // The shimmer stops on both branches, so the placeholder never stays up after a
            // finished load.
            if(participatedMatches.size() == 0 && upcomingMatches.size() == 0){
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                noMatchesLayout.setVisibility(View.VISIBLE);
            }
            else {

                // Makes the section visible again in case an earlier empty load hid it.
                upcomingLayout.setVisibility(View.VISIBLE);
                // A new adapter is built on every load. It wraps the list that this load of
                // MatchesList filled.
                matchAdapter = new CustomList(getActivity(), upcomingMatches);

                upcomingList.setAdapter(matchAdapter);

                matchAdapter.notifyDataSetChanged();

                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);

                noMatchesLayout.setVisibility(View.GONE);

            }



        }

    }


    /**
     * Binds each Pojo to an ongoing_game_item card. Because it is an inner class, it reads the
     * page's matchDetailsPage, gameName and appPackage when a card is clicked.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder>{

        Context context;
        List<Pojo> pojoList;

        public CustomList(Context context, List<Pojo> pojoList){
            this.context = context;
            this.pojoList = pojoList;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.ongoing_game_item,parent,false);
            return new ListViewHolder(v1);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, final int position) {
            // Held in a final variable so the click listeners below use this row's item.
            final Pojo pojo = pojoList.get(position);

            holder.title.setText(pojo.getTitle());
            holder.timeDate.setText("Time: "+pojo.getTimeDate());
            holder.winPrize.setText(pojo.getWinPrize());
            holder.perKill.setText(pojo.getPerKill());

            String matchType = pojo.getMatchType();

            // A recycled row first drops the look of the free or sponsored match it showed before.
            holder.coinFee.setVisibility(View.VISIBLE);
            holder.sponsorTextArea.setVisibility(View.GONE);
            holder.entryFee.setTextColor(Color.parseColor("#212121"));
            // The match type is compared exactly and case-sensitively. "Free", "Sponsored" and
            // "Giveaway" hide the coin icon and show FREE in green, and the last two also show the
            // sponsor line. Any other type shows the entry fee in the default colour.
            if(matchType.equals("Free")){
                holder.coinFee.setVisibility(View.GONE);
                holder.entryFee.setText("FREE");
                holder.entryFee.setTextColor(Color.parseColor("#1E7E34"));
            }
            else if(matchType.equals("Sponsored")){
                holder.coinFee.setVisibility(View.GONE);
                holder.sponsorText.setText("Sponsored by "+ pojo.getSponsoredby());
                holder.sponsorTextArea.setVisibility(View.VISIBLE);
                holder.entryFee.setText("FREE");
                holder.entryFee.setTextColor(Color.parseColor("#1E7E34"));
            }
            else if(matchType.equals("Giveaway")){
                holder.coinFee.setVisibility(View.GONE);
                holder.sponsorText.setText("Giveaway by "+ pojo.getSponsoredby());
                holder.sponsorTextArea.setVisibility(View.VISIBLE);
                holder.entryFee.setText("FREE");
                holder.entryFee.setTextColor(Color.parseColor("#1E7E34"));
            }
            else {
                holder.entryFee.setText(pojo.getEntryFee());
            }

            // A non-empty type shows the second row with type, version and map, while an empty
            // type hides it, so a recycled card never keeps an older row's values.
            if(!pojo.getType().isEmpty()){
                holder.row2Layout.setVisibility(View.VISIBLE);
                holder.matchType.setText(pojo.getType());
                holder.matchVersion.setText(pojo.getVersion());
                holder.matchMap.setText(pojo.getMap());
            }
            else {
                holder.row2Layout.setVisibility(View.GONE);
            }

            if(!pojo.getImgURL().isEmpty()){
                Picasso.get().load(pojo.getImgURL()).placeholder(R.drawable.pubg_mobile)
                        .error(R.drawable.pubg_mobile).into(holder.image);
            }

            // The banner shows only when a featured image URL exists. Picasso shows the banner
            // drawable while loading and on error.
            if(!pojo.getTopImage().isEmpty()) {
                holder.topBanner.setVisibility(View.VISIBLE);
                Picasso.get().load(pojo.getTopImage()).placeholder(R.drawable.pubg_banner)
                        .error(R.drawable.pubg_banner).into(holder.topBanner);
            } else {
                holder.topBanner.setVisibility(View.GONE);
            }



            // Listeners are set again on every bind and replace those left on a recycled card, so
            // a click always acts on the row currently shown.
            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExtraOperations operations = new ExtraOperations();

                    // Details open only when the network check passes. Otherwise a toast is shown
                    // and nothing is started.
                    boolean networkStatus = operations.haveNetworkConnection(getActivity());
                    if(networkStatus){


                        // Both details pages receive the same match id and the "ongoing" status.
                        if(matchDetailsPage.equals("new")){
                            Intent detailsIntent = new Intent(getActivity(), TournamentDetails.class);
                            detailsIntent.putExtra("match_id",pojo.getMatchID());
                            detailsIntent.putExtra("matchStatus","ongoing");
                            startActivity(detailsIntent);
                        }
                        else {
                            Intent detailsIntent = new Intent(getActivity(), MatchDetails.class);
                            detailsIntent.putExtra("match_id",pojo.getMatchID());
                            detailsIntent.putExtra("matchStatus","ongoing");
                            startActivity(detailsIntent);
                        }



                    }
                    else {
                        Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
                    }



                }
            });



            // join_status is parsed as an integer, and "0" hides the play button while any other
            // number shows it. A non-numeric value throws NumberFormatException during binding.
            if(Integer.parseInt(pojo.getJoin_status()) == 0){
                holder.playButtonLayout.setVisibility(View.GONE);
            } else {
                holder.playButtonLayout.setVisibility(View.VISIBLE);
            }

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ExtraOperations operations = new ExtraOperations();

                    operations.launchPUBGMobile(getActivity(),gameName,appPackage);
                }
            });

            holder.spectateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String spectateURL = pojo.getSpectateURL();

                    // A non-empty spectate URL opens in a custom tab. An empty one opens
                    // SpectateComingSoon.
                    if(!spectateURL.isEmpty()){

                        CustomTabs tabs = new CustomTabs();

                        tabs.openTab(getActivity(),spectateURL);
                    }
                    else {
                        Intent spectateIntent = new Intent(getActivity(),SpectateComingSoon.class);
                        startActivity(spectateIntent);
                    }



                }
            });



        }

        @Override
        public int getItemCount() {
            // RecyclerView calls this often, so the size is logged many times per load.
            Log.d("List Size",String.valueOf(pojoList.size()));
            return pojoList.size();
        }

        /**
         * Looks up every child view once per inflated card, so binding only sets values.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            CardView mainCard;

            ImageView image,topBanner,coinFee;

            TextView title,timeDate,winPrize,perKill,entryFee,matchType,matchVersion,matchMap;
            TextView sponsorText;

            RelativeLayout sponsorTextArea;

            LinearLayout row2Layout,playButtonLayout;

            Button playButton,spectateButton;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                mainCard = itemView.findViewById(R.id.mainCard);

                image = itemView.findViewById(R.id.img);


                title = itemView.findViewById(R.id.title);
                timeDate = itemView.findViewById(R.id.timedate);

                winPrize = itemView.findViewById(R.id.winPrize);
                perKill = itemView.findViewById(R.id.perKill);
                entryFee = itemView.findViewById(R.id.entryFee);

                playButton = itemView.findViewById(R.id.playButton);
                spectateButton = itemView.findViewById(R.id.spectateButton);

                sponsorTextArea = itemView.findViewById(R.id.sponsorTextArea);
                sponsorText = itemView.findViewById(R.id.sponsorText);

                matchType = itemView.findViewById(R.id.matchType);
                matchVersion = itemView.findViewById(R.id.matchVersion);
                matchMap = itemView.findViewById(R.id.matchMap);

                playButtonLayout = itemView.findViewById(R.id.playButtonLL);

                topBanner = itemView.findViewById(R.id.mainTopBanner);

                coinFee = itemView.findViewById(R.id.coinFee);

                row2Layout = itemView.findViewById(R.id.row2LL);



            }
        }
    }

    /**
     * This is the constructor callers use. gameName must be non-null because onCreateView calls
     * equals on it.
     */
    public OngoingFragment(String gameIdString, String gameNameString){
        gameId = gameIdString;
        gameName = gameNameString;
        // Kept as arguments too, so the system can make the page again after a restart.
        Bundle args = new Bundle();
        args.putString("gameId", gameId);
        args.putString("gameName", gameName);
        setArguments(args);
    }


}
