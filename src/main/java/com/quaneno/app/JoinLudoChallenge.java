/*
 * Hosts the challenge flow. It opens a WebSocket first, then reads the challenge details from
 * intent extras, with fallbacks, and puts one of three fragments into main_container according to
 * the "challengeCreateOrAccept" extra. For creating or accepting a challenge, the open socket is
 * handed to EnterLudoNameFragment. For the creator view, the socket is closed at once. For the
 * acceptor view, the socket stays open but no fragment gets it. The socket listener only logs,
 * reconnects on failure, and the current socket is closed again in onDestroy.
 */
package com.quaneno.app;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class JoinLudoChallenge extends AppCompatActivity {

    /**
     * 1000 is the standard WebSocket code for a normal closure; it is sent both when this screen
     * closes the socket and when it answers a close from the server.
     */
    static final int NORMAL_CLOSURE_STATUS = 1000;

    /**
     * These defaults are shown when an extra is missing: room id "0000000", challenger name "Test
     * Name" and an empty challenge id and opponent name. challengeAction and challengeAmount have
     * no default and stay null.
     */
    String challengeAction, challengeId = "", challengeAmount, challengeRoomId = "0000000", challengerIgn = "Test Name", opponentIgn = "";
    WebSocket webSocket;
    OkHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_ludo_challenge);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Ludo King Challenge");
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The socket is opened before the fragment is chosen, so webSocket is already set when it
        // is passed to EnterLudoNameFragment below.
        startWS();

        challengeAction = getIntent().getStringExtra("challengeCreateOrAccept");


        if(getIntent().hasExtra("challenge_id")){
            challengeId = getIntent().getStringExtra("challenge_id");
        }
        if(getIntent().hasExtra("challengeAmount")){
            challengeAmount = getIntent().getStringExtra("challengeAmount");
        }
        if(getIntent().hasExtra("challengeRoomID")){
            challengeRoomId = getIntent().getStringExtra("challengeRoomID");
        }

        if(getIntent().hasExtra("challengeByIGN")){
            challengerIgn = getIntent().getStringExtra("challengeByIGN");
        }

        if(getIntent().hasExtra("opponentIGN")){
            opponentIgn = getIntent().getStringExtra("opponentIGN");
        }

        // "AcceptChallenge" and "CreateChallenge" share the name entry screen. Any action other
        // than the four handled here leaves the container empty.
        if(challengeAction.equals("AcceptChallenge") || challengeAction.equals("CreateChallenge")) {
            EnterLudoNameFragment enterGameFragment = new EnterLudoNameFragment(challengeAction, challengeAmount, challengeId, webSocket);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container,enterGameFragment)
                    .commit();
        }else if(challengeAction.equals("ChallengeCreator")){
            // The creator view gets no socket, so the connection opened in onCreate is closed
            // before the fragment is shown.
            closeSocket();
            CreateLudoRoomFragment createLudoRoomFragment = new CreateLudoRoomFragment(challengeId, challengeAmount, challengerIgn, challengeRoomId, challengeAction, true);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, createLudoRoomFragment)
                    .commit();
        }else if(challengeAction.equals("ChallengeAcceptor")){
            // The acceptor view gets no socket; the connection stays open until onDestroy closes
            // it.
            JoinLudoRoomFragment joinLudoRoomFragment = new JoinLudoRoomFragment(opponentIgn, challengerIgn, challengeRoomId, challengeAction, challengeId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, joinLudoRoomFragment)
                    .commit();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This closes whatever socket webSocket holds now, which after a reconnect is the newest
        // one.
        closeSocket();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts the same as the back button.
        onBackPressed();

        return true;
    }

    private void closeSocket() {
        webSocket.close(NORMAL_CLOSURE_STATUS, "Goodbye!");
    }

    /**
     * Each call builds a new client and replaces webSocket; onFailure calls this again to
     * reconnect.
     */
    public void startWS(){

        httpClient = new OkHttpClient();
        Request request = new Request.Builder().url("wss://app-server.example:8443").build();
        ChallengeSocketListener challengeSocketListener = new ChallengeSocketListener();
        webSocket = httpClient.newWebSocket(request, challengeSocketListener);
        // The client's dispatcher executor is shut down right after the connection is queued, so
        // this client takes no further calls.
        httpClient.dispatcher().executorService().shutdown();
    }

    /**
     * OkHttp calls these methods on its own background threads, not on the main thread. None of
     * them changes the UI or passes messages to a fragment; they only log.
     */
    private final class ChallengeSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Log.d("WSOutput", "Websocket Established Successfully");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Log.d("WSOutputMsg", text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            // Binary frames are logged as hex text.
            Log.d("WSOutputMsgBytes", bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the server's close frame with the normal code completes the closing
            // handshake from this side.
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
            Log.d("WSOutput", code+"|"+reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {

            Log.d("WSOutput", "WebSocket Failed or Disconnected");
            // Reconnects on every failure until the screen is destroyed, and replaces webSocket. A
            // fragment already given the old socket keeps that old reference.
            if (!isDestroyed()) startWS();
        }
    }
}
