/*
 * Shows a list of rewards fetched from a server and lets the user spend their stored coin balance
 * on one of them. onCreate reads the username, token and balance from the "tempData" preferences,
 * wires the toolbar shortcuts, then starts RedeemCoinsList, which fetches the reward array off the
 * main thread and hands the filled redeemList to a NewCustomList adapter. Each row compares the
 * item's coin cost with the stored balance and its stock count to decide how its button looks and
 * behaves, and a permitted tap opens showRedeemPrompt. The prompt checks the entered value twice
 * and starts SendRedeemRequest, which posts the redemption and, on a "1" status, writes the new
 * balance to preferences and the top bar.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionZone extends AppCompatActivity{

    /**
     * username and token go into every request; balance is the raw stored text, which each adapter
     * scans for digits on every bind; any of them is null if its key was never stored.
     */
    String username, token, balance;
    Context activityContext = this;
    RecyclerView recyclerView;
     SharedPreferences tempPrefs;
    List<RedeemPojo> redeemList;
    NewCustomList couponAdapter;
    /**
     * Overwritten by every parsed reward, so the last array element decides for all rows whether
     * stock labels show; it stays "no" when the response holds no elements or fails to parse.
     */
    String showStock = "no";
    LinearLayout coinsLayout, balanceTopBar, noItemLayout;
    TextView balanceText;
    ImageView appBarLogo;
    TextView titleText;
    ExtraOperations extraOperations = new ExtraOperations();
    RelativeLayout bellLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_zone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView = findViewById(R.id.recyclerView);
        titleText = findViewById(R.id.title);
        appBarLogo = findViewById(R.id.logoAppBar);
        balanceText = findViewById(R.id.balanceText);
        bellLayout = findViewById(R.id.bellRL);
        balanceTopBar = findViewById(R.id.balanceTopBar);
        coinsLayout = findViewById(R.id.coinsLLAppBar);
        noItemLayout = findViewById(R.id.noItemLayout);

        appBarLogo.setVisibility(View.GONE);

        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Redeem");
        redeemList = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The same preferences file is written back by SendRedeemRequest, so the balance and
        // entered value saved there are what the next visit to this screen reads.
        tempPrefs = getSharedPreferences("tempData", MODE_PRIVATE);
        username = tempPrefs.getString("username", null);
        token = tempPrefs.getString("token", null);
        balance = tempPrefs.getString("balance", null);
        // Only the right margin of the coins block in the app bar is changed, to 20; the other
        // three sides are set to zero.
        extraOperations.setMargins(coinsLayout, 0, 0, 20, 0);

        //set PlayCoins
        balanceText.setText(balance);
        balanceTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent wallet = new Intent(activityContext, NewWallet.class);
                startActivity(wallet);
            }
        });
        bellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notIntent = new Intent(RedemptionZone.this, Notifications.class);
                startActivity(notIntent);
            }
        });

        // The list is fetched once per creation of the activity; a recreated activity starts with
        // a new empty redeemList and fetches again.
        new RedeemCoinsList().execute();

    }

    /**
     * redeemList is filled on the background thread and read only in onPostExecute, which runs on
     * the main thread after doInBackground returns, so the adapter never sees a half-built list.
     */
    public class RedeemCoinsList extends AsyncTask<Void, Void, Void> {

        String response;
        ProgressDialog progressDialog;
        String rewardsUrl = "https://api.example/8x-head-shot/redemption.php";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RedemptionZone.this);
            progressDialog.setMessage("Loading rewards...");
            progressDialog.setIndeterminate(true);
            // A non-cancelable dialog keeps the user from tapping the screen until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("token", token);
            response = sh.getData(rewardsUrl, map);
            try {
                // If the response is not a JSON array nothing is added; if an element fails
                // partway through the loop, the rewards parsed before it stay in the list.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RedeemPojo redeemPojo = new RedeemPojo();
                    // optString yields an empty string for a missing key, so a reward without
                    // "coins" reaches the adapter's integer parse as an empty string.
                    redeemPojo.setPrice(jsonObject.optString("amount"));
                    redeemPojo.setBannerURL(jsonObject.optString("banner_url"));
                    redeemPojo.setCoins(jsonObject.optString("coins"));
                    redeemPojo.setTitle(jsonObject.optString("title"));
                    redeemPojo.setId(jsonObject.optString("reward_id"));
                    redeemPojo.setEditTextHint(jsonObject.optString("reward_hint"));
                    redeemPojo.setType(jsonObject.optString("type"));
                    // optInt yields 0 for a missing or non-numeric stock, so such a reward is
                    // shown as out of stock.
                    redeemPojo.setStock(jsonObject.optInt("stock"));
                    redeemPojo.setValueType(jsonObject.optString("value_type"));
                    showStock = jsonObject.optString("show_stock");
                    redeemList.add(redeemPojo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Once the screen is gone, its dialog's window went with it.
            if (!isDestroyed() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // With no rewards no adapter is set, and only the placeholder layout appears.
            if(redeemList.size() == 0){
                noItemLayout.setVisibility(View.VISIBLE);
            } else {
                couponAdapter = new NewCustomList(RedemptionZone.this, redeemList);
                recyclerView.setAdapter(couponAdapter);
                couponAdapter.notifyDataSetChanged();
                noItemLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds each RedeemPojo to a new_redeem_item_coupon row whose button state depends on coin
     * cost, balance and stock.
     */
    public class NewCustomList extends RecyclerView.Adapter<NewCustomList.ListViewHolder> {

        Context context;
        List<RedeemPojo> items;

        /**
         * Caches each row's views so binding does not look them up again.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            ImageView bannerImage;
            Button redeemButton;
            ColorStateList redeemButtonTint;
            TextView titleText;
            TextView amountText;
            TextView playcoinsText;
            TextView stockCount;
            TextView stockText;

            public ListViewHolder(View itemView) {
                super(itemView);

                bannerImage = itemView.findViewById(R.id.vendorImage);
                CardView mainCard = itemView.findViewById(R.id.mainCard);
                redeemButton = itemView.findViewById(R.id.redeemButton);
                // Taken at inflation, before any bind can grey the button, so a reused row can go
                // back to the button's own tint.
                redeemButtonTint = redeemButton.getBackgroundTintList();
                titleText = itemView.findViewById(R.id.title);
                amountText = itemView.findViewById(R.id.amount);
                playcoinsText = itemView.findViewById(R.id.playcoins);
                stockCount = itemView.findViewById(R.id.stockCount);
                stockText = itemView.findViewById(R.id.stockText);
            }
        }

        public NewCustomList(Context context, List<RedeemPojo> redeemPojo) {

            this.context = context;
            this.items = redeemPojo;
        }
        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

            final RedeemPojo redeemPojo = items.get(position);

            Picasso.get().load(redeemPojo.getBannerURL()).placeholder(R.drawable.coin_icon).error(R.drawable.coin_icon).into(holder.bannerImage);
            holder.titleText.setText(redeemPojo.getTitle());
            holder.amountText.setText(redeemPojo.getPrice());
            holder.playcoinsText.setText(redeemPojo.getCoins());

            // The cost must be a plain integer string; it is compared against the number pulled
            // out of the balance text below.
            final int coinsValue = Integer.parseInt(redeemPojo.getCoins());
            // the last number found in the stored balance text is taken as the balance
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(balance);
            int balanceCoins = 0;
            // Example: " 120" gives 120, and "50 of 300" gives 300; text with no digits leaves 0,
            // so any positive cost greys the button.
            while(matcher.find()) {
                balanceCoins = Integer.parseInt(matcher.group());
            }
            final int balanceValue = balanceCoins;
            // Equal is enough: a cost of 120 against a balance of 120 takes the enabled branch,
            // while 150 against 120 greys it.
            if(coinsValue > balanceValue) {
                // The listener set further down makes the view clickable again, so the balance
                // check inside onClick is what actually refuses the redemption.
                holder.redeemButton.setClickable(false);
                holder.redeemButton.setBackgroundTintList(getResources().getColorStateList(R.color.light_gray_a9a9a9));
            } else {
                // A recycled row drops the grey of the item it showed before, for the button's own tint.
                holder.redeemButton.setClickable(true);
                holder.redeemButton.setBackgroundTintList(holder.redeemButtonTint);
            }

            // Runs after the balance branch, so an empty stock greys the button even when the
            // balance would cover it; setEnabled(false) stops taps from reaching the listener.
            if (redeemPojo.getStock() == 0) {
                holder.redeemButton.setBackgroundTintList(getResources().getColorStateList(R.color.light_gray_a9a9a9));
                holder.stockText.setText("Out of stock");
                holder.stockText.setTextColor(getResources().getColor(R.color.dangerDark));
                holder.stockCount.setVisibility(View.GONE);
                holder.redeemButton.setEnabled(false);
                holder.stockCount.setText(String.valueOf(redeemPojo.getStock()));
            } else {
                // A recycled row drops the out-of-stock look of the item it showed before.
                holder.stockText.setText("In stock: ");
                // Resets the label colour a recycled out-of-stock row may still carry.
                holder.stockText.setTextColor(Color.parseColor("#616161"));
                holder.stockCount.setVisibility(View.VISIBLE);
                holder.redeemButton.setEnabled(true);
                holder.stockCount.setText(String.valueOf(redeemPojo.getStock()));
            }

            // coinsValue and balanceValue are captured at bind time, so a tap decides on the
            // balance as it was when the row was last bound.
            holder.redeemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(coinsValue <= balanceValue) {
                        if(redeemPojo.getStock() == 0) {
                            Toast.makeText(context, "This item is not in stock currently.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Passes the row's id, cost, title, type, hint and value type on to
                            // the prompt.
                            showRedeemPrompt(redeemPojo.getId(), redeemPojo.getCoins(), redeemPojo.getTitle(), redeemPojo.getType(), redeemPojo.getEditTextHint(), redeemPojo.getValueType());
                        }
                    }
                    else if(coinsValue > balanceValue) {
                        Toast.makeText(context, "Insufficient PlayCoins. Purchase some!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Comes after the stock branch, so when the last reward said "no" it hides the count
            // that branch made visible.
            if (showStock.equals("no")) {
                holder.stockCount.setVisibility(View.GONE);
                holder.stockText.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Logged on every call, and RecyclerView calls this often during layout and scrolling.
            Log.d("List Size", String.valueOf(items.size()));
            return items.size();
        }

        @Override
        public NewCustomList.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent only
            // supplies layout parameters.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_redeem_item_coupon, parent, false);
            return new NewCustomList.ListViewHolder(v);
        }
    }

    /**
     * A second adapter over the same item type, using redeem_item rows with a clickable layout as
     * the button and no stock handling.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        Context context;
        List<RedeemPojo> items;
        public CustomList(Context context, List<RedeemPojo> redeemPojo) {

            this.context = context;
            this.items = redeemPojo;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            ImageView bannerImage;
            LinearLayout redeemLayout;
            TextView titleText;
            TextView redeemButtonText;

            public ListViewHolder(View itemView) {
                super(itemView);

                bannerImage = itemView.findViewById(R.id.redeemBanner);
                CardView mainCard = itemView.findViewById(R.id.mainCard);
                redeemLayout = itemView.findViewById(R.id.redeemButton);
                titleText = itemView.findViewById(R.id.title);
                redeemButtonText = itemView.findViewById(R.id.redeemButtonText);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

            final RedeemPojo redeemPojo = items.get(position);

            Picasso.get().load(redeemPojo.getBannerURL()).placeholder(R.drawable.coin_icon).error(R.drawable.coin_icon).into(holder.bannerImage);
            // The button label carries the cost, for example "Redeem for 50".
            holder.redeemButtonText.setText("Redeem for " + redeemPojo.getCoins());
            holder.titleText.setText(redeemPojo.getTitle());
            final int coinsValue = Integer.parseInt(redeemPojo.getCoins());
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(balance);
            int balanceCoins = 0;
            while(matcher.find()) {
                balanceCoins = Integer.parseInt(matcher.group());
            }
            final int balanceValue = balanceCoins;
            // Same last-number balance rule as NewCustomList; a short balance paints the layout
            // #cccccc.
            if(coinsValue > balanceValue) {
                holder.redeemLayout.setClickable(false);
                holder.redeemLayout.setBackgroundColor(Color.parseColor("#cccccc"));
            }
            holder.redeemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The onClick balance check repeats here because the listener makes the layout
                    // clickable again.
                    if(coinsValue <= balanceValue) {
                        showRedeemPrompt(redeemPojo.getId(), redeemPojo.getCoins(),redeemPojo.getTitle(), redeemPojo.getType(), redeemPojo.getEditTextHint(), redeemPojo.getValueType());
                    } else if(coinsValue > balanceValue) {
                        Toast.makeText(context, "Insufficient PlayCoins. Purchase some!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            Log.d("List Size", String.valueOf(items.size()));
            return items.size();
        }

        @Override
        public CustomList.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.redeem_item, parent, false);
            return new CustomList.ListViewHolder(v);
        }
    }

    /**
     * Builds a non-cancelable dialog from redeem_prompt. coins and title only fill the
     * description, type chooses the note and the length rule, valueType chooses the keyboard, and
     * editTextHint fills the hints and error texts.
     */
    public void showRedeemPrompt(final String id, String coins, final String title, final String type, String editTextHint, String valueType) {

        LayoutInflater inflater = LayoutInflater.from(activityContext);
        final View builderView = inflater.inflate(R.layout.redeem_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setView(builderView);
        final TextInputEditText paytmInput1 = builderView.findViewById(R.id.paytmNo);
        final TextInputEditText paytmInput2 = builderView.findViewById(R.id.paytmNo2);
        TextInputLayout editText = builderView.findViewById(R.id.editText);
        TextInputLayout editText2 = builderView.findViewById(R.id.editText2);
        Button next = builderView.findViewById(R.id.next);
        Button cancel = builderView.findViewById(R.id.cancel);
        final TextView textError = builderView.findViewById(R.id.textError);
        TextView redeemDesc = builderView.findViewById(R.id.redeemDesc);
        TextView note = builderView.findViewById(R.id.note);
        // Outside taps do not close the dialog, so it closes only through the cancel button, the
        // back key handler, or a successful submit.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        redeemDesc.setText("Redeeming " + coins + " PlayCoins for " + title + "!");
        // The layout's own note text stays only for the one type string the code singles out;
        // every other type gets the 48-hour processing note.
        if(!type.equals("paytm")) {
            note.setText("Make sure to enter the correct details. Redemption requests are processed within 48 working hours.");
        }
        editText.setHint("Enter "+editTextHint);
        editText2.setHint("Re-enter "+editTextHint);
        // "numeric" gives a digit keyboard, and "numeric_10" does the same with a 10-character
        // cap. "alphabetic" and any other value get text input where the OR with the zero NORMAL
        // variation leaves the visible-password variation.
        if (valueType.equals("numeric")) {
            paytmInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
            paytmInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (valueType.equals("numeric_10")) {
            paytmInput1.setInputType(InputType.TYPE_CLASS_NUMBER);
            paytmInput2.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setFilters replaces any filters the field already had with this single length limit.
            paytmInput1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            paytmInput2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else if (valueType.equals("alphabetic")) {
            paytmInput1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL);
            paytmInput2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL);
        } else {
            paytmInput1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL);
            paytmInput2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_NORMAL);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Returning false leaves the key event unconsumed; since the dialog is not cancelable,
        // this dismiss is what closes it on back.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }

                return false;
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and only the first failure is shown. An empty entry or one
                // with any space fails; for the singled-out type the entry must be exactly 10
                // characters; then the two entries must match exactly. Example: "98765 43210"
                // fails on its space even if both fields match.
                String paytmNo1 = paytmInput1.getText().toString();
                String paytmNo2 = paytmInput2.getText().toString();
                if(paytmNo1.isEmpty() || paytmNo1.contains(" ")) {
                    textError.setVisibility(View.VISIBLE);
                    textError.setText("Invalid " + editTextHint + ". Check & Retry!");
                } else if(type.equals("paytm") && paytmNo1.length() != 10) {
                    textError.setVisibility(View.VISIBLE);
                    textError.setText("Invalid " + editTextHint + ". Check & Retry!");
                } else if(!paytmNo1.equals(paytmNo2)) {
                    textError.setVisibility(View.VISIBLE);
                    textError.setText("Both " + editTextHint + " do not match. Check & Retry!");
                } else {
                    // The request is started before the prompt closes, and the prompt is not
                    // reopened whatever the server answers.
                    new SendRedeemRequest(id, paytmNo1).execute();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        // Clears the window background so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Carries the reward id and the entered value into the request; status, message and newBalance
     * are set in the background step and read in onPostExecute.
     */
    public class SendRedeemRequest extends AsyncTask<Void, Void, Void> {

        String redemptionId;
        String paytmNumber;
        String response, status, message, newBalance;
        ProgressDialog progressDialog;
        String redeemUrl = "https://api.example/8x-head-shot/royalpass-2.php";

        public SendRedeemRequest(String redemptionId, String paytmNumber) {

            this.redemptionId = redemptionId;
            this.paytmNumber = paytmNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // activityContext is this activity, so the dialog is tied to the activity's window.
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("token", token);
            map.put("redemption_id", redemptionId);
            // The entered value is sent under "paytm_no" whatever the reward type.
            map.put("paytm_no", paytmNumber);
            response = sh.getData(redeemUrl, map);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws on a missing key, and the catch keeps whatever was set before
                // it; a reply without "balance" still leaves status and message set, with
                // newBalance null.
                status = jsonObject.getString("status");
                message = jsonObject.getString("msg");
                // A leading space is added to the stored balance, for example "250" becomes "
                // 250"; the adapters' digit scan ignores it.
                newBalance = " " + jsonObject.getString("balance");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Once the screen is gone, its dialog's window went with it, and no alert can show there.
            if(!isDestroyed() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Calling equals on the literal works with a null status, so an unreadable reply takes
            // the else branch.
            if("1".equals(status)) {
                /*
                * Code to show alert dialog box for redemption successful response
                * */
                if (!isDestroyed()) new ActionAlertMessage().CAlertDialog(activityContext, "Done", "success", 3000);
                // Both the entered value and the new balance are saved, and the top bar text is
                // updated. apply writes to disk asynchronously, though later reads through these
                // preferences see the values at once.
                SharedPreferences.Editor editor = tempPrefs.edit();
                editor.putString("paytmnumber", paytmNumber);
                editor.putString("balance", newBalance);
                balanceText.setText(newBalance);
                editor.apply();
            } else {
                // Any other response: show the server's message
                Toast.makeText(activityContext, message, Toast.LENGTH_SHORT).show();
                // The entered value is saved even when the redemption fails, while the stored
                // balance is left as it was.
                SharedPreferences.Editor editor = tempPrefs.edit();
                editor.putString("paytmnumber", paytmNumber);
                editor.apply();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.redeem_options, menu);
        // Returning true makes the inflated redeem_options menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Only the history item is handled here and opens RedemptionHistory; every other item
            // goes to the default handling.
            case R.id.redemptionHistory:
                Intent redeemHistory = new Intent(RedemptionZone.this, RedemptionHistory.class);
                startActivity(redeemHistory);
                return true;
                default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back key, and returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }
}
