/*
 * Shows the list of Ludo challenges, keeps it current, and turns taps into joining or opening a
 * challenge. Each onResume or swipe runs the LudoChallenges task. That task fetches the list with
 * the saved username and token, replaces the fragment's list and adapter on the UI thread, and
 * stores balance, rules and amount lists back into the "tempData" preferences. A web socket opened
 * with the view pushes newChallenge, acceptChallenge and deleteChallenge messages, which
 * ChallengeSocketListener applies to the same list and adapter once the first load has created
 * them. Taps check the parsed balance and the server's pendingResult flag before starting
 * JoinLudoChallenge or showing a bottom sheet.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.roger.catloadinglibrary.CatLoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LudoChallengeFragment extends Fragment {

    SharedPreferences prefs;
    LinearLayout noChallengeLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CustomList adapter;
    /**
     * The rows on screen. Each load replaces this list in onPostExecute, and socket messages edit
     * it in place, so the adapter must be built over this same list object for pushed edits to
     * show.
     */
    List<LudoPojo> challenges;
    Button myChallengesButton, createChallengeButton;
    /**
     * amountList and prizeList are filled by the load task and saved to preferences. balanceString
     * is the saved balance text that balanceAmount is parsed from.
     */
    String username, token, balanceString, amountList, prizeList;
    /**
     * balanceAmount is the last run of digits in the balance text, compared against
     * challengeAmount before a join; both stay 0 until something is parsed.
     */
    int challengeAmount, balanceAmount;
    /**
     * pendingResult holds the server's pendingresult value, and only "yes" blocks creating or
     * joining. wallet falls back to the saved balance text when the response omits it.
     */
    String pendingResult = "no", wallet = "0";
    SwipeRefreshLayout swipeRefreshLayout;
    OkHttpClient httpClient;
    WebSocket webSocket;
    /**
     * While true, every row bound blinks; a 3-second timer started in onBindViewHolder sets it
     * back to false.
     */
    boolean newChallengeAdded = false;
    /**
     * Scratch flag for socket messages, set during the ID search and reset to false at the end of
     * each branch that uses it.
     */
    boolean alreadyAvailable = false;
    /**
     * Where an accepted challenge is re-inserted, recomputed for each acceptChallenge message.
     */
    int insertPosition = 0;


    public LudoChallengeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ludo_challenge, container, false);

        noChallengeLayout = view.findViewById(R.id.noChallengeLL);
        recyclerView = view.findViewById(R.id.recyclerView);
        createChallengeButton = view.findViewById(R.id.createChallengeBtn);
        myChallengesButton = view.findViewById(R.id.myChallengesBtn);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        challenges = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // username and token are null if nothing was saved, and the balance text defaults to "0".
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        balanceString = prefs.getString("balance", "0");

        // The socket is opened before the first load finishes; the listener drops messages until
        // the adapter exists, since that load brings the rows anyway.
        startWS();

        // Keeps only the last run of digits, so "Rs 120" gives 120, and text with no digits leaves
        // balanceAmount at 0.
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(balanceString);
        while (m.find()) {
            balanceAmount = Integer.parseInt(m.group());
        }

        myChallengesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyChallenges.class);
                startActivity(intent);
            }
        });

        createChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the first load sets pendingResult it is "no", so creating is allowed
                // before the list arrives.
                if (pendingResult.equals("yes")){
                    oldResultPending();
                } else {
                    CreateLudoChallengeBottomSheet createLudoChallengeBottomSheet = new CreateLudoChallengeBottomSheet();
                    createLudoChallengeBottomSheet.show(getFragmentManager(), "createLudoChallengeBottomSheet");
                }
            }
        });

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.darkBlue), getResources().getColor(R.color.blueRandom),
                getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads with the swipe spinner instead of the blocking loading dialog.
                new LudoChallenges(true).execute();
            }
        });


        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The socket opened in onCreateView is closed with its view; the next view opens its own.
        closeWebSocket();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume with the loading dialog; when haveNetworkConnection reports no
        // connection, the current list stays as it is.
        if (new ExtraOperations().haveNetworkConnection(getActivity())){
            new LudoChallenges(false).execute();
        }

    }



    /**
     * Binds LudoPojo rows. It keeps the list reference it was given, which is the fragment's
     * challenges list at the moment the adapter is created.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder>{
        Context context;
        List<LudoPojo> challenges;

        public CustomList(Context context, List<LudoPojo> challenges) {
            this.context = context;
            this.challenges = challenges;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ludo_challenge_item, parent, false);
            return new ListViewHolder(view);

        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a holder is only reused for the same
            // position. A holder styled for one status therefore is not rebound to a row at
            // another position.
            return position;
        }

        @Override
        public int getItemCount() {
            Log.d("ChallengeListSize", String.valueOf(challenges.size()));
            return challenges.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ListViewHolder holder, int position) {

            final LudoPojo challenge = challenges.get(position);
            // The status selects one of four layouts. "open" shows the join button, while
            // "accepted", "pending" and "finished" hide it and show the opponent. Any other status
            // sets only the amount, prize and creator name.
            final String challengeStatus = challenge.getChallengeStatus();

            String formattedAmount = "PLAY" + " FOR " + challenge.getAmount();
            holder.challengeAmountText.setText(formattedAmount);

            formattedAmount = "WIN" + " \u20B9" + challenge.getWinPrize();
            holder.winPrize.setText(formattedAmount);

            try {
                // Names arrive URL-encoded and are decoded as UTF-8; if decoding throws, the text
                // view keeps whatever text it had.
                String nameDecoded = URLDecoder.decode(challenge.getChallengeByName(), "UTF8");
                holder.challengeByName.setText(nameDecoded);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (challengeStatus.equals("open")){
                // On the user's own open challenge the button reads "Waiting" and the amount line
                // reads "PLAYING FOR".
                if (challenge.getChallengeByUsername().equals(username)){
                    holder.joinButton.setText("Waiting");
                    holder.joinButton.setTextColor(Color.parseColor("#ffffff"));
                    holder.joinButton.setBackgroundResource(R.drawable.buttonbackactive);
                    holder.challengeAmountText.setText("PLAYING" + " FOR " + challenge.getAmount());
                }
                holder.joinButton.setVisibility(View.VISIBLE);
                holder.opponentName.setVisibility(View.GONE);
                holder.footerButton.setVisibility(View.VISIBLE);

            }

            if (challengeStatus.equals("accepted")){
                holder.joinButton.setVisibility(View.GONE);
                holder.opponentName.setVisibility(View.VISIBLE);
                holder.footerButton.setVisibility(View.VISIBLE);
                holder.footerButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.darkGrey));
                holder.challengeAmountText.setText("CHALLENGE ONGOING");
                holder.challengeAmountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                        .ongoing_white, 0);

                try {
                    String opponentName = URLDecoder.decode(challenge.getOpponentName(), "UTF8");
                    holder.opponentName.setText(opponentName);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            if (challengeStatus.equals("pending")){
                holder.joinButton.setVisibility(View.GONE);
                holder.opponentName.setVisibility(View.VISIBLE);
                holder.footerButton.setVisibility(View.VISIBLE);

                try {
                    String opponentName = URLDecoder.decode(challenge.getOpponentName(), "UTF8");
                    holder.opponentName.setText(opponentName);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                holder.footerButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.darkGrey));
                holder.challengeAmountText.setText("CHALLENGE IN PROCESS");
                holder.challengeAmountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                        .processing_icon, 0);


            }

            if (challengeStatus.equals("finished")){
                holder.joinButton.setVisibility(View.GONE);
                holder.opponentName.setVisibility(View.VISIBLE);
                holder.footerButton.setVisibility(View.VISIBLE);
                try {
                    String opponentName = URLDecoder.decode(challenge.getOpponentName(), "UTF8");
                    holder.opponentName.setText(opponentName);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    // The winner is read with optString in the load task, so a row without one
                    // shows "WON BY " followed by nothing.
                    String winner = URLDecoder.decode(challenge.getWinner(), "UTF8");
                    holder.challengeAmountText.setText("WON BY " + winner);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                holder.footerButton.setBackgroundTintList(context.getResources().getColorStateList(R.color.positive));
                holder.challengeAmountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                        .happy_icon, 0);

            }



            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tap routing: the creator opens the room as ChallengeCreator and the opponent
                    // as ChallengeAcceptor. Anyone else can only join an open challenge, after the
                    // pending-result check; on other statuses the tap does nothing for them.
                    if (challenge.getChallengeByUsername().equals(username)){
                        ownChallengeClick(challenge.getRoomID(), challenge.getChallengeID(), challenge
                                .getChallengeByName(), challenge.getOpponentName(), "ChallengeCreator");
                    } else if(challenge.getOpponentUsername().equals(username)){
                        ownChallengeClick(challenge.getRoomID(), challenge.getChallengeID(), challenge
                                .getChallengeByName(), challenge.getOpponentName(), "ChallengeAcceptor");
                    } else if (challengeStatus.equals("open")) {
                        if (pendingResult.equals("yes")){
                            oldResultPending();
                        } else {
                            challengeClick(challenge.getAmount(), challenge.getChallengeID());
                        }
                    }

                }
            });


            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The join button acts only for other users; the creator just gets a toast.
                    if (challenge.getChallengeByUsername().equals(username)){
                        Toast.makeText(context, "Waiting for opponent to accept your challenge...", Toast
                                .LENGTH_SHORT).show();
                        } else if (challengeStatus.equals("open")){
                            if (pendingResult.equals("yes")){
                                oldResultPending();
                            } else {
                            challengeClick(challenge.getAmount(), challenge.getChallengeID());
                        }
                    }
                }
            });

            holder.footerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the card tap, the creator's footer opens the room only while the
                    // status is "accepted". It shows a toast while "open" and does nothing on
                    // "pending" or "finished", while the opponent always opens the room.
                    if (challenge.getChallengeByUsername().equals(username)){
                        if (challengeStatus.equals("open")){
                            Toast.makeText(context, "Waiting for opponent to accept your " +
                                    "challenge...", Toast.LENGTH_SHORT).show();
                        } else if(challengeStatus.equals("accepted")){
                            ownChallengeClick(challenge.getRoomID(), challenge.getChallengeID(), challenge
                                    .getChallengeByName(), challenge.getOpponentName(), "ChallengeCreator");
                        }

                    } else if(challenge.getOpponentUsername().equals(username)){
                        ownChallengeClick(challenge.getRoomID(), challenge.getChallengeID(), challenge
                                .getChallengeByName(), challenge.getOpponentName(), "ChallengeAcceptor");
                    } else if (challengeStatus.equals("open")) {
                        if (pendingResult.equals("yes")){
                            oldResultPending();
                        } else {
                            challengeClick(challenge.getAmount(), challenge.getChallengeID());
                        }
                    }
                }
            });


            if (newChallengeAdded){

                // Blink the newly added challenge for a few seconds
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                // Alpha goes 0 to 1 over 100 ms after a 20 ms offset and reverses forever, so the
                // row flashes until the timer below clears it.
                anim.setDuration(100);
                anim.setStartOffset(20);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                holder.mainLayout.startAnimation(anim);
                // Created during binding on the UI thread, so this runs there after 3000 ms. It
                // stops this row's animation and clears the flag for all rows, so rows bound in
                // that window blink too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.mainLayout.clearAnimation();
                        newChallengeAdded = false;
                    }
                }, 3000);

            }

        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            CardView mainCard;
            Button joinButton;
            TextView challengeByName, opponentName, winPrize, challengeAmountText;
            LinearLayout footerButton, headerButton;
            RelativeLayout mainLayout;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                mainCard = itemView.findViewById(R.id.mainCard);
                joinButton = itemView.findViewById(R.id.joinButton);
                challengeByName = itemView.findViewById(R.id.challengeByName);
                opponentName = itemView.findViewById(R.id.opponentName);
                winPrize = itemView.findViewById(R.id.winPrize);
                challengeAmountText = itemView.findViewById(R.id.challengeAmount);
                footerButton = itemView.findViewById(R.id.footerButton);
                headerButton = itemView.findViewById(R.id.headerButton);
                mainLayout = itemView.findViewById(R.id.mainRL);

            }
        }
    }



    public void challengeClick(String challengeString, String challengeID){
        // Reads the last digit run of the row's amount text. For example, "₹50" gives 50, and with
        // balanceAmount 120 the join screen opens in AcceptChallenge mode with the original text;
        // with balance 40 the insufficient-balance sheet opens instead. Text without digits leaves
        // challengeAmount at its previous value, which is 0 at first.
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(challengeString);
        while (m.find()) {
            challengeAmount = Integer.parseInt(m.group());
        }

        if (challengeAmount <= balanceAmount){

            Intent intent = new Intent(getActivity(), JoinLudoChallenge.class);
            intent.putExtra("challengeCreateOrAccept", "AcceptChallenge");
            intent.putExtra("challenge_id", challengeID);
            intent.putExtra("challengeAmount", challengeString);
            startActivity(intent);
        } else {
            String errorMessage = getString(R.string.noBalanceAcceptChallengeText);
            InsufficientBalanceBottomSheet insufficientBalanceBottomSheet = new
                    InsufficientBalanceBottomSheet("Accept Challenge" ,errorMessage, "insufficientBalance");
            insufficientBalanceBottomSheet.show(getFragmentManager(), "insufficientBalanceBottomSheet");
        }
    }



    public void oldResultPending(){
        String errorMessage = getString(R.string.oldChallengePending);
        // Reuses the insufficient-balance sheet with the "pendingResult" kind and the
        // old-challenge-pending message.
        InsufficientBalanceBottomSheet insufficientBalanceBottomSheet = new
                InsufficientBalanceBottomSheet("Old Challenge Pending" ,errorMessage, "pendingResult");
        insufficientBalanceBottomSheet.show(getFragmentManager(), "insufficientBalanceBottomSheet");

    }


    /**
     * Loads the challenge list off the UI thread. The constructor flag ties together which
     * progress indicator onPreExecute shows and onPostExecute hides.
     */
    public class LudoChallenges extends AsyncTask<Void, Void, Void> {

        String responseBody, status;
        String url = "https://games.example/8x-head-shot/loki/challenges-list.php";
        List<LudoPojo> loaded;
        CatLoadingView loadingDialog;
        String rules = "";
        boolean refreshing = false;


        public LudoChallenges(boolean isRefreshing) {
            refreshing = isRefreshing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog exists only when not refreshing; onPostExecute relies on the same flag to
            // dismiss it.
            if (!refreshing){
                loadingDialog = new CatLoadingView();
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            }

        }


        @Override
        protected Void doInBackground(Void... voids) {

            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);

            // Sends username and token as parameters through ServiceHandler.getData and keeps the
            // raw body for parsing below.
            responseBody = serviceHandler.getData(url, params);

            try {

                // The task's own list is filled, and becomes the fragment's in onPostExecute, on the UI
                // thread. If the response fails to parse, it is left empty or holds only the rows read before the error.
                loaded = new ArrayList<>();
                // Expects an object with a "response" array whose first entry carries status,
                // lists, wallet and pendingresult. On success it also expects a "challenges" array
                // and a "challenges_rules" array.
                JSONObject mainObject = new JSONObject(responseBody);
                JSONArray responseArray = mainObject.getJSONArray("response");
                JSONObject jsonObject = responseArray.getJSONObject(0);
                status = jsonObject.getString("status");
                // These writes go to fragment fields from the background thread; clicks and
                // onPostExecute read them later.
                amountList = jsonObject.getString("amount_list");
                prizeList = jsonObject.optString("prize_list");
                wallet = jsonObject.optString("wallet", balanceString);
                pendingResult = jsonObject.getString("pendingresult");

                // Rows and rules are read only when status is "1"; otherwise the list stays empty
                // and rules stays "".
                if (status.equals("1")) {

                    JSONArray jsonArray = mainObject.getJSONArray("challenges");


                    for (int i = 0; i < jsonArray.length(); i++){

                        LudoPojo ludoPojo = new LudoPojo();
                        JSONObject challengeInfo = jsonArray.getJSONObject(i);

                        ludoPojo.setChallengeID(challengeInfo.getString("challengeid"));
                        ludoPojo.setChallengeStatus(challengeInfo.getString("challengestatus"));
                        ludoPojo.setChallengeByName(challengeInfo.getString("challengebyname"));
                        ludoPojo.setChallengeByUsername(challengeInfo.getString("challengebyusername"));
                        ludoPojo.setAmount(challengeInfo.getString("amount"));
                        ludoPojo.setWinPrize(challengeInfo.getString("winprize"));
                        ludoPojo.setOpponentName(challengeInfo.getString("opponentname"));
                        ludoPojo.setOpponentUsername(challengeInfo.getString("opponentusername"));
                        ludoPojo.setRoomID(challengeInfo.getString("challengeroomid"));
                        // Only the winner is optional per row; any other missing key throws and
                        // ends the loop, keeping the rows already added.
                        ludoPojo.setWinner(challengeInfo.optString("challengewinner"));

                        loaded.add(ludoPojo);

                    }

                    JSONArray rulesArray = mainObject.getJSONArray("challenges_rules");
                    JSONObject rulesJSONObject = rulesArray.getJSONObject(0);
                    // Falls back to the bundled rules text when the first rules entry has no
                    // "rule" key.
                    rules = rulesJSONObject.optString("rule", getString(R.string.ludoRules));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (refreshing){
                swipeRefreshLayout.setRefreshing(false);
            } else {
                loadingDialog.dismissAllowingStateLoss();
            }

            // A fresh adapter is built over the loaded list, and challenges now points at that
            // same list, so later socket edits reach what is shown.
            challenges = loaded;
            adapter = new CustomList(getActivity(), challenges);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The empty-state layout shows only when no rows were loaded.
            noChallengeLayout.setVisibility(challenges.isEmpty() ? View.VISIBLE : View.GONE);

            SharedPreferences.Editor editor = prefs.edit();
            // Rules are saved on every load, so a failed load stores "".
            editor.putString("ludoRules", rules);

            // Balance and lists are saved only on status "1". balanceAmount is re-parsed from
            // wallet, for example "250" gives 250, so the next challengeClick compares against the
            // fresh balance.
            if ("1".equals(status)){
                editor.putString("balance", wallet);
                Matcher m = Pattern.compile("\\d+").matcher(wallet);
                while (m.find()) {
                    balanceAmount = Integer.parseInt(m.group());
                }
                editor.putString("challengeAmountList", amountList);
                editor.putString("challengePrizeList", prizeList);
            }
            editor.apply();

        }
    }



    /**
     * clickedBy is the role passed on as challengeCreateOrAccept: "ChallengeCreator" or
     * "ChallengeAcceptor". A new join uses "AcceptChallenge" and passes the amount instead of the
     * room details.
     */
    public void ownChallengeClick(String challengeRoomID, String challengeID, String challengeByIGN,
                                  String opponentIGN, String clickedBy){
        // No balance or pending-result check is made here, because the user is already the creator
        // or opponent of this challenge. The room ID and both in-game names are passed along.
        Intent intent = new Intent(getActivity(), JoinLudoChallenge.class);
        intent.putExtra("challengeCreateOrAccept", clickedBy);
        intent.putExtra("challenge_id", challengeID);
        intent.putExtra("challengeRoomID", challengeRoomID);
        intent.putExtra("challengeByIGN", challengeByIGN);
        intent.putExtra("opponentIGN", opponentIGN);
        startActivity(intent);

    }


    public void startWS(){
        // A new client is built on every call, so a reconnect from onFailure never uses a client
        // whose dispatcher was shut down below.
        httpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url("wss://games.example:8443")
                .build();

        ChallengeSocketListener socketListener = new ChallengeSocketListener();
        webSocket = httpClient.newWebSocket(request, socketListener);

        // Shutting down the dispatcher's executor lets already queued work, including this
        // connection attempt, finish, while this client takes no new calls.
        httpClient.dispatcher().executorService().shutdown();
    }


    private void closeWebSocket(){
        // Closes only the socket currently held in the field, with the close code shared with
        // JoinLudoChallenge.
        webSocket.close(JoinLudoChallenge.NORMAL_CLOSURE_STATUS, "Goodbye!");
    }


    /**
     * OkHttp calls these methods on its own threads, not the UI thread.
     */
    private final class ChallengeSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d("WSOutput", "Websocket Established Successfully");
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            // The list and its adapter are changed on the UI thread only.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Re-enters onMessage on the main thread with the same arguments; the looper check
                // then passes, so each message is handled once, there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onMessage(webSocket, text);
                    }
                });
                return;
            }
            Log.d("WSOutputMsg", text);
            // Before the first load has shown its list, there is no row to change: that load brings them.
            if (adapter == null) return;

            try {
                JSONObject jsonObject = new JSONObject(text);
                // Every message must carry "type"; unknown types are ignored, and a missing key
                // throws and is only logged.
                String type = jsonObject.getString("type");

                // A pushed new challenge is added at the top unless a row with the same challenge
                // ID is already listed. Its winner is not set.
                if(type.equals("newChallenge")) {

                    LudoPojo ludoPojo = new LudoPojo();
                    ludoPojo.setChallengeID(jsonObject.getString("challengeID"));
                    ludoPojo.setChallengeStatus(jsonObject.getString("challengeStatus"));
                    ludoPojo.setChallengeByName(jsonObject.getString("challengeByIGN"));
                    ludoPojo.setChallengeByUsername(jsonObject.getString("challengeByUsername"));
                    ludoPojo.setAmount(jsonObject.getString("amount"));
                    ludoPojo.setWinPrize(jsonObject.getString("winPrize"));
                    ludoPojo.setOpponentName(jsonObject.getString("opponentName"));
                    ludoPojo.setOpponentUsername(jsonObject.getString("opponentUsername"));
                    ludoPojo.setRoomID(jsonObject.getString("challengeRoomID"));

                    for (int i = 0; i < challenges.size(); i++){
                        if (challenges.get(i).getChallengeID().equals(ludoPojo.getChallengeID())){
                            alreadyAvailable = true;
                            Log.i("ChallengeStatus", "Already Available");
                            }
                    }

                    if (!alreadyAvailable){

                        newChallengeAdded = true;
                        // Prepending at 0 with notifyItemInserted keeps the adapter in step
                        // without a full rebind, and the flag makes the inserted row blink.
                        challenges.add(0, ludoPojo);
                        adapter.notifyItemInserted(0);
                        recyclerView.smoothScrollToPosition(0);
                        noChallengeLayout.setVisibility(View.GONE);

                    } else {
                        alreadyAvailable = false;
                    }


                } else if (type.equals("acceptChallenge")){

                    // Same fields as newChallenge, except the amount comes from the
                    // "challengeAmount" key.
                    LudoPojo ludoPojo = new LudoPojo();
                    ludoPojo.setChallengeID(jsonObject.getString("challengeID"));
                    ludoPojo.setChallengeStatus(jsonObject.getString("challengeStatus"));
                    ludoPojo.setChallengeByName(jsonObject.getString("challengeByIGN"));
                    ludoPojo.setChallengeByUsername(jsonObject.getString("challengeByUsername"));
                    ludoPojo.setAmount(jsonObject.getString("challengeAmount"));
                    ludoPojo.setWinPrize(jsonObject.getString("winPrize"));
                    ludoPojo.setOpponentName(jsonObject.getString("opponentName"));
                    ludoPojo.setOpponentUsername(jsonObject.getString("opponentUsername"));
                    ludoPojo.setRoomID(jsonObject.getString("challengeRoomID"));

                    // The old copy of the row is removed first; an ID not in the list leaves
                    // alreadyAvailable false and the message is ignored.
                    for (int i = 0; i < challenges.size(); i++){
                        if (challenges.get(i).getChallengeID().equals(ludoPojo.getChallengeID())){
                            alreadyAvailable = true;
                            challenges.remove(i);
                            adapter.notifyItemRemoved(i);
                        }
                    }

                    if (alreadyAvailable) {

                        // Insert after the last challenge that has no opponent yet
                        insertPosition = 0;
                        // Places the row after the last row whose opponent name is empty. For
                        // example, with [open "", open "", accepted "x"] insertPosition becomes 2,
                        // just before the accepted row; with no open rows it is 0.
                        for (int i = 0; i < challenges.size(); i++) {
                            String opponentUserName = challenges.get(i).getOpponentName();
                            if (opponentUserName.equals("")) {
                                insertPosition = i + 1;
                            }
                        }

                        challenges.add(insertPosition, ludoPojo);
                        adapter.notifyItemInserted(insertPosition);
                        alreadyAvailable = false;
                        }

                } else if (type.equals("deleteChallenge")){

                    LudoPojo ludoPojo = new LudoPojo();
                    ludoPojo.setChallengeID(jsonObject.getString("challengeID"));

                    // Removes the row with the matching challenge ID and tells the adapter which
                    // position went.
                    for (int i = 0; i < challenges.size(); i++){
                        if (challenges.get(i).getChallengeID().equals(ludoPojo.getChallengeID())){
                            challenges.remove(i);
                            adapter.notifyItemRemoved(i);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are only logged as hex and never change the list.
            Log.d("WSOutputMsgBytes", bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close with a close of our own, completing the closing
            // handshake.
            webSocket.close(JoinLudoChallenge.NORMAL_CLOSURE_STATUS, null);
            Log.d("WSOutput", code + "|" +reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
           // Reconnects at once with no delay while the view is there. startWS replaces the
           // webSocket field, so closeWebSocket acts on the newest connection.
           Log.d("WSOutput",  "WebSocket Failed or Disconnected");

           //Reconnect again...
           if (getView() != null) startWS();
        }
    }


}
