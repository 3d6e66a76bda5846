/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves. Written from the app's calls only: why a player could not start. The stand-in
 * player fails only when it is given no developer key.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    INVALID_DEVELOPER_KEY
}
