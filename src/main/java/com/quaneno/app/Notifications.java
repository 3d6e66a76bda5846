/*
 * Fetches the signed-in user's notifications from the server and lists them. onCreate reads
 * username and token from "tempData", sets up the RecyclerView and starts NotificationsList. That
 * task posts both values through ServiceHandler in the background and parses the JSON array into
 * the activity's notifications list. Back on the main thread it either hands that list to
 * CustomList or hides the list and shows the empty text. The adapter is built only after the task
 * has filled the list.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's notifications, each its title, message and date, in the order the server
 * sends them (newest first). A plain text says so when there are none.
 */
public class Notifications extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * Either may be null if sign-in never stored it; ServiceHandler then sends the field empty.
     */
    String username, token;

    RecyclerView recyclerView;
    TextView noNotificationsText;
    CustomList adapter;

    /**
     * Filled only in doInBackground and read in onPostExecute, which runs after doInBackground
     * returns, so the two never touch it at the same time.
     */
    List<NotificationPojo> notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        recyclerView = findViewById(R.id.recyclerView);
        noNotificationsText = findViewById(R.id.noNotificationsText);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Notifications");
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prefs = getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        // Must exist before the task starts, since doInBackground adds to it without checking for
        // null.
        notifications = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        new NotificationsList().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like back, returning to whichever screen opened this one.
        onBackPressed();
        return true;
    }

    /**
     * Fetches the notifications off the main thread, then shows the list or the empty text.
     */
    public class NotificationsList extends AsyncTask<Void, Void, Void> {

        String url = "https://api.example/8x-head-shot/notifications.php";
        String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(Notifications.this);
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> data = new HashMap<>();
            data.put("username", username);
            data.put("token", token);
            response = serviceHandler.getData(url, data);

            try {
                // On a failed request ServiceHandler returns "", which throws here and leaves the
                // list empty, so the empty text shows. A bad item stops the loop but keeps the
                // ones before it: if the third item lacks "date", the first two are still shown.
                JSONArray listArray = new JSONArray(response);

                for (int i=0; i<listArray.length(); i++) {
                    JSONObject fetchedObject = listArray.getJSONObject(i);

                    NotificationPojo notification = new NotificationPojo();
                    notification.title = fetchedObject.getString("title");
                    notification.message = fetchedObject.getString("message");
                    notification.date = fetchedObject.getString("date");

                    // Items are appended in array order, so the list keeps the server's order.
                    notifications.add(notification);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(progressDialog.isShowing())
                progressDialog.dismiss();

            // Empty covers both a user with no notifications and any request or parse failure;
            // both look the same.
            if(notifications.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                noNotificationsText.setVisibility(View.VISIBLE);
            } else {
                // The adapter is only set here; in the empty case the RecyclerView gets no adapter
                // at all and stays hidden.
                adapter = new CustomList(notifications);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * One notification as received: title, message and date.
     */
    public static class NotificationPojo {
        String title, message, date;
    }

    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<NotificationPojo> notifications;

        public CustomList(List<NotificationPojo> notificationsList) {
            // Keeps the caller's list itself, not a copy, so its size and items are whatever that
            // list holds when bound.
            notifications = notificationsList;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            // position ranges from 0 to getItemCount() - 1, so get never runs past the end.
            NotificationPojo notification = notifications.get(position);

            holder.title.setText(notification.title);
            holder.message.setText(notification.message);
            holder.date.setText(notification.date);
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView title, message, date;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                // These ids must exist in notifications_item, or setText in onBindViewHolder fails
                // on null.
                title = itemView.findViewById(R.id.title);
                message = itemView.findViewById(R.id.message);
                date = itemView.findViewById(R.id.date);
            }
        }
    }
}
