/*
 * Shows the entry list of one match in a pull-to-refresh list. onCreateView reads the username and
 * token from the "tempData" preferences, then starts an ExtractParticipantsList task. The task
 * posts the match id, username and token to a fixed URL off the main thread, and parses the reply
 * into ParticipantsPojo items, a participant count, a spot count and a squad flag. Back on the
 * main thread it picks an adapter. When the flag is "yes", SquadCustomList shows four game ids per
 * row behind an expandable section; otherwise CustomList shows one. The task writes the fragment's
 * fields in doInBackground and reads them in onPostExecute, which AsyncTask runs after the
 * background step ends.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.roger.catloadinglibrary.CatLoadingView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamsTournamentFragment extends Fragment {

    RecyclerView recyclerView;

    LinearLayout noParticipantsLayout;
    List<ParticipantsPojo> participants;
    TextView totalParticipantsText, totalSpotsText;
    /**
     * These text defaults, like squadRegistration's "no", stand until a reply's "details" object
     * parses. When a later reply fails before those keys, the values from the last good parse are
     * kept.
     */
    String participantsCount=" ", spotsCount=" ";
    SwipeRefreshLayout swipeRefresh;
    CustomList customList;
    SquadCustomList squadList;
    SharedPreferences preferences;
    String username, token, matchId, squadRegistration="no";



    /**
     * The system calls this no-argument constructor when it rebuilds the fragment, and matchId
     * then comes only from the arguments bundle.
     */
    public TeamsTournamentFragment() {

    }

    public TeamsTournamentFragment(String matchId, String matchType) {
        this.matchId=matchId;
        // Kept as arguments too, so the system can make the page again after a restart.
        Bundle args = new Bundle();
        args.putString("matchId", matchId);
        setArguments(args);
    }

        @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            // The field value is the default when the bundle has no "matchId" key.
            matchId = getArguments().getString("matchId", matchId);
        }

        View root = inflater.inflate(R.layout.fragment_teams_tournament, container, false);

        recyclerView = root.findViewById(R.id.recyclerView);
        noParticipantsLayout=root.findViewById(R.id.noParticipantsLL);
        swipeRefresh=root.findViewById(R.id.swipeRefreshLayout);
        totalParticipantsText=root.findViewById(R.id.totalParticipantsText);
        totalSpotsText=root.findViewById(R.id.totalSpotsText);

        preferences= getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        // Both values are null when nothing was saved under these keys, and they go as they are
        // into every request this fragment sends.
        username=preferences.getString("username", null);
        token=preferences.getString("token", null);

        // Each load fills a new list, and the adapter set after it reads that list.
        participants = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.darkBlue), getResources().getColor(R.color.blueRandom),
                getResources().getColor(R.color.colorAccent));

        // A swipe starts a new task marked as a refresh, so its onPostExecute turns the spinner
        // off. An AsyncTask instance runs only once, so each refresh needs a new one.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new ExtractParticipantsList(true).execute();
            }
        });


        // The first load passes false because no swipe spinner is showing yet.
        new ExtractParticipantsList(false).execute();

        return root;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * As an inner class it reads matchId, username and token from the fragment, and it writes back
     * the list, the two counts and the squad flag that onPostExecute then shows.
     */
    public class ExtractParticipantsList extends AsyncTask<Void, Void, Void> {

        /**
         * Tells onPostExecute whether a swipe started this load and so whether the spinner must be
         * stopped.
         */
        boolean refreshing=false;
        String response;

        private String url = "https://tournament-host.example/8x-head-shot/air-plane-3.php";

        public ExtractParticipantsList(boolean refresh) {
            refreshing=refresh;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CatLoadingView generalList = new CatLoadingView();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();




            // The server receives the form keys match_id, username and token.
            HashMap<String, String> postData=new HashMap<>();
            postData.put("match_id", matchId );
            postData.put("username", username );
            postData.put("token", token );

            // Making a request to url and getting response
            response = sh.getData(url, postData);



            // A new list is started so a refresh replaces rows instead of appending them. If
            // parsing throws after this, the list keeps only the items added before the failure.
            participants = new ArrayList<>();

            try {
                // The reply must be an object with a "details" array and a "participants" array.
                // For example,
                // {"details":[{"participants":"12","spots":"50","squad_registration":"no"}],"participants":[...]}
                // gives counts "12" and "50" and the single-name adapter. A missing key or an
                // empty "details" array throws JSONException, which ends parsing with the list
                // still empty.
                JSONObject obj = new JSONObject(response);
                JSONArray participantsArray=obj.getJSONArray("details");
                // Only the first element of "details" is read; any further elements are ignored.
                JSONObject firstObject=participantsArray.getJSONObject(0);
                participantsCount=firstObject.getString("participants");
                spotsCount=firstObject.getString("spots");
                squadRegistration=firstObject.getString("squad_registration");


                JSONArray itemsArray=obj.getJSONArray("participants");



                for(int i=0; i<itemsArray.length(); i++)
                {
                    ParticipantsPojo participantsPojo=new ParticipantsPojo();
                    JSONObject jsonObject=itemsArray.getJSONObject(i);
                    // game_userid, full_name and user_avatar are read with getString, so a missing
                    // one throws and stops the loop. The other three game ids use optString, which
                    // gives "" when absent, so single-player replies don't need them.
                    participantsPojo.setGameName(jsonObject.getString("game_userid"));
                    participantsPojo.setGameName2(jsonObject.optString("game_userid2"));
                    participantsPojo.setGameName3(jsonObject.optString("game_userid3"));
                    participantsPojo.setGameName4(jsonObject.optString("game_userid4"));
                    participantsPojo.setFullName(jsonObject.getString("full_name"));
                    participantsPojo.setProfileAvatar(jsonObject.getString("user_avatar"));

                    participants.add(participantsPojo);

                }
            }

            catch (JSONException e) {
                // The failure is only printed. onPostExecute still runs and shows whatever the
                // list holds.
                e.printStackTrace();
            }




            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only a swipe-started load has a spinner to stop.
            if(refreshing)
            {
                swipeRefresh.setRefreshing(false);
            }

            // An empty list shows the empty-state layout. The count texts are not touched on this
            // path, so they keep the numbers of the last non-empty load.
            if(participants.size()==0)
            {
                noParticipantsLayout.setVisibility(View.VISIBLE);
                // Rows of an earlier load go with their adapter.
                recyclerView.setAdapter(null);
            }
            else
            {
                noParticipantsLayout.setVisibility(View.GONE);

                // The match is exact and case-sensitive: any other value, including the "no"
                // default, picks CustomList. Each load makes a new adapter over the list it just
                // built.
                if(squadRegistration.equals("yes"))
                {
                    squadList = new SquadCustomList(getActivity(), participants);
                    recyclerView.setAdapter(squadList);
                    squadList.notifyDataSetChanged();
                }
                else
                {
                    customList = new CustomList(getActivity(), participants);
                    recyclerView.setAdapter(customList);
                    customList.notifyDataSetChanged();
                }


                // With "12" and "50" the two views read "12" and " / 50", shown side by side as
                // "12 / 50".
                totalParticipantsText.setText(participantsCount);
                totalSpotsText.setText(" / "+spotsCount);

            }




        }

    }

    /**
     * Shows one card per entry: the decoded first game id, the full name and the avatar. It holds
     * the same list object the fragment passed in, not a copy.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder>{
        List<ParticipantsPojo> participants;
        /**
         * Holds the value decoded for the row bound most recently; each bind overwrites it before
         * the text is set.
         */
        String gameName;

        public CustomList(Context context, List<ParticipantsPojo> participants) {
            this.participants = participants;

        }

        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participants_new_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ListViewHolder holder, int position) {

            final ParticipantsPojo pojo = participants.get(position);


            try {
                // URLDecoder turns %xx escapes and '+' into characters. For example, "Ace%20One"
                // becomes "Ace One" and "a+b" becomes "a b".
                gameName = URLDecoder.decode(pojo.getGameName(), "UTF8");



            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            holder.fullNameView.setText(pojo.getFullName());
            holder.gameNameView.setText(gameName);

            // Picasso shows the profile drawable while the image loads and again if the load
            // fails. An empty avatar string skips the load.
            if(!pojo.getProfileAvatar().isEmpty())
            {

                String fullUrl=pojo.getProfileAvatar();
                Picasso.get().load(fullUrl).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.profileAvatar);

            }




        }

        @Override
        public int getItemCount() {
            Log.d("ParticipantsSize", String.valueOf(participants.size()) );
            return participants.size();
        }

        /**
         * Looks up the row's views once so that each bind can reuse them.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder
        {
            TextView gameNameView, fullNameView;
            CircleImageView profileAvatar;

            public ListViewHolder(View itemView) {
                super(itemView);
                gameNameView=itemView.findViewById(R.id.game_name);
                fullNameView=itemView.findViewById(R.id.full_name);
                final CardView mainCard=itemView.findViewById(R.id.mainCard);
                profileAvatar=itemView.findViewById(R.id.profile_avatar);
            }

        }


    }

    /**
     * Shows one card per squad entry with four game-id slots. The same full name and avatar fill
     * all four slots, and tapping the card's top container shows or hides the extra section.
     */
    public class SquadCustomList extends RecyclerView.Adapter<SquadCustomList.ListViewHolder>{
        List<ParticipantsPojo> participants;
        String gameName, gameName2, gameName3, gameName4;

        public SquadCustomList(Context context, List<ParticipantsPojo> participants) {
            this.participants = participants;

        }

        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participants_squad_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ListViewHolder holder, int position) {

            final ParticipantsPojo pojo = participants.get(position);


            try {
                gameName = URLDecoder.decode(pojo.getGameName(), "UTF8");
                // For single-player data these ids are "" from optString; decoding "" gives "", so
                // those slots show blank text.
                gameName2 = URLDecoder.decode(pojo.getGameName2(), "UTF8");
                gameName3 = URLDecoder.decode(pojo.getGameName3(), "UTF8");
                gameName4 = URLDecoder.decode(pojo.getGameName4(), "UTF8");



            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // An entry carries only one full_name, so that name appears in all four slots.
            holder.fullNameView.setText(pojo.getFullName());
            holder.fullNameView2.setText(pojo.getFullName());
            holder.fullNameView3.setText(pojo.getFullName());
            holder.fullNameView4.setText(pojo.getFullName());
            holder.gameNameView.setText(gameName);
            holder.gameNameView2.setText(gameName2);
            holder.gameNameView3.setText(gameName3);
            holder.gameNameView4.setText(gameName4);

            // The one avatar URL of the entry is loaded into all four image slots, each with the
            // same placeholder and error drawable.
            if(!pojo.getProfileAvatar().isEmpty())
            {

                String fullUrl=pojo.getProfileAvatar();
                Picasso.get().load(fullUrl).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.profileAvatar);
                Picasso.get().load(fullUrl).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.profileAvatar2);
                Picasso.get().load(fullUrl).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.profileAvatar3);
                Picasso.get().load(fullUrl).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.profileAvatar4);

            }

            // Each bind sets a new listener, replacing the one from this holder's previous bind.
            // The open or closed state is read from expandedLayout's visibility, and the icon is
            // switched to match it.
            holder.firstContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.expandedLayout.getVisibility()==View.VISIBLE)
                    {
                        holder.plusMinusIcon.setImageResource(R.drawable.ic_add);
                        holder.expandedLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.plusMinusIcon.setImageResource(R.drawable.ic_minus);
                        holder.expandedLayout.setVisibility(View.VISIBLE);
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            Log.d("SquadsSize", String.valueOf(participants.size()) );
            return participants.size();
        }

        /**
         * Caches the four game-id, name and avatar views, plus the toggle row, its icon and the
         * expandable layout.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder
        {
            TextView gameNameView, gameNameView2, gameNameView3, gameNameView4, fullNameView, fullNameView2, fullNameView3, fullNameView4;
            CircleImageView profileAvatar, profileAvatar2, profileAvatar3, profileAvatar4;
            ImageView plusMinusIcon;
            LinearLayout expandedLayout;
            RelativeLayout firstContainer;

            public ListViewHolder(View itemView) {
                super(itemView);
                final CardView mainCard=itemView.findViewById(R.id.mainCard);
                gameNameView=itemView.findViewById(R.id.game_name);
                gameNameView2=itemView.findViewById(R.id.game_name2);
                gameNameView3=itemView.findViewById(R.id.game_name3);
                gameNameView4=itemView.findViewById(R.id.game_name4);
                fullNameView=itemView.findViewById(R.id.full_name);
                fullNameView2=itemView.findViewById(R.id.full_name2);
                fullNameView3=itemView.findViewById(R.id.full_name3);
                fullNameView4=itemView.findViewById(R.id.full_name4);
                profileAvatar=itemView.findViewById(R.id.profile_avatar);
                profileAvatar2=itemView.findViewById(R.id.profile_avatar2);
                profileAvatar3=itemView.findViewById(R.id.profile_avatar3);
                profileAvatar4=itemView.findViewById(R.id.profile_avatar4);
                firstContainer=itemView.findViewById(R.id.firstContainer);
                expandedLayout=itemView.findViewById(R.id.expandedLL);
                plusMinusIcon=itemView.findViewById(R.id.plusMinus);
            }

        }


    }


}
