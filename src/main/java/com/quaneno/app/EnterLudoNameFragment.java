/*
 * Collects the player's Ludo King name for a challenge and continues according to the mode.
 * "CreateChallenge" goes straight to CreateLudoRoomFragment, while "AcceptChallenge" first posts
 * the acceptance through AcceptChallengeOnServer. That task's background step fills the outer
 * fields from the server reply. On status "1", its onPostExecute announces the acceptance over the
 * WebSocket, stores the new wallet balance and replaces this screen with JoinLudoRoomFragment.
 * Mode, amount and id survive recreation through arguments, but the socket is kept only in its
 * field.
 */
package com.quaneno.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.roger.catloadinglibrary.CatLoadingView;

import java.util.HashMap;

import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterLudoNameFragment extends Fragment {
    EditText nameInput;
    Button submitButton;
    /**
     * challengeRoomId and challengerIgn start with fixed values that AcceptChallengeOnServer
     * overwrites from the reply on status "1".
     */
    String challengeId = "", ludoName, username,
            token, challengeAmount, challengeMode, challengeRoomId = "9876543210",
            winPrize, challengerIgn = "Test", challengerUsername;
    TextView stepText;
    WebSocket socket;
    ExtraOperations extraOperations = new ExtraOperations();
    SharedPreferences sharedPreferences;

    /**
     * Only mode, amount and id go into the arguments; the socket has no bundle form and is set
     * only on the instance built here.
     */
    public EnterLudoNameFragment(String challengeMode, String challengeAmount, String challengeId, WebSocket socket) {
        this.challengeMode = challengeMode;
        this.challengeAmount = challengeAmount;
        this.challengeId = challengeId;
        this.socket = socket;
        // Kept as arguments too, so the system can make the screen again after a restart.
        Bundle args = new Bundle();
        args.putString("challengeMode", challengeMode);
        args.putString("challengeAmount", challengeAmount);
        args.putString("challengeId", challengeId);
        setArguments(args);
    }

    public EnterLudoNameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            challengeMode = getArguments().getString("challengeMode", challengeMode);
            challengeAmount = getArguments().getString("challengeAmount", challengeAmount);
            challengeId = getArguments().getString("challengeId", challengeId);
        }

        View rootView = inflater.inflate(R.layout.fragment_enter_ludo_name, container, false);

        submitButton = rootView.findViewById(R.id.submitName);
        nameInput = rootView.findViewById(R.id.name);
        stepText = rootView.findViewById(R.id.bottomStepText);

        sharedPreferences = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        sharedPreferences.getString("balance", "0");
        username = sharedPreferences.getString("username", null);
        token = sharedPreferences.getString("token", null);


        // challengeMode is expected to be "CreateChallenge" or "AcceptChallenge"; any other value
        // keeps the layout's step text and makes submit do nothing past the empty-name check.
        if (challengeMode.equals("CreateChallenge")) {
            stepText.setText("Step 2: Create Ludo King Room");
        }
        submitButton.setOnClickListener(view -> {
            extraOperations.hideKeyboard(getActivity(), view);
            // The empty check runs on the encoded value, and this encoded name is what both the
            // server request and the next fragment receive.
            ludoName = extraOperations.encodeString(nameInput.getText().toString());
            if (ludoName.isEmpty()) {
                nameInput.setError("Please enter your Ludo King Name");
            } else {
                if (challengeMode.equals("AcceptChallenge")) {
                    new AcceptChallengeOnServer().execute();
                } else if (challengeMode.equals("CreateChallenge")) {
                    CreateLudoRoomFragment createLudoRoomFragment =
                            new CreateLudoRoomFragment(challengeId, challengeAmount, ludoName, "0000000"
                                    , challengeMode, false);
                    // The replace swaps this fragment out of main_container with slide animations
                    // and does not add it to the back stack.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up
                            , R.anim.slide_out_down, R.anim.slide_in_down);
                    ft.replace(R.id.main_container, createLudoRoomFragment)
                            .commit();
                }

            }
        });
        return rootView;
    }

    /**
     * socket is set only by the full constructor, so sending depends on this being that instance.
     */
    private void sendSocketMessage(String msg) {
        socket.send(msg);
    }

    @SuppressLint("StaticFieldLeak")
    public class AcceptChallengeOnServer extends AsyncTask<Void, Void, Void> {

        CatLoadingView loadingView;
        String status, wallet, message, responseJson;


        private String acceptChallengeUrl = "https://game-server.example/8x-head-shot/loki/challenge-accept.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("username", username);
            nameValuePairs.put("token", token);
            nameValuePairs.put("challengeid", challengeId);
            nameValuePairs.put("opponentname", ludoName);


            responseJson = sh.getData(acceptChallengeUrl, nameValuePairs);

            try {
                JSONObject json = new JSONObject(responseJson);
                // getString throws on a missing key, so a status-"1" reply lacking, say, wallet
                // stops there. The later fields keep their previous values, yet status already
                // holds "1" and the success path still runs.
                status = json.getString("status");
                if (status.equals("1")) {
                    message = json.getString("msg");
                    wallet = json.getString("wallet");
                    challengerIgn = json.getString("challengebyname");
                    challengeRoomId = json.getString("challengeroomid");
                    challengerUsername = json.getString("challengebyusername");
                    winPrize = json.getString("winprize");
                } else {
                    message = json.getString("msg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingView.dismissAllowingStateLoss();
            // "1".equals also covers status being still null when the reply could not be parsed at
            // all.
            if ("1".equals(status)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "acceptChallenge");
                    json.put("opponentName", ludoName);
                    json.put("challengeAmount", challengeAmount);
                    json.put("challengeByIGN", challengerIgn);
                    json.put("challengeID", challengeId);
                    json.put("challengeStatus", "accepted");
                    json.put("opponentUsername", username);
                    // The room id is sent empty in this message; the server's challengeroomid is
                    // passed to JoinLudoRoomFragment instead.
                    json.put("challengeRoomID", "");
                    json.put("challengeByUsername", challengerUsername);
                    json.put("winPrize", winPrize);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String socketMessage = json.toString();
                sendSocketMessage(socketMessage);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                // The wallet value from the reply replaces the cached balance in the "tempData"
                // preferences.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("balance", wallet);
                editor.apply();

                //Will change fragment and close the current one
                JoinLudoRoomFragment joinLudoRoomFragment = new
                        JoinLudoRoomFragment(ludoName, challengerIgn
                        , challengeRoomId, challengeMode, challengeId);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up
                        , R.anim.slide_out_down, R.anim.slide_in_down);
                ft.replace(R.id.main_container, joinLudoRoomFragment)
                        .commit();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
