/*
 * Shows a bottom sheet with the current user's bids for one bid id. The three-argument constructor
 * stores the bid id, username and token in fields and in the fragment arguments, and onCreate
 * reads them back when the system re-creates the sheet through the empty constructor. Each
 * onCreateView starts MyBidsLists. That task shows a loading dialog and posts the three values,
 * and it parses status, msg and total_my_bids from the JSON reply. It then dismisses the dialog
 * and fills the two texts when status is "1" or "0".
 */
package com.quaneno.app;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyBidsBottomSheet extends BottomSheetDialogFragment {

    TextView bidsText, totalBidsText;
    ImageView closeButton;

    String bidId, username, token;

    public MyBidsBottomSheet(String bidId, String username, String token) {

        this.bidId = bidId;
        this.username = username;
        this.token = token;

        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("bidId", bidId);
        args.putString("username", username);
        args.putString("token", token);
        setArguments(args);
    }

    /**
     * Used by the system on re-creation; the fields are then filled in onCreate from the saved
     * arguments.
     */
    public MyBidsBottomSheet() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            // The field's current value is the default, so a missing key leaves whatever the
            // constructor set.
            bidId = getArguments().getString("bidId", bidId);
            username = getArguments().getString("username", username);
            token = getArguments().getString("token", token);
        }
        // The style must be set here, before the dialog is built, to take effect.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.mybids_bottom_sheet, container, false);

        bidsText = v.findViewById(R.id.bidsText);
        closeButton = v.findViewById(R.id.closeBtn);
        totalBidsText = v.findViewById(R.id.myTotalBidsText);

        // Starts a new request every time the view is created, so the texts are refilled after a
        // re-creation.
        new MyBidsLists().execute();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return v;
    }

    public class MyBidsLists extends AsyncTask<Void, Void, Void> {

        /**
         * These stay null until parsed, and stay null if parsing fails before reaching them.
         */
        String status, message, totalBids;
        CatLoadingView loadingView;
        private String url = "https://gameportal.example/8x-head-shot/thor/stormbreaker.php";
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView = new CatLoadingView();
            // A touch outside cannot dismiss the loading dialog; only onPostExecute does.
            loadingView.setCanceledOnTouchOutside(false);
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> postData = new HashMap<>();
            postData.put("bid_id", bidId);
            postData.put("username", username);
            postData.put("token", token);

            response = sh.getData(url, postData);

            try {
                JSONObject jsonObject = new JSONObject(response);

                status = jsonObject.getString("status");
                message = jsonObject.getString("msg");
                // getString throws on a missing key. If msg is absent, totalBids stays null and
                // the catch leaves status as it was parsed.
                totalBids = jsonObject.getString("total_my_bids");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // dismissAllowingStateLoss avoids an exception if the activity has already saved its
            // state when the reply arrives.
            loadingView.dismissAllowingStateLoss();

            // "1".equals is null-safe. Any other status, including null after a failed parse,
            // leaves both texts as the layout set them.
            if ("1".equals(status)) {
                bidsText.setText(message);
                totalBidsText.setText("My Total Bids: " + totalBids);

            } else if ("0".equals(status)) {
                bidsText.setText(message);
                totalBidsText.setText("My Total Bids: " + totalBids);

            }

        }

    }
}
