/*
 * Shows the statistics screen for one player. onCreate reads the player id from the launching
 * intent, then refresh() loads that player's statistics from a StatisticsDataSource and fills the
 * summary fields and the graph. refresh() also builds one row per opponent and one per game from
 * layout templates. Each row stores an id in its view tag, which two shared click listeners read
 * back: opponent rows replace this screen with that opponent's, while game rows and record rows
 * open a game screen on top. The options menu deletes the player (closing the screen) or renames
 * it through the content resolver, after which refresh() runs again.
 */
package de.ixvimex.straightpoolsheet.gui.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.data.Game.Player;
import de.ixvimex.straightpoolsheet.gui.views.GraphView;
import de.ixvimex.straightpoolsheet.statistics.OpponentStatistics;
import de.ixvimex.straightpoolsheet.statistics.PlayerStatistics;
import de.ixvimex.straightpoolsheet.statistics.StatisticsContentProvider;
import de.ixvimex.straightpoolsheet.statistics.StatisticsDataSource;

/**
 * Detailed information about one player.
 */
public class StatisticsPlayer extends AppCompatActivity {

	/**
	 * Set once in onCreate from the intent extra; used as the key for loading, deleting and
	 * renaming.
	 */
	private long playerId;
	/**
	 * Filled by refresh() from the loaded statistics, so it is only valid after the first refresh.
	 * The game rows use it to decide win or loss, and the rename dialog uses it as its starting
	 * text.
	 */
	private String playerName;

