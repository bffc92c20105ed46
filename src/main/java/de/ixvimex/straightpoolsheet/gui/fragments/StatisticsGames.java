/*
 * Lists saved games from the statistics content provider and colours each player's score as a win,
 * a loss or a draw. A CursorLoader queries the games URI and feeds the SimpleCursorAdapter created
 * in onCreateView. onResume and refresh restart the loader so that changes made elsewhere appear.
 * Tapping a row opens the single-game screen with the row id. A long press offers deletion, and
 * after a delete the hosting Statistics activity is asked to refresh.
 */
package de.ixvimex.straightpoolsheet.gui.fragments;

import android.content.ContentResolver;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.gui.activities.Statistics;
import de.ixvimex.straightpoolsheet.gui.activities.StatisticsGame;
import de.ixvimex.straightpoolsheet.statistics.StatisticsContentProvider;

public class StatisticsGames extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
    private SimpleCursorAdapter adapter;
    /**
     * Id under which this fragment's LoaderManager keeps the games loader; initLoader and
     * restartLoader must pass the same value.
     */
    private static final int GAMES_LOADER = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_games, container, false);

        // Registers this fragment as the loader callbacks; the actual query is set up in
        // onCreateLoader.
        getLoaderManager().initLoader(GAMES_LOADER, null, this);

        // _id maps to view id 0, which matches no view in the row, so nothing is bound for it; the
        // row ids handed to the click handlers come from the cursor's _id column.
        final String from[] = new String[] { "_id", "date", "p1name", "p1score", "p2name", "p2score" };
        final int to[] = new int[] { 0, R.id.games_date, R.id.games_p1, R.id.games_p1_score, R.id.games_p2, R.id.games_p2_score };
        // Starts with a null cursor; onLoadFinished swaps in the query result.
        adapter = new SimpleCursorAdapter(getContext(), R.layout.game_row, null, from, to, 0);

        // Binds only the two score views itself and returns false for the others, so date and
        // names get the adapter's default text binding.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Both scores are read for every bound view because each colour depends on
                // comparing them; for example 100 to 87 shows p1 in the win colour and p2 in the
                // lose colour, and 50 to 50 shows both in the draw colour.
                int columnP1Score = cursor.getColumnIndex("p1score");
                int columnP2Score = cursor.getColumnIndex("p2score");
                int p1score = cursor.getInt(columnP1Score);
                int p2score = cursor.getInt(columnP2Score);
                int winColor = ContextCompat.getColor(getContext(), R.color.ScoreWinColor);
                int loseColor = ContextCompat.getColor(getContext(), R.color.ScoreLoseColor);
                int drawColor = ContextCompat.getColor(getContext(), R.color.SecondaryTextColorDark);

                // The cast runs before the id checks, so every view named in to must be a
                // TextView.
                TextView textView = (TextView)view;

                if (view.getId() == R.id.games_p1_score) {
                    textView.setText(String.valueOf(p1score));

                    if (p1score < p2score) {
                        textView.setTextColor(loseColor);
                    } else if (p1score > p2score) {
                        textView.setTextColor(winColor);
                    } else {
                        textView.setTextColor(drawColor);
                    }

                    return true;
                }
                else if (view.getId() == R.id.games_p2_score) {
                    textView.setText(String.valueOf(p2score));

                    if (p2score < p1score) {
                        textView.setTextColor(loseColor);
                    } else if (p2score > p1score) {
                        textView.setTextColor(winColor);
                    } else {
                        textView.setTextColor(drawColor);
                    }

                    return true;
                }

                // False tells SimpleCursorAdapter to bind this column itself as plain text.
                return false;
            }
        });

        ListView listView = view.findViewById(R.id.listViewGames);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), StatisticsGame.class);
                Bundle bundle = new Bundle();
                // Passes the clicked row's _id from the cursor, not its position in the list.
                bundle.putLong("id", id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater menuInflater = getActivity().getMenuInflater();

        menuInflater.inflate(R.menu.statistics_games_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The menu info holds the long-pressed row's id; it is final so the confirm handler can
        // read it after this method returns.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.StatisticsGamesMenuDelete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setMessage(R.string.DeleteGameQuestion);
                builder.setPositiveButton(R.string.DeleteGameConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentResolver contentResolver = getActivity().getContentResolver();

                        // Hands the row id to the provider as the selection string on the
                        // single-game URI; the host must be the Statistics activity for the
                        // refresh cast that follows.
                        contentResolver.delete(StatisticsContentProvider.CONTENT_URI_GAME, String.valueOf(info.id), null);

                        //Refresh activity
                        ((Statistics)getActivity()).refresh();
                    }
                });
                // The null listener means cancel only closes the dialog.
                builder.setNegativeButton(R.string.DeleteGameCancel, null);
                builder.create().show();

                // Returns true at once; deletion happens only if the user confirms.
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(getActivity(), StatisticsContentProvider.CONTENT_URI_GAMES, null, null, null, null);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, leaves the old cursor open, which is correct here
        // because the loader owns and closes its cursors.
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
        // Querying again on every resume makes games saved or deleted in other screens appear when
        // the user returns.
        refresh();
    }

    public void refresh() {
        // restartLoader discards any existing loader with this id and runs a new query through
        // onCreateLoader.
        getLoaderManager().restartLoader(GAMES_LOADER, null, this);
    }
}
