/*
 * Asks the user to confirm saving the current game. Confirming calls onFinishSaveGameDialog on the
 * hosting activity, which must implement SaveGameDialogListener. The negative button reuses the
 * new-game cancel text and only closes the dialog.
 */
package de.ixvimex.straightpoolsheet.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.ixvimex.straightpoolsheet.R;

public class SaveGameDialog extends DialogFragment {
    public interface SaveGameDialogListener {
        void onFinishSaveGameDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.SaveGameQuestion);
        builder.setPositiveButton(R.string.SaveGameConfirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                SaveGameDialogListener activity = (SaveGameDialogListener) getActivity();
                activity.onFinishSaveGameDialog();

            }
        });
        builder.setNegativeButton(R.string.NewGameCancel, null);

        return builder.create();
    }
}
