/*
 * Shows earn offers as tappable banners, plus the saved balance and a notification count. Each
 * time the fragment resumes it starts the shimmer placeholder, shows the balance stored in the
 * tempData preferences and runs OffersList, which sends the saved username and token to the
 * server, parses a JSON array into EarnPojo items on a background thread, then on the main thread
 * fills the RecyclerView through a new CustomList or shows the empty layout. Tapping a banner
 * either starts an app activity built from the offer's fields or opens the offer URL in a Custom
 * Tab. The offers field is shared between the task and the adapter.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnFragment extends Fragment {

    // Server and User Details
    String token;
    String username;
    SharedPreferences prefs;

    // ShimmerFrameLayout
    ShimmerFrameLayout mShimmerViewContainer;

    // XML Init - Earn n Refer
    RecyclerView offersRecycler;
    List<EarnPojo> offers;
    LinearLayout balanceBar;
    TextView balanceText, notificationCount;
    LinearLayout noOffersLayout;

    // Balance
    String balance;

    // XML Init - Bell Layout
    RelativeLayout bellLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_earn, container, false);

        // username and token are read once per view creation and reused by every OffersList run
        // and banner click; they are null if never saved.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);

        // Init - Earn n Refer
        offersRecycler = view.findViewById(R.id.recyclerView);
        balanceBar = view.findViewById(R.id.balanceTopBar);
        balanceText = view.findViewById(R.id.balanceText);
        noOffersLayout = view.findViewById(R.id.noOffersLL);

        // Init - Bell View
        bellLayout = view.findViewById(R.id.bellRL);
        notificationCount = view.findViewById(R.id.notification_count);

        offers = new ArrayList<>();

        balanceBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent walletNew = new Intent(getActivity(), NewWallet.class);
                startActivity(walletNew);
            }
        });

        // Bell View Call Activity
        bellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notifications = new Intent(getActivity(), Notifications.class);
                startActivity(notifications);
            }
        });

        offersRecycler.setHasFixedSize(true);
        offersRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onPause() {
        mShimmerViewContainer.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mShimmerViewContainer.startShimmer();

        // Shows the last balance stored in preferences, or "0" if none, without waiting for the
        // server.
        balance = prefs.getString("balance", "0");
        balanceText.setText(balance);

        // A new task runs on every resume, so the list is fetched again each time the user comes
        // back.
        new OffersList().execute();
    }

    public class OffersList extends AsyncTask<Void, Void, Void> {
        String url = "https://api.example/8x-head-shot/uc.php";
        String response;
        /**
         * Set from each parsed object, so the last object's value wins; it stays null when the
         * array is empty or parsing fails before the first object.
         */
        String notificationStatus;

        @Override
        protected void onPreExecute() {
            // Replacing the list leaves an adapter from an earlier run holding its old list,
            // untouched while doInBackground adds to this new one off the main thread.
            super.onPreExecute();

            // Clear List First
            offers = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);

            response = sh.getData(url, params);

            try {
                // A response that is not a JSON array, or an object missing type, banner_url,
                // offer_url or notification_status, throws JSONException; offers added before it
                // stay in the list and the rest are skipped.
                JSONArray array = new JSONArray(response);

                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i);

                    EarnPojo earnPojo = new EarnPojo();
                    earnPojo.setType(object.getString("type"));
                    earnPojo.setBanner(object.getString("banner_url"));
                    earnPojo.setOfferURL(object.getString("offer_url"));

                    // activity_class is optional, so intentClass stays null for offers without it.
                    if(object.has("activity_class")){
                        earnPojo.setIntentClass(object.getString("activity_class"));
                    }

                    notificationStatus = object.getString("notification_status");

                    offers.add(earnPojo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Compared as text; a null status, when no object was read, also takes the else branch
            // and shows the count view.
            if("0".equals(notificationStatus)){

                notificationCount.setText(notificationStatus);
                notificationCount.setVisibility(View.GONE);

            }else{

                notificationCount.setText(notificationStatus);
                notificationCount.setVisibility(View.VISIBLE);

            }

            // Either way the shimmer stops; the empty layout shows when no offers were parsed,
            // which includes a failed or unparsable response.
            if (offers.size() == 0) {
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                noOffersLayout.setVisibility(View.VISIBLE);
            } else {

                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);

                // Create a CustomList
                adapter = new CustomList(getActivity(), offers);
                // A fresh adapter is set on each run, bound to the list this run just filled.
                offersRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                noOffersLayout.setVisibility(View.GONE);

            }

        }
    }

    CustomList adapter;

    /**
     * Binds each EarnPojo to a banner row and decides what a tap does from the offer's type.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<EarnPojo> items;

        /**
         * Keeps a reference to the given list, not a copy; the context argument is not stored.
         */
        public CustomList(Context context, List<EarnPojo> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.earn_item, parent, false);

            return new ListViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Logs the current size each time the adapter is asked for it.
            Log.d("List Size", String.valueOf(items.size()));
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

            EarnPojo pojo = items.get(position);

            // Picasso loads the banner URL into the row's image, showing the bundled placeholder
            // while loading and on failure.
            Picasso.get()
                    .load(pojo.getBanner())
                    .placeholder(R.drawable.pubg_banner)
                    .error(R.drawable.pubg_banner)
                    .into(holder.banner);

            holder.banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Type "intent" starts an app activity, "webview" opens a Custom Tab, and any
                    // other type does nothing on tap.
                    if (pojo.getType().equals("intent")) {

                        String className = pojo.getIntentClass();

                        // Short names get the package prefix, e.g. "NewWallet" becomes
                        // "com.quaneno.app.NewWallet"; names already containing the package are
                        // used as they are.
                        if(!className.contains("com.quaneno.app")){
                            className = "com.quaneno.app." + className;
                        }

                        Intent intent = null;

                        try {
                            intent = new Intent(getActivity(), Class.forName(className));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        // A class the app doesn't have opens nothing.
                        if (intent == null) return;

                        String parameters = pojo.getOfferURL();

                        // For intent offers, the offer URL holds extras as "key:value" pairs separated by commas
                        if(!parameters.isEmpty()) {

                            // Worked example: "a:1,b:x:y,c" gives extras a="1", b="x:y" (the split
                            // limit of 2 keeps later colons in the value) and c="" for a pair with
                            // no colon.
                            String[] param = parameters.split(",");

                            for (int i = 0; i < param.length; i++) {
                                String[] value = param[i].split(":", 2);
                                intent.putExtra(value[0], value.length > 1 ? value[1] : "");
                            }

                        }

                        startActivity(intent);
                    } else if (pojo.getType().equals("webview")) {

                        // The username is appended as a query string, e.g. offer URL "page" and
                        // username "sam" give "page?username=sam".
                        String url = pojo.getOfferURL() + "?username=" + username;
                        new CustomTabs();
                        CustomTabs.openTab(getActivity(), url);

                    }

                }
            });

        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            ImageView banner;

            public ListViewHolder(View itemView) {

                super(itemView);
                banner = itemView.findViewById(R.id.offerBanner);

            }
        }

    }

}
