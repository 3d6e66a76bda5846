package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen. A stored token signs in again at once; otherwise (or when the caller passes
 * showSigninScreen "true") the sign-in form is shown. A successful sign-in stores the user and the
 * settings every screen reads from "tempData", then opens UpdateApp when a newer version is out,
 * else HomeScreen.
 */
public class FirstScreen extends AppCompatActivity {

    LinearLayout signinLayout;
    EditText usernameInput, passwordInput;
    TextView messageView;
    Button signinButton;
    SharedPreferences prefs;
    String username, token;

    // The user's data and the settings the other screens read from "tempData". sign-in.php sends
    // each of them under the same name.
    String[] preferenceKeys = {"name", "fname", "lname", "email", "mnumber", "dob", "gender", "isVerified",
            "user_avatar", "balance", "matches_played", "total_kills", "total_amount_won", "supportURL", "showAnim",
            "animURL", "animCount", "showMatchTimer", "matchDetailsPage", "paymentGateway"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_screen);

        signinLayout = findViewById(R.id.signinLayout);
        usernameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        messageView = findViewById(R.id.messageView);
        signinButton = findViewById(R.id.signinBtn);

        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();

                if(username.isEmpty()){
                    usernameInput.setError("Enter Username");
                    return;
                }else if(password.isEmpty()){
                    passwordInput.setError("Enter Password");
                    return;
                }

                // The token is the md5 of the password, as EditProfile checks it.
                token = ExtraOperations.md5(password);
                new SignIn().execute();
            }
        });

        if(token != null && !"true".equals(getIntent().getStringExtra("showSigninScreen")))
            new SignIn().execute();
        else
            signinLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Posts username and token to the server. On status "1" it stores the answer and opens the next
     * screen; otherwise it shows the form with the server's message.
     */
    public class SignIn extends AsyncTask<Void, Void, Void> {

        String url = "https://api.example/8x-head-shot/sign-in.php";
        String response, status, message;
        JSONObject jsonObject;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(FirstScreen.this);
            progressDialog.setMessage("Signing in...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> data = new HashMap<>();
            data.put("username", username);
            data.put("token", token);
            response = serviceHandler.getData(url, data);

            try {
                jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                message = jsonObject.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(progressDialog.isShowing())
                progressDialog.dismiss();

            if("1".equals(status)){
                try {
                    // Numbers in the answer are stored as text: the screens read them with getString.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("username", username);
                    editor.putString("token", token);
                    for (String key : preferenceKeys) {
                        editor.putString(key, jsonObject.getString(key));
                    }
                    editor.putBoolean("isDataAvailable", true);
                    editor.apply();

                    Intent nextScreen;
                    if(jsonObject.getInt("version_code") > BuildConfig.VERSION_CODE){
                        nextScreen = new Intent(FirstScreen.this, UpdateApp.class);
                        nextScreen.putExtra("forceUpdate", jsonObject.getString("forceUpdate"));
                        nextScreen.putExtra("updateURL", jsonObject.getString("updateURL"));
                        nextScreen.putExtra("updateDate", jsonObject.getString("updateDate"));
                        nextScreen.putExtra("whatsNew", jsonObject.getString("whatsNew"));
                        nextScreen.putExtra("latestVersionName", jsonObject.getString("latestVersionName"));
                        nextScreen.putExtra("playstore", jsonObject.getString("playstore"));
                        nextScreen.putExtra("ps_url", jsonObject.getString("ps_url"));
                    } else {
                        nextScreen = new Intent(FirstScreen.this, HomeScreen.class);
                    }
                    startActivity(nextScreen);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                signinLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
