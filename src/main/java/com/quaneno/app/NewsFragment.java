/*
 * Fragment that shows a news feed under a shimmer placeholder, with a balance bar and a
 * notification bell above it. onCreateView wires the views and click targets, then fetchNews
 * queues one Volley GET for a JSON array. The response fills the shared newsItems list with
 * NewsPojo entries and then either hands the list to CustomList or shows the empty layout.
 * onResume restarts the shimmer and refreshes the balance from "tempData", and onPause stops the
 * shimmer. CustomList loads each item's image with Picasso, shows its HTML title as plain text,
 * and opens its link in CustomTabs from either card.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    // view Objects
    RecyclerView newsList;
    /**
     * Replaced by a new adapter on each non-empty response.
     */
    CustomList adapter;
    List<NewsPojo> newsItems;
    ShimmerFrameLayout shimmerContainer;
    /**
     * Set in onCreateView; onResume reads it, which works because onResume runs after the view is
     * created.
     */
    SharedPreferences prefs;
    LinearLayout balanceTopBar, noNewsLayout;
    RelativeLayout bellLayout;
    TextView balanceText;

    //value fetched from prefs
    String balance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);


        // fetching username and token
        prefs = getActivity().getSharedPreferences("tempData",Context.MODE_PRIVATE);
        String username = prefs.getString("username",null);
        String token = prefs.getString("token",null);

        // Shimmer Initialize
        shimmerContainer = view.findViewById(R.id.shimmer_view_container);

        // view Objects initialize
        newsList = view.findViewById(R.id.recyclerView);
        balanceTopBar = view.findViewById(R.id.balanceTopBar);
        balanceText = view.findViewById(R.id.balanceText);
        noNewsLayout = view.findViewById(R.id.noNewsLL);
        bellLayout = view.findViewById(R.id.bellRL);

        //Initialize count text view
        TextView count = view.findViewById(R.id.notification_count);

        // Created before fetchNews, because the response callback clears and refills this list.
        newsItems = new ArrayList<>();

        balanceTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the balance bar opens the wallet hub, where the balance can change.
                Intent intent = new Intent(getActivity(), NewWallet.class);
                startActivity(intent);
            }
        });

        bellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bell = new Intent(getActivity(),Notifications.class);
                startActivity(bell);
            }
        });

        newsList.setHasFixedSize(true);
        newsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        fetchNews();

        return view;
    }

    private void fetchNews(){
        RequestQueue queue;
        // Each call builds its own request queue.
        queue = Volley.newRequestQueue(getActivity());
        String url = "https://api.example/8x-head-shot/khabar.php";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Clearing first means a repeated response replaces the list instead of adding
                // duplicates.
                newsItems.clear();
                try {
                    // Each item needs link, title.rendered and better_featured_image.source_url.
                    // An item without its title or image object is left out; any other missing key
                    // throws and leaves the block, so the shimmer stays up and no list or empty
                    // state is shown.
                    for (int i=0; i<response.length();i++){

                        JSONObject jsonObject = response.getJSONObject(i);

                        NewsPojo newsPojo = new NewsPojo();
                        newsPojo.setUrl(jsonObject.getString("link"));
                        JSONObject title = jsonObject.optJSONObject("title");
                        if (title == null) continue;
                        newsPojo.setTitle(title.getString("rendered"));
                        JSONObject betterFeaturedImage = jsonObject.optJSONObject("better_featured_image");
                        if (betterFeaturedImage == null) continue;
                        newsPojo.setImg_url(betterFeaturedImage.getString("source_url"));

                        newsItems.add(newsPojo);
                    }
                    // Reached when the array is empty or every item was skipped for a missing
                    // title or image.
                    if (newsItems.size()==0) {
                        shimmerContainer.stopShimmer();
                        shimmerContainer.setVisibility(View.GONE);
                        noNewsLayout.setVisibility(View.VISIBLE);
                    } else {

                        shimmerContainer.stopShimmer();
                        shimmerContainer.setVisibility(View.GONE);
                        // The adapter holds the same list object, so later changes to newsItems
                        // show up in it.
                        adapter = new CustomList(getActivity(), newsItems);
                        newsList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        noNewsLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a stack trace is printed; the shimmer stays visible and
                // neither the list nor the empty layout appears.
                error.printStackTrace();
            }
        });

        queue.add(jsonArrayRequest);
    }

    @Override
    public void onPause() {
        // Stops the animation while the fragment is not in the foreground.
        shimmerContainer.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a load the container is already GONE, so restarting the shimmer only affects a
        // hidden view.
        shimmerContainer.startShimmer();
        // Defaults to "0" when no balance is stored, so the bar shows 0 rather than an empty
        // field.
        balance = prefs.getString("balance","0");
        balanceText.setText(balance);
    }


    /**
     * Adapter over the fragment's news list; the context parameter is not stored.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<NewsPojo> newsPojos;

        public CustomList(Context applicationContext, List<NewsPojo> newsPojos) {
            this.newsPojos = newsPojos;
        }


        @Override
        public int getItemCount() {
            Log.d("NewsSize", String.valueOf(newsPojos.size()));
            return newsPojos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

            final NewsPojo newsPojo = newsPojos.get(position);

            // The banner drawable appears while the image loads and stays if the load fails.
            Picasso.get()
                    .load(newsPojo.getImg_url())
                    .placeholder(R.drawable.pubg_banner)
                    .error(R.drawable.pubg_banner)
                    .into(holder.image);

            // Titles come as HTML, so fromHtml turns markup and entities into plain text. Example:
            // "A &amp; B" becomes "A & B".
            String title = Html.fromHtml(newsPojo.getTitle()).toString();
            holder.title.setText(title);

            // Both cards open the same link through CustomTabs, using the fragment's activity.
            holder.cardTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomTabs customTabs = new CustomTabs();
                    customTabs.openTab(getActivity(),newsPojo.getUrl());
                }
            });

            holder.cardMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomTabs customTabs = new CustomTabs();
                    customTabs.openTab(getActivity(),newsPojo.getUrl());
                }
            });
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.video_news_item,viewGroup,false);
            // Views are inflated with attachToRoot set to false, so the RecyclerView attaches them
            // itself.
            return new CustomList.ListViewHolder(itemView);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            CardView cardMain, cardTop;
            ImageView image;
            TextView title;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                // Ids come from the video_news_item layout inflated in onCreateViewHolder.
                cardMain = itemView.findViewById(R.id.mainCard);
                image = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.title);
                cardTop = itemView.findViewById(R.id.mainCardTop);
            }
        }
    }

}
