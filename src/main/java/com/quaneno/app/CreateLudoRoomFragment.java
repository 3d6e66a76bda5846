/*
 * Runs the creator's side of one Ludo money challenge. Submitting a room code creates the
 * challenge on the server, or updates its room code once a challenge id exists. A websocket
 * announces new and cancelled challenges and delivers the opponent's acceptance. Four AsyncTask
 * inner classes post form parameters through ServiceHandler, read a JSON reply whose status "1"
 * means success, and then switch layouts on the UI thread; they share the fragment's fields
 * (challengeId, roomId, challengeStatus, reportOrUpdateStatus, opponentName), which background
 * steps write and later steps read. startWS runs before any task that calls sendMessage, and
 * onDestroyView closes the socket.
 */
package com.quaneno.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for a challenge's creator; as a MyCustomInterface it hands itself to the result sheets
 * so they can pass a new report status back through callbackMethod.
 */
public class CreateLudoRoomFragment extends Fragment implements MyCustomInterface {

    /**
     * Helper used here to hide the keyboard and to decode player names before they are shown.
     */
    ExtraOperations extraOperations = new ExtraOperations();
    TextView step2Text, challengeIdText;
    CardView enterIdCard;
    /**
     * amount and challengeByName go to the server on create and into the newChallenge socket
     * message; challengeByName is also matched against incoming accept messages.
     */
    String role, amount, challengeByName;
    RelativeLayout yourRoomIdLayout;
    LinearLayout waitingForOpponentLayout, opponentDetailsLayout, rulesReportLayout, updateResultLayout, bottomLayout;
    Button submitRoomIdButton, cancelOrReportButton, rulesButton, howCreateRoomButton;
    ImageView editRoomIdIcon;
    TextView roomIdText, enterIdText, topText, openLudoKingText;
    EditText roomIdInput;
    TextView opponentNameText, challengeByNameText, acceptedChallengeText, wonText;
    MaterialCardView resultWonCard, resultLostCard;

    /**
     * An empty challengeId means no challenge exists yet, which makes the submit button create one
     * instead of updating a room code. reportOrUpdateStatus starts as "no" and is replaced by the
     * details reply or by callbackMethod before it is handed to each result sheet.
     */
    String username, token, reportOrUpdateStatus = "no", challengeId = "", opponentName = "Test Final", roomId = "0000000", winPrize;
    SharedPreferences sharedPreferences;
    /**
     * Stays "" until a create succeeds ("open") or the details reply sets it; the cancel dialog
     * acts on it: "" only closes the screen, "open" cancels on the server, and any other value
     * does nothing.
     */
    String challengeStatus = "";
    /**
     * Replaced on every startWS call, including reconnects, so sendMessage and closeWebSocket
     * always act on the latest socket.
     */
    WebSocket ws;
    OkHttpClient client;
    String rules = "";
    /**
     * One player reused for each accept alert; it is recreated only when an alert arrives while it
     * is still playing.
     */
    MediaPlayer challengeAcceptedSound;
    /**
     * When true, onCreateView loads the saved state of an existing challenge instead of starting
     * from the empty entry form.
     */
    boolean shouldFetchDetails = false;

    /**
     * Sets the fields directly and also stores each value in the arguments Bundle, whose keys must
     * match the ones read back in onCreateView.
     */
    public CreateLudoRoomFragment(String challengeId, String amount, String challengeByName, String roomId, String role, boolean shouldFetchDetails) {
        this.challengeId = challengeId;
        this.amount = amount;
        this.challengeByName = challengeByName;
        this.roomId = roomId;
        this.role = role;
        this.shouldFetchDetails = shouldFetchDetails;
        // Kept as arguments too, so the system can make the screen again after a restart.
        Bundle args = new Bundle();
        args.putString("challengeId", challengeId);
        args.putString("amount", amount);
        args.putString("challengeByName", challengeByName);
        args.putString("roomId", roomId);
        args.putString("role", role);
        args.putBoolean("shouldFetchDetails", shouldFetchDetails);
        setArguments(args);
    }

