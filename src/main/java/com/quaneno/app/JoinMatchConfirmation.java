/*
 * Shows a confirmation screen before joining a match. It reads the match details from the
 * launching Intent, and the user's balance, username and token from the "tempData" preferences. It
 * then pulls whole numbers out of the fee and balance text and chooses between a NEXT button and
 * an add-money prompt. NEXT hands off either to SquadRegistrationBottomSheet or to
 * ActionAlertMessage.showJoinMatchAlert, depending on the squadRegistration extra. updateStatus
 * and updateInsufficientStatus redraw the views that onCreate bound, so they only work after
 * onCreate has run.
 */
package com.quaneno.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JoinMatchConfirmation extends AppCompatActivity {
    Button nextButton,addMoneyButton,cancelButton;
    TextView balanceView,entryFeeView,squadEntryFeeView,statusView;
    TextView squadEntryFeeRightView;
    LinearLayout nextButtonLayout,addMoneyLayout,squadFeeLayout;
    SharedPreferences prefs;
    /**
     * Every extra read in onCreate is kept here for the click handlers. joinType starts as "", but
     * onCreate overwrites it with the Intent extra, which may be null.
     */
    String entryFeeText,matchType,matchId,joinType="",isPrivate,matchNotes,balanceText,gameTitle,username,token,joinStatus,squadRegistration,
            howFindUsername;
    /**
     * These are whole-number amounts taken from the balance and fee text. Both start at 0, and
     * they stay 0 if the text holds no digits.
     */
    int balanceAmount,entryFeeAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_match_confirmation);
        nextButton=findViewById(R.id.next);
        balanceView=findViewById(R.id.balance);
        entryFeeView=findViewById(R.id.entryFee);
        statusView=findViewById(R.id.statusTextView);
        nextButtonLayout=findViewById(R.id.nextButtonLL);
        addMoneyLayout=findViewById(R.id.addMoneyLL);
        addMoneyButton=findViewById(R.id.addMoneyButton);
        cancelButton=findViewById(R.id.cancelButton);
        squadFeeLayout=findViewById(R.id.squadFeeLL);
        squadEntryFeeView=findViewById(R.id.squadEntryFee);
        squadEntryFeeRightView=findViewById(R.id.squadEntryFeeRight);
        // This is the same "tempData" file that JoinTeamBottomSheet reads. The balance default "
        // 0" parses to 0 below.
        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        balanceText = prefs.getString("balance", " 0");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Joining Match");
        toolbar.setTitleTextAppearance(this, R.style.FontLato); // Apply the custom style here
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        matchId=getIntent().getStringExtra("matchID");
        matchType=getIntent().getStringExtra("matchType");
        entryFeeText=getIntent().getStringExtra("entryFee");
        joinType=getIntent().getStringExtra("type");
        joinStatus=getIntent().getStringExtra("JoinStatus");
        isPrivate=getIntent().getStringExtra("isPrivate");
        matchNotes=getIntent().getStringExtra("matchNotes");
        squadRegistration=getIntent().getStringExtra("squadRegistration");
        gameTitle = getIntent().getStringExtra("gameTitle");
        howFindUsername = getIntent().getStringExtra("howFindUsername");
        // Each run of digits overwrites entryFeeAmount, so the last run wins: "Entry 25" gives 25,
        // and text with no digits leaves the value at 0. entryFeeText must not be null, or matcher
        // throws.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(entryFeeText);
        while (matcher.find()) {
            entryFeeAmount = Integer.parseInt(matcher.group());
        }
        // joinType, squadRegistration, matchType and joinStatus are each compared by calling
        // equals on the value itself, so all four extras must be present or onCreate throws
        // NullPointerException. A paid squad entry covers four players: a fee text of "25" becomes
        // 100, shown as "25 x 4 = " and " 100".
        if(joinType.equals("Squad") && squadRegistration.equals("yes")){
            if(!matchType.equals("Free")) {
                entryFeeAmount = entryFeeAmount * 4;
                squadEntryFeeView.setText(entryFeeText + " x 4 = ");
                squadEntryFeeRightView.setText(" " + entryFeeAmount);
                squadFeeLayout.setVisibility(View.VISIBLE);
            }
        }
        if(matchType.equals("Free")){
            entryFeeView.setText("Free");
            entryFeeView.setTextColor(Color.parseColor("#1E7E34"));
            entryFeeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else{
            entryFeeView.setText(entryFeeText);
        }
        if(joinStatus.equals("1")){
            nextButton.setText("Add New Entry");
        }

        balanceView.setText(balanceText);
        Pattern pattern1 = Pattern.compile("\\d+");
        Matcher matcher1 = pattern1.matcher(balanceText);
        // The balance follows the same last-run-of-digits rule as the fee: a stored balance of "
        // 120" gives 120.
        while (matcher1.find()) {
            balanceAmount = Integer.parseInt(matcher1.group());
        }
        // The comparison uses the fee after any squad multiplication. A balance of 90 against a
        // squad fee of 25 x 4 = 100 takes the insufficient branch, which hides NEXT and shows the
        // add-money row.
        if(balanceAmount>=entryFeeAmount){
            statusView.setText(R.string.sufficientBalanceText);
            nextButton.setText("NEXT");
        }
        else{
            statusView.setTextColor(Color.parseColor("#ff0000"));
            statusView.setText(R.string.insufficientBalanceText);
            addMoneyLayout.setVisibility(View.VISIBLE);
            nextButtonLayout.setVisibility(View.GONE);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Squad registration goes through the bottom sheet, passing only matchId and
                // howFindUsername. Every other join passes all the stored details to the alert.
                if(squadRegistration.equals("yes")){
                    SquadRegistrationBottomSheet bottomSheetFragment = new SquadRegistrationBottomSheet(matchId,howFindUsername);
                    bottomSheetFragment.show(getSupportFragmentManager(),"squadRegistrationBottomSheet");
                }
                else{
                    ActionAlertMessage obj = new ActionAlertMessage();
                    obj.showJoinMatchAlert(JoinMatchConfirmation.this,matchType,username,token,matchId,isPrivate,matchNotes,joinType,squadRegistration,gameTitle,howFindUsername);
                }

            }
        });
        addMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent buyCoins = new Intent(JoinMatchConfirmation.this,MyWallet.class);
                startActivity(buyCoins);
                // Closes this screen, so returning from MyWallet goes back past it instead of to
                // the old balance.
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel takes the same path as the system back button.
                onBackPressed();
            }
        });
    }

    //back button
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow is routed to the same back handling as Cancel. Returning true
        // marks the navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Repeats the insufficient-balance branch of onCreate, so the screen can be switched to the
     * add-money state after it is built.
     */
    public void updateInsufficientStatus(){
        statusView.setTextColor(Color.parseColor("#ff0000"));
        statusView.setText(R.string.insufficientBalanceText);
        addMoneyLayout.setVisibility(View.VISIBLE);
        nextButtonLayout.setVisibility(View.GONE);
    }
    public void updateStatus(){
        // Reads the balance again from preferences, so the screen shows whatever was last stored
        // there rather than the value read in onCreate. The new text is only displayed; it is not
        // parsed into balanceAmount.
        String updatedBalance = prefs.getString("balance", " 0");
        balanceView.setText(updatedBalance);
        nextButton.setText("+ Add New Entry");
        //for squad
        if(squadRegistration.equals("yes")){
            nextButton.setText("JOINED");
            nextButton.setTextColor(Color.parseColor("#ffffff"));
            nextButton.setBackgroundResource(R.drawable.buttonbackactive);
            nextButton.setClickable(false);
        }
    }
}
