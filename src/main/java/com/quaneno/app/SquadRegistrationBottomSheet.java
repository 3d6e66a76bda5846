/*
 * Runs a bottom-sheet form that collects game usernames and character IDs for one, two or four
 * players, plus an optional access code, and posts them to register for a match. The team type
 * picks the flow: solo submits in one step, duo reveals a second player row before submitting, and
 * any other value walks through four steps, sliding in one player row at a time. The shared mode
 * field records the current step, and each step validates the inputs shown so far before it moves
 * on. On the last step the values are copied into fields that the JoinSquadMatch task reads on a
 * background thread. The server's status then decides whether the sheet closes and what the user
 * is shown.
 */
package com.quaneno.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SquadRegistrationBottomSheet extends BottomSheetDialogFragment {

    /**
     * Current step of the form, starting at 1. The squad flow goes up to 4, duo up to 2, and solo
     * stays at 1. Nothing resets it, so rows that have been revealed stay revealed.
     */
    int mode = 1;
    LinearLayout submitButton;
    ImageView closeButton;

    /**
     * Defaults for when the sheet is built without these values. onCreate falls back to them when
     * an argument key is missing, so a sheet from the two-argument constructor runs the squad
     * flow.
     */
    String teamType = "squad";
    String gameName = "bgmi";
    RelativeLayout player2Layout, player3Layout, player4Layout, accessCodeLayout;
    SharedPreferences prefs;
    String username;
    String token;
    String matchId;
    /**
     * Filled only on the final step, just before the task starts, and the task reads them on its
     * worker thread. Usernames are URL-encoded; character IDs are kept as typed.
     */
    String encodedUserId1 = "", encodedUserId2 = "", encodedUserId3 = "", encodedUserId4 = "";
    String characterId1Value = "", characterId2Value = "", characterId3Value = "", characterId4Value = "";
    EditText ign1, ign2, ign3, ign4, characterId1, characterId2, characterId3, characterId4;

    TextView buttonText, acceptPolicyText, titleText, accessCodeInfoText;
    TextView howFindUsernameText;

    String infoUrl = "";

    ActionAlertMessage alertMessage = new ActionAlertMessage();

    /**
     * "1" means the match needs an access code. Any other value hides the field and skips its
     * check, and accessCode is then sent as an empty string.
     */
    String accessCodeRequired = "0";
    EditText accessCodeInput;
    String accessCode = "";
    /**
     * Told to refresh after a successful registration. Only the six-argument constructor sets it,
     * so it can be null.
     */
    MyCustomInterface callback;

    public SquadRegistrationBottomSheet(String matchId, String teamType, String infoUrl, String gameName, String accessCodeRequired, MyCustomInterface callback) {
        this.matchId = matchId;
        this.teamType = teamType;
        this.infoUrl = infoUrl;
        this.gameName = gameName;
        this.callback = callback;
        this.accessCodeRequired = accessCodeRequired;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("matchId", matchId);
        args.putString("teamType", teamType);
        args.putString("infoUrl", infoUrl);
        args.putString("gameName", gameName);
        args.putString("accessCodeRequired", accessCodeRequired);
        setArguments(args);
    }

    public SquadRegistrationBottomSheet(String matchId, String infoUrl) {
        this.matchId = matchId;
        this.infoUrl = infoUrl;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("matchId", matchId);
        args.putString("infoUrl", infoUrl);
        setArguments(args);
    }

    /**
     * Needed so the system can rebuild the sheet; onCreate then takes the values from the
     * arguments.
     */
    public SquadRegistrationBottomSheet() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog and its views exist, which the override below needs because it
        // looks up views inside the dialog window.
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            // Each getString falls back to the current field when its key is absent. For example,
            // a sheet rebuilt from two-argument-constructor arguments gets matchId and infoUrl
            // back, while teamType stays "squad".
            matchId = getArguments().getString("matchId", matchId);
            teamType = getArguments().getString("teamType", teamType);
            infoUrl = getArguments().getString("infoUrl", infoUrl);
            gameName = getArguments().getString("gameName", gameName);
            accessCodeRequired = getArguments().getString("accessCodeRequired", accessCodeRequired);
        }
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.squad_registrations_bottomsheet, container, false);

        // username and token come from saved preferences and are null if they were never stored.
        // Both are sent with the request as they are.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        closeButton = v.findViewById(R.id.closeBtn);
        submitButton = v.findViewById(R.id.submitBtn);

        player2Layout = v.findViewById(R.id.player2RL);
        player3Layout = v.findViewById(R.id.player3RL);
        player4Layout = v.findViewById(R.id.player4RL);

        buttonText = v.findViewById(R.id.buttonText);
        acceptPolicyText = v.findViewById(R.id.acceptPolicy);
        titleText = v.findViewById(R.id.title);
        howFindUsernameText = v.findViewById(R.id.howFindGameUsername);

        ign1 = v.findViewById(R.id.ign1);
        ign2 = v.findViewById(R.id.ign2);
        ign3 = v.findViewById(R.id.ign3);
        ign4 = v.findViewById(R.id.ign4);

        accessCodeInput = v.findViewById(R.id.accessCode);
        accessCodeInfoText = v.findViewById(R.id.whatsAccessCode);
        accessCodeLayout = v.findViewById(R.id.accessCodeRL);

        characterId1 = v.findViewById(R.id.characterID1);
        characterId2 = v.findViewById(R.id.characterID2);
        characterId3 = v.findViewById(R.id.characterID3);
        characterId4 = v.findViewById(R.id.characterID4);

        if(accessCodeRequired.equals("1")) {
            accessCodeLayout.setVisibility(View.VISIBLE);
        }
        else {
            accessCodeLayout.setVisibility(View.GONE);
        }

        accessCodeInfoText.setOnClickListener(v1 -> alertMessage.showInfoPrompt(getActivity(), "Access Code", getString(R.string.access_code_info)));

        closeButton.setOnClickListener(v1 -> dismiss());

        acceptPolicyText.setOnClickListener(v1 -> {
            CustomTabs customTabs = new CustomTabs();
            // Opens the fair-play page in a custom tab.
            customTabs.openTab(getActivity(), "https://gamehub.example/fair-play.php");
        });

        howFindUsernameText.setOnClickListener(v1 -> {
            String url = "https://gamehub.example/blog/how-to-find-game-username.php";

            // A match-specific help link passed to the constructor replaces the general guide; an
            // empty string keeps the default.
            if(!infoUrl.isEmpty())
                url = infoUrl;

            CustomTabs customTabs = new CustomTabs();
            customTabs.openTab(getActivity(), url);
        });

        // Only player 1's row shows at first. The step methods reveal the others, one row per
        // valid tap.
        player2Layout.setVisibility(View.GONE);
        player3Layout.setVisibility(View.GONE);
        player4Layout.setVisibility(View.GONE);

        // Solo gets SUBMIT right away because it sends in a single step. Squad keeps the layout's
        // button text until step 4, and duo until step 2.
        switch (teamType) {
            case "solo":
                buttonText.setText("SUBMIT");
                titleText.setText("Single Entry Registration");
                break;
            case "duo":
                titleText.setText("Duo Registration");
                break;
            default:
                break;
        }

        // Every tap goes through this one handler. The step methods read and advance mode, so
        // repeated taps move the form forward.
        submitButton.setOnClickListener(v12 -> {
            switch (teamType) {
                case "solo":
                    submitSingle();
                    break;
                case "duo":
                    submitDuo();
                    break;
                default:
                    advanceStep();
                    break;
            }
        });

        return v;
    }

    /**
     * With true, a tap outside cancels a showing dialog and the sheet can be dragged away; with
     * false, the outside tap does nothing and the sheet cannot be hidden by dragging. It reads
     * views from the dialog window, so getDialog must already return a dialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        final Dialog dialog = getDialog();

        // touch_outside and design_bottom_sheet are the ids the Material bottom-sheet dialog gives
        // its outside area and its sheet container.
        View touchOutsideView = dialog.getWindow().getDecorView().findViewById(R.id.touch_outside);
        View bottomSheetView = dialog.getWindow().getDecorView().findViewById(
                R.id.design_bottom_sheet);

        if (cancelable) {
            touchOutsideView.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });

            BottomSheetBehavior.from(bottomSheetView).setHideable(true);
        } else  {
            touchOutsideView.setOnClickListener(null);

            BottomSheetBehavior.from(bottomSheetView).setHideable(false);
        }
    }

    private Animation createSlideAnimation() {
        // Moves from one full parent width to the right (x = 1.0) to its resting place (x = 0.0),
        // with no vertical movement, so a new player row slides in from the right edge.
        Animation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,  // fromXDelta
                Animation.RELATIVE_TO_PARENT, 0.0f,  // toXDelta
                Animation.RELATIVE_TO_PARENT, 0.0f,   // fromYDelta
                Animation.RELATIVE_TO_PARENT, 0.0f    // toYDelta
        );

        slideIn.setDuration(500); // Animation duration in milliseconds
        // Starts slow and speeds up into place.
        slideIn.setInterpolator(new AccelerateInterpolator());

        return slideIn;
    }

    /**
     * Rejects an empty value or one that holds a space: it marks the field with an error and
     * returns false. For example, "ab cd" fails and "ab_cd" passes. Only the space character is
     * checked.
     */
    private boolean validateUsername(EditText ignInput) {
        String ignValue = ignInput.getText().toString();

        if (ignValue.isEmpty()) {
            ignInput.setError("Invalid Game Username. Retry.");
            return false; // Return false to indicate invalid input
        }

        if (ignValue.contains(" ")) {
            ignInput.setError("No space allowed. Retry.");
            return false; // Return false to indicate invalid input
        }

        return true; // Return true if validation passes
    }

    /**
     * Same rules as validateUsername, with character-ID messages.
     */
    private boolean validateCharacterId(EditText characterId) {
        String characterIdValue = characterId.getText().toString();

        if (characterIdValue.isEmpty()) {
            characterId.setError("Invalid Character ID. Retry.");
            return false; // Return false to indicate invalid input
        }

        if (characterIdValue.contains(" ")) {
            characterId.setError("No space allowed. Retry.");
            return false; // Return false to indicate invalid input
        }

        return true; // Return true if validation passes
    }

    /**
     * Short-circuits, so the character ID is checked only when the username passes. This shows at
     * most one error per player at a time.
     */
    private boolean validateIgnAndCharacterId(EditText ign, EditText characterId) {
        return validateUsername(ign) && validateCharacterId(characterId);
    }

    /**
     * Returns true at once when no code is needed. Otherwise it copies the typed code into
     * accessCode, which the task later sends, and fails on empty or spaced input with both a field
     * error and a toast.
     */
    private boolean validateAccessCode() {
        if (accessCodeRequired.equals("1")) {
            accessCode = accessCodeInput.getText().toString();

            if (accessCode.isEmpty()) {
                accessCodeInput.setError("Invalid Access Code. Retry.");
                Toast.makeText(getActivity(), "Invalid Access Code. Retry.", Toast.LENGTH_SHORT).show();
                return false; // Return false to indicate invalid input
            }

            if (accessCode.contains(" ")) {
                accessCodeInput.setError("No space allowed. Retry.");
                Toast.makeText(getActivity(), "No space allowed in Access Code. Retry.", Toast.LENGTH_SHORT).show();
                return false; // Return false to indicate invalid input
            }
        }

        return true; // Return true if validation passes
    }

    /**
     * Squad flow. Steps 1 to 3 each check the newest player (step 1 also checks the access code),
     * reveal the next row and raise mode by one. Step 4 checks all four players and the code
     * again, because earlier fields can still be edited, and then sends.
     */
    private void advanceStep() {
        switch (mode) {
            case 1:
                if (validateIgnAndCharacterId(ign1, characterId1) && validateAccessCode()) {
                    player2Layout.setVisibility(View.VISIBLE);
                    player2Layout.startAnimation(createSlideAnimation());
                    mode = 2;
                }
                break;
            case 2:
                if (validateIgnAndCharacterId(ign2, characterId2)) {
                    player3Layout.setVisibility(View.VISIBLE);
                    player3Layout.startAnimation(createSlideAnimation());
                    mode = 3;
                }
                break;
            case 3:
                if (validateIgnAndCharacterId(ign3, characterId3)) {
                    player4Layout.setVisibility(View.VISIBLE);
                    player4Layout.startAnimation(createSlideAnimation());
                    mode = 4;
                    // Only from now on does a tap submit, so the label changes when the last row
                    // appears.
                    buttonText.setText("SUBMIT");
                }
                break;
            case 4:
                if (validateIgnAndCharacterId(ign1, characterId1)
                        && validateIgnAndCharacterId(ign2, characterId2)
                        && validateIgnAndCharacterId(ign3, characterId3)
                        && validateIgnAndCharacterId(ign4, characterId4)
                        && validateAccessCode()) {
                    try {
                        // Encoded as UTF-8 URL form, so for example "a#b" is sent as "a%23b". The
                        // character IDs below are sent unencoded.
                        encodedUserId1 = URLEncoder.encode(ign1.getText().toString(), "UTF8");
                        encodedUserId2 = URLEncoder.encode(ign2.getText().toString(), "UTF8");
                        encodedUserId3 = URLEncoder.encode(ign3.getText().toString(), "UTF8");
                        encodedUserId4 = URLEncoder.encode(ign4.getText().toString(), "UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    characterId1Value = characterId1.getText().toString();
                    characterId2Value = characterId2.getText().toString();
                    characterId3Value = characterId3.getText().toString();
                    characterId4Value = characterId4.getText().toString();

                    // A new task for each submission. Its progress dialog cannot be cancelled,
                    // which blocks further taps until the reply is handled.
                    new JoinSquadMatch().execute();
                }
                break;
        }
    }

    /**
     * Duo flow in two steps. Step 1 checks player 1 and the code, reveals player 2 and turns the
     * button into SUBMIT. Step 2 checks both players and the code, then encodes the usernames and
     * sends.
     */
    private void submitDuo() {
        switch (mode) {
            case 1:
                if (validateIgnAndCharacterId(ign1, characterId1) && validateAccessCode()) {
                    player2Layout.setVisibility(View.VISIBLE);
                    player2Layout.startAnimation(createSlideAnimation());
                    mode = 2;
                    buttonText.setText("SUBMIT");
                }
                break;
            case 2:
                if (validateIgnAndCharacterId(ign1, characterId1)
                        && validateIgnAndCharacterId(ign2, characterId2)
                        && validateAccessCode()) {

                    try {
                        encodedUserId1 = URLEncoder.encode(ign1.getText().toString(), "UTF8");
                        encodedUserId2 = URLEncoder.encode(ign2.getText().toString(), "UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    characterId1Value = characterId1.getText().toString();
                    characterId2Value = characterId2.getText().toString();

                    new JoinSquadMatch().execute();
                }
                break;
        }
    }

    /**
     * Solo flow: a single valid tap sends player 1 only. mode stays 1, so after a reply that keeps
     * the sheet open the user can tap again.
     */
    private void submitSingle() {
        if (mode == 1 && validateIgnAndCharacterId(ign1, characterId1) && validateAccessCode()) {
            try {
                encodedUserId1 = URLEncoder.encode(ign1.getText().toString(), "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            characterId1Value = characterId1.getText().toString();

            new JoinSquadMatch().execute();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a worker
     * thread. The fields it reads from the sheet are set before execute is called.
     */
    public class JoinSquadMatch extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        String url = "https://gamehub.example/8x-head-shot/lllozzz/m416-6.php";
        /**
         * Read from the JSON reply; status stays null if the reply cannot be parsed.
         */
        String status;
        String message;
        String wallet;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Just a minute...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();

            // Keys are the form names the server reads. The player keys depend on teamType, and
            // any type other than solo or duo sends all four players.
            HashMap<String, String> postData = new HashMap<>();
            postData.put("username", username);
            postData.put("token", token);
            postData.put("match_id", matchId);
            postData.put("access_key", accessCode);

            switch (teamType) {
                case "solo":
                    postData.put("game_userid", encodedUserId1);
                    postData.put("game_characterid", characterId1Value);
                    break;
                case "duo":
                    postData.put("game_userid", encodedUserId1);
                    postData.put("game_userid2", encodedUserId2);
                    postData.put("game_characterid", characterId1Value);
                    postData.put("game_characterid2", characterId2Value);
                    break;
                default:
                    postData.put("game_userid", encodedUserId1);
                    postData.put("game_userid2", encodedUserId2);
                    postData.put("game_userid3", encodedUserId3);
                    postData.put("game_userid4", encodedUserId4);
                    postData.put("game_characterid", characterId1Value);
                    postData.put("game_characterid2", characterId2Value);
                    postData.put("game_characterid3", characterId3Value);
                    postData.put("game_characterid4", characterId4Value);
                    break;
            }

            // The reply must be a JSON object holding status and msg. If the text is not JSON or a
            // key is missing, the catch leaves every value not yet read as null.
            response = serviceHandler.getData(url, postData);
            try {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                message = jsonObject.getString("msg");
                if(jsonObject.has("wallet")) {
                    // Stored with a leading space, so for example "150" becomes " 150", which is
                    // later saved as balance.
                    wallet = " " + jsonObject.getString("wallet");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Closed first, so every outcome leaves the screen usable.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // "1" means success: save the balance, show the result prompt, close the sheet and let
            // the caller refresh. If the reply had no wallet, wallet is null when it is saved.
            if("1".equals(status)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("balance", wallet);
                editor.apply();
                
                alertMessage.showActionResultPrompt(getActivity(), gameName);
                // Allows closing even if the activity has already saved its state, which can
                // happen while the request was running.
                dismissAllowingStateLoss();
                if(callback!=null) {
                    callback.refreshDetails(true);
                }
            }

            else if("0".equals(status)) {
                // "0" closes the sheet and shows the server's message.
                dismissAllowingStateLoss();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            else if("2".equals(status)) {
                // "2" shows the message but keeps the sheet open for another try. Any other
                // status, including null, only closes the progress dialog.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
