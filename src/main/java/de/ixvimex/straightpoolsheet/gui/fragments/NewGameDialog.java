/*
 * Asks whether to start a new game, with three choices: save first, discard, or cancel. The two
 * confirming buttons call back into the hosting activity, which must implement
 * NewGameDialogListener.
 */
package de.ixvimex.straightpoolsheet.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.ixvimex.straightpoolsheet.R;

public class NewGameDialog extends DialogFragment {
    public interface NewGameDialogListener {
        void onFinishNewGameDialog();
        void onFinishSaveGameDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.NewGameQuestion);
        builder.setPositiveButton(R.string.NewGameSave, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Calls the save callback first and then the new-game callback, the same callback
                // the no-save button calls on its own.
                NewGameDialogListener activity = (NewGameDialogListener) getActivity();
                activity.onFinishSaveGameDialog();
                activity.onFinishNewGameDialog();
            }
        });
        builder.setNegativeButton(R.string.NewGameNoSave, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                NewGameDialogListener activity = (NewGameDialogListener) getActivity();
                activity.onFinishNewGameDialog();
            }
        });
        // The null listener means Cancel only closes the dialog and triggers no callback.
        builder.setNeutralButton(R.string.NewGameCancel, null);

        return builder.create();
    }
}
