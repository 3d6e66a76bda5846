/*
 * Shows a list of tournaments fetched from a remote endpoint. onCreateView reads the user name and
 * token from the "tempData" preferences, sets up the list and the pull-to-refresh gesture, and
 * starts a TournamentsList task; each swipe starts another one with isRefresh true. The task sends
 * the credentials through ServiceHandler.getData in the background and parses the JSON reply into
 * TournamentPojo objects in the fragment's tournaments field. Back on the main thread it either
 * shows the empty-state layout or binds a new CustomList adapter. A tap on either card or on the
 * register button of a row opens TournamentBaseActivity with that tournament's id and status.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentListFragment extends Fragment {

    SharedPreferences tempDataPrefs;
    RecyclerView recyclerView;
    String token, username;
    /**
     * Written by the background task and read in onPostExecute; each fetch assigns a new list
     * instead of clearing the old one.
     */
    List<TournamentPojo> tournaments;
    /**
     * Rebuilt on every fetch that returns at least one tournament.
     */
    TournamentListFragment.CustomList listAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout noMatchesLayout;
    LinearLayout upcomingLayout;
    ShimmerFrameLayout shimmerLayout;
    public TournamentListFragment() {
        new ExtraOperations();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tournament_list, container, false);
        tempDataPrefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        // Null when nothing was stored; both values are put into the request as they are.
        username = tempDataPrefs.getString("username",null);
        token = tempDataPrefs.getString("token",null);
        shimmerLayout = v.findViewById(R.id.shimmer_view_container);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        recyclerView = v.findViewById(R.id.recyclerView);
        noMatchesLayout = v.findViewById(R.id.noMatchesLL);
        upcomingLayout = v.findViewById(R.id.upcomingLL);
        // Each fetch fills a new list, and the adapter built after it reads that list.
        tournaments = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        /* Set up refresh layout */
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.darkBlue),getResources().getColor(R.color.blueRandom), getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An AsyncTask instance can execute only once, so every swipe creates a new task.
                new TournamentListFragment.TournamentsList(true).execute();
            }
        });
        // The first load passes false so the shimmer placeholder shows instead of the swipe
        // spinner.
        new TournamentListFragment.TournamentsList(false).execute();
        return v;
    }

    public class TournamentsList extends AsyncTask<Void, Void, Void> {
        private String url = "https://tournaments.example/8x-head-shot/pratiyogita/suchi.php";
        private String response;
        /**
         * Chooses the loading indicator: the swipe spinner when true, the shimmer layout when
         * false.
         */
        boolean isRefresh = false;
        public TournamentsList(boolean isRefresh)
        {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show the shimmer only when not refreshing by swipe

            if(!isRefresh ) {
                // A swipe already shows its own spinner, so the shimmer is skipped then.
                shimmerLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler jsonParser = new ServiceHandler();
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("username", username);
            nameValuePairs.put("token", token);

            response = jsonParser.getData(url, nameValuePairs);

            // Because the list is replaced, the adapter on screen keeps its old list until
            // onPostExecute sets a new adapter.
            tournaments = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(response);

                // The result is discarded. The call throws JSONException when "status" is missing
                // or not an array, which skips all parsing and leaves the list empty, so the
                // no-matches layout shows.
                jsonObject.getJSONArray("status");

                // A missing or non-array "tournament_list" likewise ends parsing with an empty
                // list.
                JSONArray tournamentList = jsonObject.getJSONArray("tournament_list");

                // getString throws when a key is missing, and the entries added before that stay
                // in the list. Example: if the third item lacks "banner", two tournaments are
                // shown.
                for (int i = 0; i < tournamentList.length(); i++) {
                    TournamentPojo tournamentPojo = new TournamentPojo();
                    JSONObject tournamentObject = tournamentList.getJSONObject(i);
                    tournamentPojo.setTournamentID(tournamentObject.getString("id"));
                    tournamentPojo.setTournamentImage(tournamentObject.getString("banner"));
                    tournamentPojo.setTournamentGameName(tournamentObject.getString("gamename"));
                    tournamentPojo.setTournamentTitle(tournamentObject.getString("name"));
                    tournamentPojo.setTournamentOrganizer(tournamentObject.getString("hostby"));
                    tournamentPojo.setTournamentEntryFees(tournamentObject.getString("entryfee"));
                    tournamentPojo.setTournamentPrizeAmount(tournamentObject.getString("prizepool"));
                    tournamentPojo.setTournamentFullDate(tournamentObject.getString("tournament_date"));
                    tournamentPojo.setTournamentStatus(tournamentObject.getString("status"));
                    tournamentPojo.setJoined(tournamentObject.getString("join_status"));
                    tournaments.add(tournamentPojo);
                }
            } catch (JSONException e) {
                // Parse errors are only printed, and the outcome is decided by how many entries
                // were added.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Stops the spinner the swipe gesture started, for both empty and non-empty results.
            if(isRefresh) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // An empty list covers both a reply with no tournaments and a parse failure before the
            // first entry.
            if (tournaments.size() == 0) {
                upcomingLayout.setVisibility(View.GONE);
                if(!isRefresh) {
                    // The shimmer is stopped only on the first load, but it is hidden in both
                    // cases.
                    shimmerLayout.stopShimmer();
                }
                shimmerLayout.setVisibility(View.GONE);
                noMatchesLayout.setVisibility(View.VISIBLE);
            }
            else {
                // Each fetch gets a new adapter that holds the newly parsed list.
                listAdapter = new TournamentListFragment.CustomList(getActivity(), tournaments);
                recyclerView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                if(!isRefresh) {
                    shimmerLayout.stopShimmer();
                }
                shimmerLayout.setVisibility(View.GONE);
                noMatchesLayout.setVisibility(View.GONE);
                upcomingLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    public class CustomList extends RecyclerView.Adapter<TournamentListFragment.CustomList.ListViewHolder> {

        List<TournamentPojo> tournaments;

        public CustomList(Context context, List<TournamentPojo> tournaments) {
            this.tournaments = tournaments;
        }

        @Override
        public int getItemCount() {
            // Logs the current size every time the view asks for the count.
            Log.d("TournamentSize", String.valueOf(tournaments.size()));
            return tournaments.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TournamentListFragment.CustomList.ListViewHolder holder, int position) {
            final TournamentPojo tournament = tournaments.get(position);


            // The same drawable is shown while the banner loads and when loading fails.
            Picasso.get().load(tournament.getTournamentImage()).placeholder(R.drawable.pubg_banner)
                    .error(R.drawable.pubg_banner).into(holder.mainImage);
            holder.titleText.setText(tournament.getTournamentTitle());
            holder.dateText.setText(tournament.getTournamentFullDate());
            holder.prizeText.setText(tournament.getTournamentPrizeAmount());

            // Only "upcoming" and "open" tournaments get a price label. A fee of "0" shows
            // "Register" and "50" shows "₹50", while any other status hides the button.
            if((tournament.getTournamentStatus().equals("upcoming") || (tournament.getTournamentStatus().equals("open")))) {
                if(tournament.getTournamentEntryFees().equals("0")) {
                    holder.registerButton.setText("Register");
                } else {
                    holder.registerButton.setText("₹" + tournament.getTournamentEntryFees());
                }
            }
            else {
               holder.registerButton.setVisibility(View.GONE);
            }


            // A joined tournament overrides the label above and shows "REGISTERED" with a disabled
            // tint, even for statuses where the button was just hidden.
            if(tournament.getJoined().equals("yes")) {
                holder.registerButton.setVisibility(View.VISIBLE);
                holder.registerButton.setText("REGISTERED");
                holder.registerButton.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.lightBlueDisabled));

            }
            // Both branches set the visibility, so a holder bound again always matches its
            // tournament's organizer.
            if(tournament.getTournamentOrganizer().isEmpty())
            {
                holder.organizerLayout.setVisibility(View.GONE);
            }
            else {
                holder.organizerLayout.setVisibility(View.VISIBLE);
                holder.organizerText.setText(tournament.getTournamentOrganizer());
            }

            //Open the tournament when the main card is clicked
            holder.mainCard.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both cards and the register button send the same two extras, so
                            // every tap target opens the same screen.
                            Intent intent = new Intent(getActivity(), TournamentBaseActivity.class);
                            intent.putExtra("tournament_id", tournament.getTournamentID());
                            intent.putExtra("tournament_status", tournament.getTournamentStatus());
                            startActivity(intent);
                        }
                    });
            //Open the tournament when the top card is clicked
            holder.mainCardTop.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), TournamentBaseActivity.class);
                            intent.putExtra("tournament_id", tournament.getTournamentID());
                            intent.putExtra("tournament_status", tournament.getTournamentStatus());
                            startActivity(intent);
                        }
                    });

            holder.registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TournamentBaseActivity.class);
                    intent.putExtra("tournament_id", tournament.getTournamentID());
                    intent.putExtra("tournament_status", tournament.getTournamentStatus());
                    startActivity(intent);
                }
            });

        }

        @NonNull
        @Override
        public TournamentListFragment.CustomList.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tournament_item, parent, false);
            return new TournamentListFragment.CustomList.ListViewHolder(view);
        }


        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type, so a holder is reused only
            // for the same position. Twenty tournaments means up to twenty separate types.
            return position;
        }


        public class ListViewHolder extends RecyclerView.ViewHolder {

            CardView mainCard, mainCardTop;
            ImageView mainImage;
            TextView  titleText,  dateText, organizerText, prizeText;
            Button registerButton;
            LinearLayout organizerLayout;

            /**
             * Each view is looked up once per holder, and binding reuses the stored references.
             */
            public ListViewHolder(View itemView) {
                super(itemView);
                mainCard = itemView.findViewById(R.id.mainCard);
                mainCardTop = itemView.findViewById(R.id.mainCardTop);
                mainImage = itemView.findViewById(R.id.mainImage);
                titleText = itemView.findViewById(R.id.title);
                registerButton = itemView.findViewById(R.id.registerButton);
                dateText = itemView.findViewById(R.id.date);
                organizerText = itemView.findViewById(R.id.organizerName);
                prizeText = itemView.findViewById(R.id.prizePool);
                organizerLayout = itemView.findViewById(R.id.organizedbyLL);
            }
        }
    }
}
