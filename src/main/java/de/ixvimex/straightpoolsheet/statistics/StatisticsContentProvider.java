package de.ixvimex.straightpoolsheet.statistics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.ixvimex.straightpoolsheet.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The StatisticsContentProvider provides access to the game database with
 * content://de.ixvimex.straightpoolsheet.contentprovider/games to access
 * all games,
 * content://de.ixvimex.straightpoolsheet.contentprovider/game to access
 * a single game,
 * content://de.ixvimex.straightpoolsheet.contentprovider/players to access
 * all player names,
 * content://de.ixvimex.straightpoolsheet.contentprovider/player to access,
 * rename or delete a single player.
 */
public class StatisticsContentProvider extends ContentProvider {

	/**
	 * To automatically specify the table that will be used (games or players)
	 */
	private static final int GAMES = 1;
	private static final int GAME = 2;
	private static final int PLAYERS = 3;
	private static final int PLAYER = 4;

	public static final String GAME_COLUMN_ID = "_id";
	public static final String GAME_COLUMN_DATE = "date";
	public static final String GAME_COLUMN_P1_SCORE = "p1score";
	public static final String GAME_COLUMN_P2_SCORE = "p2score";
	public static final String GAME_COLUMN_P1_NAME = "p1name";
	public static final String GAME_COLUMN_P2_NAME = "p2name";
	public static final String PLAYER_COLUMN_ID = "_id";
	public static final String PLAYER_COLUMN_NAME = "name";
	public static final String AUTHORITY = "de.ixvimex.straightpoolsheet.contentprovider";

