package com.quaneno.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Fragment that takes the amount to add to the wallet and starts the payment in the host
 * MyWallet: Instamojo when the "paymentGateway" preference is "instamojo", Paytm otherwise. The
 * result is handled by MyWallet.
 */
public class AddMoneyTab1 extends Fragment {
    TextInputEditText amountInput;
    Button addMoneyButton;

    String amountText, username, email, mobileNumber, paymentGateway;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_add_money_tab1, container, false);
        amountInput = root.findViewById(R.id.amountAdd);
        addMoneyButton = root.findViewById(R.id.addMoneyButton);
        // Same "tempData" store the wallet reads. Any of these keys may be null if it was never
        // written.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        email = prefs.getString("email", null);
        mobileNumber = prefs.getString("mnumber", null);
        paymentGateway = prefs.getString("paymentGateway", null);
        addMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountText = amountInput.getText().toString();
                // The field takes digits only, so an amount that is not empty parses.
                if (amountText.isEmpty() || Integer.parseInt(amountText) == 0) {
                    amountInput.setError("Enter Amount");
                } else if ("instamojo".equals(paymentGateway)) {
                    ((MyWallet) getActivity()).callInstamojoPay(email, mobileNumber, amountText, "Add money", username);
                } else {
                    ((MyWallet) getActivity()).PaytmAddMoney(amountText);
                }
            }
        });
        return root;
    }
}
