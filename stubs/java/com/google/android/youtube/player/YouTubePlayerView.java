/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves. Written from the app's calls only: a FrameLayout, usable in layout XML, whose
 * initialize(key, listener) hands a player to the listener at once (or reports
 * INVALID_DEVELOPER_KEY when the key is null or empty). The player streams nothing: loadVideo
 * records the video id and a text line in the view shows which video is loaded and whether play()
 * was called. No controls, no network, no resources.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView statusText;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        statusText.setGravity(Gravity.CENTER);
        statusText.setText("No video");
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY);
            return;
        }
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            String videoId;

            @Override
            public void setPlayerStyle(PlayerStyle style) {
                // The stand-in shows no controls, so every style looks the same.
            }

            @Override
            public void loadVideo(String id) {
                videoId = id;
                statusText.setText("Video " + videoId);
            }

            @Override
            public void play() {
                if (videoId != null) {
                    statusText.setText("Playing video " + videoId);
                }
            }
        }, false);
    }
}