	/**
	 * Open the StatisticsPlayer view of an opponent.<br>
	 * The {@link #opponentClickListener} is attached to the opponent views in the list.
	 */
	private OnClickListener opponentClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag must be a boxed Long, set on each opponent row in refresh(); a missing or
			// differently typed tag would make this cast fail.
			long id = (Long) v.getTag();
			// A tag of -1 leaves the row inert, so no screen is started for it.
			if (id != -1) {
				Intent intent = new Intent(v.getContext(), StatisticsPlayer.class);
				intent.putExtra("id", id);
				StatisticsPlayer.this.startActivity(intent);
				// Finishing here means the new player screen replaces this one rather than
				// stacking on it. Going back from the opponent therefore skips this player.
				StatisticsPlayer.this.finish();
			}
		}
	};

	/**
	 * Open the StatisticsGame view of an game.<br>
	 * The {@link #gameClickListener} is attached to the game views in the list.
	 */
	private OnClickListener gameClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Game ids come from each game row and from the three record rows (shortest win,
			// maximum, maximum average). Unlike opponents, this screen stays open beneath the game
			// screen.
			long id = (Long) v.getTag();
			Intent intent = new Intent(v.getContext(), StatisticsGame.class);
			intent.putExtra("id", id);
			StatisticsPlayer.this.startActivity(intent);
		}
	};

	/**
	 * Initialize the StatisticsPlayer view.<br>
	 * The toolbar will navigate to the parent view by calling {@link #finish()} when clicked.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_player);

		// initialize the toolbar
		Toolbar toolbar = findViewById(R.id.StatisticsPlayerToolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// retrieve the id from intent
		Intent intent = getIntent();
		// The launching intent must carry a long "id" extra, as both click listeners here provide.
		// If the key is absent from the extras, getLong yields 0.
		playerId = intent.getExtras().getLong("id");

		// show the statistics
		refresh();
	}

	/**
	 * Reload the statistical data and update the view
	 */
	private void refresh() {
		// The data source is opened and closed within each call, so every refresh reads current
		// data.
		StatisticsDataSource db = new StatisticsDataSource(getBaseContext());
		try {
			db.open();
		} catch (Exception ex) {
			// If opening fails, the screen keeps whatever it showed before, and playerName is not
			// updated.
			return;
		}
		PlayerStatistics stat = db.getPlayerStatistics(playerId);
		// This must be stored before the game loop below, which compares winner names against it.
		playerName = stat.getName();

		((TextView) findViewById(R.id.PlayerStatsName)).setText(stat.getName());

		((TextView) findViewById(R.id.PlayerStatsGamesPlayed)).setText(String.valueOf(stat.getGamesPlayed()));
		((TextView) findViewById(R.id.PlayerStatsGamesWon)).setText(String.valueOf(stat.getGamesWon()));
		((TextView) findViewById(R.id.PlayerStatsGamesLost)).setText(String.valueOf(stat.getGamesLost()));
		((TextView) findViewById(R.id.PlayerStatsGamesTie)).setText(String.valueOf(stat.getGamesTie()));
		((TextView) findViewById(R.id.PlayerStatsWinRate)).setText(String.format("%1$.0f %%", stat.getWinningRate()));

		((GraphView) findViewById(R.id.PlayerStatsGraph)).showGraph(stat.getGraphPoints());

		((TextView) findViewById(R.id.PlayerStatsInningsTotal)).setText(String.valueOf(stat.getInnings()));
		TextView avgInnings = findViewById(R.id.PlayerStatsInningsGameAverage);
		// A NaN average is shown as the empty-statistics text rather than being formatted as
		// "NaN". The same pattern applies to the next two averages.
		if (Float.isNaN(stat.getAvgInningsPerGame())) avgInnings.setText(R.string.StatisticsEmpty);
		else avgInnings.setText(String.format("%1$.2f", stat.getAvgInningsPerGame()));
		avgInnings = findViewById(R.id.PlayerStatsInningsWinAverage);
		if (Float.isNaN(stat.getAvgInningsPerWin())) avgInnings.setText(R.string.StatisticsEmpty);
		else avgInnings.setText(String.format("%1$.2f", stat.getAvgInningsPerWin()));
		avgInnings = findViewById(R.id.PlayerStatsInningsAverage);
		if (Float.isNaN(stat.getAvgBallsPerInning())) avgInnings.setText(R.string.StatisticsEmpty);
		else avgInnings.setText(String.format("%1$.2f", stat.getAvgBallsPerInning()));
		avgInnings = findViewById(R.id.PlayerStatsInningsShortestWin);
		// For the shortest win, the value -1 plays the role NaN plays above.
		if (stat.getInningsShortestWin() == -1) avgInnings.setText(R.string.StatisticsEmpty);
		else avgInnings.setText(String.valueOf(stat.getInningsShortestWin()));
		TableRow avgRow = findViewById(R.id.PlayerStatsInningsShortestWinRow);
		// A record row gets a link icon, tag and click listener only when a game id other than -1
		// is known. Otherwise it stays a plain, non-clickable row.
		if (stat.getInningsShortestWinGameId() != -1) {
			((TextView) findViewById(R.id.PlayerStatsInningsShortestWinCaption)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.link, 0);
			avgRow.setTag(stat.getInningsShortestWinGameId());
			avgRow.setOnClickListener(gameClickListener);
		}
		((TextView) findViewById(R.id.PlayerStatsInningsMaximum)).setText(String.valueOf(stat.getMaximum()));
		avgRow = findViewById(R.id.PlayerStatsInningsMaximumRow);
		if (stat.getMaximumGameId() != -1) {
			((TextView) findViewById(R.id.PlayerStatsInningsMaximumCaption)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.link, 0);
			avgRow.setTag(stat.getMaximumGameId());
			avgRow.setOnClickListener(gameClickListener);
		}
		((TextView) findViewById(R.id.PlayerStatsInningsMaximumAvg)).setText(String.format("%1$.2f", stat.getMaxAverage()));
		avgRow = findViewById(R.id.PlayerStatsInningsMaximumAvgRow);
		if (stat.getMaxAverageGameId() != -1) {
			((TextView) findViewById(R.id.PlayerStatsInningsMaxAvgCaption)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.link, 0);
			avgRow.setTag(stat.getMaxAverageGameId());
			avgRow.setOnClickListener(gameClickListener);
		}
		((TextView) findViewById(R.id.PlayerStatsInningsBalls)).setText(String.valueOf(stat.getBalls()));
		((TextView) findViewById(R.id.PlayerStatsInningsFouls)).setText(String.valueOf(stat.getFouls()));
		((TextView) findViewById(R.id.PlayerStatsInningsFoulPoints)).setText(String.valueOf(stat.getFoulPoints()));

		// create view for every opponent using the template
		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		LinearLayout opponentList = findViewById(R.id.PlayerStatsOpponents);
		// Clearing first keeps a repeated refresh, such as the one after a rename, from appending
		// a second copy of every opponent row.
		opponentList.removeAllViews();
		for (OpponentStatistics op: stat.getOpponents()) {
			// Passing the parent with attach set to false applies the layout parameters of that
			// parent, while the explicit addView does the attaching.
			View v = inflater.inflate(R.layout.statistics_opponent, opponentList, false);
			opponentList.addView(v);

			((TextView) v.findViewById(R.id.PlayerStatsOpponentName)).setText(op.getName());
			((TextView) v.findViewById(R.id.PlayerStatsOpponentGames)).setText(String.format("%1$d:%2$d", op.getGamesPlayer(), op.getGamesOpponent()));
			((TextView) v.findViewById(R.id.PlayerStatsOpponentBalls)).setText(String.format("%1$d:%2$d", op.getBallsPlayer(), op.getBallsOpponent()));

			// set tag and click listener
			v.setTag(op.getPlayerId());
			// The opponent's player id travels in the tag to opponentClickListener.
			v.setOnClickListener(opponentClickListener);
		}

		// create a view for every game using the templates
		LinearLayout gameList = findViewById(R.id.PlayerStatsGames);
		// Clearing the game list here serves the same purpose as clearing the opponent list above.
		gameList.removeAllViews();
		// The colours are resolved once, outside the loop, and reused for every game row.
		int winColor = ContextCompat.getColor(StatisticsPlayer.this, R.color.ScoreWinColor), loseColor = ContextCompat.getColor(StatisticsPlayer.this, R.color.ScoreLoseColor);
		int whiteText = ContextCompat.getColor(StatisticsPlayer.this, R.color.PrimaryTextColorLight);

		// create and add the view
		for (Game game: stat.getGames()) {
			View v = inflater.inflate(R.layout.statistics_game_summary, gameList, false);
			gameList.addView(v);

			// fetch text display fields
			((TextView) v.findViewById(R.id.PlayerStatsGameP1Name)).setText(game.getPlayerName(Player.PLAYER1));
			TextView p1Score = v.findViewById(R.id.PlayerStatsGameP1Score);
			p1Score.setText(String.valueOf(game.getScore(Player.PLAYER1)));
			((TextView) v.findViewById(R.id.PlayerStatsGameP2Name)).setText(game.getPlayerName(Player.PLAYER2));
			TextView p2Score = v.findViewById(R.id.PlayerStatsGameP2Score);
			p2Score.setText(String.valueOf(game.getScore(Player.PLAYER2)));
			((TextView) v.findViewById(R.id.PlayerStatsGameDate)).setText(game.getDateFormatted());
			// show the game winner
			TextView divider = v.findViewById(R.id.PlayerStatsGameDivider);
			// When there is no winner, the score fields keep the colours set in the layout.
			Player winningPlayer = game.getWinningPlayer();
			if (winningPlayer != null) {
				int scoreBackgroundColor;

				// Win or loss is decided by comparing the winner's name to playerName, not by
				// comparing ids. For example, if the winner's name equals this player's name, the
				// scores are shown in the win colour; otherwise they are shown in the lose colour.
				if (game.getPlayerName(winningPlayer).equals(playerName)) {
					scoreBackgroundColor = winColor;
				} else {
					scoreBackgroundColor = loseColor;
				}
				// change the text and backgrounds to indicate a win or loss
				p1Score.setTextColor(whiteText);
				divider.setTextColor(whiteText);
				p2Score.setTextColor(whiteText);
				p1Score.setBackgroundColor(scoreBackgroundColor);
				divider.setBackgroundColor(scoreBackgroundColor);
				p2Score.setBackgroundColor(scoreBackgroundColor);
			}
			// add the click listener for opening the game
			v.setTag(game.getGameId());
			v.setOnClickListener(gameClickListener);
		}
		// The source is closed only after all statistics and their lists have been read into
		// views.
		db.close();
	}

	/**
	 * Creates the action bar menu layout.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.statistics_players_menu, menu);
		return true;
	}

	/**
	 * Handles the selected option from the action bar menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The resolver is captured as final so the dialog callbacks below can use it after this
		// method returns.
		final ContentResolver db = this.getContentResolver();
		switch (item.getItemId()) {
			case R.id.StatisticsPlayersMenuDelete:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.DeletePlayerQuestion);
				builder.setPositiveButton(R.string.DeletePlayerConfirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The player id is passed as the selection string, with no selection
						// arguments. Once the player is deleted, this screen is finished, since
						// there is nothing left to show.
						db.delete(StatisticsContentProvider.CONTENT_URI_PLAYER, String.valueOf(playerId), null);
						StatisticsPlayer.this.finish();
					}
				});
				builder.setNegativeButton(R.string.DeletePlayerCancel, null);
				builder.create().show();
				return true;
			case R.id.StatisticsPlayersMenuRename:
				AlertDialog.Builder renameDialog = new AlertDialog.Builder(this);
				renameDialog.setTitle(R.string.RenamePlayer);
				View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_player_name, null);
				final AutoCompleteTextView input = dialogLayout.findViewById(R.id.PlayerNameDialogName);
				// The field is pre-filled with the name from the last refresh.
				input.setText(playerName);
				renameDialog.setView(dialogLayout);
				renameDialog.setPositiveButton(R.string.DialogOk, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ContentValues newName = new ContentValues();
						newName.put("name", input.getText().toString());
						// update returns the number of changed rows. Zero means nothing was
						// renamed, so the user is told instead.
						if (db.update(StatisticsContentProvider.CONTENT_URI_PLAYER, newName, String.valueOf(playerId), null) == 0)
							Toast.makeText(StatisticsPlayer.this.getBaseContext(), R.string.RenamePlayerError, Toast.LENGTH_LONG).show();
						// The screen refreshes whether or not the update succeeded. This redraws
						// the header and reloads playerName, so a later rename dialog starts from
						// the stored name.
						StatisticsPlayer.this.refresh();
					}
				});
				renameDialog.setNegativeButton(R.string.DialogCancel, null);
				renameDialog.create().show();
				return true;
			default:
				// Other items, including the toolbar home entry enabled in onCreate, are left to
				// the superclass.
				return super.onOptionsItemSelected(item);
		}
	}
}
