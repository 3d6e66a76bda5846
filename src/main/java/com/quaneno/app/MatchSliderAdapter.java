/*
 * Pages a list of MatchSliderPojo through a PagerAdapter, one inflated new_game_item card per
 * match. instantiateItem builds and fills each card, adds it to the container and returns the view
 * itself as the page key. isViewFromObject compares against that key and destroyItem removes it.
 * Tapping the card or its join button opens a details screen chosen by the stored
 * "matchDetailsPage" preference, passing the match id with the status "upcoming".
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MatchSliderAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored by reference and not copied; getCount reads its size live, so the pager only picks up
     * changes after notifyDataSetChanged on this adapter.
     */
    private List<MatchSliderPojo> matches;
    SharedPreferences prefs;
    /**
     * Click handlers read this shared field at click time, so every card uses the value read
     * during the most recent page build.
     */
    String matchDetailsPage;
    ExtraOperations extraOperations = new ExtraOperations();

    public MatchSliderAdapter(List<MatchSliderPojo> matches, Context context) {
        this.matches = matches;
        this.context = context;
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Matches because instantiateItem returns the inflated view itself as its key object.
        return view.equals(o);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added; the cast holds because every key is a
        // view.
        container.removeView((View)object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        inflater = LayoutInflater.from(context);
        // With false, the container supplies layout params, but the view is attached only by the
        // addView call below.
        final View view = inflater.inflate(R.layout.new_game_item,container,false);
        prefs = context.getSharedPreferences("tempData", Context.MODE_PRIVATE);
        // Defaults to "old". Any value other than "new" sends clicks to MatchDetails.
        matchDetailsPage = prefs.getString("matchDetailsPage","old");

        /*
        || Instantiating UI components
         */

        ImageView gameImageView = view.findViewById(R.id.gameImage);
        Button joinButton = view.findViewById(R.id.joinButton);

        TextView firstItemTitleView, secondItemTitleView, thirdItemTitleView;
        firstItemTitleView = view.findViewById(R.id.firstItemTitle);
        secondItemTitleView = view.findViewById(R.id.secondItemTitle);
        thirdItemTitleView = view.findViewById(R.id.thirdItemTitle);

        TextView firstItemContentView, secondItemContentView, thirdItemContentView;
        firstItemContentView = view.findViewById(R.id.firstItemContent);
        secondItemContentView = view.findViewById(R.id.secondItemContent);
        thirdItemContentView = view.findViewById(R.id.thirdItemContent);

        TextView gameNameView, gameTypeView, gameVersionView, gameMapView, slotsView;
        gameNameView = view.findViewById(R.id.gameName);
        gameTypeView = view.findViewById(R.id.gameType);
        gameVersionView = view.findViewById(R.id.gameVersion);
        gameMapView = view.findViewById(R.id.gameMap);
        slotsView = view.findViewById(R.id.slots);

        final MatchSliderPojo match = matches.get(position);

        /*
        || Bind match data to the views
         */

        Picasso.get().load(match.getGameImage())
                .placeholder(R.drawable.game_banner)
                .error(R.drawable.game_banner)
                .into(gameImageView);

        // The fee is compared as text: "0" shows FREE, "50" shows ₹50. getEntryFees must not be
        // null here, since equals is called on it.
        if(match.getEntryFees().equals("0"))
            joinButton.setText("FREE");
        else
            joinButton.setText("₹"+match.getEntryFees());

        firstItemTitleView.setText(match.getFirstItemTitle());
        firstItemContentView.setText(match.getFirstItemContent());

        secondItemTitleView.setText(match.getSecondItemTitle());
        secondItemContentView.setText(match.getSecondItemContent());

        thirdItemTitleView.setText(match.getThirdItemTitle());
        // The third content slot is handed to extraOperations with timeLeft rather than being set
        // from the item's third content string.
        extraOperations.countDownforMatchSlider(match.getTimeLeft(),thirdItemContentView);

        gameNameView.setText("• " + match.getGameName());
        gameTypeView.setText("• " + match.getGameType());
        gameVersionView.setText("• " + match.getGameVersion());
        gameMapView.setText("• " + match.getGameMap());
        // For example, 12 filled of 48 available shows as "12 / 48".
        slotsView.setText(match.getSlotsFilled() + " / " + match.getSlotsAvailable());

        /*
        || On click listeners for the join button and the whole item
         */

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as the join button, so tapping anywhere on the card and tapping
                // join lead to the same screen with the same extras.
                if(matchDetailsPage.equals("new")){
                    Intent goToTournamentDetails = new Intent(context,TournamentDetails.class);
                    goToTournamentDetails.putExtra("match_id", match.getMatchID());
                    goToTournamentDetails.putExtra("matchStatus", "upcoming");
                    context.startActivity(goToTournamentDetails);
                } else {
                    Intent goToMatchDetails = new Intent(context, MatchDetails.class);
                    goToMatchDetails.putExtra("match_id", match.getMatchID());
                    goToMatchDetails.putExtra("matchStatus", "upcoming");
                    context.startActivity(goToMatchDetails);
                }
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(matchDetailsPage.equals("new")){
                    Intent goToTournamentDetails = new Intent(context,TournamentDetails.class);
                    goToTournamentDetails.putExtra("match_id", match.getMatchID());
                    goToTournamentDetails.putExtra("matchStatus", "upcoming");
                    context.startActivity(goToTournamentDetails);
                } else {
                    Intent goToMatchDetails = new Intent(context, MatchDetails.class);
                    goToMatchDetails.putExtra("match_id", match.getMatchID());
                    goToMatchDetails.putExtra("matchStatus", "upcoming");
                    context.startActivity(goToMatchDetails);
                }
            }
        });
        // The returned view becomes the key that isViewFromObject and destroyItem receive for this
        // position.
        container.addView(view, 0);
        return view;
    }
}
