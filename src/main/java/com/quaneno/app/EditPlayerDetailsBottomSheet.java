/*
 * Bottom sheet that lets a player edit the in-game name and character ID they entered for a
 * tournament. It opens showing the values passed to the constructor, validates both fields on
 * submit and runs EditPlayerDetails, which sends them with the saved username and token to the
 * server and reacts to the returned status: "1" closes the sheet, shows a success alert and asks
 * the listener to refresh; "2" keeps the sheet open with the server's message; anything else
 * closes it with the message. Once its activity is created, the sheet can no longer be closed by
 * touching outside or swiping down.
 */
package com.quaneno.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.roger.catloadinglibrary.CatLoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPlayerDetailsBottomSheet extends BottomSheetDialogFragment {

    ImageView closeButton;
    LinearLayout submitButton;
    EditText gameNameInput;
    EditText characterIdInput;
    RelativeLayout teamCodeLayout;
    TextView titleView;

    // Player details
    String gameName;
    /**
     * Starts as the value passed in, then holds the character ID typed at submit, which is the
     * value sent to the server.
     */
    String initialCharacterId;

    // Tournament ID
    String tournamentId;

    /**
     * URL-encoded form of gameName, filled by validateGameName and sent as ign.
     */
    String encodedGameName;
    String memberId;
    String initialGameName;

    // UI effects
    ExtraOperations effects = new ExtraOperations();

    // Refresh Details Interface
    MyCustomInterface listener;

    // SharedPrefs
    SharedPreferences prefs;
    String username, token;

    /**
     * The listener is not put in the arguments, so a sheet rebuilt by the system from them has a
     * null listener.
     */
    public EditPlayerDetailsBottomSheet(MyCustomInterface listener, String tournamentId, String memberId, String initialGameName, String initialCharacterId) {
        this.listener = listener;
        this.tournamentId = tournamentId;
        this.memberId = memberId;
        this.initialGameName = initialGameName;
        this.initialCharacterId = initialCharacterId;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("tournamentId", tournamentId);
        args.putString("memberId", memberId);
        args.putString("initialGameName", initialGameName);
        args.putString("initialCharacterId", initialCharacterId);
        setArguments(args);
    }

    /**
     * Empty constructor the system needs to re-create the fragment; the values then come from the
     * arguments in onCreate.
     */
    public EditPlayerDetailsBottomSheet() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog exists, since setCancelable below looks up views inside the
        // dialog's window.
        setCancelable(false);
    }

    /**
     * Encodes before validating, so encodedGameName is set even for rejected input; e.g. "Ab&c"
     * encodes to "Ab%26c". An empty name or one containing a space is rejected with an error on
     * the field.
     */
    private boolean validateGameName() {
        gameName = gameNameInput.getText().toString();

        try {
            encodedGameName = URLEncoder.encode(gameName, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (gameName.isEmpty() || gameName.contains(" ")) {
            gameNameInput.setError("Invalid Game Username. Retry.");
            return false;
        } else {
            return true;
        }
    }

    private boolean validateCharacterId() {
        initialCharacterId = characterIdInput.getText().toString();
        // Only an empty value or one containing a space is rejected; other whitespace passes.
        if (initialCharacterId.isEmpty() || initialCharacterId.contains(" ")) {
            characterIdInput.setError("Invalid Character ID. Retry.");
            return false;
        } else {
            return true;
        }
    }

    private boolean validateInputs() {
        // && short-circuits: when the name fails, the character ID is not checked and shows no
        // error.
        return validateGameName() && validateCharacterId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            // The current field is the default, so a key missing from the arguments keeps its
            // value.
            tournamentId = getArguments().getString("tournamentId", tournamentId);
            memberId = getArguments().getString("memberId", memberId);
            initialGameName = getArguments().getString("initialGameName", initialGameName);
            initialCharacterId = getArguments().getString("initialCharacterId", initialCharacterId);
        }
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.join_team_bottomsheet, container, false);

        closeButton = view.findViewById(R.id.closeBtn);
        submitButton = view.findViewById(R.id.submitBtn);
        gameNameInput = view.findViewById(R.id.ign);
        characterIdInput = view.findViewById(R.id.characterID);
        teamCodeLayout = view.findViewById(R.id.teamCodeRL);
        titleView = view.findViewById(R.id.title);

        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        // The join-team layout is reused here: its title is changed and the team code row is
        // hidden.
        titleView.setText("Edit Player Details");
        teamCodeLayout.setVisibility(View.GONE);
        gameNameInput.setText(initialGameName);
        characterIdInput.setText(initialCharacterId);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.startAnimation(effects.buttonClickEffect());
                // The request runs only when both fields pass; each passing tap starts a new task.
                if (validateInputs()) {
                    new EditPlayerDetails().execute();
                }
            }
        });

        return view;
    }

    // Toggles whether touching outside or swiping down closes the sheet
    @Override
    public void setCancelable(boolean cancelable) {
        // Overrides DialogFragment.setCancelable without calling it, so it only changes the two
        // views below; the dialog must already exist, because getDialog() and its window are used
        // directly.
        Dialog dialog = getDialog();
        // touch_outside and design_bottom_sheet are the view IDs the Material bottom sheet dialog
        // uses for the dimmed area and for the sheet itself.
        View touchOutside = dialog.getWindow().getDecorView().findViewById(R.id.touch_outside);
        View bottomSheet = dialog.getWindow().getDecorView().findViewById(R.id.design_bottom_sheet);
        if (cancelable) {
            touchOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
            BottomSheetBehavior.from(bottomSheet).setHideable(true);
        } else {
            touchOutside.setOnClickListener(null);
            // Not hideable means swiping down cannot dismiss the sheet.
            BottomSheetBehavior.from(bottomSheet).setHideable(false);
        }
    }

    public class EditPlayerDetails extends AsyncTask<Void, Void, Void> {

        String url = "https://api.example/8x-head-shot/pratiyogita/dal-adyatan.php";
        String response;
        /**
         * Both default to empty, so a failed parse reaches the final else branch instead of
         * failing on null.
         */
        String status = "";
        String message = "";
        CatLoadingView loader;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Init CatLoaderView
            loader = new CatLoadingView();
            // The loader blocks touches and back presses until onPostExecute dismisses it.
            loader.setCanceledOnTouchOutside(false);
            loader.setCancelable(false);
            loader.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("tournament_id", tournamentId);
            params.put("member_id", memberId);
            // ign carries the encoded name, while cid is the raw typed character ID.
            params.put("ign", encodedGameName);
            params.put("cid", initialCharacterId);

            response = sh.getData(url, params);

            try {
                JSONObject object = new JSONObject(response);
                status = object.optString("status");
                message = object.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The state-loss variants let these dismissals run even if the activity's state was
            // already saved while the request ran.
            loader.dismissAllowingStateLoss();

            // Status "2" keeps the sheet open for another try; "1" and every other value,
            // including the empty default, close it.
            if (status.equals("1")) {

                // Details Update Successfully.
                // Dismiss Bottom Sheet
                dismissAllowingStateLoss();

                // Toast Message
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                // Show Alert Message
                ActionAlertMessage message = new ActionAlertMessage();
                // From here on, message names this local alert, not the server text in the field
                // that the Toast above used.
                message.CAlertDialog(getActivity(), "Updated", "success", 3000);

                // Refresh Tournament Page
                if (listener != null) listener.refreshDetails(true);
            } else if (status.equals("2")) {

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            } else {
                dismissAllowingStateLoss();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
