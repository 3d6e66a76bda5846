/*
 * Bottom sheet where the player picks a Ludo challenge amount from a list stored in the "tempData"
 * preferences, sees the matching prize, and then either opens JoinLudoChallenge in create mode or
 * gets a buy-playcoins panel. onCreateView reads the balance, the amount list and the prize list
 * once, parses the balance into balanceAmount, and wires every listener. The Next listener then
 * compares the chosen amount against that parsed balance. The amount and prize lists are parallel
 * comma-separated strings matched by position.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateLudoChallengeBottomSheet extends BottomSheetDialogFragment
{
    /**
     * Its keyboard is disabled below, so its text can only come from a chosen list item.
     */
    AutoCompleteTextView amountDropdown;
    Button nextButton,cancelButton,cancelButtonNew, buyPlaycoinsButton;
    ImageView closeButton;
    LinearLayout insufficientBalanceLayout,challengeAmountLayout,prizeDetailsLayout;
    TextView errorText,winAmountText;
    SharedPreferences sharedPreferences;
    String balance="0", challengeAmount="0", challengeAmountList="", challengePrizeList="";
    /**
     * balance holds the stored text, while balanceAmount and enteredAmount hold the numbers parsed
     * out of the balance and the chosen amount.
     */
    int enteredAmount=0, balanceAmount=0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.create_ludo_challenge_bottomsheet, container, false);

        amountDropdown = rootView.findViewById(R.id.selectAmountACTV);
        nextButton = rootView.findViewById(R.id.nextBtn);
        cancelButton = rootView.findViewById(R.id.cancelBtn);
        closeButton = rootView.findViewById(R.id.closeBtn);
        cancelButtonNew = rootView.findViewById(R.id.cancelBtnNew);
        buyPlaycoinsButton = rootView.findViewById(R.id.buyPlaycoinsBtn);
        insufficientBalanceLayout = rootView.findViewById(R.id.insufficientBalanceLL);
        challengeAmountLayout = rootView.findViewById(R.id.challengeAmountLL);
        errorText = rootView.findViewById(R.id.errorText);
        prizeDetailsLayout = rootView.findViewById(R.id.prizeDetailsLL);
        winAmountText = rootView.findViewById(R.id.winAmount);

        // These values are read once per view creation, so a balance change made while the sheet
        // is open is not seen.
        sharedPreferences = getActivity().getSharedPreferences("tempData",Context.MODE_PRIVATE);
        balance = sharedPreferences.getString("balance","0");
        challengeAmountList = sharedPreferences.getString("challengeAmountList","");
        challengePrizeList = sharedPreferences.getString("challengePrizeList","");

        amountDropdown.setInputType(InputType.TYPE_NULL); //Disable keyboard

        // Both lists are split the same way and must line up index for index, because the prize
        // shown for an amount is taken at the same position. An empty stored list splits into one
        // blank item.
        String[] amountsArray = challengeAmountList.split(",");
        String[] prizeArray = challengePrizeList.split(",");

        Pattern payAmountPattern = Pattern.compile("\\d+");
        // Only the last run of digits is kept, e.g. "Balance 120" gives 120. With no digits
        // balanceAmount stays 0, and a run too long for an int makes parseInt throw.
        Matcher m = payAmountPattern.matcher(balance);
        while (m.find())
            balanceAmount=Integer.parseInt(m.group());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.dropdown_item, amountsArray);
        amountDropdown.setAdapter(adapter);
        amountDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position indexes prizeArray, so a prize list shorter than the amount
                // list throws here.
                prizeDetailsLayout.setVisibility(View.VISIBLE);
                winAmountText.setText("₹"+prizeArray[position]);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                errorText.setVisibility(View.GONE);

                // This is the text of the chosen item, and it is passed on unchanged as the
                // challengeAmount extra.
                challengeAmount = amountDropdown.getText().toString();

                //Check Balance
                Pattern payAmountPattern = Pattern.compile("\\d+");
                // The same last-digit-run rule as the balance applies here, and with no digits
                // enteredAmount keeps whatever it held before.
                Matcher m = payAmountPattern.matcher(challengeAmount);
                while (m.find())
                    enteredAmount=Integer.parseInt(m.group());

                // E.g. with a balance of 50, choosing "20" opens the challenge screen, "100" swaps
                // to the insufficient-balance panel, and nothing chosen (0) shows the error text.
                if (enteredAmount<=balanceAmount && enteredAmount!=0)
                {   //Create Challenge

                    Intent intent = new Intent(getActivity(), JoinLudoChallenge.class);
                    intent.putExtra("challengeCreateOrAccept","CreateChallenge");
                    intent.putExtra("challengeAmount",challengeAmount);
                    startActivity(intent);
                    dismiss();
                }
                else
                {   //No amount chosen, or insufficient balance. Show buy playcoins layout.
                    if (enteredAmount==0)
                    {
                        errorText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Hides the amount picker so only the insufficient-balance panel, with its
                        // own cancel and buy buttons, remains; the sheet stays this way until
                        // dismissed.
                        challengeAmountLayout.setVisibility(View.GONE);
                        insufficientBalanceLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancelButtonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buyPlaycoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the player to the wallet screen and closes the sheet behind it.
                Intent intent = new Intent(getActivity(), MyWallet.class);
                startActivity(intent);
                dismiss();
            }
        });

        return rootView;
    }
}
