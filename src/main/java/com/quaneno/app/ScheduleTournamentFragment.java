/*
 * Shows the fixed fragment_schedule_tournament layout, with no data loading or listeners of its
 * own.
 */
package com.quaneno.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ScheduleTournamentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_tournament, container, false);
    }
}
