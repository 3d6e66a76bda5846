/*
 * Wallet hub screen that shows the balance cached in the "tempData" preferences and links to three
 * screens. Buying coins opens MyWallet, redeeming opens RedemptionZone, and transactions opens
 * Transactions. onResume reads the balance again, so a value saved by MyWallet after a top-up
 * appears on return.
 */
package com.quaneno.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class NewWallet extends AppCompatActivity {

    Button buyCoinsButton, redeemCoinsButton, transactionsButton;
    TextView balanceText;
    SharedPreferences prefs;
    String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_wallet);

        // top Bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("My Wallet");
        toolbar.setTitleTextAppearance(this,R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        // Null if no balance has been stored yet; setText with null leaves the field empty.
        balance = prefs.getString("balance",null);


        buyCoinsButton = findViewById(R.id.buyCoins);
        redeemCoinsButton = findViewById(R.id.redeemCoins);
        transactionsButton = findViewById(R.id.transactions);
        balanceText = findViewById(R.id.walletBalance);

        balanceText.setText(balance);

        // On click Listener
        buyCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NewWallet.this, MyWallet.class);
                startActivity(i);
            }
        });

        redeemCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NewWallet.this, RedemptionZone.class);
                startActivity(i);
            }
        });

        transactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(NewWallet.this, Transactions.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so prefs and balanceText are set by the time this
        // runs; this read picks up changes made while the other screens were open.
        balance = prefs.getString("balance",null);
        balanceText.setText(balance);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow act like the back button.
        onBackPressed();
        return true;
    }
}
