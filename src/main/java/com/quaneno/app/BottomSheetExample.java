package com.quaneno.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Match title and prize pool come through the constructor rather than an arguments bundle, so the
 * fragment-constructor lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class BottomSheetExample extends BottomSheetDialogFragment {

    ImageView closeButton;
    TextView prizePoolText,matchTitleText;
    /**
     * The empty defaults are overwritten by the constructor.
     */
    String matchTitle="",prizePool="";
    @SuppressLint("ValidFragment")
    public BottomSheetExample(String matchTitle, String prizePool) {
        this.prizePool=prizePool;
        this.matchTitle=matchTitle;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("matchTitle", matchTitle);
        args.putString("prizePool", prizePool);
        setArguments(args);
    }

    public BottomSheetExample() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            matchTitle = getArguments().getString("matchTitle", matchTitle);
            prizePool = getArguments().getString("prizePool", prizePool);
        }
            // The theme must be set before the dialog is built, so it is applied in onCreate.
            setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottom_sheet_prizepool, container, false);

        prizePoolText=view.findViewById(R.id.prizePoolText);
        closeButton=view.findViewById(R.id.closeBtn);
        matchTitleText=view.findViewById(R.id.matchID);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Both values are shown exactly as passed, with no formatting.
        prizePoolText.setText(prizePool);
        matchTitleText.setText(matchTitle);


        return view;
    }
}
