/*
 * Shows the app's modal dialogs and runs the request behind joining a match. The share prompts
 * look up a banner JPEG on external storage through a FileProvider URI. They attach it only when
 * createStringURIForBanner has already written that file and set the shareBannerURIAvailable flag
 * in the "tempData" preferences. showJoinMatchAlert stores its arguments and the form's input in
 * instance fields, then starts the inner JoinMatch task. That task reads those same fields on a
 * background thread, writes status, message and wallet back into them, and acts on them on the
 * main thread. A successful join saves the game user id and character id to "tempData", and the
 * next join form reads them back as defaults.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.example.circulardialog.CDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the fields below, so each show method can be called on a fresh
 * instance; only the join flow relies on fields surviving from one call to the next.
 */
public class ActionAlertMessage {

    /**
     * token, username and matchId are copied in by showJoinMatchAlert and sent by
     * JoinMatch.doInBackground; username is also overwritten by the share prompts, which read it
     * from "tempData".
     */
    String token;
    String username;
    String matchId;
    /**
     * Raw text of the up to four game-id fields, captured when OK passes validation; gameUserId is
     * also saved to preferences after a successful join.
     */
    String gameUserId;
    String gameUserId2;
    String gameUserId3;
    String gameUserId4;
    String characterId;
    /**
     * URL-encoded copies of the game ids, which are what JoinMatch actually sends; they are set
     * only after the first id passes validation.
     */
    String encodedGameUserId;
    String encodedGameUserId2;
    String encodedGameUserId3;
    String encodedGameUserId4;
    /**
     * Starts as "" so that onPostExecute's equals checks have a non-null value even if the
     * response never supplies a status.
     */
    String status = "";
    String accessCodeRequired = "";
    /**
     * Access code typed into the form; it is sent as typed, without the URL encoding applied to
     * the game ids.
     */
    String accessKey;
    String matchType;
    String squadEnabled;
    /**
     * message and wallet are written by JoinMatch.doInBackground from the response and read in
     * onPostExecute.
     */
    String message;
    String wallet;
    /**
     * Assigned only in JoinMatch.onPostExecute on a successful join; the show methods open their
     * own local preference handles instead.
     */
    SharedPreferences preferences;


    /**
     * Shows a timed circular alert; only the exact types "success", "warning" and "error" show
     * anything, and any other type returns silently. The three branches differ only in the second
     * argument to createAlert, and duration is passed straight through, for example 3000 from
     * JoinMatch.
     */
    public void CAlertDialog(Context context, String message, String type, int duration){
        if(type.equals("success")){
            CDialog cDialog = new CDialog(context);
            cDialog.createAlert(message, 11, 19)
                    .setAnimation(20)
                    .setDuration(duration)
                    .setTextSize(49)
                    .show();
        } else if(type.equals("warning")){
            CDialog cDialog = new CDialog(context);
            cDialog.createAlert(message, 12, 19)
                    .setAnimation(20)
                    .setDuration(duration)
                    .setTextSize(49)
                    .show();
        } else if(type.equals("error")){
            CDialog cDialog = new CDialog(context);
            cDialog.createAlert(message, 13, 19)
                    .setAnimation(20)
                    .setDuration(duration)
                    .setTextSize(49)
                    .show();
        }

    }


    /**
     * Writes the share banner for a game to the root of external storage and marks it available in
     * "tempData". Only the exact name "freefire" picks the Free Fire banner; any other value,
     * including "", picks the BGMI one.
     */
    public void createStringURIForBanner(Context context, String gameName){

        int drawableBanner;
        String bannerFilename;
        if(gameName.equals("freefire")){
            drawableBanner = R.drawable.free_fire_share_banner;
            bannerFilename = "freefire_pz.jpg";
        } else {
            drawableBanner = R.drawable.bgmi_share_banner;
            bannerFilename = "bgmi_pz.jpg";
        }
        // decode the banner drawable
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                drawableBanner);

