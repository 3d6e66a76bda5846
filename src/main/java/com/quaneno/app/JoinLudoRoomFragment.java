/*
 * Shows one challenge room to a player: the decoded names of both players, the room id, the
 * challenge number, and buttons that open help, rules and result sheets. Constructor values are
 * saved in the arguments bundle and read back only when the fragment is rebuilt from saved state.
 * For the "ChallengeAcceptor" role, an AsyncTask sends the username, token and challenge id
 * through ServiceHandler.getData. It then refreshes the names and the room id and, for a finished
 * challenge, swaps the room controls for a win or loss card. reportOrUpdateStatus is shared state:
 * it is set by that fetch and by callbackMethod, and it is read each time a result sheet opens.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinLudoRoomFragment extends Fragment implements MyCustomInterface{

    Button howJoinButton, rulesButton, reportButton;
    LinearLayout updateResultLayout, rulesReportLayout, bottomLayout;
    TextView roomIdText, challengeByNameText, opponentNameText, joinRoomText, challengeIdText, wonText;
    ImageView copyRoomIdButton;
    RelativeLayout yourRoomIdLayout;
    MaterialCardView resultWonCard, resultLostCard;
    /**
     * reportOrUpdateStatus starts as "no" and challengeNumber as "0" until the constructor, the
     * server or a result sheet changes them.
     */
    String challengeRoomId, opponentName, username, token, challengeByName, ludoRules = "", role = "", reportOrUpdateStatus = "no", challengeNumber = "0";
    SharedPreferences preferences;
    ExtraOperations extraOps = new ExtraOperations();
    /**
     * Points at this fragment itself and is handed to each LudoResultBottomSheet, so that sheet
     * can send a status back through callbackMethod.
     */
    private MyCustomInterface callback;

    public JoinLudoRoomFragment(String oppntName, String chllngBy, String roomID, String role, String chllngNo) {
        opponentName = oppntName;
        challengeByName = chllngBy;
        challengeRoomId = roomID;
        this.role = role;
        challengeNumber = chllngNo;
        // Kept as arguments too, so the system can make the screen again after a restart.
        Bundle args = new Bundle();
        args.putString("opponentName", opponentName);
        args.putString("challengeByName", challengeByName);
        args.putString("challengeRoomId", challengeRoomId);
        args.putString("role", role);
        args.putString("challengeNumber", challengeNumber);
        setArguments(args);
    }

    public JoinLudoRoomFragment() {
    }

    @Override
    public void callbackMethod(String status) {
        reportOrUpdateStatus = status;
    }

    @Override
    public void refreshDetails(boolean freshDetails) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            opponentName = getArguments().getString("opponentName", opponentName);
            challengeByName = getArguments().getString("challengeByName", challengeByName);
            challengeRoomId = getArguments().getString("challengeRoomId", challengeRoomId);
            role = getArguments().getString("role", role);
            challengeNumber = getArguments().getString("challengeNumber", challengeNumber);
        }
        View rootView = inflater.inflate(R.layout.fragment_join_ludo_room, container, false);
        callback = JoinLudoRoomFragment.this;

        howJoinButton = rootView.findViewById(R.id.howJoinBtn);
        rulesButton = rootView.findViewById(R.id.rulesBtn);
        reportButton = rootView.findViewById(R.id.reportBtn);
        updateResultLayout = rootView.findViewById(R.id.updateResultBtn);
        roomIdText = rootView.findViewById(R.id.roomID);
        copyRoomIdButton = rootView.findViewById(R.id.copyRoomID);
        challengeByNameText = rootView.findViewById(R.id.challengeByName);
        opponentNameText = rootView.findViewById(R.id.opponentName);
        rulesReportLayout = rootView.findViewById(R.id.rulesReportLL);
        joinRoomText = rootView.findViewById(R.id.joinLudoRoomText);
        bottomLayout = rootView.findViewById(R.id.bottomLL);
        yourRoomIdLayout = rootView.findViewById(R.id.yourRoomIDRL);
        resultWonCard = rootView.findViewById(R.id.resultWonCard);
        resultLostCard = rootView.findViewById(R.id.resultLostCard);
        challengeIdText = rootView.findViewById(R.id.challengeID);
        wonText = rootView.findViewById(R.id.wonText);

        // username and token come from the private "tempData" preferences and are null if they
        // were never saved; they are sent as-is to the result sheets and to the server.
        preferences = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        preferences.getString("balance", "0");
        username = preferences.getString("username", null);
        token = preferences.getString("token", null);
        // If no rules were saved, the rules text from the app's string resources is used.
        ludoRules = preferences.getString("ludoRules", getString(R.string.ludoRules));

        // Player names go through extraOps.decodeString before display, while the room id is shown
        // unchanged.
        opponentNameText.setText(extraOps.decodeString(opponentName));
        challengeByNameText.setText(extraOps.decodeString(challengeByName));
        roomIdText.setText(challengeRoomId);
        // For example, challengeNumber "42" is shown as "Challenge #42".
        challengeIdText.setText("Challenge #"+challengeNumber);

        howJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type "JoinLudoRoom" matches nothing in the sheet, so it keeps the join steps
                // defined in its layout.
                JoinLudoRoomBottomSheet joinRoomBottomSheet = new JoinLudoRoomBottomSheet("JoinLudoRoom");
                joinRoomBottomSheet.show(getFragmentManager(),"joinLudoRoomBottomSheet");
            }
        });
        rulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RulesBottomSheet rulesSheet = new RulesBottomSheet(ludoRules);
                rulesSheet.show(getFragmentManager(), "rulesBottomSheet");
            }
        });

        // The report button and the update-result layout open the same sheet with the same values
        // and differ only in the fragment tag.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reportOrUpdateStatus is read at click time, so the sheet gets the latest value
                // from the server fetch or from an earlier sheet's callback.
                LudoResultBottomSheet reportBottomSheet = new LudoResultBottomSheet(callback, reportOrUpdateStatus, username, token, challengeNumber);
                reportBottomSheet.show(getFragmentManager(),"reportBottomSheet");
            }
        });

        updateResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LudoResultBottomSheet ludoResultBottomsheet = new LudoResultBottomSheet(callback, reportOrUpdateStatus, username, token, challengeNumber);
                ludoResultBottomsheet.show(getFragmentManager(),"ludoResultBottomSheet");
            }
        });

        copyRoomIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the current room id, which the server fetch may already have replaced.
                extraOps.copyText(getActivity(), challengeRoomId);
            }
        });

        // Only the acceptor loads details from the server; every other role keeps the values
        // passed to the constructor.
        if(role.equals("ChallengeAcceptor")){
            new GetChallengeDetailsFromServer().execute();
        }

        return rootView;
    }

    /**
     * An inner, non-static task. doInBackground writes the fragment's fields on a background
     * thread, and onPostExecute reads them on the main thread to update the views.
     */
    public class GetChallengeDetailsFromServer extends AsyncTask<Void, Void, Void> {

        /**
         * isWinner starts as "no" and challengeStatus as "", so the result cards change only when
         * the server reports a finished challenge.
         */
        String status, responseBody, isWinner = "no", challengeStatus = "", winPrize = "";
        CatLoadingView loadingView;
        private String url = "https://app-server.example/8x-head-shot/loki/challenge-details.php";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            // The loading dialog is shown through the activity's fragment manager and cannot be
            // dismissed by touching outside it, so it stays up until onPostExecute runs.
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... args) {

            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("challengeid", challengeNumber);

            responseBody = serviceHandler.getData(url, params);
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                status = jsonObject.getString("status");
                if(status.equals("1")){
                    jsonObject.getString("msg");
                    // getString throws when a key is missing; the catch below then skips the
                    // remaining fields, which keep their earlier values.
                    reportOrUpdateStatus = jsonObject.getString("reportorupdatestatus");
                    opponentName = jsonObject.getString("opponentname");
                    challengeByName = jsonObject.getString("challengebyname");
                    challengeRoomId = jsonObject.getString("challengeroomid");

                    // The last three keys are optional: a missing iswinner reads as "no", and a
                    // missing challengestatus or winprize reads as an empty string.
                    isWinner = jsonObject.optString("iswinner", "no");
                    challengeStatus = jsonObject.optString("challengestatus");
                    winPrize = jsonObject.optString("winprize");

                }else{
                    jsonObject.getString("msg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // dismissAllowingStateLoss still closes the loader when the activity has already saved
            // its state.
            loadingView.dismissAllowingStateLoss();
            // status stays null when the response could not be parsed
            if("1".equals(status)){
                opponentNameText.setText(extraOps.decodeString(opponentName));
                challengeByNameText.setText(extraOps.decodeString(challengeByName));
                roomIdText.setText(challengeRoomId);

                // Any status other than "finished" keeps the room controls visible, showing only
                // the refreshed names and room id.
                if(challengeStatus.equals("finished")){
                    if(isWinner.equals("yes")) {
                        // For example, winPrize "50" shows "You Won ₹50!"; an empty prize keeps
                        // the text from the layout.
                        if(!winPrize.isEmpty()){
                            wonText.setText("You Won \u20b9"+winPrize+"!");
                        }
                        joinRoomText.setVisibility(View.GONE);
                        yourRoomIdLayout.setVisibility(View.GONE);
                        howJoinButton.setVisibility(View.GONE);
                        rulesReportLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);

                        resultWonCard.setVisibility(View.VISIBLE);
                        resultLostCard.setVisibility(View.GONE);
                    }else if(isWinner.equals("no")){
                        joinRoomText.setVisibility(View.GONE);
                        yourRoomIdLayout.setVisibility(View.GONE);
                        howJoinButton.setVisibility(View.GONE);
                        rulesReportLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);

                        resultWonCard.setVisibility(View.GONE);
                        resultLostCard.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

    }

    /**
     * Declared static so the system can rebuild it through the empty constructor without an
     * enclosing fragment instance.
     */
    public static class JoinLudoRoomBottomSheet extends BottomSheetDialogFragment {

        TextView titleText, step1Text, step2Text, step3Text, step4Text;
        String type;
        ImageView step1Image, step2Image, step3Image, step4Image, closeButton;


        public JoinLudoRoomBottomSheet(String type) {
            this.type = type;
            // Kept as arguments too, so the system can make the sheet again after a restart.
            Bundle args = new Bundle();
            args.putString("type", type);
            setArguments(args);
        }

        public JoinLudoRoomBottomSheet() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Made again by the system, it takes its values back from its arguments.
            if (getArguments() != null) {
                type = getArguments().getString("type", type);
            }

            // The theme is set in onCreate, before the dialog is built, so it takes effect.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.joinludoroom_bottomsheet, container, false);
            closeButton = view.findViewById(R.id.closeBtn);
            titleText = view.findViewById(R.id.title);
            step1Text = view.findViewById(R.id.step1text);
            step2Text = view.findViewById(R.id.step2text);
            step3Text = view.findViewById(R.id.step3text);
            step4Text = view.findViewById(R.id.step4text);
            step1Image = view.findViewById(R.id.step1image);
            step2Image = view.findViewById(R.id.step2image);
            step3Image = view.findViewById(R.id.step3image);
            step4Image = view.findViewById(R.id.step4image);

            // Only "CreateLudoRoom" replaces the title and the text and images of steps 2 to 4.
            // Step 1, and every other type, keeps what the layout defines.
            if(type.equals("CreateLudoRoom")){
                titleText.setText("How to Create Ludo King Room?");
                step2Text.setText(R.string.createroom_step2text);
                step3Text.setText(R.string.createroom_step3text);
                step4Text.setText(R.string.createroom_step4text);
                step2Image.setImageResource(R.drawable.createroom_2);
                step3Image.setImageResource(R.drawable.createroom_3);
                step4Image.setImageResource(R.drawable.createroom_4);
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            return view;
        }
    }
}
