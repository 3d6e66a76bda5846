/*
 * Shows a bottom sheet for picking a match entry type (single, duo or squad) and checks the stored
 * coin balance against the total fee before moving on. Match details come through the constructor
 * and are also saved in the fragment arguments, so onCreate can restore them when the system
 * rebuilds the sheet with the empty constructor. onCreateView reads the balance from shared
 * preferences and hides the entry types that the match or team flag does not allow. Checking a
 * radio button sets the selected type and the total fee. Continue then opens either the squad
 * registration sheet or an insufficient-balance sheet, and closes this one.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectRegistrationBottomSheet extends BottomSheetDialogFragment {

    TextView entryFeesTitleView, entryFeeCountView, entryFeeView;
    RadioButton singleEntryButton, duoButton, squadButton;
    RadioGroup entryTypeGroup;
    LinearLayout continueButton;
    ImageView closeButton;
    MyCustomInterface listener;
    String matchTitle = "", teamCode;
    /**
     * baseEntryFee is the fee for one entry. totalEntryFee stays 0 until a radio button is
     * checked. balanceCoins is parsed from the stored balance text.
     */
    int baseEntryFee = 0, totalEntryFee = 0, balanceCoins;
    /**
     * These defaults are lowercase because the switch and equals checks below compare against
     * lowercase literals.
     */
    String registrationType = "solo", balanceText = "0", selectedType = "solo", entryMode = "paid", teamEntryFlag = "no", matchId = "", teamId = "";
    SharedPreferences preferences;

    /**
     * The listener is kept only in its field and is handed on unchanged to the squad registration
     * sheet.
     */
    public SelectRegistrationBottomSheet(String matchId, String entryMode, int entryFee, String registrationType, String teamId, String matchTitle, String teamEntryFlag, String teamCode, MyCustomInterface listener)
    {
        this.matchId = matchId;
        this.baseEntryFee = entryFee;
        this.registrationType = registrationType;
        this.listener = listener;
        this.entryMode = entryMode;
        this.teamId = teamId;
        this.matchTitle = matchTitle;
        this.teamEntryFlag = teamEntryFlag;
        this.teamCode = teamCode;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("matchId", matchId);
        args.putInt("baseEntryFee", baseEntryFee);
        args.putString("registrationType", registrationType);
        args.putString("entryMode", entryMode);
        args.putString("teamId", teamId);
        args.putString("matchTitle", matchTitle);
        args.putString("teamEntryFlag", teamEntryFlag);
        args.putString("teamCode", teamCode);
        setArguments(args);
    }

    /**
     * The system calls this constructor when it rebuilds the fragment, so every field except the
     * listener is filled later from the arguments in onCreate.
     */
    public SelectRegistrationBottomSheet() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            matchId = getArguments().getString("matchId", matchId);
            baseEntryFee = getArguments().getInt("baseEntryFee", baseEntryFee);
            registrationType = getArguments().getString("registrationType", registrationType);
            entryMode = getArguments().getString("entryMode", entryMode);
            teamId = getArguments().getString("teamId", teamId);
            matchTitle = getArguments().getString("matchTitle", matchTitle);
            teamEntryFlag = getArguments().getString("teamEntryFlag", teamEntryFlag);
            teamCode = getArguments().getString("teamCode", teamCode);
        }
        // The style must be set here, before the dialog is created, for the custom bottom sheet
        // theme to take effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.select_registration_bottomsheet, container, false);

        entryTypeGroup =  view.findViewById(R.id.radioGroup);
        singleEntryButton =  view.findViewById(R.id.singleEntryRB);
        duoButton = view.findViewById(R.id.duoRB);
        squadButton = view.findViewById(R.id.squadRB);
        entryFeesTitleView =  view.findViewById(R.id.entryFeesTitle);
        entryFeeCountView =  view.findViewById(R.id.entryFeeCount);
        entryFeeView =  view.findViewById(R.id.entryFee);
        closeButton =  view.findViewById(R.id.closeBtn);
        continueButton =  view.findViewById(R.id.continueBtn);

        // getActivity() must be non-null here, so the fragment has to be attached when its view is
        // built.
        preferences = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        // If no balance is stored, the default " 0" yields a digit run of 0, so balanceCoins
        // becomes 0.
        balanceText = preferences.getString("balance"," 0");
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(balanceText);
        // Check all occurrences
        while (matcher.find())
        {
            // Each match overwrites the value, so the last run of digits in the text becomes the
            // balance. For example, "PlayCoins: 120" gives 120.
            balanceCoins = Integer.parseInt(matcher.group());
        }

        // Lowercasing lets values such as "Solo" or "FREE" match the lowercase literals. A null
        // value here would throw.
        registrationType = registrationType.toLowerCase();
        entryMode = entryMode.toLowerCase();
        // A free match hides duo and squad whatever registrationType says, leaving only single
        // entry.
        if(entryMode.equals("free"))
        {
            duoButton.setVisibility(View.GONE);
            squadButton.setVisibility(View.GONE);
        }

        // "solo" shows only single entry, "duo" shows single and duo, and "squad" shows all three.
        // Any other value leaves all buttons as they were.
        switch (registrationType)
        {
            case "solo":
                duoButton.setVisibility(View.GONE);
                squadButton.setVisibility(View.GONE);
                break;

            case "duo":
                squadButton.setVisibility(View.GONE);
                break;

            case "squad":
                break;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each case stores the chosen type, multiplies the base fee by the number of players (1, 2
        // or 4) and writes the working to the three fee views.
        entryTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.singleEntryRB:
                        selectedType = "solo";
                        totalEntryFee = baseEntryFee;
                        entryFeesTitleView.setText(getString(R.string.entryFeesTextNew)+" Single Entry:");
                        entryFeeCountView.setText(String.valueOf(baseEntryFee)+" x 1 =");
                        entryFeeView.setText(String.valueOf(totalEntryFee));

                        break;

                    case R.id.duoRB:
                        selectedType = "duo";
                        // For example, a base fee of 10 gives 20, shown as "10 x 2 =" and "20".
                        totalEntryFee = baseEntryFee * 2;

                        entryFeesTitleView.setText(getString(R.string.entryFeesTextNew)+" Duo:");
                        entryFeeCountView.setText(String.valueOf(baseEntryFee)+" x 2 =");
                        entryFeeView.setText(String.valueOf(totalEntryFee));
                        break;

                    case R.id.squadRB:
                        selectedType = "squad";
                        // For example, a base fee of 10 gives 40, shown as "10 x 4 =" and "40".
                        totalEntryFee = baseEntryFee * 4;

                        entryFeesTitleView.setText(getString(R.string.entryFeesTextNew)+" Squad:");
                        entryFeeCountView.setText(String.valueOf(baseEntryFee)+" x 4 =");
                        entryFeeView.setText(String.valueOf(totalEntryFee));

                        break;
                }
            }
        });

        // The checked-change listener is registered above, so these setChecked calls fire it and
        // fill in totalEntryFee and the fee texts. If they ran first, the total would stay 0 until
        // the user picked again.
        if(teamEntryFlag.equals("yes"))
        {
            duoButton.setVisibility(View.GONE);
            singleEntryButton.setVisibility(View.GONE);
            // With a team entry, only squad stays visible and it is pre-selected, so the fee is
            // four times the base.
            squadButton.setChecked(true);
        }
        else
        {
            singleEntryButton.setChecked(true);
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The comparison is inclusive, so a balance exactly equal to the fee can continue.
                // For example, 40 coins against a 4 x 10 squad fee passes.
                if (balanceCoins >= totalEntryFee)
                {
                    // The selected type and the team and match details are passed on, so the next
                    // sheet registers the option chosen here.
                    SquadRegistrationBottomSheet bottomSheet = new SquadRegistrationBottomSheet(matchId, selectedType, teamId, matchTitle, teamCode, listener);
                    bottomSheet.show(getFragmentManager(), "squadRegistrationBottomSheet");
                    dismiss();
                }
                else
                {
                    // The message uses "single" for solo entries and the type name as it is for
                    // duo and squad.
                    String type = (selectedType=="solo") ? "single" : selectedType;
                    String message = "You do not have enough PlayCoins to register "+type+" entry. Kindly purchase some PlayCoins inorder to join this match.";
                    InsufficientBalanceBottomSheet bottomSheet = new InsufficientBalanceBottomSheet("Insufficient Balance",
                            message,
                            "insufficientBalance");
                    bottomSheet.show(getFragmentManager(), "insufficientBalanceBottomSheet");
                    // The next sheet is shown before this one is dismissed, on the same fragment
                    // manager, so one sheet replaces the other.
                    dismiss();
                }
            }
        });

        return view;
    }
}
