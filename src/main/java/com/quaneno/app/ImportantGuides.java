/*
 * Shows a toolbar titled "Important Guides" with an up button, and puts a VideosFragment in
 * "guides" mode into mainContainer; up navigation acts as the back button.
 */
package com.quaneno.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ImportantGuides extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_guides);






        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Important Guides");
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        VideosFragment selectedFragment = new VideosFragment("guides");


        getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer,
                selectedFragment).commit();




    }



    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen through the normal back path, and returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
