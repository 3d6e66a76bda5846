/*
 * Plays a single YouTube video whose id comes in the launching intent's "videoID" extra. onCreate
 * reads the player key from the "tempData" preferences and starts initialising the player view. On
 * success, the listener loads and plays the video; on failure, it shows the library's result in a
 * toast and logs it.
 */
package com.quaneno.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubeActivity extends YouTubeBaseActivity {
    String apiKey = "exampleYouTubeKey", videoId;
    YouTubePlayerView playerView;
    YouTubePlayer.OnInitializedListener initListener;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        playerView = findViewById(R.id.youTubePlayerView);
        preferences = getSharedPreferences("tempData", MODE_PRIVATE);
        // The stored key replaces the field's initial value, and the same default is used when no
        // key has been saved.
        apiKey = preferences.getString("ytKey", "exampleYouTubeKey");
        Intent intent = getIntent();
        videoId = intent.getStringExtra("videoID");
        initListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                YouTubePlayer youTubePlayer, boolean b) {
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                youTubePlayer.loadVideo(videoId);
                youTubePlayer.play();
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult youTubeInitializationResult) {
                String errorMsg = youTubeInitializationResult.toString();
                Toast.makeText(YouTubeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                Log.d("YouTubeError:", errorMsg);
            }
        };
        // Initialisation completes later through initListener, so videoId has to be set before
        // this call, which is why it is read first.
        playerView.initialize(apiKey, initListener);
    }
}
