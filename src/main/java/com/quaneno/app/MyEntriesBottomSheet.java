/*
 * Shows a player's entries for one match in a bottom sheet and lets them edit or cancel an entry.
 * When the view is created, a background task sends the match id, username and token to a list
 * endpoint. It fills the shared entries list and the canCancel flag, then binds the list to a
 * RecyclerView adapter. Each row shows edit and cancel according to canEdit and canCancel: edit
 * opens a form dialog that starts EditIGN, and cancel asks for confirmation and starts
 * CancelMatchEntry. When either task gets status "1", it closes the sheet and writes its results
 * into the "tempData" preferences.
 */
package com.quaneno.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.roger.catloadinglibrary.CatLoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint rule against fragments with non-default constructors; the constructor below
 * also copies its values into the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class MyEntriesBottomSheet extends BottomSheetDialogFragment {

    RecyclerView recyclerView;
    CustomList adapter;
    List<MyEntriesPojo> entries;
    String matchId;
    String username;
    String token;
    /**
     * Compared with "yes" on every row bind, so it must be non-null before the list is shown.
     */
    String canEdit;
    String gameUsername;
    String gameName;
    String characterId;
    /**
     * URL-encoded form of gameUsername, set by the submit button just before EditIGN starts;
     * EditIGN sends it as game_userid.
     */
    String encodedGameUsername;
    SharedPreferences prefs;
    TextView noEntriesText, matchIdText;
    NestedScrollView scrollView;
    ImageView closeButton;
    /**
     * Stays "no" unless the list response supplies can_cancel; every row bind reads it to decide
     * which buttons show.
     */
    String canCancel = "no";
    /**
     * An empty value makes the help link in the edit dialog fall back to a page chosen by game
     * name.
     */
    String helpUrl = "";

    public MyEntriesBottomSheet(String matchId, String username, String token, String gameName, String canEdit, String helpUrl) {
        this.matchId = matchId;
        this.username = username;
        this.token = token;
        this.gameName = gameName;
        this.canEdit = canEdit;
        this.helpUrl = helpUrl;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("matchId", matchId);
        args.putString("username", username);
        args.putString("token", token);
        args.putString("gameName", gameName);
        args.putString("canEdit", canEdit);
        args.putString("helpUrl", helpUrl);
        setArguments(args);
    }

    /**
     * Used when the framework recreates the fragment; the fields keep their declared defaults
     * until onCreate reads the arguments.
     */
    public MyEntriesBottomSheet() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            // Each lookup falls back to the field's current value, so a missing key keeps what the
            // constructor set.
            matchId = getArguments().getString("matchId", matchId);
            username = getArguments().getString("username", username);
            token = getArguments().getString("token", token);
            gameName = getArguments().getString("gameName", gameName);
            canEdit = getArguments().getString("canEdit", canEdit);
            helpUrl = getArguments().getString("helpUrl", helpUrl);
        }

        // Set in onCreate because the dialog is built after this point and picks up the style when
        // it is created.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_entries_bottomsheet, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        closeButton = view.findViewById(R.id.closeBtn);
        noEntriesText = view.findViewById(R.id.noEntriesText);
        matchIdText = view.findViewById(R.id.matchID);
        scrollView = view.findViewById(R.id.scroll);
        // A new list for each view; the list task appends to it and the adapter later holds this
        // same reference.
        entries = new ArrayList<>();
        matchIdText.setText("Match #" + matchId);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Started only after all views are looked up, because onPostExecute writes to scrollView,
        // noEntriesText and recyclerView.
        new MyEntriesLists().execute();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;

    }

    /**
     * Loads the user's entries for this match. It shows a loading view, posts the request on a
     * worker thread, parses the reply into entries and canCancel, then switches between the list
     * and the empty-state text.
     */
    public class MyEntriesLists extends AsyncTask<Void, Void, Void> {

        private String listUrl = "https://games.example/8x-head-shot/lllozzz/gas-can.php";
        String responseBody, status;
        CatLoadingView loadingView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            // The sheet must be attached when execute is called, since getActivity() supplies the
            // fragment manager here.
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> parms = new HashMap<>();

            parms.put("match_id", matchId);
            parms.put("username", username);
            parms.put("token", token);

            // The body is parsed as one JSON object holding the one-element arrays "status" and
            // "can_cancel" and the array "my_entries".
            responseBody = sh.getData(listUrl, parms);

            try {
                JSONObject json = new JSONObject(responseBody);
                status = json.getJSONArray("status").getJSONObject(0).getString("status");

                // can_cancel is read before the status check, so a reply without it throws here
                // and skips the entries even when status is "1".
                JSONObject canCancelObject = json.getJSONArray("can_cancel").getJSONObject(0);

                canCancel = canCancelObject.getString("can_cancel");

                // Any status other than "1" leaves entries empty, which onPostExecute shows as the
                // no-entries text.
                if (status.equals("1")) {

                    JSONArray jsonArray = json.getJSONArray("my_entries");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        MyEntriesPojo pojo = new MyEntriesPojo();

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        pojo.setEntryID(jsonObject.getString("id"));
                        // The raw ign is kept as received because the cancel request sends it; the
                        // decoded copy below is what the row shows and the edit form prefills.
                        pojo.setInGameName(jsonObject.getString("ign"));
                        pojo.setCharacterID(jsonObject.getString("cid"));

                        try {
                            // URL decoding, for example "Ace%20One" or "Ace+One" becomes "Ace
                            // One".
                            pojo.setDecodedIGN(URLDecoder.decode(jsonObject.getString("ign"), "UTF8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        entries.add(pojo);
                    }
                }

            } catch (JSONException es) {
                es.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            loadingView.dismissAllowingStateLoss();

            // Decides on the list size alone, so a reply that failed to parse looks the same as
            // having no entries.
            if (entries.size() > 0) {

                scrollView.setVisibility(View.VISIBLE);
                noEntriesText.setVisibility(View.GONE);
                // The adapter wraps the same list the task filled, so no copy is made.
                adapter = new CustomList(getActivity(), entries);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                noEntriesText.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row adapter over the shared entries list; each row shows the decoded name and wires its edit
     * and cancel buttons to this sheet's dialog and task.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<MyEntriesPojo> entries;

        /**
         * The context argument is not stored; rows inflate from their parent's context.
         */
        public CustomList(Context context, List<MyEntriesPojo> objects) {
            entries = objects;
        }

        @Override
        public int getItemCount() {
            // Logs the current size each time the RecyclerView asks for the count.
            Log.d("My Entries List", String.valueOf(entries.size()));
            return entries.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

            final MyEntriesPojo pojo = entries.get(position);

            // Button rules: canEdit and canCancel both "yes" shows edit only, canCancel "no" hides
            // both, and any other mix shows both. For example, canEdit "no" with canCancel "yes"
            // fails the first two tests, so both buttons appear.
            if (canEdit.equals("yes") && canCancel.equals("yes")) {

                holder.cancelButton.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.VISIBLE);

            } else if (canCancel.equals("no")) {

                holder.cancelButton.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.GONE);

            } else {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.editButton.setVisibility(View.VISIBLE);
            }

            holder.inGameNameText.setText("•  " + pojo.getDecodedIGN());
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the sheet's own username, token, matchId and gameName; the row
                    // supplies the entry id, decoded name and character id that prefill the form.
                    showEditAlert(getActivity(), username, token, pojo.getEntryID(), pojo.getDecodedIGN(), pojo.getCharacterID(), matchId, gameName);
                }
            });

            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
                    ab.setMessage("Are you sure you want to cancel this entry?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Sends the raw ign as received from the list, not the decoded
                                    // one shown in the row.
                                    new CancelMatchEntry(pojo.getEntryID(), pojo.getInGameName(), matchId).execute();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_entries_item, parent, false);

            return new ListViewHolder(view);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView inGameNameText, editButton, cancelButton;

            public ListViewHolder(View itemView) {
                super(itemView);

                inGameNameText = itemView.findViewById(R.id.ingamename);
                cancelButton = itemView.findViewById(R.id.cancelButton);
                editButton = itemView.findViewById(R.id.editButton);

            }
        }

    }

    /**
     * Builds and shows the edit form for one entry. Its username and token parameters overwrite
     * the sheet's fields, which EditIGN reads later. A valid submit stores the username, its
     * encoded form and the character id on the sheet, then starts EditIGN.
     */
    public void showEditAlert(final Context context, final String username, String token, final String entryID, String inGameName, String characterId, final String matchId, String gameName) {

        this.token = token;
        this.username = username;

        // Inflated without a parent because the dialog hosts the view.
        final View view = LayoutInflater.from(context).inflate(R.layout.joinprompt, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        TextInputEditText memberGameIDEditText = view.findViewById(R.id.gameID);
        TextInputEditText characterIDEditText = view.findViewById(R.id.characterID);
        Button joinButton = view.findViewById(R.id.next);
        TextInputLayout textInputLayout = view.findViewById(R.id.editText);
        Button cancelButton = view.findViewById(R.id.cancel);
        final TextView memberErrorTextView = view.findViewById(R.id.textError);
        TextView findPubgId = view.findViewById(R.id.findPUBGID);
        TextView acceptPolicy = view.findViewById(R.id.acceptPolicy);
        TextView titleText = view.findViewById(R.id.title);

        joinButton.setText("Submit");

        // With an empty game name, the layout's own title, hint and help text stay as they are.
        if (!gameName.isEmpty()) {
            titleText.setText("Enter " + gameName + " Details");
            textInputLayout.setHint(gameName + " Username");
            findPubgId.setText("How to Find " + gameName + " Username & Character ID?");
        }

        acceptPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CustomTabs cs = new CustomTabs();
                cs.openTab(context, "https://games.example/fair-play.php");
            }
        });

        // Back and outside touches do not cancel the dialog; the key listener below closes it on
        // back instead.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        memberGameIDEditText.setText(inGameName);
        characterIDEditText.setText(characterId);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        findPubgId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String finalUrl = helpUrl;

                // A supplied helpUrl wins; otherwise the page is picked by exact match on
                // gameName, with a general page for any other name.
                if (helpUrl.isEmpty()) {

                    if (gameName.equals("PUBG Mobile")) {

                        finalUrl = "https://games.example/how-to-find-pubg-mobile-username-ign-and-id.php";

                    } else if (gameName.equals("Free Fire")) {

                        finalUrl = "https://games.example/how-to-find-free-fire-username-ign-and-id.php";

                    } else if (gameName.equals("PUBG Mobile Lite")) {

                        finalUrl = "https://games.example/how-to-find-pubg-mobile-lite-username-ign-and-id.php";

                    } else {
                        finalUrl = "https://games.example/blog/how-to-find-game-username.php";
                    }
                }

                CustomTabs cs = new CustomTabs();
                cs.openTab(context, finalUrl);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Dismisses itself on back because the dialog is not cancellable; returning false
                // still passes the key on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gameUsername = memberGameIDEditText.getText().toString();
                MyEntriesBottomSheet.this.characterId = characterIDEditText.getText().toString();

                // An empty name or any space is rejected and the dialog stays open showing the
                // error; "Ace One" fails, "AceOne" passes.
                if (gameUsername.isEmpty() || gameUsername.contains(" ")) {

                    memberErrorTextView.setVisibility(View.VISIBLE);
                    memberErrorTextView.setText("Invalid Game Username. Retry.");

                } else {

                    try {
                        // Form encoding, for example "a#b" becomes "a%23b"; spaces never reach
                        // here because of the check above.
                        encodedGameUsername = URLEncoder.encode(gameUsername, "UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The activity is passed as the task's context, which it later uses for
                    // preferences and messages.
                    new EditIGN(getActivity(), gameUsername, MyEntriesBottomSheet.this.characterId, entryID, matchId).execute();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        // Clears the window background so that only the inflated layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Sends the edited username and character id for one entry. On status "1" it closes the sheet
     * and saves the new values; otherwise it toasts the server's message.
     */
    public class EditIGN extends AsyncTask<Void, Void, Void> {

        Context context;
        String responseBody, characterId, entryId, matchId, status, message;
        String editUrl = "https://games.example/8x-head-shot/lllozzz/edit-gas-can.php";
        CatLoadingView loadingView;

        /**
         * gameID is not stored; doInBackground sends the sheet's encodedGameUsername instead, so
         * that field must be set before execute.
         */
        public EditIGN(Context context, String gameID, String characterId, String entryId, String matchId) {
            this.context = context;
            this.characterId = characterId;
            this.entryId = entryId;
            this.matchId = matchId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> pairs = new HashMap<>();

            pairs.put("username", username);
            pairs.put("token", token);
            pairs.put("match_id", matchId);
            pairs.put("entry_id", entryId);
            pairs.put("game_userid", encodedGameUsername);
            pairs.put("game_characterid", characterId);

            responseBody = sh.getData(editUrl, pairs);

            try {
                // Expects a flat object with "status" and "msg"; on a parse error status stays
                // null and onPostExecute takes the else branch.
                JSONObject json = new JSONObject(responseBody);
                status = json.getString("status");
                message = json.getString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            loadingView.dismissAllowingStateLoss();

            // Comparing from the literal tolerates a null status.
            if ("1".equals(status)) {

                dismissAllowingStateLoss();
                // Saves the plain, unencoded username and the character id under game_userid and
                // game_characterID.
                prefs = context.getSharedPreferences("tempData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("game_userid", gameUsername);
                editor.putString("game_characterID", MyEntriesBottomSheet.this.characterId);
                editor.apply();
                new ActionAlertMessage().CAlertDialog(context, "Edit Successful", "success", 3000);

            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cancels one entry. On status "1" it closes the sheet, stores the returned wallet value as
     * "balance" in "tempData" and shows a confirmation plus the server message.
     */
    public class CancelMatchEntry extends AsyncTask<Void, Void, Void> {

        private String cancelUrl = "https://games.example/8x-head-shot/lllozzz/cancel-gas-can.php";
        String responseBody, wallet, status, message, entryId, ign, matchId;
        CatLoadingView loadingView;

        public CancelMatchEntry(String entryId, String ign, String matchId) {
            this.entryId = entryId;
            this.ign = ign;
            this.matchId = matchId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> parms = new HashMap<>();

            parms.put("match_id", matchId);
            parms.put("entry_id", entryId);
            parms.put("username", username);
            parms.put("token", token);
            parms.put("ign", ign);

            responseBody = sh.getData(cancelUrl, parms);

            try {
                JSONObject json = new JSONObject(responseBody);
                status = json.getString("status");
                message = json.getString("msg");
                // The keys are read in order, so a missing key stops parsing and leaves the later
                // fields null.
                wallet = json.getString("wallet");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            loadingView.dismissAllowingStateLoss();

            if ("1".equals(status)) {

                dismissAllowingStateLoss();
                prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The wallet string from the reply replaces the stored balance as is.
                editor.putString("balance", wallet);
                editor.apply();
                new ActionAlertMessage().CAlertDialog(getActivity(), "Cancelled", "success", 3000);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
