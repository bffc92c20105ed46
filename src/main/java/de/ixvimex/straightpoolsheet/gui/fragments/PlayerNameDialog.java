/*
 * Edits one player's name in a text field, prefilled from the arguments and offering known player
 * names from the statistics store as suggestions. The int argument player is an ordinal into
 * Game.Player. It picks the title and the player reported back. OK hands the typed text and that
 * player to the hosting activity, and Cancel just closes the dialog.
 */
package de.ixvimex.straightpoolsheet.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.statistics.StatisticsDataSource;

import java.sql.SQLException;

public class PlayerNameDialog extends DialogFragment {
    public PlayerNameDialog() {}

    private Game.Player player;
    private AutoCompleteTextView editTextName;

    public interface PlayerNameDialogListener {
        void onFinishPlayerNameDialog(String playerName, Game.Player player);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The argument is an enum ordinal; a value outside Game.Player's range throws
        // ArrayIndexOutOfBoundsException, and a missing key reads as 0, the first constant.
        player = Game.Player.values()[getArguments().getInt("player")];
        String playerName = getArguments().getString("name");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_player_name, null);
        editTextName = view.findViewById(R.id.PlayerNameDialogName);

        editTextName.setText(playerName);

        // Any player other than PLAYER1 gets the second-player title.
        if (player == Game.Player.PLAYER1) {
            builder.setTitle(R.string.P1Name);
        } else {
            builder.setTitle(R.string.P2Name);
        }

        builder.setView(view);
        builder.setPositiveButton(R.string.DialogOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                PlayerNameDialogListener activity = (PlayerNameDialogListener) getActivity();
                // Reports the text exactly as typed, which may be empty; the player field set in
                // onCreateDialog says whose name it is.
                activity.onFinishPlayerNameDialog(editTextName.getText().toString(), player);
            }
        });
        builder.setNegativeButton(R.string.DialogCancel, null);

        //Set up autocomplete
        StatisticsDataSource dataSource = new StatisticsDataSource(getContext());

        // If the store throws SQLException, the field is left without suggestions and the dialog
        // is still built and returned.
        try {
            dataSource.open();
            ArrayAdapter<String> autocompleteAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_dropdown_item_1line,
                    dataSource.getPlayers());
            // The adapter only needs the returned names, so the store is closed before the adapter
            // is attached.
            dataSource.close();

            editTextName.setAdapter(autocompleteAdapter);
        } catch (SQLException e) {}

        return builder.create();
    }
}
