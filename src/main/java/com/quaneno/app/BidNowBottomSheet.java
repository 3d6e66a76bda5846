/*
 * Shows a bid-entry bottom sheet for one bid, sends the typed amount to the game server in the
 * background and reports the reply inside the sheet. The constructor stores username, token, bid
 * id, balance and required amount both in fields and in the arguments bundle, and onCreate reads
 * them back from that bundle. onCreateView compares balance with the required amount to choose
 * between the entry layout and a buy-coins layout, and wires the buttons. The submit handler puts
 * the typed text in bidValue and starts SubmitBid, which reads that field and the credentials from
 * the outer instance and, on success, writes the new wallet amount to the tempData preferences.
 */
package com.quaneno.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bid values come through the constructor, so the lint check that wants fragments to have only
 * a no-argument constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class BidNowBottomSheet extends BottomSheetDialogFragment {

    Button submitButton,cancelButton,buyCoinsButton,cancelBuyPcButton;
    ImageView closeButton;
    EditText bidValueInput;
    LinearLayout bidLayout,noBalanceLayout;
    TextView bidStatusText;
    /**
     * bidValue is written by the submit click handler and then read by SubmitBid on a background
     * thread, so the handler must set it before the task starts.
     */
    String username,token,bidId,bidValue;
    SharedPreferences preferences;
    /**
     * Both amounts come from the caller; onCreateView compares them once to pick the layout, and
     * nothing here changes balance after a bid.
     */
    int balance=0,requiredAmount=0;

    /**
     * The no-argument constructor below is the one the system uses when it recreates the sheet;
     * that path depends on onCreate reading the arguments set here.
     */
    @SuppressLint("ValidFragment")
    public BidNowBottomSheet(String username, String token, String bidId, int balance,int required) {
        this.username=username;
        this.token=token;
        this.bidId=bidId;
        this.balance=balance;
        this.requiredAmount=required;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("token", token);
        args.putString("bidId", bidId);
        args.putInt("balance", balance);
        args.putInt("requiredAmount", requiredAmount);
        setArguments(args);
    }

    public BidNowBottomSheet() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            // Each key falls back to the current field value, so a missing key leaves whatever the
            // constructor set.
            username = getArguments().getString("username", username);
            token = getArguments().getString("token", token);
            bidId = getArguments().getString("bidId", bidId);
            balance = getArguments().getInt("balance", balance);
            requiredAmount = getArguments().getInt("requiredAmount", requiredAmount);
        }

        // setStyle has to run here, before the dialog is built, for the custom theme to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.enter_bid_bottomsheet, container, false);

        closeButton=view.findViewById(R.id.closeBtn);
        bidValueInput=view.findViewById(R.id.bidValue);
        submitButton=view.findViewById(R.id.submitBid);
        cancelButton=view.findViewById(R.id.cancel);
        buyCoinsButton=view.findViewById(R.id.buyCoinsButton);
        cancelBuyPcButton=view.findViewById(R.id.cancelBuyPC);
        bidLayout=view.findViewById(R.id.bidLL);
        noBalanceLayout=view.findViewById(R.id.noBalLL);
        bidStatusText=view.findViewById(R.id.bidStatus);

        preferences = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        preferences.getString("balance", "0");

        // With 5 and 2 the filter lets at most five digits before the point and two after it, as
        // traced in DecimalDigitsInputFilter.
        bidValueInput.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(5,2)});

        // Equal amounts count as enough: with balance 10 and requiredAmount 10 the bid entry is
        // shown, with balance 9 the buy-coins layout is shown instead.
        if(balance >= requiredAmount)
        {
            bidLayout.setVisibility(View.VISIBLE);
            noBalanceLayout.setVisibility(View.GONE);
        }
        else
        {
            bidLayout.setVisibility(View.GONE);
            noBalanceLayout.setVisibility(View.VISIBLE);
        }


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bidValue=bidValueInput.getText().toString();
                // Only an empty field is caught here; any other text is sent exactly as typed.
                if(bidValue.equals(""))
                {
                    bidStatusText.setVisibility(View.VISIBLE);
                    bidStatusText.setTextColor(Color.parseColor("#ff0000"));
                    bidStatusText.setText("Enter Bid Value and Try Again.");
                }
                else
                {
                    // A new task is built on every tap, since an AsyncTask instance can be
                    // executed only once.
                    new SubmitBid().execute();
                }
            }
        });

        buyCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is not dismissed, so it is still open when the user comes back from
                // the wallet screen.
                Intent intent=new Intent(getActivity(), MyWallet.class);
                startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        cancelBuyPcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Runs one bid post: shows a loading dialog, sends the form in the background, then updates
     * the sheet on the main thread from the parsed reply.
     */
    public class SubmitBid extends AsyncTask<Void, Void, Void> {
        String responseJson,status,message,wallet;
        private String submitUrl = "https://game-server.example/8x-head-shot/thor/hammer.php";
        CatLoadingView loadingView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView=new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);

            loadingView.show(getActivity().getSupportFragmentManager(),"");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();

            // Sent as form fields bid_id, username, token and bid, the last being the raw typed
            // text.
            nameValuePairs.put("bid_id",bidId);
            nameValuePairs.put("username",username);
            nameValuePairs.put("token",token);
            nameValuePairs.put("bid",bidValue);

            // Making a request to url and getting response
            responseJson = sh.getData(submitUrl,nameValuePairs);

            try{
                // The reply must be a JSON object holding status, msg and wallet; they are read in
                // that order, so if a later key is missing the earlier fields keep their values
                // and the rest stay null.
                JSONObject jsonObject=new JSONObject(responseJson);

                status=jsonObject.getString("status");
                message=jsonObject.getString("msg");
                wallet=jsonObject.getString("wallet");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // Dismissing while allowing state loss keeps this from throwing if the activity has
            // already saved its state.
            loadingView.dismissAllowingStateLoss();

            // The constant is on the left, so when parsing failed and status is null the call does
            // not throw and control falls to the last branch.
            if("1".equals(status))
            {
                bidStatusText.setVisibility(View.VISIBLE);
                bidStatusText.setTextColor(Color.parseColor("#1E7E34"));
                bidStatusText.setText(message);

                SharedPreferences.Editor editor = preferences.edit();
                // The new wallet amount is stored as text under balance in tempData, the same
                // preferences file BidResultList reads credentials from.
                editor.putString("balance",wallet);
                editor.apply();
            }
            else if("2".equals(status))
            {
                //No Balance
                bidLayout.setVisibility(View.GONE);
                // Status 2 swaps the entry form for the buy-coins layout and leaves the status
                // text as it was.
                noBalanceLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // Any other status, including a reply that could not be parsed, shows msg in red.
                bidStatusText.setVisibility(View.VISIBLE);
                bidStatusText.setTextColor(Color.parseColor("#CC0000"));
                bidStatusText.setText(message);
            }
        }
    }

    /**
     * Gates typing in the bid field with a regular expression built from the allowed digit counts
     * before and after the decimal point.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            // Each count is lowered by one because the check runs on the text before the new
            // character: with 5 and 2 the pattern allows up to four digits, optionally a point and
            // one digit, so typing can reach five digits before the point and two after.
            mPattern=Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) + "}+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The pattern is checked against dest, the text already in the field, not the text
            // after the edit; returning an empty string drops the typed characters and returning
            // null keeps them.
            Matcher matcher=mPattern.matcher(dest);
            if(!matcher.matches())
                return "";
            return null;
        }

    }
}