    /**
     * Public no-argument constructor that the system uses when it recreates the fragment; the
     * fields then come from the arguments in onCreateView.
     */
    public CreateLudoRoomFragment() {
    }

    /**
     * Holds this fragment as the MyCustomInterface given to LudoResultBottomSheet, so a result
     * chosen in the sheet comes back to callbackMethod.
     */
    private MyCustomInterface obj;

    /**
     * Stores the status a result sheet reports, so the next sheet opened from either button starts
     * from it.
     */
    @Override
    public void callbackMethod(String value) {
        reportOrUpdateStatus = value;
    }

    @Override
    public void refreshDetails(boolean value) {

    }

    /**
     * Swaps the entry steps for the saved room code and the waiting state; used after a create or
     * an edit succeeds and by the details reply for most statuses.
     */
    public void ifChallengeisOpen() {
        topText.setVisibility(View.GONE);
        howCreateRoomButton.setVisibility(View.GONE);
        enterIdCard.setVisibility(View.GONE);
        roomIdText.setText(roomId);
        yourRoomIdLayout.setVisibility(View.VISIBLE);
        waitingForOpponentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: restore arguments, inflate, bind views, read the saved login, open the
     * socket, then start the optional details fetch that fills those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            challengeId = getArguments().getString("challengeId", challengeId);
            amount = getArguments().getString("amount", amount);
            challengeByName = getArguments().getString("challengeByName", challengeByName);
            roomId = getArguments().getString("roomId", roomId);
            role = getArguments().getString("role", role);
            shouldFetchDetails = getArguments().getBoolean("shouldFetchDetails", shouldFetchDetails);
        }
        View v = inflater.inflate(R.layout.fragment_create_ludo_room, container, false);
        // Kept so the anonymous click listeners below can pass the fragment itself as the callback
        // target.
        obj = this;

        enterIdCard = v.findViewById(R.id.enterIDCard);
        yourRoomIdLayout = v.findViewById(R.id.yourRoomIDRL);
        waitingForOpponentLayout = v.findViewById(R.id.waitingForOpponentLL);
        submitRoomIdButton = v.findViewById(R.id.submitRoomID);
        editRoomIdIcon = v.findViewById(R.id.editRoomID);
        roomIdText = v.findViewById(R.id.roomID);
        roomIdInput = v.findViewById(R.id.enterRoomID);
        bottomLayout = v.findViewById(R.id.bottomLL);
        updateResultLayout = v.findViewById(R.id.updateResultBtn);
        howCreateRoomButton = v.findViewById(R.id.howCreateRoomBtn);
        rulesButton = v.findViewById(R.id.rulesBtn);
        cancelOrReportButton = v.findViewById(R.id.cancelORReportBtn);
        topText = v.findViewById(R.id.topText);
        opponentDetailsLayout = v.findViewById(R.id.opponentDetailsLL);
        acceptedChallengeText = v.findViewById(R.id.acceptedChallengeTxt);
        challengeByNameText = v.findViewById(R.id.challengeByName);
        opponentNameText = v.findViewById(R.id.opponentName);
        enterIdText = v.findViewById(R.id.enterIDText);
        openLudoKingText = v.findViewById(R.id.openLudoKingText);
        rulesReportLayout = v.findViewById(R.id.rulesReportLL);
        resultWonCard = v.findViewById(R.id.resultWonCard);
        resultLostCard = v.findViewById(R.id.resultLostCard);
        challengeIdText = v.findViewById(R.id.challengeID);
        step2Text = v.findViewById(R.id.step2Text);
        wonText = v.findViewById(R.id.wonText);

        // username and token from this store go with every server request; either one is null when
        // it was never saved.
        sharedPreferences = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        sharedPreferences.getString("balance", "0");
        username = sharedPreferences.getString("username", null);
        token = sharedPreferences.getString("token", null);
        // Rules text saved under "ludoRules", falling back to the bundled string resource.
        rules = sharedPreferences.getString("ludoRules", getString(R.string.ludoRules)) ;

        // newWebSocket sets ws at once, before the connection opens, so a later sendMessage from a
        // task has a socket to use; OkHttp queues messages sent before the socket opens.
        startWS();

