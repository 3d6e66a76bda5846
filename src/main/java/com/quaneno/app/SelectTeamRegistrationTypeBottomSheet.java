/*
 * Shows a bottom sheet that lets the user either create a team or join one for a match, and then
 * opens the matching next sheet. The match and team ids come through the constructor and are also
 * saved as fragment arguments, so onCreate can restore them when the system rebuilds the sheet
 * with the empty constructor. Each option plays a short fade, shows its follow-up sheet with the
 * ids and listener, and dismisses this sheet.
 */
package com.quaneno.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SelectTeamRegistrationTypeBottomSheet extends BottomSheetDialogFragment {

    ImageView closeButton;
    LinearLayout createTeamView, joinTeamView;
    String matchId, teamId;
    /**
     * This field is not stored in the arguments, so it is set only when the constructor with
     * parameters is used.
     */
    MyCustomInterface listener;

    public SelectTeamRegistrationTypeBottomSheet(String mid, String tid, MyCustomInterface customInterface)
    {
        matchId = mid;
        teamId = tid;
        listener = customInterface;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("matchId", matchId);
        args.putString("teamId", teamId);
        setArguments(args);
    }

    /**
     * The system uses this constructor when it rebuilds the fragment, and the ids are then read
     * back from the arguments in onCreate.
     */
    public SelectTeamRegistrationTypeBottomSheet() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            matchId = getArguments().getString("matchId", matchId);
            teamId = getArguments().getString("teamId", teamId);
        }
        // The style must be set here, before the dialog exists, so the bottom sheet uses the
        // custom theme.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.select_register_type_popup, container, false);

        closeButton = view.findViewById(R.id.closeBtn);
        createTeamView = view.findViewById(R.id.createTeam);
        joinTeamView = view.findViewById(R.id.joinTeam);

        // One animation object is shared by both options. It fades the tapped view from full
        // opacity to 80%.
        final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.8f);

        createTeamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                createTeamView.startAnimation(animation);

                // Creating a team needs both the match id and the team id.
                CreateTeamBottomSheet bottomSheet = new CreateTeamBottomSheet(matchId, teamId, listener);
                bottomSheet.show(getFragmentManager(), "createTeamBottomSheet");
                dismiss();
            }
        });

        joinTeamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                joinTeamView.startAnimation(animation);
                // Joining takes only the match id, together with the listener.
                JoinTeamBottomSheet bottomSheet = new JoinTeamBottomSheet(matchId, listener);
                bottomSheet.show(getFragmentManager(), "joinTeamBottomSheet");
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
