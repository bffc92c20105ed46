package de.ixvimex.straightpoolsheet.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.data.Game.Player;
import de.ixvimex.straightpoolsheet.data.Score;
import de.ixvimex.straightpoolsheet.data.ScoreRow;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;

public class StatisticsDataSource {

	// Database fields
	private SQLiteDatabase database;
	private StatisticsHelper dbHelper;
	private Context context;

	/**
	 * Default constructor.
	 * 
	 * @param context
	 */
	public StatisticsDataSource(Context context) {
		this.context = context;
		dbHelper = new StatisticsHelper(context);
	}

	/**
	 * Opens the database.
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the database.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Adds a new game to the db.
	 * 
	 * @param game
	 */
	public void addGame(Game game) {

		long player1 = getPlayerId(game.getPlayerName(Player.PLAYER1), true);
		long player2 = getPlayerId(game.getPlayerName(Player.PLAYER2), true);

		ContentValues values = new ContentValues();
		values.put("player1", player1);
		values.put("player2", player2);

		if (game.getDate() == 0) {
			game.setDate(System.currentTimeMillis());
		}
		values.put("date", game.getDate());

		long game_id = database.insert("game", null, values);

		Score score = game.getScore();
		for (ScoreRow scoreRow : score.getScoreRows()) {
			values.clear();
			values.put("game_id", game_id);
			values.put("row", scoreRow.getRound());
			values.put("player", 0);
			values.put("plus", scoreRow.getPlusSummed(Player.PLAYER1));
			values.put("minus", scoreRow.getMinus(Player.PLAYER1));
			values.put("sum", scoreRow.getSum(Player.PLAYER1));
			values.put("rest", scoreRow.getRest(Player.PLAYER1));

			database.insert("score_row", null, values);

			// Dont save last row when stopped during single game ...
			if (scoreRow.getRound() != score.getRowCount() || game.getPlayerTurn() == Player.PLAYER2) {
				values.clear();
				values.put("game_id", game_id);
				values.put("row", scoreRow.getRound());
				values.put("player", 1);
				values.put("plus", scoreRow.getPlusSummed(Player.PLAYER2));
				values.put("minus", scoreRow.getMinus(Player.PLAYER2));
				values.put("sum", scoreRow.getSum(Player.PLAYER2));
				values.put("rest", scoreRow.getRest(Player.PLAYER2));

				database.insert("score_row", null, values);
			}
		}
	}

	/**
	 * Returns the game with the specified game ID.
	 * 
	 * @param id
	 * @return
	 */
	public Game getGame(long id) {

		/*
		 * Get the plain Game data from the database
		 */
		Game game = new Game();

		Cursor cursor;
		cursor = database.query("game", new String[] { "id", "player1", "player2", "date" },
				"id = " + id, null, null, null, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			game.setGameId(cursor.getLong(0));
			game.setPlayerName(Player.PLAYER1, getPlayerName(cursor.getLong(1)));
			game.setPlayerName(Player.PLAYER2, getPlayerName(cursor.getLong(2)));
			game.setDate(cursor.getLong(3));

			cursor.moveToNext();
		}
		cursor.close();

		/*
		 * Get the rows saved for this game and add them to the score
		 */

		Cursor scoreCursor = database.query("score_row", new String[] {
				"game_id", "row", "player", "plus", "minus", "sum", "rest" }, "game_id = " + id, null, null, null, null);
		scoreCursor.moveToFirst();

		Player player = Player.PLAYER1;
		while (!scoreCursor.isAfterLast()) {
			int round = (int) scoreCursor.getLong(1);
			int playerNumber = (int) scoreCursor.getLong(2);
			int plusSum = (int) scoreCursor.getLong(3);
			int minus = (int) scoreCursor.getLong(4);
			int sum = (int) scoreCursor.getLong(5);
			int rest = (int) scoreCursor.getLong(6);

			// If the score does not have this row yet, just add a new row to the score
			ScoreRow scoreRow;
			try {
				scoreRow = game.getScore().getRow(round - 1);
			} catch (Exception e) {
				scoreRow = game.getScore().addEmptyRow();
			}

			if (playerNumber == 0) {
				player = Player.PLAYER1;
			} else {
				player = Player.PLAYER2;
			}

			// For the current player, save the plusSummed
			scoreRow.setPlusLast(player, plusSum);

			scoreRow.setMinus(player, minus);
			scoreRow.setSum(player, sum);
			scoreRow.setRest(player, rest);

			scoreCursor.moveToNext();
		}

		game.setPlayerTurn(player);

		// Player 2 has no entry in the last row while player 1 is at turn. Its rest is carried
		// over as Score.addRow does, so the game equals the one that was saved.
		if (player == Player.PLAYER1) {
			game.getScore().getLastScoreRow().setRest(Player.PLAYER2, game.getScore().getPreviousScoreRow().getRest(Player.PLAYER2));
		}

		scoreCursor.close();

		return game;
	}

