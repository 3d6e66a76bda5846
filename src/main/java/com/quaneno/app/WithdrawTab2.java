/*
 * Lets the user ask for a withdrawal of wallet money to a 10-character payout number, then shows
 * and stores the server's answer. onCreateView prefills the number from the "tempData" preferences
 * and wires the button. A click reads both inputs into fields, parses the amount and calls
 * submitWithdrawData, which checks the number, then the amount, then connectivity, and starts
 * WithdrawRequest. That task posts the fields as a form on a background thread and reads status,
 * msg and balance from the JSON reply. Back on the UI thread it colours the message, updates the
 * hosting MyWallet and saves the number and balance to the same preferences.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawTab2 extends Fragment {
    TextInputEditText paytmNumberInput, amountInput;
    TextView errorView;
    Button withdrawButton;

    /**
     * Shared by the click handler, the validators and WithdrawRequest; the click sets paytmNumber,
     * amountText and amount before any of them reads these fields.
     */
    String paytmNumber, amountText, username, token, balance;
    SharedPreferences prefs;
    int amount;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_withdraw_tab2, container, false);
        paytmNumberInput = root.findViewById(R.id.numberWithdraw);
        amountInput = root.findViewById(R.id.amountWithdraw);
        withdrawButton = root.findViewById(R.id.withdrawButton);
        errorView = root.findViewById(R.id.errorMsg);
        // WithdrawRequest writes the number back to this same preference file, so the last number
        // entered is prefilled the next time the fragment is created.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        paytmNumber = prefs.getString("paytmnumber", null);
        balance = prefs.getString("balance", null);
        paytmNumberInput.setText(paytmNumber);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paytmNumber = paytmNumberInput.getText().toString();
                amountText = amountInput.getText().toString();
                // Empty text is caught here because parseInt would throw on it. For example, ""
                // shows the prompt, while "120" sets amount to 120 and goes on to
                // submitWithdrawData.
                if (!amountText.isEmpty()) {
                    try {
                        amount = Integer.parseInt(amountText);
                    } catch (NumberFormatException e) {
                        // Too large to be an amount: asked for again, like an empty one.
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText("Enter Withdrawal Amount");
                        errorView.setTextColor(Color.parseColor("#ff0000"));
                        return;
                    }
                    submitWithdrawData();
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText("Enter Withdrawal Amount");
                    errorView.setTextColor(Color.parseColor("#ff0000"));
                }
            }
        });
        return root;
    }

    /**
     * The checks run in a fixed order, so only the first failing one shows its error. For example,
     * a 9-character number with amount 20 only marks the number field.
     */
    public void submitWithdrawData() {
        // Check for a valid phone number.
        if (!validatePaytmNumber()) {
            return;
        }

        // Check for a valid withdrawal amount
        if (!validateWithdrawalAmount()) {
            return;
        }

        // With no connection nothing is sent, and errorView is left as it was; only a toast
        // reports the problem.
        boolean isConnected = new ExtraOperations().haveNetworkConnection(getActivity());
        if (isConnected) {
            new WithdrawRequest().execute();
        } else {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    public class WithdrawRequest extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        String response, status, message;
        String endpointUrl = "https://withdraw-api.example/8x-head-shot/royalpass.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();

            // The amount is sent as typed, not as parsed. For example, "050" passes the minimum
            // check as 50 but is sent as "050".
            HashMap<String, String> dataDictionary = new HashMap<>();
            dataDictionary.put("username", username);
            dataDictionary.put("token", token);
            dataDictionary.put("amount", amountText);
            dataDictionary.put("paytm_no", paytmNumber);

            response = serviceHandler.getData(endpointUrl, dataDictionary);

            // If parsing fails before status is read, status stays null on this new task, so
            // onPostExecute takes the failure branch.
            try {
                JSONObject jsonObject = new JSONObject(response);

                status = jsonObject.getString("status");
                message = jsonObject.getString("msg");
                // Writes the fragment's own balance field with a rupee sign and a space in front,
                // so "75" becomes "₹ 75". The value is only shown and saved when status is "1".
                balance = "\u20b9 " + jsonObject.getString("balance");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Once the wallet screen is gone, its dialog's window went with it.
            if (getActivity() != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Calling equals on the literal keeps a null status from throwing. Any value other
            // than "1" counts as a failure.
            if ("1".equals(status)) {
                // Once the wallet screen is gone, only the stored balance and number are updated.
                if (getActivity() != null) {
                    new ActionAlertMessage().CAlertDialog(getActivity(), "Done", "success", 3000);
                    ((MyWallet)getActivity()).updateWalletBalance(balance);
                }
                errorView.setText(message);
                errorView.setTextColor(Color.parseColor("#4BB543"));
                errorView.setVisibility(View.VISIBLE);
                // The saved balance keeps the rupee prefix added in doInBackground.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("paytmnumber", paytmNumber);
                editor.putString("balance", balance);
                editor.apply();
            } else {
                // The entered number is remembered even when the withdrawal is refused.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("paytmnumber", paytmNumber);
                editor.apply();
                errorView.setText(message);
                errorView.setTextColor(Color.parseColor("#FF0000"));
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean validatePaytmNumber() {
        // Only the length is checked: any 10 characters pass, digits or not.
        if (paytmNumber.length() > 10 || paytmNumber.length() < 10) {
            paytmNumberInput.setError("Paytm Number should be of 10 Digits");
            return false;
        }
        return true;

    }

    public boolean validateWithdrawalAmount() {
        // The minimum is inclusive, so 50 passes and 49 fails. The error appears in errorView, not
        // on the amount field.
        if (amount < 50) {
            errorView.setText("Minimum withdrawal amount is \u20B9 50.");
            errorView.setTextColor(Color.parseColor("#ff0000"));
            errorView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }
}
