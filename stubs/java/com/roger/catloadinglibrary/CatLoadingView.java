/*
 * Stand-in for the CatLoadingView library (com.roger.catloadinglibrary), which no registry serves.
 * Written from the app's calls only: a DialogFragment that shows a plain spinning ProgressBar,
 * built in code, while the app works in the background. It has no cat animation and no resources.
 * Members: the no-arg constructor and setCanceledOnTouchOutside(boolean); setCancelable, show,
 * dismiss and dismissAllowingStateLoss are DialogFragment's own.
 */
package com.roger.catloadinglibrary;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class CatLoadingView extends DialogFragment {

    private boolean canceledOnTouchOutside = true;

    public CatLoadingView() {
    }

    /** Applied to the dialog when it is created, and at once if it already exists. */
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(requireContext());
        progressBar.setIndeterminate(true);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        dialog.setContentView(progressBar);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
