/*
 * Shows a match's rules as HTML in a bottom sheet with a close button, styled with
 * CustomBottomSheetDialogTheme.
 */
package com.quaneno.app;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class RulesBottomSheet extends BottomSheetDialogFragment{

    ImageView closeButton;
    TextView rulesText;

    /**
     * Empty by default, so a sheet made with no content leaves the text view as the layout defines
     * it.
     */
    String rulesHtml = "";

    public RulesBottomSheet(String content) {
        rulesHtml = content;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("rulesHtml", rulesHtml);
        setArguments(args);
    }

    public RulesBottomSheet() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            rulesHtml = getArguments().getString("rulesHtml", rulesHtml);
        }
        // setStyle takes effect only when called before the dialog is built, which is why it sits
        // in onCreate.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL,
                R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rules_bottomsheet, container, false);

        closeButton = v.findViewById(R.id.closeBtn);
        rulesText = v.findViewById(R.id.rulesText);

        // Html.fromHtml turns the markup into styled text; an empty string skips the call.
        if(!rulesHtml.isEmpty()) {
            rulesText.setText(Html.fromHtml(rulesHtml));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RulesBottomSheet.this.dismiss();
            }
        });

        return v;
    }

}
