/*
 * Collects a team code, an in-game name and a character ID in a bottom sheet, then sends them to
 * the server as a request to join a tournament team as a member. On a submit tap the three
 * validators run, and they also copy the field values into the fragment's fields. JoinTeamRequest
 * then reads those fields on a background thread, so validation must succeed before execute is
 * called. The reply's status decides whether the sheet closes, stays open, or reports success to
 * the listener and to ActionAlertMessage. Username and token come from the same "tempData"
 * preferences the join-match screen uses.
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

public class JoinTeamBottomSheet extends BottomSheetDialogFragment {
    ImageView closeButton;
    LinearLayout submitButton;
    ExtraOperations extraOperations = new ExtraOperations();
    EditText teamCodeInput,ignInput,characterIdInput;
    String teamCode,ign,encodedIgn,characterId,tournamentId,username,token;
    SharedPreferences prefs;
    /**
     * Only the two-argument constructor sets this. After the system recreates the sheet it is
     * null, which onPostExecute checks for.
     */
    MyCustomInterface listener;

    public JoinTeamBottomSheet(String tournamentId, MyCustomInterface listener) {
        this.tournamentId=tournamentId;
        this.listener=listener;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("tournamentId", tournamentId);
        setArguments(args);
    }

    /**
     * Fragments are recreated through a public no-argument constructor. On that path onCreate
     * restores tournamentId from the arguments.
     */
    public JoinTeamBottomSheet() {
    }
    private boolean validateIgn(){
        // The raw name is what gets checked, while its URL-encoded form is what gets sent.
        // Encoding happens before the check, so encodedIgn is updated even for input that then
        // fails.
        ign=ignInput.getText().toString();
        try{
            encodedIgn = URLEncoder.encode(ign,"UTF8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        // Any space fails the check, so "Pro Gamer" is rejected while "Pro_Gamer" passes. The
        // error text is shown on the field itself.
        if(ign.isEmpty() || (ign.contains(" "))){
            ignInput.setError("Invalid Game Username. Retry.");
            return false;
        }
        else return true;
    }
    private boolean validateInputs(){
        // && stops at the first failure, so only one field shows an error per tap and the later
        // fields are not read into their variables.
        return validateTeamCode() && validateIgn() && validateCharacterId();
    }
    private boolean validateTeamCode(){
        teamCode = teamCodeInput.getText().toString();
        if(teamCode.isEmpty() || teamCode.contains(" ")){
            teamCodeInput.setError("Enter Valid Team Code.");
            return false;
        }
        else return true;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The overridden setCancelable below looks up views inside the dialog's window, which
        // exists by this stage of the fragment lifecycle.
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            tournamentId = getArguments().getString("tournamentId", tournamentId);
        }
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.join_team_bottomsheet, container, false);
        closeButton = view.findViewById(R.id.closeBtn);
        submitButton = view.findViewById(R.id.submitBtn);
        teamCodeInput = view.findViewById(R.id.teamCode);
        ignInput = view.findViewById(R.id.ign);
        characterIdInput = view.findViewById(R.id.characterID);
        // getActivity must be non-null while the view is being created, and this call relies on
        // that.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.startAnimation(extraOperations.buttonClickEffect());  //Button animation
                if(validateInputs()){
                    new JoinTeamRequest().execute();
                }
            }
        });
        return view;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        final Dialog dialog = getDialog();
        // touch_outside and design_bottom_sheet are the Material bottom sheet's own container
        // views. The first receives taps outside the sheet; the second carries the
        // BottomSheetBehavior.
        View view = dialog.getWindow().getDecorView().findViewById(R.id.touch_outside);
        View view1 = dialog.getWindow().getDecorView().findViewById(R.id.design_bottom_sheet);

        if (cancelable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
            BottomSheetBehavior.from(view1).setHideable(true);
        } else {
            // In the non-cancelable case, taps outside do nothing and the sheet cannot be dragged
            // down to hide. The close button or a request result closes it instead.
            view.setOnClickListener(null);
            BottomSheetBehavior.from(view1).setHideable(false);
        }
    }
    private boolean validateCharacterId(){
        characterId=characterIdInput.getText().toString();
        if(characterId.isEmpty() || characterId.contains(" ")){
            characterIdInput.setError("Invalid Character ID. Retry.");
            return false;
        }
        else return true;
    }
    public class JoinTeamRequest extends AsyncTask<Void,Void,Void> {
        /**
         * status and message stay "" if the reply is not valid JSON, which sends onPostExecute to
         * its last branch.
         */
        String s="",status="",message="",serverUrl="https://api.example/8x-head-shot/pratiyogita/dal.php";
        CatLoadingView loadingView;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView=new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            loadingView.setCancelable(false);
            // The loader is shown on the activity's fragment manager with cancelling disabled, so
            // it stays until onPostExecute dismisses it.
            loadingView.show(getActivity().getSupportFragmentManager(),"");
        }
        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String,String> parameters = new HashMap<>();
            parameters.put("username",username);
            parameters.put("token",token);
            parameters.put("tournament_id",tournamentId);
            // The role is always "member": this sheet only joins an existing team identified by
            // team_code.
            parameters.put("role","member");
            parameters.put("ign",encodedIgn);
            parameters.put("cid",characterId);
            parameters.put("team_code",teamCode);
            // This runs off the main thread and sends the values the validators stored when submit
            // was tapped.
            s = serviceHandler.getData(serverUrl,parameters);
            try {
                JSONObject jsonObject = new JSONObject(s);
                status = jsonObject.optString("status");
                message = jsonObject.optString("msg");
                // teamCode is replaced by the server's value, or by "" if the reply has no
                // team_code.
                teamCode = jsonObject.optString("team_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A sheet whose screen is gone has nothing left to show, nor a loader to close: it went with that screen.
            if (getActivity() == null) return;
            loadingView.dismissAllowingStateLoss();
            // Status "1" means success: the sheet closes, a follow-up prompt for the tournament is
            // shown, and the listener, if present, is asked to refresh.
            if("1".equals(status)){
                dismissAllowingStateLoss();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                ActionAlertMessage obj = new ActionAlertMessage();
                obj.showTeamJoinedPrompt(getActivity(),tournamentId);
                // A sheet the system made again has no screen to tell.
                if (listener != null) {
                    listener.refreshDetails(true);
                }
            }
            else if("2".equals(status)){
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            else{
                dismissAllowingStateLoss();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
