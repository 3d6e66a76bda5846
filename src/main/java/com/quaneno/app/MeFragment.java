/*
 * Shows the signed-in user's account screen. It fills the name, username, balance and stats from
 * the cached "tempData" preferences, and each card or link opens another screen, a web page in a
 * custom tab or the share chooser. Every onResume starts ExtractUserSummary, which posts the
 * username and token to the server and parses fresh figures in the background. It then writes them
 * back to the preferences and the text views on the main thread. The preferences, credentials and
 * view fields are set in onCreateView and read later by onResume and the task, so onCreateView has
 * to run first.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment {

    /**
     * Filled once from the cached preferences in onCreateView, then overwritten by
     * ExtractUserSummary.onPostExecute each time the screen resumes.
     */
    TextView usernameText, nameText, appVersionText, termsText, privacyPolicyText, refundPolicyText,
            fairPlayText, disclaimerText, balanceText, matchesPlayedText, amountWonText, killsText;
    CardView referCard, profileCard, walletCard, statsCard, impUpdatesCard, aboutUsCard,
            shareCard, rewardCard, logOutCard, customerSupportCard, importantGuidesCard;
    SharedPreferences preferences;
    /**
     * Shared between the main thread and the summary task: balance, matchesPlayed, totalKills and
     * amountWon are replaced by the server reply. versionName starts as "" so the version label
     * still reads "App Version: v" if the package lookup fails.
     */
    String username, token, balance, supportUrl, avatarUrl, name, email, versionName = "", matchesPlayed,totalKills, amountWon;
    /**
     * Starts empty, is set from a string resource in onCreateView, and may then be replaced by the
     * server's share_content, which can come back as "".
     */
    String shareContent = "";
    RelativeLayout legalityLayout;
    LinearLayout collapsedLayout, matchesPlayedLayout, totalKillsLayout, amountWonLayout;
    ImageView arrowIcon;
    CircleImageView profileImage;


    public MeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me, container, false);

        nameText = view.findViewById(R.id.name);
        usernameText = view.findViewById(R.id.myusername);
        balanceText = view.findViewById(R.id.myBalance);
        matchesPlayedText = view.findViewById(R.id.matchesPlayed);
        killsText = view.findViewById(R.id.myKills);
        amountWonText = view.findViewById(R.id.amountWon);
        referCard = view.findViewById(R.id.referCard);
        profileCard = view.findViewById(R.id.profileCard);
        walletCard = view.findViewById(R.id.myWalletCard);
        statsCard = view.findViewById(R.id.statsCard);
        impUpdatesCard = view.findViewById(R.id.impUpdates);
        aboutUsCard = view.findViewById(R.id.aboutUsCard);
        shareCard = view.findViewById(R.id.shareCard);
        logOutCard = view.findViewById(R.id.logOutCard);
        appVersionText = view.findViewById(R.id.appVersion);
        customerSupportCard = view.findViewById(R.id.customerSupportCard);
        rewardCard = view.findViewById(R.id.rewardCard);
        importantGuidesCard = view.findViewById(R.id.importantGuidesCard);
        legalityLayout = view.findViewById(R.id.legalityRL);
        collapsedLayout = view.findViewById(R.id.collapsedLL);
        arrowIcon = view.findViewById(R.id.endIcon);
        termsText = view.findViewById(R.id.termsNConditions);
        privacyPolicyText = view.findViewById(R.id.privacyPolicy);
        refundPolicyText = view.findViewById(R.id.refundPolicy);
        fairPlayText = view.findViewById(R.id.fairPlayPolicy);
        disclaimerText = view.findViewById(R.id.disclaimer);
        matchesPlayedLayout = view.findViewById(R.id.matchesPlayedLL);
        totalKillsLayout = view.findViewById(R.id.totalKillsLL);
        amountWonLayout = view.findViewById(R.id.amountWonLL);
        profileImage = view.findViewById(R.id.profileImage);

        // Private file holding the cached session and stats; logging out clears all of it.
        preferences = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);

        // Each key defaults to null when absent, and setText(null) then shows an empty field.
        username = preferences.getString("username", null);
        token = preferences.getString("token", null);
        email = preferences.getString("email", null);
        name = preferences.getString("name", null);
        balance = preferences.getString("balance", null);
        matchesPlayed = preferences.getString("matches_played", null);
        totalKills = preferences.getString("total_kills", null);
        amountWon = preferences.getString("total_amount_won", null);

        // Defaults to "" rather than null, so the isEmpty check further down can skip Picasso when
        // no avatar is stored.
        avatarUrl = preferences.getString("user_avatar", "");
        // Falls back to the support address in the string resources when the server never stored
        // one.
        supportUrl = preferences.getString("supportURL", getString(R.string.fbSupportURL));


        nameText.setText(name);
        usernameText.setText(username);
        balanceText.setText(balance);
        matchesPlayedText.setText(matchesPlayed);
        amountWonText.setText("₹" + amountWon);
        killsText.setText(totalKills);

        // Gives sharing a usable text before the server reply arrives.
        shareContent = getString(R.string.shareContent);

        // The three stat rows and the stats card all lead to the same MyStats screen.
        matchesPlayedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MyStats.class);
                startActivity(i);
            }
        });

        totalKillsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MyStats.class);
                startActivity(i);
            }
        });

        amountWonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MyStats.class);
                startActivity(i);
            }
        });

        rewardCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ScratchCards.class);
                startActivity(i);
            }
        });

        referCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MyReferrals.class);
                startActivity(i);
            }
        });

        profileCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EditProfile.class);
                startActivity(i);


            }
        });

        walletCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), NewWallet.class);
                startActivity(i);

            }
        });

        statsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MyStats.class);
                startActivity(i);

            }
        });

        impUpdatesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), Notifications.class);
                startActivity(i);

            }
        });

        importantGuidesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ImportantGuides.class);
                startActivity(i);

            }
        });

        // Toggles the legal section. If it is visible, it is hidden and the arrow becomes
        // ic_navigate. If it is in any other state, gone or invisible, it is shown with the down
        // arrow.
        legalityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collapsedLayout.getVisibility() == View.VISIBLE) {
                    arrowIcon.setImageResource(R.drawable.ic_navigate);
                    collapsedLayout.setVisibility(View.GONE);
                } else {
                    arrowIcon.setImageResource(R.drawable.down_nav_icon);
                    collapsedLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each legal link opens a fixed page through the static CustomTabs.openTab, passing the
        // host activity.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabs customTabs = new CustomTabs();
                CustomTabs.openTab(getActivity(), "https://gameportal.example/terms-and-conditions.php");
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabs customTabs = new CustomTabs();
                CustomTabs.openTab(getActivity(), "https://gameportal.example/privacy-policy.php");
            }
        });

        fairPlayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabs customTabs = new CustomTabs();
                CustomTabs.openTab(getActivity(), "https://gameportal.example/fair-play.php");
            }
        });

        refundPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabs customTabs = new CustomTabs();
                CustomTabs.openTab(getActivity(), "https://gameportal.example/refund-and-cancellation-policy.php");
            }
        });

        disclaimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabs customTabs = new CustomTabs();
                CustomTabs.openTab(getActivity(), "https://gameportal.example/disclaimer.php");
            }
        });

        // Picasso loads the avatar asynchronously and shows the same profile drawable while
        // loading and on failure. An empty URL keeps the layout's default image.
        if (!avatarUrl.isEmpty()){
            Picasso.get().load(avatarUrl).placeholder(R.drawable.profile).error(R.drawable.profile)
                    .into(profileImage);
        }


        aboutUsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabs customTabs = new CustomTabs();
                CustomTabs.openTab(getActivity(), "https://gameportal.example/about-us.php");
            }
        });

        customerSupportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read when the card is clicked, from the value loaded in
                // onCreateView.
                String url = supportUrl;
                CustomTabs customTabs = new CustomTabs();
                CustomTabs.openTab(getActivity(), url);
            }
        });

        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the last server reply had no share_content, optString left "", so the text
                // falls back to the resource again.
                if (shareContent.isEmpty()) {
                    shareContent = getString(R.string.shareContent);
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = shareContent;
                String shareSub = getString(R.string.shareSub);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                // The chooser lets the user pick any app that accepts plain text, with the subject
                // and body as extras.
                startActivity(Intent.createChooser(intent, "Share using"));
            }
        });

        logOutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear removes every key in "tempData", including the token, and apply writes the
                // change asynchronously.
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();
                // Finishing the host activity before starting FirstScreen keeps the logged-in
                // screen off the back stack.
                getActivity().finish();
                Toast.makeText(getActivity(), "Logged Out Successfully!",
                        Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getActivity(), FirstScreen.class);
                startActivity(i);
            }
        });

        // Reads the installed package's version name. On NameNotFoundException, versionName stays
        // "".
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appVersionText.setText("App Version: v" + versionName);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the stats from the server each time the screen comes back, for example after
        // returning from a wallet or stats screen.
        new ExtractUserSummary().execute();
        // Re-reads "name" so a name stored while another screen was open shows up here without
        // re-creating the view.
        name = preferences.getString("name", null);
        nameText.setText(name);

    }

    /**
     * Background fetch of the account summary. doInBackground only sets fields, and onPostExecute,
     * on the main thread, persists them and updates the views.
     */
    public class ExtractUserSummary extends AsyncTask<Void, Void, Void> {

        private String url = "https://gameportal.example/8x-head-shot/police-vest.php";
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();

            // The request carries the username and token read from preferences in onCreateView.
            HashMap<String, String> postData = new HashMap<>();
            postData.put("username", username);
            postData.put("token", token);

            response = sh.getData(url, postData);

            try {
                // getString throws on a missing key, so parsing stops at the first absent one. For
                // example, if a reply has balance and matches_played but no totalkills, those two
                // are updated while totalKills, amountWon and shareContent keep their earlier
                // values.
                JSONObject jsonObject = new JSONObject(response);

                balance = jsonObject.getString("balance");
                matchesPlayed = jsonObject.getString("matches_played");
                // The reply key is "totalkills", while the preference key it is saved under is
                // "total_kills".
                totalKills = jsonObject.getString("totalkills");
                amountWon = jsonObject.getString("amount_won");
                // optString returns "" instead of throwing when share_content is absent.
                shareContent = jsonObject.optString("share_content");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Saving the figures lets the next onCreateView show them from the cache before a new
            // reply arrives.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("balance", balance);
            editor.putString("matches_played", matchesPlayed);
            editor.putString("total_kills", totalKills);
            editor.putString("total_amount_won", amountWon);
            editor.apply();

            balanceText.setText(balance);
            matchesPlayedText.setText(matchesPlayed);
            // The amount is shown with the rupee sign prefixed, matching the format used in
            // onCreateView.
            amountWonText.setText("₹" + amountWon);
            killsText.setText(totalKills);


        }
    }
}
