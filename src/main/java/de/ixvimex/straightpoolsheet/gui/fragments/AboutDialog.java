/*
 * Shows a fixed about box built from app resources: the app icon, the app name as title, an
 * inflated about layout and a single button whose null listener means it only closes the dialog.
 */
package de.ixvimex.straightpoolsheet.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.ixvimex.straightpoolsheet.R;

public class AboutDialog extends DialogFragment {
    public AboutDialog() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon)
                .setTitle(R.string.AppName)
                .setView(R.layout.dialog_about)
                .setPositiveButton(R.string.AboutOk, null)
                .create();
    }
}
