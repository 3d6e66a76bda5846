package com.quaneno.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shown instead of the home screen when the dashboard says the user's account is suspended.
 * ListGamesFragment starts it as the only task, with no extras.
 */
public class AccountSuspended extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_suspended);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Account Suspended");
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
    }
}
