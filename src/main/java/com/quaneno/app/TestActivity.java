/*
 * Shows a menu of nine images, loaded by Picasso from fixed web addresses, under a card with a
 * single-line scrolling title. Tapping the card opens TournamentBaseActivity. The Up arrow acts
 * like the back button.
 */
package com.quaneno.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;

public class TestActivity extends AppCompatActivity {
    ImageView image1, image2, image3, image4, image5, image6, image7, image8, image9;
    MaterialCardView mainCard;
    TextView bgmiText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        image5 = findViewById(R.id.image5);
        image6 = findViewById(R.id.image6);
        image7 = findViewById(R.id.image7);
        image8 = findViewById(R.id.image8);
        image9 = findViewById(R.id.image9);

        mainCard=findViewById(R.id.mainCardTop);
        bgmiText=findViewById(R.id.bgmiText);
        // A TextView marquee scrolls only when it is single-line, set to MARQUEE ellipsizing and
        // selected. The repeat limit of 1 makes the text scroll through once and then stop.
        bgmiText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        bgmiText.setSelected(true);
        bgmiText.setSingleLine(true);
        bgmiText.setMarqueeRepeatLimit(1);

        // Each image shows the bid2win_final drawable while its download runs and keeps it if the
        // download fails. This way no slot is left empty.
        Picasso.get().load("https://www.apklinker.com/wp-content/uploads/2021/06/BATTLEGROUNDS_MOBILE_INDIA-320x320.png").placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(image1);
        Picasso.get().load("https://play-lh.googleusercontent.com/k9mpwqPYChfePRtUlTSEkX73TCDnwyvSkD5AvsdUTAQ4H0c2OAIEiiiUwrVEd7_k1E8").placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(image2);
        Picasso.get().load("https://www.freefirepc.com/wp-content/uploads/2018/04/29512697_1980717161957463_7504846571549823158_n.jpg").placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(image3);
        Picasso.get().load("https://tournament-host.example/asset/call-of-duty-app-logo.jpg").placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(image4);
        Picasso.get().load("https://tournament-host.example/asset/ludo-king.webp").placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(image5);
        Picasso.get().load("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcQo0wgZwkONNNYaivEZBVam1Lrz5C8BhzALRQ&usqp=CAU").placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(image6);
        Picasso.get().load("https://lh5.googleusercontent.com/9BTgxBeWTnTqa6qDopildQCXVLOS-_M8jti24Z3HNeYeBjqWM-zedRaV_viIamkh0nmA4eTm0BShxyhXpoH5P6SjzSrljlVGo4ULnJRonZbNxCJjF_HQtHVdMFNy4B7H9ooe-3DZ").placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(image7);
        Picasso.get().load("https://apksshare.com/wp-content/uploads/2021/04/PUBG-MOBILE-LITE-0.21.0-APK-MOD-Download-UNLIMITED-MONEY.png").placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(image8);
        Picasso.get().load("https://upload.wikimedia.org/wikipedia/en/thumb/a/ae/Fortnite_Save_The_World.jpg/220px-Fortnite_Save_The_World.jpg").placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(image9);

        // Starts TournamentBaseActivity with no extras and leaves this activity on the back stack
        // beneath it.
        mainCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TestActivity.this, TournamentBaseActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
}
