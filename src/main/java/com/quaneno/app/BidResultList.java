/*
 * Lists the user's finished bids, read from the game server, as cards that open a details screen.
 * onCreateView reads username and token from the tempData preferences, sets up the RecyclerView
 * and starts BidResultLists. That task clears the shared bids list, posts the credentials in the
 * background, turns each returned entry into a Bid2WinPojo, and on the main thread either shows a
 * no-results layout or attaches a CustomList adapter over the same list. Each card shows title,
 * result date, prize, winner and winning bid, and a tap opens BidDetails with the bid id.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.roger.catloadinglibrary.CatLoadingView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidResultList extends Fragment {
    String username, token;
    CustomList adapter;
    /**
     * Cleared by the task before each load, filled on the background thread and then handed by
     * reference to CustomList, which reads this same list object.
     */
    List<Bid2WinPojo> bids;
    SharedPreferences preferences;
    LinearLayout noResultsLayout;
    NestedScrollView scrollView;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.fragment_bid_result_list, container, false);


        preferences = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        // Both fall back to null when the keys are absent, and are sent to the server as they are.
        username = preferences.getString("username",null);
        token = preferences.getString("token",null);

        noResultsLayout=view.findViewById(R.id.noResultsLL);
        recyclerView=view.findViewById(R.id.recyclerView);
        scrollView=view.findViewById(R.id.nestedScroll);
        bids = new ArrayList<>();


        // Tells the RecyclerView its own size does not depend on the adapter contents, so item
        // changes do not force a new measure pass.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new load starts each time the view is created, and the loading dialog covers the
        // screen until it ends.
        new BidResultLists().execute();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public class BidResultLists extends AsyncTask<Void, Void, Void> {
        String url = "https://game-server.example/8x-head-shot/thor/asgard.php",response,status;
        CatLoadingView loadingView;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the request, so entries from an earlier load are
            // not listed twice.
            bids.clear();


            loadingView=new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);

            loadingView.show(getActivity().getSupportFragmentManager(),"");
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("username", username);
            nameValuePairs.put("token",token);
            // Asks the server only for bids with the finished status.
            nameValuePairs.put("status","finished");

            // Making a request to url and getting response
            response = sh.getData(url,nameValuePairs);

            try{
                JSONObject jsonObject = new JSONObject(response);

                // The status sits in the first object of a status array, as in
                // {"status":[{"status":"1"}],"bids_list":[...]}; any value other than "1" leaves
                // the list empty.
                JSONArray statusJSON=jsonObject.getJSONArray("status");
                JSONObject statusJSONObject=statusJSON.getJSONObject(0);
                status=statusJSONObject.getString("status");

                if(status.equals("1")) {
                    JSONArray bidListsJSON=jsonObject.getJSONArray("bids_list");
                    // Each entry must carry all eleven keys read below; a missing one throws, ends
                    // the loop, and keeps only the entries added before it.
                    for(int i=0; i<bidListsJSON.length();i++) {
                        Bid2WinPojo jsonToClass = new Bid2WinPojo();
                        JSONObject jsonObject1=bidListsJSON.getJSONObject(i);
                        jsonToClass.setPrice(jsonObject1.getString("entry_fee"));
                        jsonToClass.setImg_url(jsonObject1.getString("prize_image_url"));
                        jsonToClass.setTime(jsonObject1.getString("time_left"));
                        jsonToClass.setId(jsonObject1.getString("id"));
                        jsonToClass.setTitle(jsonObject1.getString("title"));
                        jsonToClass.setName(jsonObject1.getString("name"));
                        jsonToClass.setPrize(jsonObject1.getString("prize_name"));
                        jsonToClass.setPrize_value(jsonObject1.getString("prize_value"));
                        jsonToClass.setResult_date(jsonObject1.getString("result_datetime"));
                        jsonToClass.setWinner(jsonObject1.getString("winner"));
                        jsonToClass.setWinBid(jsonObject1.getString("win_bid"));
                        bids.add(jsonToClass);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            loadingView.dismissAllowingStateLoss();

            // An empty list, whether from no finished bids, a status other than "1" or a failed
            // parse, hides the scroll view and shows the no-results layout.
            if(bids.size()==0){
                scrollView.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
            }
            else{
                // A new adapter is built for each load and wraps the same bids list the task
                // filled.
                adapter = new CustomList(getActivity(), bids);

                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                scrollView.setVisibility(View.VISIBLE);
                noResultsLayout.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Binds each Bid2WinPojo to a result card and opens its details when the card is tapped.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {
        List<Bid2WinPojo> bids;

        public CustomList(Context context, List<Bid2WinPojo> bid){
            bids = bid;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bid_result_item, parent, false);
            return new ListViewHolder(layoutView);
        }

        @Override
        public int getItemCount() {
            // Logs under the tag Bid List Size on every call, and the RecyclerView calls this
            // often.
            Log.d("Bid List Size", String.valueOf(bids.size()));
            return bids.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, final int position) {

            // bid is final so the click listener below can use it; each bind sets a new listener,
            // replacing the one left on a recycled card.
            final Bid2WinPojo bid=bids.get(position);

            // An empty URL skips the image load; otherwise the bid2win_final drawable shows while
            // loading and when loading fails.
            if(!bid.getImg_url().isEmpty())
                Picasso.get().load(bid.getImg_url()).placeholder(R.drawable.bid2win_final).error(R.drawable.bid2win_final).into(holder.bannerImage);

            holder.titleText.setText(bid.getTitle());
            holder.dateText.setText(bid.getResult_date());
            holder.prizeText.setText(bid.getPrize());
            holder.winnerText.setText(bid.getWinner());
            holder.winningBidText.setText(bid.getWinBid());

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(),BidDetails.class);
                    // Only the bid id is passed to the details screen, in the bid_id extra.
                    intent.putExtra("bid_id",bid.getId());
                    startActivity(intent);
                }
            });

        }

        /**
         * Looks up the card's views once per holder, so binding does not search the layout again.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView dateText,titleText,prizeText,winnerText,winningBidText;
            ImageView bannerImage;
            CardView cardView;
            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                bannerImage=itemView.findViewById(R.id.bidBanner);
                dateText=itemView.findViewById(R.id.date);
                titleText=itemView.findViewById(R.id.title);
                prizeText=itemView.findViewById(R.id.prize);
                winningBidText=itemView.findViewById(R.id.winningBid);
                winnerText=itemView.findViewById(R.id.winner);
                cardView=itemView.findViewById(R.id.mainCard);

            }
        }
    }

}
