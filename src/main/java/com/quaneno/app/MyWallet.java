/*
 * Activity that shows the stored wallet balance, hosts the add-money, withdraw and transactions
 * tabs, and runs two top-up flows that end with the app's server crediting the wallet. In the
 * Paytm flow, PaytmAddMoney starts requestPaytmGateway, which fetches order and checksum fields
 * from the server and opens the Paytm payment screen; on TXN_SUCCESS it starts SendPaymentRequest
 * with the order id. In the Instamojo flow, callInstamojoPay stores the amount and starts the
 * Instamojo screen; its listener splits the success string into ids, which
 * SendPaymentRequestInstamojo posts to the server. Both confirm tasks read the credential fields
 * loaded in onCreate, so onCreate must run first. On status "1" they update the balance field, the
 * on-screen text and the "balance" preference.
 */
package com.quaneno.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import es.dmoral.toasty.Toasty;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWallet extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    /**
     * Builds a new listener and stores it in instapayListener, replacing any earlier one;
     * callInstamojoPay calls this before start so start receives a non-null listener.
     */
    private void createInstapayListener(){
        instapayListener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                // The success string is split on colons into key=value segments; segment 0 is
                // ignored and segments 1 to 4 give, in order, the order id, transaction id,
                // payment id and token key. Example: "s:a=A:b=B:c=C:d=D" yields A, B, C and D.
                // Fewer than five segments, or a segment without "=", throws here.
                String data[] = response.split(":");

                String orderId[] = data[1].split("=");
                instamojoOrderId = orderId[1];

                String txnIdParts[] = data[2].split("=");
                txnId = txnIdParts[1];

                String paymentIdParts[] = data[3].split("=");
                paymentId = paymentIdParts[1];

                // All four ids are stored on this thread before SendPaymentRequestInstamojo
                // starts, because its doInBackground reads them from the activity fields.
                String tokenKeyParts[] = data[4].split("=");
                tokenKey = tokenKeyParts[1];

                // 1st Transaction done in Instamojo Server

                // Sending Data to my server Let's Start
                new SendPaymentRequestInstamojo().execute();

            }

            @Override
            public void onFailure(int code, String reason) {
                // A failure only shows the reason in a toast; no server call is made and no field
                // changes.
                Toasty.error(getApplicationContext(), "Failed: "+reason, Toast.LENGTH_SHORT, true).show();
            }


        };
    }

    /**
     * AsyncTask that also acts as the Paytm callback. doInBackground fills the gateway fields from
     * the server, onPostExecute passes them to the Paytm service with this as the callback, and
     * onTransactionResponse receives the result.
     */
    public class requestPaytmGateway extends AsyncTask<Void, Void, Void> implements PaytmPaymentTransactionCallback {

        String checksumHash;
        String mid;
        String industryTypeId;
        String channelId;
        String callbackUrl;
        String website;
        String amount;
        ProgressDialog progressDialog;

        String response;
        String url =  "https://api.example/8x-head-shot/m249.php";

        public requestPaytmGateway(String amount) {
            this.amount = amount;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MyWallet.this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Just a sec...");
            progressDialog.show();
        }

        @Override
        public void onTransactionResponse(Bundle inResponse) {

            Log.d("PaytmResponse", inResponse.toString());

            String resData =inResponse.toString();
            // The Bundle's text is cut from "STATUS" up to the first "}]", split on commas, and
            // the first piece is split on "=". Example: "STATUS=TXN_SUCCESS, ORDERID=7}]" gives
            // "STATUS=TXN_SUCCESS" and then "TXN_SUCCESS". If "STATUS" is absent, indexOf returns
            // -1 and substring throws.
            String STATUS = resData.substring(resData.indexOf("STATUS"),resData.indexOf("}]"));
            String finalStatus[] = STATUS.split(",");
            String resultCode[] = finalStatus[0].split("=");

            // orderId here is the activity field that doInBackground set, not a field of this
            // task.
            Log.d("ResponseData",resultCode[1]+" "+orderId);

            // Only TXN_SUCCESS leads to a server confirmation; any other status ends the flow
            // here.
            if (resultCode[1].equals("TXN_SUCCESS")) {
                new SendPaymentRequest(orderId).execute();

            }
        }

        @Override
        public void networkNotAvailable() {

        }

        @Override
        public void clientAuthenticationFailed(String inErrorMessage) {

        }

        @Override
        public void someUIErrorOccurred(String inErrorMessage) {

        }

        @Override
        public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {

        }

        @Override
        public void onBackPressedCancelTransaction() {

        }

        @Override
        public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {

        }

        @Override
        public void onErrorProceed(String inErrorMessage) {

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Sends the stored username and token with the requested amount; the reply must carry
            // every gateway key read below.
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("amount", amount);

            response = sh.getData(url, params);

            try {
                JSONObject jsonObject = new JSONObject(response);

                checksumHash = jsonObject.getString("CHECKSUMHASH");
                mid = jsonObject.getString("MID");
                // Writes the activity's orderId field so that onTransactionResponse can pass it to
                // SendPaymentRequest.
                orderId = jsonObject.getString("ORDER_ID");
                industryTypeId = jsonObject.getString("INDUSTRY_TYPE_ID");
                channelId = jsonObject.getString("CHANNEL_ID");
                website = jsonObject.getString("WEBSITE");
                callbackUrl = jsonObject.getString("CALLBACK_URL");

            } catch (JSONException e) {
                // getString throws on the first missing key, so fields read before it keep their
                // values, later ones stay null, and onPostExecute still runs with them.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Log.d("DataPaytm", checksumHash+mid+orderId+industryTypeId+channelId+website+callbackUrl);

            // Uses the production environment, so the transaction is a live payment.
            PaytmPGService service = PaytmPGService.getProductionService();

            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("MID", mid);
            paramMap.put("ORDER_ID", orderId);
            // The customer id is the stored username; mobile number and email come from the
            // preferences read in onCreate.
            paramMap.put("CUST_ID", username);
            paramMap.put("MOBILE_NO", mobileNumber);
            paramMap.put("EMAIL", email);
            paramMap.put("CHANNEL_ID", channelId);
            paramMap.put("TXN_AMOUNT", amount);
            paramMap.put("WEBSITE", website);
            paramMap.put("INDUSTRY_TYPE_ID",industryTypeId);
            paramMap.put("CALLBACK_URL",callbackUrl);
            paramMap.put("CHECKSUMHASH", checksumHash);

            PaytmOrder order = new PaytmOrder(paramMap);

            service.initialize(order, null);
            // Passing this as the callback is what routes the payment result to
            // onTransactionResponse above.
            service.startPaymentTransaction(MyWallet.this, true, true, this);

        }
    }

    /**
     * Confirms a completed Paytm order with the server, which replies with status, msg and, when
     * present, the new wallet amount.
     */
    public class SendPaymentRequest extends AsyncTask<Void, Void, Void>{

        ProgressDialog progressDialog;
        String status, msg, orderId;
        String response;

        String url = "https://api.example/8x-head-shot/flare-gun-2.php";
        public SendPaymentRequest(String orderId) {
            this.orderId = orderId;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MyWallet.this);
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username",username);
            params.put("token",token);
            params.put("order_id",orderId);

            response = serviceHandler.getData(url, params);

            try {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                msg = jsonObject.getString("msg");

                boolean walletAvailable = jsonObject.has("wallet");

                if (jsonObject.has("wallet")){
                    // Stores the amount with a rupee prefix, for example "150" becomes "₹ 150",
                    // and this same string is later saved to preferences.
                    balance = "₹ "+jsonObject.getString("wallet");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Log.d("Result",response);

            // If the reply had no parsable status, status is still null and this call throws. "1"
            // updates the text, alert and preference; "0" shows msg; any other value does nothing.
            if (status.equals("1")) {
                balanceText.setText(balance);
                new ActionAlertMessage().CAlertDialog(MyWallet.this,"Done","success",3000);

                // Saving under "balance" in "tempData" is what lets NewWallet and NewsFragment
                // show the new amount when they resume.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("balance",balance);
                editor.apply();

            } else if(status.equals("0")) {
                Toasty.error(getApplicationContext(), msg, Toast.LENGTH_SHORT, true).show();
            }
        }
    }


    /**
     * Confirms an Instamojo payment by sending the ids parsed by the listener together with the
     * amount stored by callInstamojoPay.
     */
    public class SendPaymentRequestInstamojo extends AsyncTask<Void, Void, Void>{

        ProgressDialog progressDialog;
        String status, msg;
        String response;
        boolean walletAvailable;


        String url = "https://api.example/8x-head-shot/flare-gun.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("All Data", "OrderId: "+instamojoOrderId+""+"TxnId: "+txnId+""+"PaymentID: "+paymentId);
            Log.d("Add Amount", amount);

            progressDialog = new ProgressDialog(MyWallet.this);
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... strings) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username",username);
            params.put("token",token);
            params.put("order_id",instamojoOrderId);
            params.put("payment_id",paymentId);
            params.put("txt_id",txnId);
            params.put("token_key",tokenKey);
            // amount is the activity field set in callInstamojoPay, not the Paytm task's own
            // amount.
            params.put("amount",amount);

            response = serviceHandler.getData(url, params);

            try {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                msg = jsonObject.getString("msg");

                walletAvailable = jsonObject.has("wallet");

                if (jsonObject.has("wallet")){
                    balance = "₹ "+jsonObject.getString("wallet");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Log.d("Wallet Available?", String.valueOf(walletAvailable));
            Log.d("Result",response);

            // The same outcomes as the Paytm confirmation: "1" updates the balance text and
            // preference, "0" shows msg in a toast, and other values do nothing.
            if (status.equals("1")) {
                balanceText.setText(balance);
                new ActionAlertMessage().CAlertDialog(MyWallet.this,"Added Successfully","success",3000);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("balance",balance);
                editor.apply();

            } else if(status.equals("0")) {
                Toasty.error(getApplicationContext(), msg, Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    public void updateWalletBalance(String amount){
        // Changes only the displayed text; the balance field and the stored preference keep their
        // old values.
        balanceText.setText(String.valueOf(amount));
    }



    InstapayListener instapayListener;

    TextView balanceText;
    SharedPreferences prefs;

    //Values fetched from Prefs
    String balance, username, token, email, mobileNumber;

    /**
     * orderId is set by requestPaytmGateway; the three Instamojo ids and tokenKey are set by the
     * listener; amount is set only by callInstamojoPay.
     */
    String orderId, instamojoOrderId, txnId, paymentId, tokenKey, amount ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        // Text View
        balanceText = findViewById(R.id.walletBalance);



        // Keys missing from "tempData" read as null. A null balance leaves the TextView empty, and
        // null credentials are sent as they are.
        prefs = getSharedPreferences("tempData",MODE_PRIVATE);
        balance = prefs.getString("balance",null);
        username = prefs.getString("username",null);
        token = prefs.getString("token",null);
        email = prefs.getString("email", null);
        mobileNumber = prefs.getString("mnumber",null);

        // Setting Data
        balanceText.setText(balance);

        // Activity Layout top Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("My Wallet");
        toolbar.setTitleTextAppearance(this,R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Tab Layout


        viewPager = findViewById(R.id.viewPager);

        tabLayout = findViewById(R.id.tabLayout);

        // Tabs are indexed in the order they are added, so Transactions is index 2, which the
        // notification check below relies on.
        tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabAdapter.addFragment(new AddMoneyTab1(), "Add Money ");
        tabAdapter.addFragment(new WithdrawTab2(),"Withdraw");
        tabAdapter.addFragment(new TransactionTab3(), "Transactions");
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Set Tab on intent From Notification
        boolean intentFromNotification = getIntent().getBooleanExtra("intentFromNotification",false);
        if (intentFromNotification){
            // An intent with intentFromNotification set to true opens straight on the Transactions
            // tab.
            tabLayout.getTabAt(2).select();
        }
    }



    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow act like the back button.
        onBackPressed();
        return true;
    }

    public void PaytmAddMoney(String amount) {
        // The amount goes into the task itself, so the activity's amount field is left unchanged.
        new requestPaytmGateway(amount).execute();
    }
    public void callInstamojoPay(String email, String phone, String amount, String purpose, String userId){

        // Kept on the activity so that SendPaymentRequestInstamojo can send it after the payment
        // succeeds.
        this.amount = amount;
        final Activity activity = this;
        InstamojoPay instamojoPay = new InstamojoPay();
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        // The InstamojoPay receiver is registered for this action before start is called.
        registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        try {
            pay.put("email", email);
            pay.put("phone", phone);
            pay.put("purpose", purpose);
            pay.put("amount", amount);
            pay.put("name", userId);
            // SMS and email notices are turned off in the request, and a webhook address is passed
            // instead.
            pay.put("send_sms", false);
            pay.put("send_email", false);
            pay.put("webhook", "https://api.example/character/insta-webhook.php");
        } catch (JSONException e) {
            // If any put fails, the keys after it are missing, but start still runs with the
            // partial object.
            e.printStackTrace();
        }
        createInstapayListener();
        instamojoPay.start(activity, pay, instapayListener);
    }
}
