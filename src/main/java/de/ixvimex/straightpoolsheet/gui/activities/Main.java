package de.ixvimex.straightpoolsheet.gui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.data.ScoreRow;
import de.ixvimex.straightpoolsheet.data.State;
import de.ixvimex.straightpoolsheet.gui.fragments.AboutDialog;
import de.ixvimex.straightpoolsheet.gui.fragments.BreakFoulDialog;
import de.ixvimex.straightpoolsheet.gui.fragments.InfoDialog;
import de.ixvimex.straightpoolsheet.gui.fragments.NewGameDialog;
import de.ixvimex.straightpoolsheet.gui.fragments.PlayerNameDialog;
import de.ixvimex.straightpoolsheet.gui.fragments.SaveGameDialog;
import de.ixvimex.straightpoolsheet.gui.views.GameView;
import de.ixvimex.straightpoolsheet.statistics.StatisticsDataSource;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.LinkedList;

public class Main
	extends AppCompatActivity
	implements
	SharedPreferences.OnSharedPreferenceChangeListener,
	PlayerNameDialog.PlayerNameDialogListener,
	NewGameDialog.NewGameDialogListener,
	BreakFoulDialog.BreakFoulDialogListener,
	SaveGameDialog.SaveGameDialogListener,
	InfoDialog.InfoDialogListener
{
	private final static String STATE_FILENAME = "state";

	private State state;
	private SharedPreferences preferences;
	private GameView gameView;
	private Toolbar commandToolbar;
	private static Context context;

	private final boolean SCREENSHOT_STATE = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The application context is kept statically for getAppContext, which returns null until
		// the first onCreate.
		Main.context = getApplicationContext();

		Toolbar toolbar = findViewById(R.id.MainToolbar);
		setSupportActionBar(toolbar);

		commandToolbar = findViewById(R.id.CommandToolbar);
		commandToolbar.inflateMenu(R.menu.command_menu);
		setupEvenlyDistributedToolbar(commandToolbar);
		commandToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
				{
				case R.id.CommandMenuUndo:
					state.undo();
					updateView();
					break;
				case R.id.CommandMenuRedo:
					state.redo();
					updateView();
					break;
				case R.id.CommandMenuMinus:
					setRest(state.getGame().getPlayerTurn(), false);
					break;
				case R.id.CommandMenuPlus:
					setRest(state.getGame().getPlayerTurn(), true);
					break;
				case R.id.CommandMenuInning:
					switchPlayers();
					break;
				case R.id.CommandMenuRack:
					setRack(1);
					break;
				case R.id.CommandMenuRackNone:
					setRack(0);
					break;
				case R.id.CommandMenuFoul:
					setFoul(state.getGame().getPlayerTurn(), true);
					break;
				}
				// Returning false leaves the item click unhandled here, after the action has run.
				return false;
			}
		});

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);

		TextView player1Name = findViewById(R.id.Player1Name);
		player1Name.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				PlayerNameDialog playerNameDialog = new PlayerNameDialog();
				Bundle params = new Bundle();
				// The dialog gets the player as an ordinal and the current name as its start text.
				params.putInt("player", Game.Player.PLAYER1.ordinal());
				params.putString("name", state.getGame().getPlayerName(Game.Player.PLAYER1));
				playerNameDialog.setArguments(params);
				playerNameDialog.show(getSupportFragmentManager(), null);
			}
		});

		TextView player2Name = findViewById(R.id.Player2Name);
		player2Name.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				PlayerNameDialog playerNameDialog = new PlayerNameDialog();
				Bundle params = new Bundle();
				params.putInt("player", Game.Player.PLAYER2.ordinal());
				params.putString("name", state.getGame().getPlayerName(Game.Player.PLAYER2));
				playerNameDialog.setArguments(params);
				playerNameDialog.show(getSupportFragmentManager(), null);
			}
		});

		gameView = findViewById(R.id.GameView);
		// The state has to exist before loadPreferences, which writes names and limits into it.
		loadState();
		loadPreferences();
		updateView();
	}

	public static Context getAppContext()
	{
		return Main.context;
	}

	/**
	 * Show the toolbar Buttons with equal width
	 */
	private void setupEvenlyDistributedToolbar(Toolbar commandToolbar)
	{
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		commandToolbar.setContentInsetsAbsolute(0, 0);
		final int width = dm.widthPixels;
		final int childCount = commandToolbar.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View view = commandToolbar.getChildAt(i);
			if (view instanceof ViewGroup)
			{
				//linear layout, align evenly

				ViewGroup parent = ((ViewGroup) view);
				int parChildCount = parent.getChildCount();
				// Each item gets the same share of the screen width; for example, 1080 pixels and
				// 8 items give 135 pixels each.
				int itemWidth = (width / parChildCount);
				final ActionMenuView.LayoutParams itemParams = new ActionMenuView.LayoutParams(
					itemWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT
				);
				for (int j = 0; j < parChildCount; j++)
				{
					View itemView = parent.getChildAt(j);
					if (itemView instanceof ActionMenuItemView)
					{
						//align evenly
						itemView.setLayoutParams(itemParams);
					}
				}
			}
		}
	}

	/**
	 * Update the rest points of one player
	 * @param player Player to change
	 * @param increase Increase points if true otherwise decrease
	 */
	private void setRest(Game.Player player, boolean increase)
	{
		int maxRest;
		int rest;
		// The undo point is recorded before any change, so undo restores the row as it was before
		// this tap.
		state.addUndoPoint();
		ScoreRow lastScoreRow = state.getGame().getScore().getLastScoreRow();

		// Calc current rest of ball buckets and plus limit
		rest = lastScoreRow.getRest(player);
		// A second bucket only exists after a rerack, and then the current rack starts from a full
		// 15 balls.
		if (lastScoreRow.getPlus(player).size() > 1)
		{
			// If several plus points buckets are needed we have all rest points
			maxRest = 15;
		}
		else
		{
			// Maximal of left rest points is the previous players rest
			if (player == Game.Player.PLAYER1)
			{
				// Player 1 opens a new row, so the balls left on the table are player 2's rest
				// from the previous row; player 2's limit is player 1's rest in the same row,
				// which switchPlayers copies over.
				maxRest = state.getGame().getScore().getPreviousScoreRow().getRest(Game.Player.PLAYER2);
			}
			else
			{
				maxRest = lastScoreRow.getRest(Game.Player.PLAYER1);
			}
		}

		final int previousSum = state.getGame().getScore().getPreviousScoreRow().getSum(player);

		if (increase)
		{
			// Increase rest if smaller than 15 and max rest
			if ((rest < 15) && (rest < maxRest))
			{
				rest++;
			}
		}
		else
		{
			// Decrease rest if bigger than 2
			if (rest > 2)
			{
				rest--;
			}
		}

		// Set rest points
		lastScoreRow.setRest(player, rest);
		// Set the last plus points bucket
		lastScoreRow.setPlusLast(player, maxRest - rest);
		// Update sum
		lastScoreRow.setSum(
			player,
			lastScoreRow.getPlusSummed(player) - lastScoreRow.getMinus(player) + previousSum
		);
		updateView();
	}

	/**
	 * Finish this player turn and start the next one
	 */
	private void switchPlayers()
	{
		state.addUndoPoint();

		if (state.getGame().getPlayerTurn() == Game.Player.PLAYER2)
		{
			// End of cycle -> add row and switch to player 1
			state.getGame().getScore().addRow();
			state.getGame().setPlayerTurn(Game.Player.PLAYER1);
		}
		else
		{
			// Copy current rest of player 1 to player 2 and switch to player 2
			ScoreRow lastScoreRow = state.getGame().getScore().getScoreRows().getLast();
			// Player 2 starts from the balls player 1 left on the table.
			lastScoreRow.setRest(Game.Player.PLAYER2, lastScoreRow.getRest(Game.Player.PLAYER1));
			state.getGame().setPlayerTurn(Game.Player.PLAYER2);
		}
		updateView();

		// This check runs only when the turn is back at player 1, which is right after a new row
		// was added.
		if (state.isEnableInningLimit() && (state.getGame().getPlayerTurn() == Game.Player.PLAYER1))
		{
			// The current row is not yet played, so it does not count; for example, a limit of 40
			// and 38 rows leave 3 innings and show the toast.
			int remainingInnings = state.getInningLimit() - (state.getGame().getScore().getRowCount() - 1);
			if (remainingInnings == 0)
			{
				String message = String.format(getResources().getString(R.string.FinishedInnings), state.getInningLimit());
				final InfoDialog infoDialog = new InfoDialog();
				Bundle params = new Bundle();
				params.putString("message", message);
				params.putBoolean("game_finished", true);
				infoDialog.setArguments(params);
				infoDialog.show(getSupportFragmentManager(), null);
			}
			else if (remainingInnings < 4)
			{
				Toast.makeText(
					getBaseContext(),
					String.format(getResources().getString(R.string.RemainingInnings), remainingInnings),
					Toast.LENGTH_LONG
				).show();
			}
		}

		// Warn after two straight fouls
		if (state.isShowTwoFoulWarning() && checkTwoFouls())
		{
			Toast.makeText(getBaseContext(), R.string.FoulWarning, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Set number of racked balls and add a plus point bucket.
	 * @param points Number of balls to rack
	 */
	private void setRack(final int points)
	{
		Game.Player playerTurn;
		Game.Player otherPlayerTurn;
		LinkedList<Integer> plusPoints;
		final ScoreRow lastScoreRow = state.getGame().getScore().getLastScoreRow();
		final ScoreRow previousScoreRow = state.getGame().getScore().getPreviousScoreRow();

		state.addUndoPoint();

		playerTurn = state.getGame().getPlayerTurn();
		otherPlayerTurn = state.getGame().getOtherPlayerTurn();
		plusPoints = lastScoreRow.getPlus(playerTurn);

		// The first rack of a turn starts from the other player's rest, taken from the previous
		// row for player 1 and from the same row for player 2, the same way setRest does it.
		if (plusPoints.size() == 1)
		{
			// No racks shot so far. Set the first plus point bucket to the other players rest
			// minus the racked balls

			int maxRest;
			if (playerTurn == Game.Player.PLAYER1)
			{
				maxRest = previousScoreRow.getRest(otherPlayerTurn);
			}
			else
			{
				maxRest = lastScoreRow.getRest(otherPlayerTurn);
			}

			// For example, other rest 12 and one racked ball give a first bucket of 11, and a new
			// empty bucket follows.
			maxRest -= points;

			plusPoints.set(0, maxRest);
			plusPoints.add(0);
		}
		else if (plusPoints.size() > 1)
		{
			// Not the first rack shot. Set the last plus points bucket to 15 minus the racked balls
			// and add a new one with 0

			plusPoints.set(plusPoints.size() - 1, 15 - points);
			plusPoints.add(0);
		}

		lastScoreRow.setSum(
			playerTurn,
			previousScoreRow.getSum(playerTurn) - lastScoreRow.getMinus(playerTurn) + lastScoreRow.getPlusSummed(playerTurn)
		);

		// Set rest points to 15
		lastScoreRow.setRest(playerTurn, 15);

		updateView();
	}

	/**
	 * Set a foul for a player
	 * @param player Player to change
	 * @param foul Set a new foul if true otherwise decrement the foul count
	 */
	private void setFoul(final Game.Player player, final boolean foul)
	{
		int points;
		final ScoreRow lastScoreRow = state.getGame().getScore().getLastScoreRow();
		final int minus = lastScoreRow.getMinus(player);
		final int plus = lastScoreRow.getPlusSummed(player);

		if (foul)
		{
			// Check for third straight foul
			if (checkTwoFouls() && (plus == 0) && (minus < 15))
			{
				// This foul counts 16 points
				points = 16;
			}
			else if (isOpeningShot())
			{
				// On the break shot the dialog decides the foul points,
				// the result is handled in onFinishBreakFoulDialog
				final BreakFoulDialog breakFoulDialog = new BreakFoulDialog();
				breakFoulDialog.show(getSupportFragmentManager(), null);
				return;
			}
			else
			{
				// Simple 1-point foul
				points = 1;
			}
		}
		else
		{
			// Remove a foul
			// Prevent negative foul count
			points = minus > 0 ? -1 : 0;
		}

		addFoul(player, points);
	}

	/**
	 * Add given amount of fouls to a player
	 * Doesn't check if points are positiv and would stay positiv.
	 * @param player Player to change
	 * @param points Signed number of points to change, 1 would add a foul
	 */
	private void addFoul(final Game.Player player, final int points)
	{
		final ScoreRow lastScoreRow = state.getGame().getScore().getLastScoreRow();

		// switchPlayers records its own undo point, so a foul that also switches players leaves
		// two undo points.
		state.addUndoPoint();
		// The third straight foul (16 points) brings the rest back to 15
		if (points == 16)
		{
			lastScoreRow.setRest(player, 15);
		}
		final int minus = lastScoreRow.getMinus(player) + points;
		lastScoreRow.setMinus(player, minus);
		// Update sum
		lastScoreRow.setSum(
			player,
			lastScoreRow.getPlusSummed(player) - minus + state.getGame().getScore().getPreviousScoreRow().getSum(player)
		);

		// Switch players after a foul if enabled, but not on the opening shot
		if (!isOpeningShot() && state.isSwitchPlayerAfterFoul())
		{
			switchPlayers();
		}

		updateView();
	}

	/**
	 * Check for already fouled twice consecutively for current player
	 * @return True for straight fouls, false otherwise
	 */
	private boolean checkTwoFouls()
	{
		// With fewer than three rows there are not two finished rows before the current one.
		if (state.getGame().getScore().getRowCount() < 3)
		{
			// At least the last two rows are needed
			return false;
		}

		// So the current row is -1 and we check -2 and -3
		int previousRowNumber = state.getGame().getScore().getRowCount() - 2;
		ScoreRow previousRow = state.getGame().getScore().getRow(previousRowNumber);
		ScoreRow previous2Row = state.getGame().getScore().getRow(previousRowNumber - 1);

		// Check previous row for foul on current player and no scored plus points
		Game.Player player = state.getGame().getPlayerTurn();
		// The row before counts as a foul only with exactly 1 minus point and no plus points.
		if ((previousRow.getMinus(player) != 1) || (previousRow.getPlusSummed(player) != 0))
		{
			return false;
		}

		// Check if the row before also has a foul
		if (player == Game.Player.PLAYER1)
		{
			// Player 1 only has a foul if previous point count is odd
			return  previous2Row.getMinus(player) % 2 == 1;
		}

		return previous2Row.getMinus(player) == 1;
	}

	private void newGame()
	{
		Game newGame;

		newGame = new Game();
		newGame.getScore().addFirstRow();
		newGame.setPlayerName(Game.Player.PLAYER1, state.getGame().getPlayerName(Game.Player.PLAYER1));
		newGame.setPlayerName(Game.Player.PLAYER2, state.getGame().getPlayerName(Game.Player.PLAYER2));
		state.setGame(newGame);
		state.resetUndoRedo();
		updateView();
		// A new game counts as saved, so the next "new game" needs no confirmation while nothing
		// is changed. Set after updateView, which marks the game as changed.
		state.setGameSaved(true);
	}

	/**
	 * Write current game to database. Do not check if it is finished.
	 */
	private void saveGame()
	{
		StatisticsDataSource statisticsDataSource = new StatisticsDataSource(getBaseContext());
		try {
			statisticsDataSource.open();
		} catch (SQLException e) {
			return;
		}

		if (statisticsDataSource.gameExists(state.getGame())) {
			statisticsDataSource.close();
			Toast.makeText(this, R.string.SaveGameExists, Toast.LENGTH_LONG).show();
			return;
		}

		statisticsDataSource.addGame(state.getGame());
		statisticsDataSource.close();
		state.setGameSaved(true);
		Toast.makeText(this, R.string.SaveGameSuccess, Toast.LENGTH_LONG).show();
	}

	private boolean isOpeningShot()
	{
		return (state.getGame().getScore().getRowCount() == 1) && (state.getGame().getPlayerTurn() == Game.Player.PLAYER1);
	}

	/**
	 * Player name dialog result event
	 * @param playerName String with the name
	 */
	@Override
	public void onFinishPlayerNameDialog(String playerName, Game.Player player)
	{
		// An empty name leaves the stored name unchanged.
		if (playerName.length() == 0)
		{
			// No success for empty names
			return;
		}

		SharedPreferences.Editor prefsEditor = preferences.edit();
		if (player == Game.Player.PLAYER1)
		{
			prefsEditor.putString("PreferencesP1Name", playerName);
		}
		else
		{
			prefsEditor.putString("PreferencesP2Name", playerName);
		}
		// The name is not set on the game here; writing the preference triggers
		// onSharedPreferenceChanged, and that reloads the names.
		prefsEditor.commit();
		updateView();
	}

	/**
	 * New game dialog result event
	 */
	@Override
	public void onFinishNewGameDialog()
	{
		newGame();
	}

	/**
	 * Break fouls dialog result event
	 * @param points Foul points to add
	 */
	@Override
	public void onFinishBreakFoulDialog(int points)
	{
		addFoul(state.getGame().getPlayerTurn(), points);
	}

	/**
	 * Save game dialog result event
	 */
	@Override
	public void onFinishSaveGameDialog()
	{
		saveGame();
	}

	/**
	 * Info dialog result event
	 * @param gameFinished Ask for saving if true, otherwise do nothing
	 */
	@Override
	public void onFinishInfoDialog(boolean gameFinished)
	{
		if (gameFinished)
		{
			new SaveGameDialog().show(getSupportFragmentManager(), null);
		}
	}

	/**
	 * Library callback method
	 * Save state on pause
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// The state is written on every pause, so it survives when the activity is stopped or
		// killed.
		saveState();
	}

	@Override
	protected void onDestroy()
	{
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Load saved state from file
	 */
	private void loadState()
	{
		FileInputStream inputStream = null;
		try
		{
			ObjectInputStream objectInputStream;

			inputStream = openFileInput(STATE_FILENAME);
			objectInputStream = new ObjectInputStream(inputStream);
			state = (State)objectInputStream.readObject();
			objectInputStream.close();
			inputStream.close();

			// Any state of another serial version is thrown away the same way as a missing or
			// unreadable file.
			if (state.getSerialVersion() != State.SERIAL_VERSION)
			{
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			// Every load failure falls back to a fresh state and a new game. The file is closed
			// here too, as a failed read skips the closes above.
			try
			{
				if (inputStream != null) inputStream.close();
			}
			catch (Exception closeError)
			{
			}
			state = new State();
			newGame();
		}
	}

	/**
	 * Save current state variable to file
	 */
	private void saveState()
	{
		try
		{
			FileOutputStream outputStream;
			ObjectOutputStream objectOutputStream;

			outputStream = openFileOutput(STATE_FILENAME, MODE_PRIVATE);
			objectOutputStream = new ObjectOutputStream(outputStream);
			objectOutputStream.writeObject(state);
			objectOutputStream.close();
			outputStream.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Load preferences
	 */
	private void loadPreferences()
	{
		state.getGame().setPlayerName(
			Game.Player.PLAYER1,
			preferences.getString("PreferencesP1Name", getResources().getString(R.string.P1))
		);
		state.getGame().setPlayerName(
			Game.Player.PLAYER2,
			preferences.getString("PreferencesP2Name", getResources().getString(R.string.P2))
		);

		state.setShowTwoFoulWarning(preferences.getBoolean("PreferencesWarn3Fouls", true));
		state.setSwitchPlayerAfterFoul(preferences.getBoolean("PreferencesSwitchAfterFoul", false));

		state.setEnableScoreLimit(preferences.getBoolean("PreferencesEnableScoreLimit", false));
		state.setEnableIndividualScoreLimit(preferences.getBoolean("PreferencesEnableIndividualScoreLimit", false));
		// The shared limit wins over the individual limits when both are enabled, and it is
		// applied to both players.
		if (state.isEnableScoreLimit())
		{
			try {
				state.setScoreLimitP1(Integer.parseInt(preferences.getString("PreferencesScoreLimit", "100")));
			} catch (Exception e) {
				state.setScoreLimitP1(100);
			}
			try {
				state.setScoreLimitP2(Integer.parseInt(preferences.getString("PreferencesScoreLimit", "100")));
			} catch (Exception e) {
				state.setScoreLimitP2(100);
			}
		} else if (state.isEnableIndividualScoreLimit()) {
			try {
				state.setScoreLimitP1(Integer.parseInt(preferences.getString("PreferencesScoreLimitP1", "100")));
			} catch (Exception e) {
				state.setScoreLimitP1(100);
			}
			try {
				state.setScoreLimitP2(Integer.parseInt(preferences.getString("PreferencesScoreLimitP2", "100")));
			} catch (Exception e) {
				state.setScoreLimitP2(100);
			}
		} else {
			state.setScoreLimitP1(100);
			state.setScoreLimitP2(100);
		}
		state.setEnableInningLimit(preferences.getBoolean("PreferencesEnableInningLimit", false));
		try {
			state.setInningLimit(Integer.parseInt(preferences.getString("PreferencesInningLimit", "40")));
		} catch (Exception e) {
			state.setInningLimit(40);
		}

		gameView.setKeepScreenOn(preferences.getBoolean("PreferencesKeepScreenOn", false));

		final LinearLayout parentLayout = findViewById(R.id.ParentLayout);
		final Toolbar commandToolbar = findViewById(R.id.CommandToolbar);

		// The toolbar is taken out and added again at the end or at index 0, which moves it to the
		// bottom or the top of the layout.
		parentLayout.removeView(commandToolbar);
		if (preferences.getString("PreferencesButtonLocation","bottom").equals("bottom"))
		{
			parentLayout.addView(commandToolbar);
		}
		else
		{
			parentLayout.addView(commandToolbar, 0);
		}
		gameView.showGame(state.getGame());
		gameView.showState(state);
	}

	/**
	 * Update the game view and the menus/status
	 */
	private void updateView()
	{
		if (state.isEnableScoreLimit() || state.isEnableIndividualScoreLimit()) {
			String playerName = "";
			boolean toastRequested = false;
			boolean inningsfinished = false;
			int score = 0;

			int scoreLimitP1 = state.getScoreLimitP1() - state.getGame().getScore(Game.Player.PLAYER1);
			int scoreLimitP2 = state.getScoreLimitP2() - state.getGame().getScore(Game.Player.PLAYER2);

			// Player 1 is checked first, so if both limits are reached the dialog names player 1.
			if (scoreLimitP1 <= 0) {
				playerName = state.getGame().getPlayerName(Game.Player.PLAYER1);
				score = state.getScoreLimitP1();
				inningsfinished = true;
			} else if (scoreLimitP2 <= 0) {
				playerName = state.getGame().getPlayerName(Game.Player.PLAYER2);
				score = state.getScoreLimitP2();
				inningsfinished = true;
			} else if (state.getGame().getPlayerTurn() == Game.Player.PLAYER1 && scoreLimitP1 < 4){
				playerName = state.getGame().getPlayerName(Game.Player.PLAYER1);
				score = scoreLimitP1;
				toastRequested = true;
			} else if (state.getGame().getPlayerTurn() == Game.Player.PLAYER2 && scoreLimitP2 < 4){
				playerName = state.getGame().getPlayerName(Game.Player.PLAYER2);
				score = scoreLimitP2;
				toastRequested = true;
			}

			if (inningsfinished) {
				String message = String.format(getResources().getString(R.string.FinishedScore), playerName, score);
				final InfoDialog infoDialog = new InfoDialog();

				Bundle params = new Bundle();
				params.putString("message", message);
				params.putBoolean("game_finished", true);
				infoDialog.setArguments(params);

				infoDialog.show(getSupportFragmentManager(), null);
			} else if (toastRequested) {
				Toast.makeText(
					getBaseContext(),
					String.format(getResources().getString(R.string.RemainingPoints), score),
					Toast.LENGTH_LONG
				).show();
			}
		}

		Menu m = commandToolbar.getMenu();

		// The undo and redo buttons are greyed out when their step counts are 0.
		boolean undoEnabled = state.getUndoSteps() > 0;
		m.findItem(R.id.CommandMenuUndo).setEnabled(undoEnabled);

		boolean redoEnabled = state.getRedoSteps() > 0;
		m.findItem(R.id.CommandMenuRedo).setEnabled(redoEnabled);

		state.setGameSaved(false);

		gameView.showGame(state.getGame());
		gameView.showState(state);
	}

	/**
	 * Check for storage write permission and request it if missing
	 */
	public static boolean checkStoragePermission(Context context, Activity activity, int requestCode)
	{
		int permissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
				activity,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				requestCode
			);
			// False means a request was just issued and the result comes back later to the
			// activity.
			return false;
		}
		return true;
	}

	/**
	 * Menu callback method
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Menu callback method
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		switch (menuItem.getItemId())
		{
			case R.id.MenuNewGame:
				// A saved game is replaced at once; otherwise the user is asked first.
				if (state.isGameSaved()) {
					newGame();
				} else {
					new NewGameDialog().show(getSupportFragmentManager(), null);
				}
				break;
			case R.id.MenuSaveGame:
				saveGame();
				break;
			case R.id.MenuStatistics:
				startActivity(new Intent(this, Statistics.class));
				break;
			case R.id.MenuSettings:
				startActivity(new Intent(this, Preferences.class));
				break;
			case R.id.MenuExit:
				finish();
				break;
			case R.id.MenuAbout:
				AboutDialog aboutDialog = new AboutDialog();
				aboutDialog.show(getSupportFragmentManager(), null);
				break;
		}

		return true;
	}

	/**
	 * Preferences callback method
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		loadPreferences();
	}
}
