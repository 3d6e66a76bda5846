/*
 * Shows a bottom sheet with a title, a body text and three buttons, where the main button starts
 * another screen and then closes the sheet. The three values given to the constructor are written
 * both to fields and to the arguments bundle. When the system rebuilds the sheet through the empty
 * constructor, onCreate reads them back from that bundle, so they are set again before
 * onCreateView uses them. Cancel and close only dismiss the sheet.
 */
package com.quaneno.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet shown when a balance check fails. The main button opens MyWallet, or MyChallenges
 * when the action is "pendingResult".
 */
public class InsufficientBalanceBottomSheet extends BottomSheetDialogFragment {

    TextView titleView, bodyTextView;
    Button cancelButton, buyCoinsButton;
    ImageView closeButton;
    /**
     * buttonAction is checked against "pendingResult" twice: once to relabel the main button and
     * once to pick its target, so the label and the destination stay in step.
     */
    String titleMessage, bodyMessage, buttonAction;

    public InsufficientBalanceBottomSheet(String message, String message2, String action){
        titleMessage = message;
        bodyMessage = message2;
        buttonAction = action;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("titleMessage", titleMessage);
        args.putString("bodyMessage", bodyMessage);
        args.putString("buttonAction", buttonAction);
        setArguments(args);
    }

    /**
     * Used by the system when it rebuilds the sheet; the fields stay null until onCreate copies
     * them from the arguments.
     */
    public InsufficientBalanceBottomSheet() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            // Each read falls back to the field's current value, so a missing key leaves that
            // field as it was.
            titleMessage = getArguments().getString("titleMessage", titleMessage);
            bodyMessage = getArguments().getString("bodyMessage", bodyMessage);
            buttonAction = getArguments().getString("buttonAction", buttonAction);
        }

        // The style is set in onCreate, before the dialog is built, so the custom bottom sheet
        // theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.insufficient_balance_bottomsheet, container, false);
        titleView = view.findViewById(R.id.title);
        bodyTextView = view.findViewById(R.id.bodyText);
        cancelButton = view.findViewById(R.id.cancelBtn);
        buyCoinsButton = view.findViewById(R.id.buyPlaycoinsBtn);
        closeButton = view.findViewById(R.id.closeBtn);

        // When a message is null, the text from the layout stays in place.
        if(titleMessage!=null){
            titleView.setText(titleMessage);
        }
        if(bodyMessage!=null){
            bodyTextView.setText(bodyMessage);
        }
        // Only the label changes here; the click handler below makes the same check again to pick
        // the activity.
        if(buttonAction.equals("pendingResult")){
            buyCoinsButton.setText("Update Now");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        buyCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch starts its activity from the host activity and then dismisses the
                // sheet, so the sheet is not left open behind the new screen.
                if(buttonAction.equals("pendingResult")){
                    Intent goMyChallenges = new Intent(getActivity(), MyChallenges.class);
                    startActivity(goMyChallenges);
                    dismiss();
                }else{
                    Intent goBuyCoins = new Intent(getActivity(), MyWallet.class);
                    startActivity(goBuyCoins);
                    dismiss();
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }
}
