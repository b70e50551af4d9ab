/*
 * Builds a two-button alert whose message comes through the fragment's arguments. The positive
 * button finishes the hosting activity, and the negative one only dismisses the dialog.
 */
package com.lordavia.core.activity.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lordavia.core.R;

/**
 * Shows a message and lets the user leave the app, which finishes the activity, or stay.
 */
public class ExitDialogFragment extends DialogFragment {

    /**
     * The message goes in the arguments bundle rather than a field, so it survives the fragment
     * being recreated after a configuration change.
     */
    public static ExitDialogFragment newInstance(String message) {
        ExitDialogFragment fragment = new ExitDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() is read at tap time, so the activity that hosts the dialog
                        // at that moment is the one finished.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.stay, null)
                .create();
    }
}
