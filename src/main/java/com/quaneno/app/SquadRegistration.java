/*
 * Lets a user rename the four players of a squad for a match and sends the new names to a backend.
 * onCreate reads the login username and token from the "tempData" preferences, and reads the match
 * id, player ids, current names and notes from the launching intent. It then prefills the four
 * inputs with the current names. The register button URL-encodes the edited names into activity
 * fields and starts EditSquad, which shows a blocking dialog, sends everything in the background
 * and reads a status and message from the JSON reply. Status "1" reopens the participant list for
 * the match, and status "0" shows the message inline.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SquadRegistration extends AppCompatActivity {

    /**
     * These fields are shared by onCreate, the click handler and EditSquad. The newName fields
     * hold URL-encoded text and are filled just before the task starts.
     */
    String username, token, matchId, gameName1, playerId1, newName1, gameName2, playerId2, newName2, gameName3, playerId3, newName3, gameName4, playerId4, newName4, matchNotes;

    SharedPreferences preferences;

    TextInputEditText gameId1Input, gameId2Input, gameId3Input, gameId4Input;
    Button registerButton;
    TextView instructionsText, errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squad_registration);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitle("Edit Squad Players");
        myToolbar.setTitleTextAppearance(this, R.style.FontLato);

        // setSupportActionBar above is what makes getSupportActionBar return this toolbar, so it
        // must run first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        preferences = getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = preferences.getString("username", null);
        token = preferences.getString("token", null);

        gameId1Input = findViewById(R.id.gameID1);
        gameId2Input = findViewById(R.id.gameID2);
        gameId3Input = findViewById(R.id.gameID3);
        gameId4Input = findViewById(R.id.gameID4);
        registerButton = findViewById(R.id.register);
        instructionsText = findViewById(R.id.instructions);
        errorText = findViewById(R.id.errorText);

        gameName1 = getIntent().getStringExtra("game_name1");
        gameName2 = getIntent().getStringExtra("game_name2");
        gameName3 = getIntent().getStringExtra("game_name3");
        gameName4 = getIntent().getStringExtra("game_name4");
        matchId = getIntent().getStringExtra("match_id");
        playerId1 = getIntent().getStringExtra("id1");
        playerId2 = getIntent().getStringExtra("id2");
        playerId3 = getIntent().getStringExtra("id3");
        playerId4 = getIntent().getStringExtra("id4");
        matchNotes = getIntent().getStringExtra("matchNotes");

        gameId1Input.setText(gameName1);
        gameId2Input.setText(gameName2);
        gameId3Input.setText(gameName3);
        gameId4Input.setText(gameName4);

        // When the notes are empty, the instructions text keeps whatever the layout defines.
        if (!matchNotes.isEmpty()){
            instructionsText.setText(matchNotes);
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text is encoded here, so the request carries encoded names. For example,
                    // "Ace Shot" becomes "Ace+Shot", because URLEncoder turns spaces into '+'.
                    newName1 = URLEncoder.encode(gameId1Input.getText().toString(), "UTF8");
                    newName2 = URLEncoder.encode(gameId2Input.getText().toString(), "UTF8");
                    newName3 = URLEncoder.encode(gameId3Input.getText().toString(), "UTF8");
                    newName4 = URLEncoder.encode(gameId4Input.getText().toString(), "UTF8");

                    new EditSquad().execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * EditSquad is a non-static inner class, so it reads the activity's fields directly and uses
     * the activity as its context.
     */
    public class EditSquad extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        String response;
        /**
         * status and message stay null if the reply cannot be parsed or lacks either key. In that
         * case onPostExecute only dismisses the dialog.
         */
        String status, message;

        String url = "https://app-backend.example/8x-head-shot/uaz.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SquadRegistration.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it and edit the form while the request is
            // in flight.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Submitting Changes...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("username", username);
            parameters.put("token", token);
            parameters.put("match_id", matchId);
            parameters.put("id1", playerId1);
            parameters.put("id2", playerId2);
            parameters.put("id3", playerId3);
            parameters.put("id4", playerId4);
            parameters.put("new_name1", newName1);
            parameters.put("new_name2", newName2);
            parameters.put("new_name3", newName3);
            parameters.put("new_name4", newName4);

            // Runs on the background thread. The map carries the ids alongside the new names,
            // matching id1 with new_name1 and so on, so the backend can pair each player with
            // their new name.
            response = sh.getData(url, parameters);

            try {
                // A reply that is not a JSON object throws here and leaves status unset.
                JSONObject jObj = new JSONObject(response);

                status = jObj.getString("status");
                message = jObj.getString("msg");

            } catch (JSONException e) {

                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Comparing from the literal side keeps a null status from throwing, so an unparsed
            // reply falls through both branches.
            if ("1".equals(status)) {

                errorText.setVisibility(View.GONE);

                Toast.makeText(SquadRegistration.this, message, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(SquadRegistration.this, ParticipantsList.class);
                intent.putExtra("matchID", matchId);
                intent.putExtra("matchNotes", matchNotes);
                // CLEAR_TOP returns to an existing participant list in the back stack and drops
                // the screens above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing removes this form, so back does not return to the submitted edits.
                finish();

            } else if ("0".equals(status)) {
                Toast.makeText(SquadRegistration.this, message, Toast.LENGTH_SHORT).show();
                errorText.setText(message);
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }
}
