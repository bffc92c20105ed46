/*
 * Lists players from the statistics content provider and lets the user open, delete or rename
 * them. A CursorLoader queries the players URI and feeds the SimpleCursorAdapter built in
 * onCreateView; onResume and refresh restart it. Tapping a row opens the player screen with the
 * row id. The long-press menu offers delete and rename. Each confirms in a dialog, changes the row
 * through the ContentResolver and then asks the hosting Statistics activity to refresh.
 */
package de.ixvimex.straightpoolsheet.gui.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.gui.activities.Statistics;
import de.ixvimex.straightpoolsheet.gui.activities.StatisticsPlayer;
import de.ixvimex.straightpoolsheet.statistics.StatisticsContentProvider;

public class StatisticsPlayers extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
    private SimpleCursorAdapter adapter;
    /**
     * Id for the players loader in this fragment's LoaderManager; initLoader and restartLoader
     * must pass the same value.
     */
    private static final int PLAYERS_LOADER = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_players, container, false);

        getLoaderManager().initLoader(PLAYERS_LOADER, null, this);

        // Only the name is shown; _id maps to view id 0, which no view in the row has, so nothing
        // is bound for it.
        final String from[] = new String[] { "_id", "name" };
        final int to[] = new int[] { 0, R.id.player_name };
        adapter = new SimpleCursorAdapter(getContext(), R.layout.player_row, null, from, to, 0);

        ListView listView = view.findViewById(R.id.listViewPlayers);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), StatisticsPlayer.class);
                // Sends the row's _id from the cursor as a long extra under the key id.
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        registerForContextMenu(listView);

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater menuInflater = getActivity().getMenuInflater();

        menuInflater.inflate(R.menu.statistics_players_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Resolver and menu info are final so both dialog click handlers can use them after this
        // method has returned.
        final ContentResolver contentResolver = getActivity().getContentResolver();
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.StatisticsPlayersMenuDelete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setMessage(R.string.DeletePlayerQuestion);
                builder.setPositiveButton(R.string.DeletePlayerConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the row id as the selection string on the single-player URI, then
                        // has the Statistics activity refresh; any other host makes the cast fail.
                        contentResolver.delete(StatisticsContentProvider.CONTENT_URI_PLAYER, String.valueOf(info.id), null);

                        //Refresh activity
                        ((Statistics)getActivity()).refresh();
                    }
                });
                builder.setNegativeButton(R.string.DeletePlayerCancel, null);
                builder.create().show();

                return true;
            case R.id.StatisticsPlayersMenuRename:
                AlertDialog.Builder renameBuilder = new AlertDialog.Builder(getContext());
                renameBuilder.setTitle(R.string.RenamePlayer);

                // Prefills the rename field from the name text shown in the long-pressed row, not
                // from the cursor.
                String playerName = ((TextView)info.targetView.findViewById(R.id.player_name)).getText().toString();

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_player_name, null);
                // Reuses the player-name dialog layout, but no suggestion adapter is set here, so
                // the field offers no autocomplete.
                final AutoCompleteTextView input = view.findViewById(R.id.PlayerNameDialogName);

                input.setText(playerName);

                renameBuilder.setView(view);
                renameBuilder.setPositiveButton(R.string.DialogOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name", input.getText().toString());

                        // An update count of 0 means the provider changed no row, so the error
                        // toast is shown; the refresh below runs in either case.
                        if (contentResolver.update(StatisticsContentProvider.CONTENT_URI_PLAYER, contentValues, String.valueOf(info.id), null) == 0) {
                            Toast.makeText(getContext(), R.string.RenamePlayerError, Toast.LENGTH_LONG).show();

                        }

                        //Refresh activity
                        ((Statistics)getActivity()).refresh();
                    }
                });
                renameBuilder.setNegativeButton(R.string.DialogCancel, null);
                renameBuilder.create().show();

                // Returns true at once; the rename happens only when OK is pressed.
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(getActivity(), StatisticsContentProvider.CONTENT_URI_PLAYERS, null, null, null, null);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open because the loader owns and closes it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the reference before the loader closes its cursor, so the list never reads a
        // closed cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying again on every resume makes renames and deletions made elsewhere appear when
        // the user returns.
        refresh();
    }

    public void refresh() {
        // restartLoader discards any existing loader with this id and runs a new query through
        // onCreateLoader.
        getLoaderManager().restartLoader(PLAYERS_LOADER, null, this);
    }
}
