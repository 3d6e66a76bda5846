/*
 * Shows one bid, chosen by the bid_id intent extra, and lets the user place a bid, view their own
 * bids or open support. onCreate binds the views, reads username, token, balance and the support
 * URL from the tempData preferences, and starts ExtractBidDetails. That task's onPostExecute fills
 * the views, stores the entry fee as an int and starts the countdown. When the countdown ends it
 * greys out and disables the bid button and relabels the leader line. The bid button reads the
 * balance again on each tap and passes it, with entryFee, to BidNowBottomSheet.
 */
package com.quaneno.app;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.roger.catloadinglibrary.CatLoadingView;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidDetails extends AppCompatActivity {

    TextView titleText, prizeText, entryFeeText, resultDateText, leadNameText, timeLeftText, ledByText, totalBidsText, howToPlayText;
    Button bidButton;
    Button myBidsButton;
    ImageView bidImage;
    /**
     * entryFee stays 0 until a detail reply parses; balance keeps its last parsed value from one
     * tap to the next.
     */
    int balance,entryFee;
    LinearLayout ledByLayout;
    String balanceText,username,token,bidId, supportUrl;
    SharedPreferences prefs;

    /**
     * The same countdown as the list rows, but the timer is not kept, so it runs until it
     * finishes. When it finishes it makes the button unclickable, turns it grey and changes the
     * leader label to Won by:.
     */
    public void countDownwithDays(final Long nexttime, final TextView view, final Button button) {
        Calendar cal = Calendar.getInstance();
        long date = cal.getTimeInMillis();
        // nexttime is an epoch-millisecond moment, so a moment already past gives a duration that
        // finishes at once.
        long timeLeft = nexttime - date;
        long currentTime = System.currentTimeMillis();
        CountDownTimer countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millis) {
                long days = TimeUnit.MILLISECONDS.toDays(millis);
                millis -= TimeUnit.DAYS.toMillis(days);

                long hours = TimeUnit.MILLISECONDS.toHours(millis);
                millis -= TimeUnit.HOURS.toMillis(hours);

                long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
                millis -= TimeUnit.MINUTES.toMillis(minutes);

                long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
                view.setText(days+"d : "+hours+"h : "+minutes+"m : "+seconds+"s");
            }
            @Override
            public void onFinish() {
                button.setClickable(false);
                button.setBackgroundColor(Color.parseColor("#757575"));
                view.setText("Finished!");
                ledByText.setText("Won by:");
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_details);
        titleText = findViewById(R.id.title);
        myBidsButton = findViewById(R.id.myBidsButton);
        bidButton = findViewById(R.id.bidButton);
        ledByLayout = findViewById(R.id.ledByLL);
        prizeText = findViewById(R.id.prizeText);
        entryFeeText = findViewById(R.id.entryFeeText);
        resultDateText = findViewById(R.id.resultDateText);
        leadNameText = findViewById(R.id.leadNameText);
        howToPlayText = findViewById(R.id.howtoplay);
        timeLeftText = findViewById(R.id.timeLeft);
        bidImage = findViewById(R.id.bidImage);
        totalBidsText = findViewById(R.id.totalBidsText);
        ledByText = findViewById(R.id.ledbyText);
        bidId = getIntent().getStringExtra("bid_id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Contest Details");
        toolbar.setTitleTextAppearance(BidDetails.this, R.style.FontLato);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        balanceText = prefs.getString("balance", "0");
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        // The support URL falls back to a string resource when none is stored.
        supportUrl = prefs.getString("supportURL", getString(R.string.fbSupportURL));
        new ExtractBidDetails().execute();

        myBidsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyBidsBottomSheet(bidId, username, token).show(getSupportFragmentManager(), "myBidsBottomSheet");
            }
        });

        bidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the balance again on each tap picks up any change stored since the
                // screen opened.
                balanceText = prefs.getString("balance", "0");
                Pattern r = Pattern.compile("\\d+");
                Matcher m = r.matcher(balanceText);
                // Each run of digits overwrites balance, so the last one wins: "120 coins" gives
                // 120, and text with no digits leaves the previous value.
                while (m.find()) {
                    balance = Integer.parseInt(m.group());
                }
                new BidNowBottomSheet(username, token, bidId, balance, entryFee).show(getSupportFragmentManager(), "bidNowBottomSheet");
            }
        });
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = supportUrl;
                new CustomTabs();
                CustomTabs.openTab(BidDetails.this, url);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as Back, and returning true marks the event as handled.
        onBackPressed();
        return true;
    }
    /**
     * Fetches this bid's details and fills the screen, with a loading dialog open in the meantime.
     */
    public class ExtractBidDetails extends AsyncTask<Void, Void, Void> {
        /**
         * These strings shadow the activity fields of the same names, so onPostExecute has to
         * write the outer int through BidDetails.this. whoIsLead starts empty, which hides the
         * leader row when the server sends an empty name.
         */
        String bidRules, totalBidders, response, imageUrl, title, prizeName, entryFee, resultDate, whoIsLead = "", timeLeft;
        private String url = "https://api.example/8x-head-shot/thor/mjolnir.php";
        CatLoadingView loadingView;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            loadingView.show(getSupportFragmentManager(), "");
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler jsonObj = new ServiceHandler();
            HashMap<String,String> map = new HashMap<>();
            map.put("bid_id",bidId);
            map.put("username",username);
            map.put("token",token);
            response = jsonObj.getData(url,map);
            try {
                // This reply is an array, and only its first object is read.
                JSONArray jsonArray = new JSONArray(response);
                JSONObject object = jsonArray.getJSONObject(0);
                title = object.getString("title");
                prizeName = object.getString("prize_name");
                imageUrl = object.getString("image_url");
                entryFee = object.getString("entry_fee");
                resultDate = object.getString("result_datetime");
                timeLeft = object.getString("time_left");
                whoIsLead = object.getString("whoislead");
                bidRules = object.getString("bid_rules");
                // The value is not kept, but a reply without this key still throws here, before
                // totalBidders is set.
                object.getString("total_on_of_bid");
                totalBidders = object.getString("total_bidders");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingView.dismissAllowingStateLoss();
            // A reply that failed to parse leaves the screen as it was.
            if (totalBidders == null) return;
            // An empty leader name hides the leader row; any other value shows it.
            if (whoIsLead.equals("")){
                ledByLayout.setVisibility(View.GONE);
            } else {
                ledByLayout.setVisibility(View.VISIBLE);
            }
            Picasso.get().load(imageUrl).placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(bidImage);
            // entry_fee must be an integer written in digits, or parseInt throws; the parsed value
            // is what the bid button passes on.
            BidDetails.this.entryFee = Integer.parseInt(entryFee);
            totalBidsText.setText("Total Bidders: " + totalBidders);
            titleText.setText(title);
            prizeText.setText(prizeName);
            // A fee of "0" is labelled free in green; any other value, such as "50", shows as "50
            // PlayCoins".
            if (entryFee.equals("0")){
                entryFeeText.setText(entryFee + " PlayCoins (FREE)");
                entryFeeText.setTextColor(Color.parseColor("#1E7E34"));
            } else {
                entryFeeText.setText(entryFee + " PlayCoins");
            }
            resultDateText.setText(resultDate);
            leadNameText.setText(whoIsLead);
            howToPlayText.setText(bidRules);
            // time_left goes to the countdown as an absolute moment, the same way as on the list
            // screen.
            Long time = Long.parseLong(timeLeft);
            countDownwithDays(time, timeLeftText, bidButton);
        }
    }
}
