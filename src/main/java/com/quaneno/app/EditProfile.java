/*
 * Lets a signed-in user edit profile fields, change the password and verify the mobile number by
 * one-time code, starting from values that onCreate reads out of the "tempData" preferences. The
 * save and change-password clicks copy input text into activity fields, validate them, check
 * connectivity, and then start UpdateProfile or ResetPassword. Those tasks read the same fields,
 * post them through ServiceHandler.getData, and on status "1" write the changed values back to the
 * preferences. Verification runs through sendOTPfromServer, whose action string picks the request
 * and the follow-up: a successful send opens showOTPPrompt, whose Next button starts the verify
 * action. Because the UI thread and the tasks share these fields, each click handler fills them
 * before its task is executed.
 */
package com.quaneno.app;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import es.dmoral.toasty.Toasty;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends AppCompatActivity {

    TextInputEditText firstNameInput, lastNameInput, usernameInput, emailInput, mobileNumberInput, dobInput, oldPasswordInput, newPasswordInput, retypePasswordInput;
    RadioButton maleRadio, femaleRadio;
    RadioGroup radioGroup;
    Button saveButton, changePassButton;
    SharedPreferences prefs;
    /**
     * Working copies of the profile and password values: loaded from preferences in onCreate,
     * overwritten by the click handlers, and read by the tasks' doInBackground to build request
     * maps. token is both posted with every request and compared against the old-password hash.
     */
    String firstName, lastName,gender, username, token, email, mobileNumber, dob, oldPassword, newPassword, retypedPassword, newPasswordHash, oldPasswordHash;
    TextView messageView, passwordMessageView, verifyNoView;

    /**
     * Last code typed into the OTP prompt; it starts empty, so send requests made before Next is
     * pressed post an empty otp value.
     */
    String otp = "";
    /**
     * Read with the default "no"; only "yes" or "no" change the verify view, and any other stored
     * value leaves the layout's defaults.
     */
    String isVerified;

    /**
     * Holds the dialog from the latest showOTPPrompt call so the verify task can close it after a
     * successful check.
     */
    AlertDialog otpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("My Profile");
        toolbar.setTitleTextAppearance(EditProfile.this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        firstNameInput = findViewById(R.id.firstname);
        lastNameInput = findViewById(R.id.lastname);
        usernameInput = findViewById(R.id.username);
        emailInput = findViewById(R.id.email);
        mobileNumberInput = findViewById(R.id.mobileNumber);
        dobInput = findViewById(R.id.dob);
        radioGroup = findViewById(R.id.gender);
        maleRadio = findViewById(R.id.male);
        femaleRadio = findViewById(R.id.female);
        saveButton =  findViewById(R.id.saveBtn);
        oldPasswordInput = findViewById(R.id.oldpass);
        newPasswordInput = findViewById(R.id.newpass);
        retypePasswordInput = findViewById(R.id.retypeNewPass);
        changePassButton = findViewById(R.id.changePassBtn);
        messageView = findViewById(R.id.messageView);
        passwordMessageView = findViewById(R.id.passwordMessageView);
        verifyNoView = findViewById(R.id.verifyNo);

        // Missing keys give null, except isVerified, which falls back to "no".
        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        firstName = prefs.getString("fname", null);
        lastName = prefs.getString("lname", null);
        email = prefs.getString("email", null);
        mobileNumber = prefs.getString("mnumber", null);
        gender = prefs.getString("gender", null);
        dob = prefs.getString("dob", null);
        isVerified = prefs.getString("isVerified", "no");

        firstNameInput.setText(firstName);
        lastNameInput.setText(lastName);
        usernameInput.setText(username);
        emailInput.setText(email);
        mobileNumberInput.setText(mobileNumber);
        dobInput.setText(dob);
        // Only "m" and "f" select a radio; any other stored value leaves both unchecked.
        if(gender.equals("m"))
            maleRadio.setChecked(true);
        else if(gender.equals("f"))
            femaleRadio.setChecked(true);

        // The current mobile text is copied first because sendOTPfromServer posts the mobileNumber
        // field, not the widget's text.
        verifyNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileNumber = mobileNumberInput.getText().toString();
                new sendOTPfromServer("old_user_send_otp").execute();
            }
        });

        // This runs after setOnClickListener, which makes the view clickable; calling
        // setClickable(false) afterwards is what actually disables the verify text, and reversing
        // the order would leave it clickable.
        if(isVerified.equals("yes")) {
            mobileNumberInput.setEnabled(false);
            verifyNoView.setClickable(false);
            verifyNoView.setTextColor(ContextCompat.getColor(EditProfile.this, R.color.successGreen));
            verifyNoView.setText("VERIFIED");
        } else if(isVerified.equals("no")){
            mobileNumberInput.setEnabled(true);
            verifyNoView.setClickable(true);
            verifyNoView.setTextColor(ContextCompat.getColor(EditProfile.this, R.color.errorRed));
            verifyNoView.setText("VERIFY");
        }


        dobInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, and setMaxDate below stops future dates from
                // being picked.
                Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                DatePickerDialog datePickerDialog = new DatePickerDialog(EditProfile.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1; 5 March 2001 arrives as (2001,
                        // 2, 5) and is shown as 5/3/2001, with no zero padding.
                        dobInput.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies widget text into the shared fields that validation and UpdateProfile
                // read; if neither radio is checked, gender keeps its loaded value.
                firstName = firstNameInput.getText().toString();
                lastName = lastNameInput.getText().toString();
                mobileNumber = mobileNumberInput.getText().toString();
                dob = dobInput.getText().toString();
                if(maleRadio.isChecked())
                    gender = "m";
                else if(femaleRadio.isChecked())
                    gender = "f";

                submitProfileUpdateData();
            }
        });

        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both hashes come from the raw text before any validation, so validatePassword
                // can compare oldPasswordHash with token and ResetPassword can post
                // newPasswordHash without recomputing them.
                oldPassword = oldPasswordInput.getText().toString();
                oldPasswordHash = ExtraOperations.md5(oldPassword);
                newPassword = newPasswordInput.getText().toString();
                retypedPassword = retypePasswordInput.getText().toString();
                newPasswordHash = ExtraOperations.md5(newPassword);

                submitUpdatePasswordData();
            }
        });

    }

    /**
     * The toolbar's up arrow behaves like Back; returning true marks the navigation as handled.
     */
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }


    /**
     * Builds and shows the OTP dialog; its buttons drive the resend and verify actions of
     * sendOTPfromServer, and the created dialog is kept in otpDialog for later dismissal.
     */
    public void showOTPPrompt(final Context context, String mobileNo){
        View view = LayoutInflater.from(context).inflate(R.layout.otp_prompt, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setView(view);

        final TextInputEditText otpInput = view.findViewById(R.id.otpEditText);
        Button nextButton = view.findViewById(R.id.next);
        Button cancelButton = view.findViewById(R.id.cancel);
        final TextView errorView = view.findViewById(R.id.textError);
        final TextView resendView = view.findViewById(R.id.resendOTP);

        // Touches outside do not close the dialog; only Cancel, Back through the key listener, or
        // a successful verify close it.
        alertBuilder.setCancelable(false);

        otpDialog = alertBuilder.create();

        // Thirty seconds with one-second ticks: the resend text reads e.g. "Get OTP on Call (29)"
        // and stays unclickable until onFinish re-enables it.
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                resendView.setText("Get OTP on Call (" + millisUntilFinished / 1000 + ")");
                resendView.setClickable(false);
            }

            public void onFinish() {
                resendView.setText("Get OTP on Call");
                resendView.setClickable(true);
            }
        }.start();

        // Resend posts the resend_otp action with the current mobileNumber and otp fields, then
        // disables itself; the timer has already finished, so nothing re-enables it within this
        // dialog.
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new sendOTPfromServer("resend_otp").execute();
                resendView.setText("OTP Resent");
                resendView.setClickable(false);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpDialog.cancel();
            }
        });

        // Back closes the dialog; returning false lets the key event continue to other handlers.
        otpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    otpDialog.dismiss();
                }
                return false;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code goes into the shared otp field that doInBackground posts; the only
                // check made here is that it is not empty.
                otp = otpInput.getText().toString();
                if (otp.isEmpty()) {
                    errorView.setText("Enter Valid OTP");
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                    new sendOTPfromServer("old_user_verify_otp").execute();
                }
            }
        });

        otpDialog.show();
        // Makes the window background transparent so only the inflated layout's own drawing is
        // visible.
        otpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Checks first name, last name and mobile in that order and stops at the first failure, so
     * only one field shows an error at a time; a connection is required before UpdateProfile
     * starts.
     */
    public void submitProfileUpdateData(){
        if (!validatefirstname()) {
            return;
        }else if(!validatelastname()){
            return;
        }else if(!validatemobilenumber()){
            return;
        }

        ExtraOperations extraOperations = new ExtraOperations();
        boolean network = extraOperations.haveNetworkConnection(EditProfile.this);

        if(network){
            new UpdateProfile().execute();
        }
        else
            Toast.makeText(EditProfile.this, "No internet connection", Toast.LENGTH_SHORT).show();
    }

    public void submitUpdatePasswordData(){
        if(!validatePassword()){
            return;
        }

        ExtraOperations extraOperations = new ExtraOperations();
        boolean network = extraOperations.haveNetworkConnection(EditProfile.this);

        if(network){
            new ResetPassword().execute();
        }
        else
            Toast.makeText(EditProfile.this, "No internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty checks run first in field order, then the old-password hash must equal the stored
     * token, then the retyped text must equal the new one; each failure sets an error or a red
     * message and returns false.
     */
    public boolean validatePassword(){
        if(oldPassword.isEmpty()){
            oldPasswordInput.setError("Enter Password");
            return false;
        }else if(newPassword.isEmpty()){
            newPasswordInput.setError("Enter New Password");
            return  false;
        }else if(retypedPassword.isEmpty()){
            retypePasswordInput.setError("Re-enter New Password");
            return false;
        }

        if(!oldPasswordHash.equals(token)){
            passwordMessageView.setText("Old Password is Incorrect.");
            passwordMessageView.setTextColor(Color.RED);
            passwordMessageView.setVisibility(View.VISIBLE);
            return false;
        } else if(!retypedPassword.equals(newPassword)){
            passwordMessageView.setText("New Passwords don't match. Retry!");
            passwordMessageView.setTextColor(Color.RED);
            passwordMessageView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * The empty case is tested separately because the "*" pattern accepts an empty string; matches
     * needs the whole text to be ASCII letters, so a value such as "Mary Ann" fails on its space.
     */
    public boolean validatefirstname(){
        if(firstName.isEmpty()){
            firstNameInput.setError("Enter First Name");
            return false;
        }else if(!firstName.matches("[a-zA-Z]*")){
            firstNameInput.setError("Enter valid first name");
            return false;
        }
        return true;
    }

    public boolean validatelastname(){
        if(lastName.isEmpty()){
            lastNameInput.setError("Enter Last Name");
            return false;
        }else if(!lastName.matches("[a-zA-Z]*")){
            lastNameInput.setError("Enter valid last name");
            return false;
        }
        return true;
    }

    /**
     * Only the length is checked: exactly ten characters of any kind pass, so "98765 4321" passes
     * while "+919876543210", with 13 characters, fails.
     */
    public boolean validatemobilenumber(){
        if(mobileNumber.length() != 10){
            mobileNumberInput.setError("Mobile Number should be of 10 Digits");
            return false;
        }
        return true;
    }

    /**
     * Posts the edited profile fields in the background and, on status "1", shows the reply in
     * green and mirrors the new values into preferences.
     */
    public class UpdateProfile extends AsyncTask<Void, Void, Void> {
        String status, message, url = "https://app.example/8x-head-shot/crossbow.php", response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditProfile.this);
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The map is built from the activity fields at run time, so the save handler must have
            // set them before execute.
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String,String> data = new HashMap<>();
            data.put("username", username);
            data.put("token", token);
            data.put("fname", firstName);
            data.put("lname", lastName);
            data.put("mobile", mobileNumber);
            data.put("gender", gender);
            data.put("dob", dob);
            response = serviceHandler.getData(url, data);

            // A JSONException is only logged; if it happens before status is read, status stays
            // null and onPostExecute just closes the progress dialog.
            try {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                message = jsonObject.getString("msg");
            }catch(JSONException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            // The literal comes first in equals so a null status simply falls through; statuses
            // other than "1" or "0" show nothing.
            if("1".equals(status)){
                Toasty.success(EditProfile.this, message, Toast.LENGTH_SHORT, true).show();
                messageView.setText(message);
                messageView.setTextColor(Color.parseColor("#4BB543"));
                messageView.setVisibility(View.VISIBLE);

                // Also stores "name" as first name, a space and last name, so "A" and "B" give "A
                // B"; username and email are neither sent nor changed here.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("name", firstName + " "+lastName);
                editor.putString("mnumber", mobileNumber);
                editor.putString("fname", firstName);
                editor.putString("lname", lastName);
                editor.putString("dob", dob);
                editor.putString("gender", gender);
                editor.apply();
            } else if("0".equals(status)){
                Toasty.error(EditProfile.this, message, Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Posts the new password hash together with the current token; the token is only replaced once
     * the reply reports success.
     */
    public class ResetPassword extends AsyncTask<Void, Void, Void> {
        String status, message, url = "https://app.example/8x-head-shot/p92.php", response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditProfile.this);
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String,String> data = new HashMap<>();
            data.put("username", username);
            data.put("token", token);
            data.put("new_password", newPasswordHash);
            response = serviceHandler.getData(url, data);

            try {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                message = jsonObject.getString("msg");
            }catch(JSONException e){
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
                Toasty.success(EditProfile.this, message, Toast.LENGTH_SHORT, true).show();
                passwordMessageView.setText(message);
                passwordMessageView.setTextColor(Color.parseColor("#4BB543"));
                passwordMessageView.setVisibility(View.VISIBLE);

                // Updating token in memory and in preferences means a later password change on
                // this screen validates against the new hash.
                token = newPasswordHash;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("token", newPasswordHash);
                editor.apply();
            } else if("0".equals(status)){
                Toasty.error(EditProfile.this, message, Toast.LENGTH_SHORT, true).show();
            }
        }
    }


    /**
     * One task class serves four actions; the string passed to the constructor chooses the
     * progress text, is posted as "action", and selects the follow-up in onPostExecute.
     */
    public class sendOTPfromServer extends AsyncTask<Void, Void, Void> {
        String response;
        String status;
        String message;
        String url = "https://app.example/8x-head-shot/zombie.php";
        ProgressDialog progressDialog;

        String action;

        public sendOTPfromServer(String buttonAction){
            this.action = buttonAction;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditProfile.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            // An action outside these four shows the progress dialog without a message.
            if(action.equals("send_otp") || action.equals("old_user_send_otp") || action.equals("resend_otp"))
                progressDialog.setMessage("Sending OTP...");
            else if(action.equals("old_user_verify_otp"))
                progressDialog.setMessage("Verifying...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String,String> data = new HashMap<>();
            data.put("action", action);
            data.put("username",username);
            data.put("token", token);
            data.put("mobile_no", mobileNumber);
            // otp is posted for every action; for the send actions it holds whatever was last
            // typed, or the empty starting value.
            data.put("otp",otp);

            response = serviceHandler.getData(url, data);

            try {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                // This reply is read under the key "message", whereas the other two tasks read
                // "msg".
                message = jsonObject.getString("message");

            }catch(JSONException e){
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
                // Both send actions open the prompt; in this activity the verify-number click
                // starts only old_user_send_otp.
                if(action.equals("send_otp") || action.equals("old_user_send_otp")){
                    showOTPPrompt(EditProfile.this, mobileNumber);
                }else if(action.equals("resend_otp")){
                    Toast.makeText(EditProfile.this, message, Toast.LENGTH_SHORT).show();
                }else if(action.equals("old_user_verify_otp")){
                    Toast.makeText(EditProfile.this, message, Toast.LENGTH_SHORT).show();
                    messageView.setText(message);
                    messageView.setTextColor(Color.parseColor("#4BB543"));
                    messageView.setVisibility(View.VISIBLE);

                    // Guarded so a prompt that is already closed is not dismissed again.
                    if(otpDialog.isShowing()){
                        otpDialog.dismiss();
                    }

                    // Mirrors the locked state that onCreate applies and stores isVerified as
                    // "yes", so the next onCreate starts locked.
                    mobileNumberInput.setEnabled(false);
                    verifyNoView.setClickable(false);
                    verifyNoView.setTextColor(ContextCompat.getColor(EditProfile.this, R.color.successGreen));
                    verifyNoView.setText("VERIFIED");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("isVerified", "yes");
                    editor.apply();
                }

            } else if("0".equals(status)){
                // A "0" reply only shows the message; an open OTP prompt stays open so another
                // code can be entered.
                Toast.makeText(EditProfile.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