        // Before a challenge is created the id is empty and the title reads just "Challenge #";
        // the create task fills it in.
        challengeIdText.setText("Challenge #" + challengeId);
        // Loads status, room code and names for an existing challenge and picks the matching
        // layout in its onPostExecute.
        if(shouldFetchDetails) new GetChallengeDetailsFromServer().execute();

        // Created once here; onMessage starts it when a matching acceptance arrives.
        challengeAcceptedSound = MediaPlayer.create(getActivity(), R.raw.challenge_accepted);

        // For example, the first submit with challengeId "" runs CreateChallengeOnServer, which
        // sets challengeId from the reply, so a later submit after tapping the edit icon runs
        // EditRoomIDonServer instead.
        submitRoomIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extraOperations.hideKeyboard(getActivity(), view);
                // roomId is updated before either task starts, because both tasks send this field
                // as the room code.
                roomId = roomIdInput.getText().toString();
                if (roomId.isEmpty()) {
                    roomIdInput.setError("Please enter the Room Code");
                } else if (challengeId.equals("")) {
                    new CreateChallengeOnServer().execute();
                } else {
                    new EditRoomIDonServer().execute();
                }
            }
        });

        // Reopens the entry card filled with the current code so the user can change it; submit
        // then sends an update, since challengeId is already set.
        editRoomIdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterIdText.setText("Enter the Updated Room Code");
                roomIdInput.setText(roomId);
                yourRoomIdLayout.setVisibility(View.GONE);
                enterIdCard.setVisibility(View.VISIBLE);
            }
        });

        // Opens the how-to sheet of JoinLudoRoomFragment, telling it that it was opened from the
        // create screen.
        howCreateRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JoinLudoRoomFragment.JoinLudoRoomBottomSheet joinLudoRoomBottomSheet = new JoinLudoRoomFragment.JoinLudoRoomBottomSheet("CreateLudoRoom");
                joinLudoRoomBottomSheet.show(getFragmentManager(), "createLudoRoomBottomSheet");
            }
        });
        // Shows the rules text read from preferences in onCreateView.
        rulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RulesBottomSheet rulesBottomSheet = new RulesBottomSheet(rules);
                rulesBottomSheet.show(getFragmentManager(), "rulesBottomSheet");
            }
        });

        // Which action runs depends on the button's current label;
        // whenOpponentAcceptsThisChallenge changes it to "Report", and a label matching neither
        // string does nothing.
        cancelOrReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelOrReportButton.getText().toString().equals("Report")) {
                    LudoResultBottomSheet reportBottomSheet = new LudoResultBottomSheet(obj, reportOrUpdateStatus, username, token, challengeId);
                    reportBottomSheet.show(getFragmentManager(), "reportBottomSheet");
                } else if (cancelOrReportButton.getText().toString().equals("Cancel")) {
                    showCancelChallengeAlert(getActivity());
                }
            }
        });

        // Opens the result sheet with the current report status, so the user can submit the match
        // outcome.
        updateResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LudoResultBottomSheet ludoResultBottomSheet = new LudoResultBottomSheet(obj, reportOrUpdateStatus, username, token, challengeId);
                ludoResultBottomSheet.show(getFragmentManager(), "ludoResultBottomSheet");
            }
        });

        role.equals("ChallengeCreator");

        return v;
    }

    /**
     * Closes the socket together with the view; onFailure only reconnects while getView is
     * non-null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeWebSocket();
    }

    /**
     * Asks for confirmation; what "Yes" does depends on whether the challenge exists on the server
     * yet.
     */
    public void showCancelChallengeAlert(Context context) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context)
                .setTitle("Cancel Challenge")
                .setMessage("Are you sure you want to cancel this challenge?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no server challenge (status "") there is nothing to cancel
                        // remotely, so the screen just closes; an open challenge is cancelled on
                        // the server, which also refunds the wallet.
                        if (challengeStatus.equals("")) {
                            Toast.makeText(context, "Challenge cancelled", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else if (challengeStatus.equals("open")) {
                            new CancelChallengeOnServer().execute();
                        }
                    }
                })
                .setNegativeButton("No", null);
        alert.show();
    }


    /**
     * Builds a new OkHttpClient on each call, so a reconnect from onFailure never reuses a client
     * whose executor was already shut down.
     */
    public void startWS() {
        client = new OkHttpClient();

        Request request = new Request.Builder().url("wss://gameserver.example:8443").build();
        FinalEchoWebSocketListener listener = new FinalEchoWebSocketListener();

        ws = client.newWebSocket(request, listener);

        // Shutting the executor stops it from taking new work, so this client's threads can end;
        // reconnects go through a fresh client from the next startWS call.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Shows both players' decoded names and moves the screen into the post-accept state; the
     * realtime flag only adds the blinking effect for accepts that arrive over the socket.
     */
    public void whenOpponentAcceptsThisChallenge(String opponentName, boolean ifChallengeAcceptedInRealtime) {
        opponentDetailsLayout.setVisibility(View.VISIBLE);
        acceptedChallengeText.setText(extraOperations.decodeString(opponentName) + " accepted your challenge.");
        challengeByNameText.setText(extraOperations.decodeString(challengeByName));
        opponentNameText.setText(extraOperations.decodeString(opponentName));
        if (ifChallengeAcceptedInRealtime) {
            // Fades from 0 to 1 in 500 ms and back again without end, then the handler clears it
            // after 5000 ms, which gives about five full blinks after the 20 ms start offset.
            Animation startAnimation = new AlphaAnimation(0, 1);
            startAnimation.setDuration(500);
            startAnimation.setStartOffset(20);
            startAnimation.setRepeatMode(Animation.REVERSE);
            startAnimation.setRepeatCount(Animation.INFINITE);
            opponentDetailsLayout.startAnimation(startAnimation);
            Handler handler2 = new Handler();
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    opponentDetailsLayout.clearAnimation();
                }
            }, 5000);
        }
        // After acceptance the cancel button becomes a report button, and the edit icon is hidden
        // so the room code can no longer change.
        cancelOrReportButton.setText("Report");
        cancelOrReportButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.report, 0);
        waitingForOpponentLayout.setVisibility(View.GONE);
        editRoomIdIcon.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the challenge on the server, then publishes it on the socket and stores the new
     * wallet balance.
     */
    public class CreateChallengeOnServer extends AsyncTask<Void, Void, Void> {
        String response, status, message, wallet;
        private String url = "https://gameserver.example/api/challenge-create.php";
        CatLoadingView loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new CatLoadingView();
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // The loading dialog cannot be dismissed by the user, so the screen stays blocked
            // until onPostExecute dismisses it.
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("amount", amount);
            params.put("challengebyname", challengeByName);
            params.put("challengeroomid", roomId);
            // A reply that is not JSON throws into the catch and leaves status null, which the
            // "1".equals check in onPostExecute treats as a failure.
            response = sh.getData(url, params);

            try {
                JSONObject jo = new JSONObject(response);
                status = jo.getString("status");
                if (status.equals("1")) {
                    message = jo.getString("msg");
                    wallet = jo.getString("wallet");
                    // Written on the background thread; onPostExecute runs after doInBackground,
                    // so it sees the new id when it sets the title and builds the socket message.
                    challengeId = jo.getString("challengeid");
                    winPrize = jo.getString("winprize");
                } else {
                    message = jo.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            loadingDialog.dismissAllowingStateLoss();
            // Runs whether or not the create succeeded, so after a failure the title still shows
            // the previous id.
            challengeIdText.setText("Challenge #" + challengeId);
            if ("1".equals(status)) {
                step2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_done, 0);
                // Setting "open" is what makes the cancel dialog call the server instead of simply
                // closing the screen.
                challengeStatus = "open";
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                ifChallengeisOpen();

                // Announces the new open challenge to other clients on the socket; the opponent
                // and room fields are left empty because no one has joined yet.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "newChallenge");
                    jsonObject.put("challengeID", challengeId);
                    jsonObject.put("challengeStatus", "open");
                    jsonObject.put("challengeByUsername", username);
                    jsonObject.put("challengeByIGN", challengeByName);
                    jsonObject.put("amount", amount);
                    jsonObject.put("winPrize", winPrize);
                    jsonObject.put("opponentName", "");
                    jsonObject.put("opponentUsername", "");
                    jsonObject.put("challengeRoomID", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonOutput = jsonObject.toString();
                sendMessage(jsonOutput);

                // The reply's wallet is the balance after the stake is taken, saved under the same
                // key the rest of the app reads.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("balance", wallet);
                editor.apply();


            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the room code typed most recently for the existing challengeId; on success it returns
     * to the waiting layout.
     */
    public class EditRoomIDonServer extends AsyncTask<Void, Void, Void> {
        String message = "", response, status;
        CatLoadingView loadingDialog;
        private String url = "https://gameserver.example/api/challenge-room-update.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new CatLoadingView();
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("challengeid", challengeId);
            params.put("updatedroomid", roomId);
            response = sh.getData(url, params);

            try {
                JSONObject jo = new JSONObject(response);
                status = jo.getString("status");
                // Both branches read msg, so the toast shows the server's text whether the update
                // succeeded or failed.
                if (status.equals("1")) {
                    message = jo.getString("msg");
                } else {
                    message = jo.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            loadingDialog.dismissAllowingStateLoss();
            if ("1".equals(status)) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                ifChallengeisOpen();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Cancels an open challenge, tells other clients to remove it, saves the refunded balance and
     * closes the screen.
     */
    public class CancelChallengeOnServer extends AsyncTask<Void, Void, Void> {
        String response, status, message = "", wallet;
        CatLoadingView loadingDialog;
        private String url = "https://gameserver.example/api/challenge-cancel.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new CatLoadingView();
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("challengeid", challengeId);
            response = sh.getData(url, params);

            try {
                JSONObject jo = new JSONObject(response);
                status = jo.getString("status");
                if (status.equals("1")) {
                    message = jo.getString("msg");
                    wallet = jo.getString("wallet");
                } else {
                    message = jo.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            loadingDialog.dismissAllowingStateLoss();
            // The socket message is sent before finish, while the fragment's view and socket are
            // still in place.
            if ("1".equals(status)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "deleteChallenge");
                    jsonObject.put("challengeID", challengeId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonOutput = jsonObject.toString();
                sendMessage(jsonOutput);

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("balance", wallet);
                editor.apply();
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Rebuilds the screen for a challenge that already exists; its own isWinner and winPrize
     * fields are separate from the fragment's fields and default to "no" and "".
     */
    public class GetChallengeDetailsFromServer extends AsyncTask<Void, Void, Void> {
        String response, status, isWinner = "no", winPrize = "";
        private String url = "https://gameserver.example/api/challenge-details.php";
        CatLoadingView loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new CatLoadingView();
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("challengeid", challengeId);
            response = sh.getData(url, params);

            try {
                JSONObject jo = new JSONObject(response);
                status = jo.getString("status");
                if (status.equals("1")) {
                    jo.getString("msg");
                    // These fragment fields are written on the background thread and read in
                    // onPostExecute, and later by the buttons and the socket listener.
                    challengeStatus = jo.getString("challengestatus");
                    reportOrUpdateStatus = jo.getString("reportorupdatestatus");
                    roomId = jo.getString("challengeroomid");
                    opponentName = jo.getString("opponentname");
                    challengeByName = jo.getString("challengebyname");
                    // optString gives "no" when the reply has no iswinner key, and an empty
                    // winPrize when it has no winprize key, so the finished layout still has
                    // values to read.
                    isWinner = jo.optString("iswinner", "no");
                    winPrize = jo.optString("winprize");
                } else {
                    jo.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            loadingDialog.dismissAllowingStateLoss();
            if ("1".equals(status)) {
                step2Text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_done, 0);

                // "open" shows the waiting layout; "accepted" and any unknown status also show the
                // opponent; "finished" hides every step and shows only the result card.
                if (challengeStatus.equals("open")) {
                    ifChallengeisOpen();
                } else if (challengeStatus.equals("accepted")) {
                    ifChallengeisOpen();
                    whenOpponentAcceptsThisChallenge(opponentName, false);
                } else if (challengeStatus.equals("finished")) {
                    // Called first to fill in the names, then most of the layouts it showed are
                    // hidden again so that only the names and the result remain.
                    whenOpponentAcceptsThisChallenge(opponentName, false);
                    acceptedChallengeText.setVisibility(View.GONE);
                    openLudoKingText.setVisibility(View.GONE);
                    topText.setVisibility(View.GONE);
                    enterIdCard.setVisibility(View.GONE);
                    yourRoomIdLayout.setVisibility(View.GONE);
                    howCreateRoomButton.setVisibility(View.GONE);
                    rulesReportLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    // For example, iswinner "yes" with winprize "50" shows "You Won ₹50!" in the
                    // won card; a value other than "yes" or "no" leaves both cards as the layout
                    // defines them.
                    if (isWinner.equals("yes")) {
                        if (!winPrize.isEmpty()) {
                            wonText.setText("You Won ₹" + winPrize + "!");
                        }
                        resultWonCard.setVisibility(View.VISIBLE);
                        resultLostCard.setVisibility(View.GONE);
                    } else if (isWinner.equals("no")) {
                        resultWonCard.setVisibility(View.GONE);
                        resultLostCard.setVisibility(View.VISIBLE);
                    }
                } else {
                    ifChallengeisOpen();
                    whenOpponentAcceptsThisChallenge(opponentName, false);
                }
            }
        }
    }


    /**
     * Listens on the socket made by startWS; only acceptChallenge text messages change the screen.
     */
    public class FinalEchoWebSocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d("WSOutput", "Websocket Established Successfully");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d("WSOutputMsg", text);
            try {
                JSONObject jsonObject = new JSONObject(text);
                String type = jsonObject.getString("type");
                // Other message types, including the newChallenge and deleteChallenge ones this
                // screen sends, fall through and only appear in the log.
                if (type.equals("acceptChallenge")) {
                    opponentName = jsonObject.getString("opponentName");
                    jsonObject.getString("challengeAmount");
                    String challengeId = jsonObject.getString("challengeID");
                    String challengeByIgn = jsonObject.getString("challengeByIGN");
                    // onMessage runs on the socket's reader thread, so all view and sound work is
                    // posted to the UI thread, while the fragment still has one.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both the creator's name and the challenge id must match, so accepts
                            // for other challenges sent over the same socket are ignored; for
                            // example, the same name with another id does nothing.
                            if (challengeByIgn.equals(challengeByName) && challengeId.equals(CreateLudoRoomFragment.this.challengeId)) {
                                try {
                                    // A stopped MediaPlayer cannot start again without being
                                    // prepared, so a player that is still playing is released and
                                    // replaced before start.
                                    if (challengeAcceptedSound.isPlaying()) {
                                        challengeAcceptedSound.stop();
                                        challengeAcceptedSound.release();
                                        challengeAcceptedSound = MediaPlayer.create(getActivity(), R.raw.challenge_accepted);
                                    }
                                    challengeAcceptedSound.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                whenOpponentAcceptsThisChallenge(opponentName, true);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Binary frames are only logged as hex.
         */
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Log.d("WSOutputMsgBytes", bytes.hex());
        }

        /**
         * Answering the server's close with a close of our own completes the closing handshake.
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(JoinLudoChallenge.NORMAL_CLOSURE_STATUS, null);
            Log.d("WSOutput", code + "|" + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.d("WSOutput", "WebSocket Failed or Disconnected");
            // Reconnects at once with a new client and replaces ws, with no delay and no limit on
            // attempts, while the view that closes it is there. It runs on an OkHttp thread.
            if (getView() != null) startWS();
        }
    }

    /**
     * Closes whichever socket startWS made most recently, with a normal closure code.
     */
    private void closeWebSocket() {
        ws.close(JoinLudoChallenge.NORMAL_CLOSURE_STATUS, "Goodbye!");
    }

    /**
     * Sends on the socket from the most recent startWS call; text sent before that socket opens is
     * queued by OkHttp.
     */
    private void sendMessage(String jsonOutput) {
        ws.send(jsonOutput);
    }

}