        // The JPEG is encoded into memory first so that the file is written in a single call.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compress image to lower quality scale 1 - 100
        bm.compress(Bitmap.CompressFormat.JPEG, 50, stream);

        // The file name and folder must match the File objects the share prompts pass to
        // FileProvider, or the URI they build will point at nothing.
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + bannerFilename);
        // createNewFile returns false when the file already exists, and FileOutputStream then
        // truncates and overwrites it. An IOException is only printed, and the flag below is still
        // set afterwards.
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(stream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This flag is the only signal the share prompts check before attaching the banner;
        // apply() saves it asynchronously, while in-process reads see the new value at once.
        SharedPreferences preferences = context.getSharedPreferences("tempData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("shareBannerURIAvailable", true);
        editor.apply();
    }

    /**
     * Shows the post-action dialog with a share option; the share text and banner are chosen by
     * whether gameName contains "freefire", and the banner is attached only if the stored flag is
     * true.
     */
    public void showActionResultPrompt(Context context, String gameName){
        // Defining alert dialog view builder
        final AlertDialog.Builder alertDialogView;

        final View alertResultView;

        // Defining alert dialog objects

        LayoutInflater joinMessage = LayoutInflater.from(context);
        alertResultView = joinMessage.inflate(R.layout.action_result_prompt, null);
        alertDialogView = new AlertDialog.Builder(context);
        alertDialogView.setView(alertResultView);

        Button okayBtn = alertResultView.findViewById(R.id.okayBtn);
        Button shareEarnBtn = alertResultView.findViewById(R.id.shareEarnBtn);
        ImageView statusImage;
        statusImage = alertResultView.findViewById(R.id.statusImage);
        LinearLayout shareLL = alertResultView.findViewById(R.id.shareLL);
        LinearLayout shareNowBtn = alertResultView.findViewById(R.id.shareNowBtn);
        // The status image spins using the rotate animation from the app's resources for as long
        // as that animation runs.
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        statusImage.startAnimation(rotate);
        SharedPreferences sharedPreferences = context.getSharedPreferences("tempData", Context.MODE_PRIVATE);
        String shareMessage = null;
        Uri bannerURI = null;
        // This writes the shared username field, so it also replaces any value left there by
        // showJoinMatchAlert on the same instance.
        username = sharedPreferences.getString("username", null);
        String shareSubject = context.getString(R.string.shareSub);

        // Uses contains rather than equals, so a name such as "freefire_squad" still selects the
        // Free Fire text and file.
        if(gameName.contains("freefire")){
            shareMessage = context.getString(R.string.freeFireShareContent) + " " + username;
            // getUriForFile throws IllegalArgumentException unless the "com.quaneno.app.provider"
            // authority is declared with a path covering the external storage root. The URI is
            // built even when the file was never written.
            bannerURI =
                    FileProvider.getUriForFile(context, "com.quaneno.app.provider",
                            new File(Environment.getExternalStorageDirectory(), "freefire_pz.jpg"));

        } else{
            shareMessage = context.getString(R.string.bgmiShareContent) + " " + username;
            bannerURI =
                    FileProvider.getUriForFile(context, "com.quaneno.app.provider",
                            new File(Environment.getExternalStorageDirectory(), "bgmi_pz.jpg"));
        }
        // Defaults to false, so before createStringURIForBanner has run the share is text only.
        boolean bannerAvailable = sharedPreferences.getBoolean("shareBannerURIAvailable", false);

        // Copies that the anonymous listeners below capture; Java requires captured locals to be
        // effectively final.
        boolean finalBannerAvailable = bannerAvailable;
        Uri finalBannerURI = bannerURI;
        String finalShareMessage = shareMessage;
        // The share row stays hidden until this button is pressed, which makes sharing a two-tap
        // action.
        shareEarnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLL.setVisibility(View.VISIBLE);
            }
        });

        // Builds one ACTION_SEND intent: with the banner, the type becomes image/jpeg and the read
        // grant lets the receiving app open the content URI; without it, plain text is sent.
        shareNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, finalShareMessage);
                whatsappIntent.setType("text/plain");
                if (finalBannerAvailable) {
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, finalBannerURI);
                    whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    whatsappIntent.setType("image/jpeg");
                }
                // Restricting the intent to the com.whatsapp package makes startActivity throw
                // ActivityNotFoundException when that app is absent, which triggers the fallback
                // below.
                whatsappIntent.setPackage("com.whatsapp");

                try {
                    context.startActivity(whatsappIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // WhatsApp isn't installed, fall back to a generic chooser
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The fallback repeats the same text and banner logic, adds a subject, and
                    // lets the user pick any app that handles ACTION_SEND.
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, finalShareMessage);
                    if (finalBannerAvailable) {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, finalBannerURI);
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.setType("image/jpeg");
                    }
                    context.startActivity(Intent.createChooser(sendIntent, "Share using"));
                }
            }
        });
        // Non-cancelable, so touching outside the dialog or pressing back does not close it by
        // default; the OK button and the key listener below are the only ways out.
        alertDialogView.setCancelable(false);
        AlertDialog alertDialog = alertDialogView.create();

        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // If back button on device is pressed
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Needed because setCancelable(false) turns off back-to-dismiss; returning false
                // leaves the key event unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Dismissing dialog
                    alertDialog.dismiss();
                }
                return false;
            }
        });
        alertDialog.show();
        // Called after show() so the dialog window exists; the transparent window background lets
        // only the inflated layout's own shape show.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


    /**
     * Shows a title and message in the info layout, closed by OK or back only; both strings are
     * set as given.
     */
    public void showInfoPrompt(Context context, String statusTitle, String statusMessage){
        // Defining alert dialog view builder
        final AlertDialog.Builder alertDialogView;

        final View alertResultView;

        // Defining alert dialog objects

        LayoutInflater joinMessage = LayoutInflater.from(context);
        alertResultView = joinMessage.inflate(R.layout.info_alert, null);
        alertDialogView = new AlertDialog.Builder(context);
        alertDialogView.setView(alertResultView);

        Button okayBtn = alertResultView.findViewById(R.id.okayBtn);
        TextView statusTitleView = alertResultView.findViewById(R.id.statusTitle);
        TextView statusMessageView = alertResultView.findViewById(R.id.statusMessage);
        statusTitleView.setText(statusTitle);
        statusMessageView.setText(statusMessage);



        alertDialogView.setCancelable(false);
        AlertDialog alertDialog = alertDialogView.create();

        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // If back button on device is pressed
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Dismissing dialog
                    alertDialog.dismiss();
                }
                return false;
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Shows the join form, prefilled from the last successful join. It shows squad and access-code
     * fields as the match needs, validates the first game username, and on OK stores the input in
     * fields and starts JoinMatch. The dialog closes straight away, and the request result arrives
     * later through onPostExecute.
     */
    public void showJoinMatchAlert(final Context context, final String entryFee, final String username, final String token, final String matchId, final String accessCodeRequired, String avatar, String matchType, String squadEnabled, final String gameTitle, String gameHowToLink){
        // Defining alert dialog view builder
        final AlertDialog.Builder alertDialogView;

        final View alertJoinView;

        // Defining alert dialog objects

        LayoutInflater join = LayoutInflater.from(context);
        alertJoinView = join.inflate(R.layout.joinprompt, null);
        alertDialogView = new AlertDialog.Builder(context);
        alertDialogView.setView(alertJoinView);

        // Initializing gameNameEditText
        final TextInputEditText gameNameEditText = alertJoinView.findViewById(R.id.gameID);
        final TextInputEditText gameNameEditText2 = alertJoinView.findViewById(R.id.gameID2);
        final TextInputEditText gameNameEditText3 = alertJoinView.findViewById(R.id.gameID3);
        final TextInputEditText gameNameEditText4 = alertJoinView.findViewById(R.id.gameID4);

        final TextInputEditText characterIDEditText = alertJoinView.findViewById(R.id.characterID);
        final TextInputLayout accessCodeView = alertJoinView.findViewById(R.id.accessCodeView);
        final TextInputLayout editText = alertJoinView.findViewById(R.id.editText);

        final TextInputLayout editText2 = alertJoinView.findViewById(R.id.editText2);
        final TextInputLayout editText3 = alertJoinView.findViewById(R.id.editText3);
        final TextInputLayout editText4 = alertJoinView.findViewById(R.id.editText4);
        final TextInputEditText accessCodeEditText = alertJoinView.findViewById(R.id.accessCode);
        final TextView titleTV = alertJoinView.findViewById(R.id.title);

        // These keys are written by JoinMatch.onPostExecute after a successful join, so a second
        // join reuses the ids that worked last time; "" means none stored.
        SharedPreferences tempData = context.getSharedPreferences("tempData", Context.MODE_PRIVATE);
        final String defaultUserId = tempData.getString("game_userid", "");
        final String defaultCharacterId = tempData.getString("game_characterID", "");

        // Stored on the instance because JoinMatch reads them from the outer object rather than
        // taking parameters.
        this.token = token;
        this.username = username;
        this.matchId = matchId;
        this.accessCodeRequired = accessCodeRequired;
        this.matchType = matchType;
        this.squadEnabled = squadEnabled;

        Button ok = alertJoinView.findViewById(R.id.next);
        Button cancel = alertJoinView.findViewById(R.id.cancel);
        TextView errorText = alertJoinView.findViewById(R.id.textError);
        TextView infoMsg = alertJoinView.findViewById(R.id.accessCodeInfoText);
        TextView note = alertJoinView.findViewById(R.id.noteUsername);
        TextView findPUBGID = alertJoinView.findViewById(R.id.findPUBGID);
        TextView acceptPolicy = alertJoinView.findViewById(R.id.acceptPolicy);

        // With an empty title the layout's own texts and hint stay; otherwise "Free Fire" gives
        // "Enter Free Fire Details".
        if(!gameTitle.isEmpty()) {
            titleTV.setText("Enter " + gameTitle + " Details");
            editText.setHint(gameTitle + " Username");
            findPUBGID.setText("How to Find " + gameTitle + " Username & Character ID?");
        }

        // The policy text opens a fixed page in a custom tab when tapped.
        acceptPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabs customTabs = new CustomTabs();
                customTabs.openTab(context, "https://gamearena.example/fair-play.php");
            }
        });

        // The avatar argument is shown as plain text in the note view.
        note.setText(avatar);

        alertDialogView.setCancelable(false);
        final AlertDialog alertDialog = alertDialogView.create();

        if(!defaultUserId.equals("")){
            gameNameEditText.setText(defaultUserId);
        }

        if(!defaultCharacterId.equals("")){
            characterIDEditText.setText(defaultCharacterId);
        }

        // Extra id fields appear only when both matchType is exactly "Squad" and squadEnabled is
        // exactly "yes". Hidden fields are still read on OK and sent as empty strings.
        if(matchType.equals("Squad") && squadEnabled.equals("yes")){
            editText2.setVisibility(View.VISIBLE);
            editText3.setVisibility(View.VISIBLE);
            editText4.setVisibility(View.VISIBLE);
        }

        // Only "1" reveals the access code field; otherwise accessKey is sent as whatever the
        // hidden field holds, normally "".
        if(accessCodeRequired.equals("1")){
            infoMsg.setVisibility(View.VISIBLE);
            accessCodeView.setVisibility(View.VISIBLE);
        }

        // If cancel button on alert dialog is clicked
        cancel.setOnClickListener(new View.OnClickListener() {
            // cancel() rather than dismiss(); no cancel listener is set here, so the dialog simply
            // closes and nothing is sent.
            public void onClick(View v) {
                // Dismissing the alert dialog
                alertDialog.cancel();

            }
        });

        // Chooses the help page on tap: a non-empty gameHowToLink wins; otherwise three exact game
        // titles map to their own pages, and any other title keeps the generic page.
        final String finalGameHowToLink = gameHowToLink;
        findPUBGID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String finalGameHTLink = "https://gamearena.example/blog/how-to-find-game-username.php";
                if(!finalGameHowToLink.isEmpty()){
                    finalGameHTLink = finalGameHowToLink;
                } else if(gameTitle.equals("PUBG Mobile")) {
                    finalGameHTLink = "https://gamearena.example/how-to-find-pubg-mobile-username-ign-and-id.php";
                } else if(gameTitle.equals("Free Fire")) {
                    finalGameHTLink = "https://gamearena.example/how-to-find-free-fire-username-ign-and-id.php";
                } else if(gameTitle.equals("PUBG Mobile Lite")) {
                    finalGameHTLink = "https://gamearena.example/how-to-find-pubg-mobile-lite-username-ign-and-id.php";
                }
                CustomTabs customTabs = new CustomTabs();
                customTabs.openTab(context, finalGameHTLink);
            }
        });

        // If back button on device is pressed
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Dismissing dialog
                    alertDialog.dismiss();
                }
                return false;
            }
        });

        // If OK button of alert dialog is pressed
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first id is validated: "Shadow X" or "" shows the error and keeps the
                // dialog open, while "ShadowX" passes; squad ids and the character id are not
                // checked.
                String gameNameTemp = gameNameEditText.getText().toString();
                // The character id is captured even when validation fails, but it is only sent
                // once a later OK passes.
                characterId = characterIDEditText.getText().toString();
                // Rejecting empty usernames or usernames containing spaces
                if (gameNameTemp.isEmpty() || gameNameTemp.contains(" ")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Invalid Game Username. Retry.");
                }
                // If correct name is provided
                else {
                    gameUserId = gameNameEditText.getText().toString();
                    gameUserId2 = gameNameEditText2.getText().toString();
                    gameUserId3 = gameNameEditText3.getText().toString();
                    gameUserId4 = gameNameEditText4.getText().toString();

                    // "UTF8" is an accepted alias for UTF-8, which every Java runtime must
                    // support. Encoding turns "a&b c" into "a%26b+c" so the ids survive as request
                    // values.
                    try {
                        // url encoding game username
                        encodedGameUserId = URLEncoder.encode(gameUserId, "UTF8");
                        encodedGameUserId2 = URLEncoder.encode(gameUserId2, "UTF8");
                        encodedGameUserId3 = URLEncoder.encode(gameUserId3, "UTF8");
                        encodedGameUserId4 = URLEncoder.encode(gameUserId4, "UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    accessKey = accessCodeEditText.getText().toString();

                    // The task reads the fields set just above from this same instance, so they
                    // must all be assigned before execute(); the form closes while the progress
                    // dialog takes over.
                    new JoinMatch(context).execute();

                    // Dismissing the alert dialog
                    alertDialog.dismiss();
                }
            }
        });

        // Displaying the alert dialog
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


    /**
     * Inner, non-static task so that it can read and write the outer instance's join fields.
     * doInBackground performs the request and parsing off the main thread, and onPreExecute and
     * onPostExecute handle the dialogs and the result on the main thread.
     */
    public class JoinMatch extends AsyncTask<Void, Void, Void> {

        // Variables
        Context context;
        /**
         * Created in onPreExecute and dismissed in onPostExecute; it is non-cancelable, so the
         * user waits for the request to finish.
         */
        ProgressDialog progressDialog;

        String url = "https://gamearena.example/8x-head-shot/lllozzz/m416-3.php";
        String response;

        // Class Constructor
        public JoinMatch(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Just a minute...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // ServiceHandler.getData sends the map to the URL and returns the response body as a
            // string, which is parsed below.
            ServiceHandler serviceClient = new ServiceHandler();

            // Prepare the parameter
            HashMap<String,String> data = new HashMap<String,String>();
            data.put("username",username);
            data.put("token",token);
            data.put("match_id",matchId);
            data.put("game_userid",encodedGameUserId);
            data.put("game_userid2",encodedGameUserId2);
            data.put("game_userid3",encodedGameUserId3);
            data.put("game_userid4",encodedGameUserId4);
            data.put("game_characterid",characterId);
            data.put("access_key",accessKey);

            response = serviceClient.getData(url, data);

            // Parsing JSON response
            try {
                // Initializing JSONObject
                JSONObject jsonObject = new JSONObject(response);
                // getString throws if "status" or "msg" is missing; the exception is only printed,
                // and the fields keep their earlier values, which is "" for status on a fresh
                // instance.
                status = jsonObject.getString("status");
                message = jsonObject.getString("msg");
                // Stored with a leading space, so a wallet of "120" becomes " 120" under the
                // "balance" key; without a wallet key the field keeps its previous value.
                if(jsonObject.has("wallet")){
                    wallet = " " + jsonObject.getString("wallet");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, so the UI can be touched here.
            super.onPostExecute(aVoid);
            // dismissing progress dialog
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // Checking the response code
            if (status.equals("1")) {
                preferences = context.getSharedPreferences("tempData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("balance", wallet);
                editor.putString("game_userid", gameUserId);
                editor.putString("game_characterID", characterId);
                editor.apply();
                // If joined successfully
                new ActionAlertMessage().CAlertDialog(context, "Joined", "success", 3000);
                ((JoinMatchConfirmation) context).updateStatus();

            } else if (status.equals("0")) {
                // Insufficient balance

                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                ((JoinMatchConfirmation) context).updateInsufficientStatus();

            } else if (status.equals("2")){
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

            }
        }
    }


    /**
     * Shows the static username guide layout with only a close icon and back to dismiss it.
     */
    public void showPUBGIDGUIDE(final Context context) {
        // Defining alert dialog view builder
        final AlertDialog.Builder alertDialogView;

        final View alertTeamCodeView;

        // Defining alert dialog objects

        LayoutInflater join = LayoutInflater.from(context);
        alertTeamCodeView = join.inflate(R.layout.pubg_username_guide_alert, null);
        alertDialogView = new AlertDialog.Builder(context);
        alertDialogView.setView(alertTeamCodeView);


        ImageView closeBtn = alertTeamCodeView.findViewById(R.id.close_button);


        alertDialogView.setCancelable(false);
        final AlertDialog alertDialog = alertDialogView.create();

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing the alert dialog
                alertDialog.dismiss();
            }
        });

        // If back button on device is pressed
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Dismissing dialog
                    alertDialog.dismiss();
                }
                return false;
            }
        });

        // Displaying the alert dialog
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }



    /**
     * Same share flow as showActionResultPrompt but with the win texts and the reward layout;
     * amount "50" shows "You have Won ₹50." followed by a prompt to share.
     */
    public void showResultRewardPrompt(Context context, String gameName, String amount){
        // Defining alert dialog view builder
        AlertDialog.Builder alertDialogView;

        View alertResultView;

        // Defining alert dialog objects

        LayoutInflater joinMessage = LayoutInflater.from(context);
        alertResultView = joinMessage.inflate(R.layout.result_reward_prompt, null);
        alertDialogView = new AlertDialog.Builder(context);
        alertDialogView.setView(alertResultView);

        Button okayBtn = alertResultView.findViewById(R.id.okayBtn);
        Button shareEarnBtn = alertResultView.findViewById(R.id.shareEarnBtn);
        ImageView statusImage;
        statusImage = alertResultView.findViewById(R.id.statusImage);
        LinearLayout shareLL = alertResultView.findViewById(R.id.shareLL);
        LinearLayout shareNowBtn = alertResultView.findViewById(R.id.shareNowBtn);
        TextView earnedRewardMessage = alertResultView.findViewById(R.id.statusMessage);
        earnedRewardMessage.setText("You have Won ₹" + amount + ".\nShare this good news with your friends now!");
        LottieAnimationView animationView;
        animationView = alertResultView.findViewById(R.id.animation_view);
        // A repeat count of 0 plays the Lottie animation once and leaves it on its final frame.
        animationView.setRepeatCount(0);
        SharedPreferences sharedPreferences = context.getSharedPreferences("tempData", Context.MODE_PRIVATE);
        String shareMessage = null;
        Uri bannerURI = null;
        // Like the other share prompt, this overwrites the shared username field from "tempData".
        username = sharedPreferences.getString("username", null);
        String shareSubject = context.getString(R.string.shareSub);

        // contains, not equals, as in showActionResultPrompt, so both prompts pick the same banner
        // for the same gameName.
        if(gameName.contains("freefire")){
            shareMessage = context.getString(R.string.freeFireWinContent) + " " + username;
            bannerURI =
                    FileProvider.getUriForFile(context, "com.quaneno.app.provider",
                            new File(Environment.getExternalStorageDirectory(), "freefire_pz.jpg"));

        } else {
            shareMessage = context.getString(R.string.bgmiWinContent) + " " + username;
            bannerURI =
                    FileProvider.getUriForFile(context, "com.quaneno.app.provider",
                            new File(Environment.getExternalStorageDirectory(), "bgmi_pz.jpg"));
        }
        // The banner is attached only after createStringURIForBanner has set this flag; otherwise
        // the share is text only.
        boolean bannerAvailable = sharedPreferences.getBoolean("shareBannerURIAvailable", false);

        boolean finalBannerAvailable = bannerAvailable;
        Uri finalBannerURI = bannerURI;
        String finalShareMessage = shareMessage;
        shareEarnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLL.setVisibility(View.VISIBLE);
            }
        });

        // The same targeted share with fallback to a chooser as in showActionResultPrompt; changes
        // to one copy need repeating in the other.
        shareNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, finalShareMessage);
                whatsappIntent.setType("text/plain");
                if (finalBannerAvailable) {
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, finalBannerURI);
                    whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    whatsappIntent.setType("image/jpeg");
                }
                whatsappIntent.setPackage("com.whatsapp");

                try {
                    context.startActivity(whatsappIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // WhatsApp isn't installed, fall back to a generic chooser
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, finalShareMessage);
                    if (finalBannerAvailable) {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, finalBannerURI);
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.setType("image/jpeg");
                    }
                    context.startActivity(Intent.createChooser(sendIntent, "Share using"));
                }
            }
        });
        // Non-cancelable; OK and the back key listener are the only ways to close it.
        alertDialogView.setCancelable(false);
        AlertDialog alertDialog = alertDialogView.create();

        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // If back button on device is pressed
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Dismissing dialog
                    alertDialog.dismiss();
                }
                return false;
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }




    /**
     * Shows the team code with copy and share actions; the message parameter is the share body and
     * hides the field of the same name inside this method.
     */
    public void showTeamCodePrompt(final Context context, final String teamCode, final String message, final String isTeamJoined) {
        // Defining alert dialog view builder
        final AlertDialog.Builder alertDialogView;

        final View alertTeamCodeView;

        // Defining alert dialog objects

        LayoutInflater join = LayoutInflater.from(context);
        alertTeamCodeView = join.inflate(R.layout.team_code_prompt, null);
        // Provides the copy-to-clipboard action and the tap animation used by the copy icon.
        final ExtraOperations extraOperations = new ExtraOperations();
        alertDialogView = new AlertDialog.Builder(context);
        alertDialogView.setView(alertTeamCodeView);

        Button okayBtn = alertTeamCodeView.findViewById(R.id.okayBtn);
        Button shareEarnBtn = alertTeamCodeView.findViewById(R.id.shareEarnBtn);
        ImageView copyTeamCodeView = alertTeamCodeView.findViewById(R.id.copyTeamCode);
        TextView teamCodeTV = alertTeamCodeView.findViewById(R.id.teamCode);
        RelativeLayout teamCodeRL = alertTeamCodeView.findViewById(R.id.teamCodeRL);
        TextView statusMessage = alertTeamCodeView.findViewById(R.id.statusMessage);


        alertDialogView.setCancelable(false);
        final AlertDialog alertDialog = alertDialogView.create();

        ImageView statusImage  = alertTeamCodeView.findViewById(R.id.statusImage);
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        statusImage.startAnimation(rotate);

        okayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing the alert dialog
                alertDialog.dismiss();
            }
        });

        // For "yes" the code row is hidden and the status text is replaced; any other value keeps
        // the code row and the layout's own message.
        if(isTeamJoined.equals("yes")){
            teamCodeRL.setVisibility(View.GONE);
            statusMessage.setText("You've successfully joined this tournament with your team. Stay tuned and be ready with your team for the Matches to start. ");
        }

        // An empty code keeps the layout's placeholder text, but the copy icon still copies the
        // empty teamCode argument.
        if(!teamCode.isEmpty()){
            teamCodeTV.setText(teamCode);
        }
        copyTeamCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyTeamCodeView.startAnimation(extraOperations.buttonClickEffect());
                extraOperations.copyText(context, teamCode);
            }
        });
        // Always goes through a chooser; only the subject changes with isTeamJoined, and the body
        // is the message argument as passed.
        shareEarnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title= "Here is the Team Code for the Tournament at GameArena";
                if(isTeamJoined.equals("yes")){
                    title = "I just joined this cool tournament at GameArena";
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, title);
                share.putExtra(Intent.EXTRA_TEXT, message);

                context.startActivity(Intent.createChooser(share, "Share using"));
            }
        });

        // If back button on device is pressed
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Dismissing dialog
                    alertDialog.dismiss();
                }
                return false;
            }
        });

        // Displaying the alert dialog
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


    /**
     * Reuses the team code layout as a success notice: the code row is hidden, the texts are
     * replaced, and the share button becomes a link to the team's matches.
     */
    public void showTeamJoinedPrompt(final Context context, final String tournamentId) {
        // Defining alert dialog view builder
        final AlertDialog.Builder alertDialogView;

        final View alertView;

        // Defining alert dialog objects

        LayoutInflater join = LayoutInflater.from(context);
        alertView = join.inflate(R.layout.team_code_prompt, null);
        final ExtraOperations extraOperations = new ExtraOperations();
        alertDialogView = new AlertDialog.Builder(context);
        alertDialogView.setView(alertView);

        Button okayBtn = alertView.findViewById(R.id.okayBtn);
        Button shareEarnBtn = alertView.findViewById(R.id.shareEarnBtn);
        TextView statusTitle = alertView.findViewById(R.id.statusTitle);
        TextView statusMessage = alertView.findViewById(R.id.statusMessage);
        RelativeLayout teamCodeRL = alertView.findViewById(R.id.teamCodeRL);
        // Hiding the row means the copy icon and code text from the shared layout are never shown
        // here, so they need no listeners.
        teamCodeRL.setVisibility(View.GONE);

        statusTitle.setText("Team Joined Successfully");
        statusMessage.setText("You have successfully registered for this tournament with your Team. Hope you have a great luck in this tournament!");


        alertDialogView.setCancelable(false);
        final AlertDialog alertDialog = alertDialogView.create();

        ImageView statusImage  = alertView.findViewById(R.id.statusImage);
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        statusImage.startAnimation(rotate);

        okayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing the alert dialog
                alertDialog.dismiss();
            }
        });
        // Relabeled and rewired: it closes the dialog first, then opens MyTeamMatches with the
        // tournament id under the "tournament_id" extra.
        shareEarnBtn.setText("Check Team");
        shareEarnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(context, MyTeamMatches.class);
                intent.putExtra("tournament_id", tournamentId);
                context.startActivity(intent);
            }
        });

        // If back button on device is pressed
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Dismissing dialog
                    alertDialog.dismiss();
                }
                // Returns false like the other dialogs, so back still reaches the default handling
                // after the dismissal above.
                return false;
            }
        });

        // Displaying the alert dialog
        alertDialog.show();
        // Applied after show() as elsewhere so that the layout's own background replaces the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }


}