	public static final Uri CONTENT_URI_GAMES = Uri.parse("content://"
			+ AUTHORITY + "/games");
	public static final Uri CONTENT_URI_GAME = Uri.parse("content://"
			+ AUTHORITY + "/game");
	public static final Uri CONTENT_URI_PLAYERS = Uri.parse("content://"
			+ AUTHORITY + "/players");
	public static final Uri CONTENT_URI_PLAYER = Uri.parse("content://"
			+ AUTHORITY + "/player");

	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI(AUTHORITY, "games", GAMES);
		uriMatcher.addURI(AUTHORITY, "game", GAME);
		uriMatcher.addURI(AUTHORITY, "players", PLAYERS);
		uriMatcher.addURI(AUTHORITY, "player", PLAYER);
	}

	// Interface to the SQLite database
	private StatisticsHelper statisticsHelper;

	/**
	 * Initializes the provider at startup.
	 */
	@Override
	public boolean onCreate() {

		// Opens a new interface to the specified database
		statisticsHelper = new StatisticsHelper(getContext());

		return true;
	}

	/**
	 * Performs a query on the current database. The notification URI of the
	 * returned cursor is set to the given URI, so the data of the query may
	 * update when the database changes. If no context is available, no
	 * notification URI is set. An unknown URI throws an
	 * IllegalArgumentException.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		String where = "";
		int uriSelect = uriMatcher.match(uri);
		switch (uriSelect) {
		case GAMES:
			// No where part to get all games
			break;
		case GAME:
			// Get only the game whose id is given as the selection, as in delete and update
			where = "id = ?";
			selectionArgs = new String[] { selection };
			break;
		case PLAYERS:
			// No where part to get all players
			break;
		case PLAYER:
			// Get only the player whose id is given as the selection
			where = "id = ?";
			selectionArgs = new String[] { selection };
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Cursor cursor = null;
		MatrixCursor ret_cursor;

		SQLiteDatabase sqliteDB = statisticsHelper.getWritableDatabase();

		if (uriSelect == GAMES || uriSelect == GAME) {

			// Initialize the MatrixCursor to be returned
			ret_cursor = new MatrixCursor(new String[] { GAME_COLUMN_ID,
					GAME_COLUMN_DATE, GAME_COLUMN_P1_NAME, GAME_COLUMN_P1_SCORE,
					GAME_COLUMN_P2_NAME, GAME_COLUMN_P2_SCORE });

			// Queries the database on specified columns
			cursor = sqliteDB.query("game", new String[] {
					"id", "date", "player1", "player2" }, where,
					selectionArgs, null, null, "date DESC");

			// Get the data and save it to the return cursor
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String p1name = getPlayerName(sqliteDB, cursor.getLong(2));
				String p2name = getPlayerName(sqliteDB, cursor.getLong(3));
				long p1score = getPlayerScore(sqliteDB, id, 0);
				long p2score = getPlayerScore(sqliteDB, id, 1);

				// Format the date in the default locale (medium date, short time)
				Date date = new Date(cursor.getLong(1));
				DateFormat dateShort = SimpleDateFormat.getDateTimeInstance(
						SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
				String datestring = dateShort.format(date);

				// Add row to cursor
				ret_cursor.addRow(new Object[] { id, datestring, p1name,
						p1score, p2name, p2score });

			}
		} else {
			ret_cursor = new MatrixCursor(new String[] { PLAYER_COLUMN_ID,
					PLAYER_COLUMN_NAME });

			cursor = sqliteDB.query("player", new String[] {
					"id", "name" }, where,
					selectionArgs, null, null, "name COLLATE NOCASE ASC");

			while (cursor.moveToNext()) {
				ret_cursor.addRow(new Object[] { cursor.getLong(0),
						cursor.getString(1) });
			}
		}

		// release all database information
		cursor.close();

		// watch if the context or the ResolverInterface gets lost
		if (getContext() != null) {
			ret_cursor.setNotificationUri(getContext().getContentResolver(),
					uri);
		}

		return ret_cursor;
	}

	/**
	 * Returns the name of the player with the specified playerID.
	 * 
	 * @param sqliteDB
	 * @param playerId
	 * @return
	 */
	private String getPlayerName(SQLiteDatabase sqliteDB, long playerId) {

		Cursor playerCursor = sqliteDB.query("player",
				new String[] { "name" },
				"id = " + playerId, null, null, null,
				null);

		String returnName = "";
		if (getContext() != null) {
			returnName = getContext().getResources().getString(
					R.string.DeletedPlayer);
		}

		while (playerCursor.moveToNext()) {
			returnName = playerCursor.getString(0);
		}
		playerCursor.close();

		return returnName;
	}

	/**
	 * Returns true if the currently specified player name is used.
	 * 
	 * @param sqliteDB
	 * @param name
	 * @return
	 */
	private boolean isPlayerNameUsed(SQLiteDatabase sqliteDB, String name) {

		Cursor playerCursor = sqliteDB.query("player",
				new String[] { "name" },
				"lower(name) = lower(?)",
				new String[] { String.valueOf(name) }, null, null, null);

		boolean isUsed = false;

		while (playerCursor.moveToNext()) {
			isUsed = true;
		}
		playerCursor.close();

		return isUsed;
	}

	/**
	 * Returns the sum of the highest row of the given player in the given
	 * game, or 0 if there is no row.
	 * 
	 * @param sqliteDB
	 * @param game_id
	 * @param player
	 * @return
	 */
	private long getPlayerScore(SQLiteDatabase sqliteDB, long game_id,
			long player) {
		Cursor scoreCursor = sqliteDB.query("score_row",
				new String[] { "row", "sum" }, "game_id = " + game_id
						+ " AND player = " + player, null,
				null, null, null);

		long round = -1;
		long sum = 0;

		while (scoreCursor.moveToNext()) {
			if (scoreCursor.getLong(0) > round) {
				round = scoreCursor.getLong(0);
				sum = scoreCursor.getLong(1);
			}
		}
		scoreCursor.close();

		return sum;
	}

	@Override
	public String getType(Uri uri) {
		// Not implemented
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Not implemented

		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		String where;
		int uriMatch = uriMatcher.match(uri);
		String table;

		switch (uriMatch) {
		case GAME:
			where = "id = ?";
			table = "game";
			break;
		case PLAYER:
			where = "id = ?";
			table = "player";
			break;
		default:
			return 0;
		}

		SQLiteDatabase sqLiteDB = statisticsHelper.getWritableDatabase();
		int numberDeleted = sqLiteDB.delete(table, where,
				new String[] { selection });
		return numberDeleted;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		String where;

		int uriMatch = uriMatcher.match(uri);
		String table;
		
		SQLiteDatabase sqLiteDB = statisticsHelper.getWritableDatabase();


		switch (uriMatch) {
		case GAME:
			where = "id = ?";
			table = "game";
			break;
		case PLAYER:
			if (isPlayerNameUsed(sqLiteDB, values.getAsString("name"))) {
				return 0;
			}
			where = "id = ?";
			table = "player";
			break;
		default:
			return 0;
		}

		int numberUpdated = sqLiteDB.update(table, values, where,
				new String[] { selection });

		return numberUpdated;
	}

}
