/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry serves. Written from the app's calls only: the base class of the player screen, a plain
 * android.app.Activity. It adds nothing; the stand-in player needs no help from its activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
