/*
 * Asks which kind of foul was committed and hands its point value to the hosting activity. A
 * single-choice list maps the first item to 1 point and the second to 2. OK passes the current
 * value to the activity. The activity must implement BreakFoulDialogListener, because the click
 * handler casts it to that interface.
 */
package de.ixvimex.straightpoolsheet.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.ixvimex.straightpoolsheet.R;

public class BreakFoulDialog extends DialogFragment {

    public interface BreakFoulDialogListener {
        void onFinishBreakFoulDialog(int foulPoints);
    }

    /**
     * Stays 0 if OK is pressed before any type is picked. Kept in the saved state, as the picked
     * item is, so a recreated dialog reports the same points.
     */
    private int foulPoints;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the picked value after recreation; on a first creation the field keeps its
        // default of 0.
        if (savedInstanceState != null) foulPoints = savedInstanceState.getInt("foulPoints");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.FoulType);
        CharSequence items[] = new CharSequence[] {getResources().getString(R.string.RegularFoul), getResources().getString(R.string.BreakFoul)};
        // Passing -1 starts with no item checked, so foulPoints changes only once the user taps an
        // item.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only indexes 0 and 1 exist in items, so which is always one of the two cases.
                switch (which) {
                    case 0:
                        foulPoints = 1;
                        break;
                    case 1:
                        foulPoints = 2;
                        break;
                }
            }
        });
        builder.setPositiveButton(R.string.DialogOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Throws ClassCastException if the hosting activity does not implement
                // BreakFoulDialogListener.
                BreakFoulDialogListener activity = (BreakFoulDialogListener) getActivity();

                activity.onFinishBreakFoulDialog(foulPoints);
            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("foulPoints", foulPoints);
    }
}