	/**
	 * Returns all Games in the database.
	 * 
	 * @return
	 */
	public Game[] getAllGames() {
		LinkedList<Game> games = new LinkedList<Game>();

		Cursor cursor;
		cursor = database.query("game", new String[] { "id" }, null, null, null, null, null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			games.add(getGame(cursor.getLong(0)));
			cursor.moveToNext();
		}
		cursor.close();

		return games.toArray(new Game[games.size()]);
	}

	/**
	 * Returns true if the game with the specified game date exists.
	 * 
	 * @param date
	 * @return
	 */
	public boolean gameExists(long date) {
		Cursor cursor = database.query("game", new String[] { "date" }, "date = " + date, null, null, null, null);
		cursor.moveToFirst();

		boolean ret = false;
		while (!cursor.isAfterLast()) {
			cursor.moveToNext();
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns true if an equal game exists in the database.
	 * 
	 * @param game
	 * @return
	 */
	public boolean gameExists(Game game) {
		Game[] games = getAllGames();

		for (Game g : games) {
			if (g.equals(game)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the PlayerStatistics for the player with the specified playerID.
	 * 
	 * @param player_id
	 */
	public PlayerStatistics getPlayerStatistics(long player_id) {
		String playerName = getPlayerName(player_id);

		LinkedList<Game> games = new LinkedList<Game>();
		LinkedList<OpponentStatistics> opponents = new LinkedList<OpponentStatistics>();

		Cursor cursor;
		cursor = database.query("game", new String[] { "id", "player1", "player2" },
				"player1 = " + player_id + " OR player2 = " + player_id, null, null, null, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			games.add(getGame(cursor.getLong(0)));
			cursor.moveToNext();
		}
		cursor.close();

		// Sort the games to be able to process the gamePoints
		Collections.sort(games);

		LinkedList<Point> gamePoints = new LinkedList<Point>();

		// The index myPlayer represents the player with the current playerName ...
		Player myPlayer, enemyPlayer;
		int gamesWon = 0, gamesLost = 0, gamesDraw = 0;
		int maximum = Integer.MIN_VALUE, minRows = Integer.MAX_VALUE;
		int rowsWithWin = 0, totalRows = 0;
		int plusCount = 0, minusCount = 0, minusSum = 0;
		float bestAverage = 0;
		long minRowsGame = -1, highestScoreGame = -1, averageGame = -1;
		OpponentStatistics opponentStats = null;
		// Calculate the statistics from the loaded games
		for (int i = 0; i < games.size(); i++) {
			Game game = games.get(i);

			// Determine on which side the player of interest played
			if (game.getPlayerName(Player.PLAYER1).equals(playerName)) {
				myPlayer = Player.PLAYER1;
				enemyPlayer = Player.PLAYER2;
			} else {
				myPlayer = Player.PLAYER2;
				enemyPlayer = Player.PLAYER1;
			}

			// Save the maximum to the statistics
			if (game.getMaximum(myPlayer) > maximum) {
				maximum = game.getMaximum(myPlayer);
				highestScoreGame = game.getGameId();
			}

			if (game.getScore(myPlayer) > game.getScore(enemyPlayer)) {
				gamesWon++;
			} else if (game.getScore(myPlayer) < game.getScore(enemyPlayer)) {
				gamesLost++;
			} else {
				gamesDraw++;
			}
			// Add the percentage value to the game points
			gamePoints.add(new Point(i, gamesWon * 100 / (i + 1)));

			LinkedList<ScoreRow> rows = game.getScore().getScoreRows();
			int rowsThisGame = 0;
			for (int j = 0; j < rows.size(); j++) {
				ScoreRow row = rows.get(j);
				if (j == rows.size() - 1) {
					if (!(myPlayer == Player.PLAYER1 || game.getPlayerTurn() == Player.PLAYER2)) {
						continue;
					}
					plusCount += row.getPlusSummed(myPlayer);
					int minus = row.getMinus(myPlayer);
					if (minus != 0) {
						minusCount++;
						minusSum += minus;
					}
					totalRows++;
					rowsThisGame++;
				} else {
					plusCount += row.getPlusSummed(myPlayer);
					int minus = row.getMinus(myPlayer);
					if (minus != 0) {
						minusCount++;
						minusSum += minus;
					}
					totalRows++;
					rowsThisGame++;
				}
			}

			// Add counted rows to rowsWithWin if the game was won
			if (game.getWinningPlayer() == myPlayer) {
				rowsWithWin += rowsThisGame;
			}

			// Save the average to the statistics
			float average = game.getAverage(myPlayer);
			if (average > bestAverage) {
				bestAverage = average;
				averageGame = game.getGameId();
			}

			// Search for this players opponent
			opponentStats = null;
			for (OpponentStatistics oppStats : opponents) {
				if (oppStats.getName().equals(game.getPlayerName(enemyPlayer))) {
					opponentStats = oppStats;
					break;
				}
			}

			// Add a new opponent if none was found ...
			if (opponentStats == null) {
				opponents.add(new OpponentStatistics(game.getPlayerName(enemyPlayer), getPlayerId(
						game.getPlayerName(enemyPlayer), false), 0, 0, 0, 0));
				opponentStats = opponents.getLast();
			}

			// Add the scores to the yet known values
			opponentStats.setBallsPlayer(opponentStats.getBallsPlayer() + game.getScore(myPlayer));
			opponentStats.setBallsOpponent(opponentStats.getBallsOpponent() + game.getScore(enemyPlayer));

			if (game.getScore(myPlayer) > game.getScore(enemyPlayer)) {
				opponentStats.setGamesPlayer(opponentStats.getGamesPlayer() + 1);
			} else if (game.getScore(myPlayer) < game.getScore(enemyPlayer)) {
				opponentStats.setGamesOpponent(opponentStats.getGamesOpponent() + 1);
			}

			// Save the rows played to reach the current fastestWin ...
			if (game.getWinningPlayer() == myPlayer) {
				if (rowsThisGame < minRows) {
					minRows = rowsThisGame;
					minRowsGame = game.getGameId();
				}
			}
		}

		float averageRows = (float) totalRows / (float) (gamesWon + gamesLost + gamesDraw);
		float averageRowsToWin = (float) rowsWithWin / gamesWon;
		float averageRowsPoints = (float) (plusCount - minusSum) / (float) totalRows;

		// Reset the maximum an minRows if there is no result
		if (maximum == Integer.MIN_VALUE) {
			maximum = 0;
		}
		if (minRows == Integer.MAX_VALUE) {
			minRows = -1;
		}

		// Sort the opponents
		Collections.sort(opponents);

		// Sort the games in reverse order
		Collections.sort(games, Collections.reverseOrder());

		// Return the playerStatistics
		return new PlayerStatistics(playerName, gamesWon, gamesLost, gamesDraw, totalRows, averageRows, averageRowsToWin,
				averageRowsPoints, minRows, minRowsGame, maximum, highestScoreGame, bestAverage, averageGame, plusCount,
				minusCount, minusSum, opponents, games, gamePoints.toArray(new Point[gamePoints.size()]));
	}

	/**
	 * Returns the player ID for the (unique) player with the given name. If allowAdd is true, the player
	 * will be added to the database. Otherwise -1 is returned when no player is found.
	 * 
	 * @param playerName
	 * @return
	 */
	public long getPlayerId(String playerName, boolean allowAdd) {
		playerName = playerName.trim();

		Cursor playerCursor = database.query("player",
				new String[] { "id", "name" }, "lower(name) = lower(?)",
				new String[] { playerName }, null, null, null);

		playerCursor.moveToFirst();

		long playerId = -1;
		while (!playerCursor.isAfterLast()) {
			playerId = playerCursor.getLong(0);
			playerCursor.moveToNext();
		}
		playerCursor.close();

		if (playerId == -1 && allowAdd) {
			ContentValues values = new ContentValues();
			values.put("name", playerName);

			playerId = database.insert("player", null, values);
		}
		return playerId;
	}

	/**
	 * Returns the player name of the given player ID.
	 * 
	 * @param player_id
	 * @return
	 */
	private String getPlayerName(long player_id) {
		Cursor cursor = database.query("player", new String[] { "id", "name" }, "id = " + player_id, null, null, null,
				null);

		String name = context.getResources().getString(R.string.DeletedPlayer);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			name = cursor.getString(1);

			cursor.moveToNext();
		}
		cursor.close();
		return name;
	}

	/**
	 * Returns an array of all player names.
	 * 
	 * @return
	 */
	public String[] getPlayers() {

		LinkedList<String> players = new LinkedList<String>();

		Cursor cursor;
		cursor = database.query("player", new String[] { "name" }, null, null, null, null, "name ASC");

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			players.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();

		return players.toArray(new String[players.size()]);
	}

	/**
	 * Deletes all saved data concerning the statistics.
	 */
	public void deleteAll() {
		database.delete("player", "1", null);
		database.delete("game", "1", null);
		database.delete("score_row", "1", null);
		database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'player'");
		database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'game'");
	}

}
