/*
 * Lists the videos of one category, fetched as JSON from a server, with a shimmer placeholder
 * until the answer arrives and an empty layout when nothing usable comes back. onCreateView binds
 * the views and starts the request; the response callback turns each item's snippet into a
 * NewsPojo and hands the list to CustomList. Tapping a card opens YouTubeActivity with that
 * video's id. The top bar shows the balance stored in the "tempData" preferences, read again on
 * every resume, and links to the wallet and notification screens.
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment {

    RecyclerView recyclerView;
    CustomList adapter;
    ShimmerFrameLayout shimmerLayout;
    LinearLayoutManager layoutManager;
    Toolbar toolbar;
    List<NewsPojo> newsList;
    LinearLayout noNewsLayout;
    String category, balance;
    SharedPreferences prefs;
    TextView balanceText;
    LinearLayout topBar;
    RelativeLayout bellLayout;

    public VideosFragment(String category){
        this.category= category;
        // Kept as arguments too, so the system can make the page again after a restart.
        Bundle args = new Bundle();
        args.putString("category", category);
        setArguments(args);
    }

    /**
     * Used when the system makes the fragment again; category is then filled only from the
     * arguments that the other constructor stored.
     */
    public VideosFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            // The current category is the fallback if the argument is missing.
            category = getArguments().getString("category", category);
        }
        View view= inflater.inflate(R.layout.fragment_videos, container, false);
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);

        shimmerLayout= view.findViewById(R.id.shimmer_view_container);
        recyclerView= view.findViewById(R.id.recyclerView);
        topBar= view.findViewById(R.id.balanceTopBar);
        balanceText= view.findViewById(R.id.balanceText);
        noNewsLayout= view.findViewById(R.id.noNewsLL);
        bellLayout= view.findViewById(R.id.bellRL);
        toolbar= view.findViewById(R.id.toolbar);

        newsList= new ArrayList<>();

        // The guides category shows its list without the toolbar.
        if(category.equals("guides"))
            toolbar.setVisibility(View.GONE);

        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(getActivity(), NewWallet.class);
                startActivity(intent);
            }
        });

        bellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(getActivity(), Notifications.class);
                startActivity(intent);
            }
        });

        layoutManager= new LinearLayoutManager(getActivity());
        // Tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        loadVideos();

        return view;
    }

    private void loadVideos(){
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The category is sent as the name query parameter, so each category gets its own list
        // from the server.
        String url = "https://videos.example/8x-head-shot/videos.php?name="+category;

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
           (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // Cleared first so a repeated response does not add its items twice to the
                    // list the adapter shows.
                    newsList.clear();

                    try {

                        // A missing items array throws JSONException, which skips the branches
                        // below, so the shimmer keeps running and neither layout is shown.
                        JSONArray jsonArray= response.getJSONArray("items");

                        for(int i=0; i<jsonArray.length(); i++) {

                            NewsPojo video = new NewsPojo();

                            JSONObject json_data = jsonArray.getJSONObject(i);

                            if(json_data.has("snippet")) {

                                JSONObject snippetObject = json_data.getJSONObject("snippet");

                                // An item is kept only if its snippet has title, thumbnails and
                                // resourceId; a missing standard thumbnail or videoId still keeps
                                // it, with that field left unset.
                                if(snippetObject.has("title") && snippetObject.has("thumbnails") && snippetObject.has("resourceId")) {

                                    video.setTitle(snippetObject.getString("title"));

                                    JSONObject json_data1 = snippetObject.getJSONObject("thumbnails");

                                    if(json_data1.has("standard")) {
                                        JSONObject standardObject = json_data1.getJSONObject("standard");

                                        if(standardObject.has("url"))
                                            video.setImg_url(standardObject.getString("url"));
                                    }

                                    json_data1 = snippetObject.getJSONObject("resourceId");

                                    if(json_data1.has("videoId"))
                                        video.setVideo_id(json_data1.getString("videoId"));

                                    newsList.add(video);
                                }
                            }
                        }

                        // Both branches stop and hide the shimmer; they differ only in showing the
                        // empty layout or the list.
                        if (newsList.size()==0) {

                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);

                            noNewsLayout.setVisibility(View.VISIBLE);

                        }
                        else {

                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);

                            // A new adapter is made on each response and is given newsList itself,
                            // the same list this callback clears and fills.
                            adapter = new CustomList(getActivity(), newsList);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                            noNewsLayout.setVisibility(View.GONE);
                        }
                    }

                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error only the stack trace is printed, and the
                        // screen keeps its shimmer.
                        error.printStackTrace();
                    }
                }
            );

        queue.add(jsonObjectRequest);
    }

    @Override
    public void onPause() {
        // Stops the shimmer animation while the page is not in front; onResume starts it again.
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume, even after the list has loaded, when the shimmer layout is
        // already hidden.
        shimmerLayout.startShimmer();

        // Read on each resume so the balance follows changes made on other screens, such as the
        // wallet; "0" when nothing is stored.
        balance = prefs.getString("balance", "0");
        balanceText.setText(balance);

    }

    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        /**
         * The list itself, as given to the constructor; its size is the item count.
         */
        List<NewsPojo> items;

        public CustomList(Context context, List<NewsPojo> items){
            this.items = items;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            CardView mainCard, topCard;
            ImageView thumbnail;
            TextView title;

            public ListViewHolder(View itemView) {
                super(itemView);
                mainCard= itemView.findViewById(R.id.mainCard);
                thumbnail= itemView.findViewById(R.id.image);
                title= itemView.findViewById(R.id.title);
                topCard= itemView.findViewById(R.id.mainCardTop);
            }
        }

        @NonNull @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_news_item, parent, false);
            return new ListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final @NonNull ListViewHolder holder, final int position) {

            final NewsPojo news = items.get(position);

            // The banner image shows while the thumbnail loads and stays if loading it fails.
            Picasso.get().load(news.getImg_url())
                    .placeholder(R.drawable.pubg_banner)
                    .error(R.drawable.pubg_banner)
                    .into(holder.thumbnail);

            // Titles may carry HTML entities, so they are decoded to plain text before display.
            String text= Html.fromHtml(news.getTitle()).toString();

            holder.title.setText(text);

            // The top card and the main card both open the player with this item's video id.
            holder.topCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent= new Intent(getActivity(), YouTubeActivity.class);
                    intent.putExtra("videoID", news.getVideo_id());
                    startActivity(intent);
                }
            });

            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent= new Intent(getActivity(), YouTubeActivity.class);
                    intent.putExtra("videoID", news.getVideo_id());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Logs the count on every call, which the RecyclerView makes often during layout.
            Log.d("VideosSize", String.valueOf(items.size()));
            return items.size();
        }
    }
}
