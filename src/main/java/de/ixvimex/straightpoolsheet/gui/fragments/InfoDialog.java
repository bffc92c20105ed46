/*
 * Shows a message from the fragment arguments with an OK button. On OK it returns the argument
 * flag game_finished to the hosting activity, which must implement InfoDialogListener. Both values
 * come from getArguments(), so showing the dialog without an arguments bundle fails with a
 * NullPointerException.
 */
package de.ixvimex.straightpoolsheet.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.ixvimex.straightpoolsheet.R;

public class InfoDialog extends DialogFragment {
    public InfoDialog() {}

    private boolean gameFinished;

    public interface InfoDialogListener {
        void onFinishInfoDialog(boolean gameFinished);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Read while the dialog is built so the click handler can report it; a missing key yields
        // false.
        gameFinished = getArguments().getBoolean("game_finished");

        builder.setMessage(getArguments().getString("message"));
        builder.setPositiveButton(R.string.DialogOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                InfoDialogListener activity = (InfoDialogListener) getActivity();
                activity.onFinishInfoDialog(gameFinished);
            }
        });
        return builder.create();
    }
}
