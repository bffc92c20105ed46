/*
 * Defines the SQLite "game" table. Its column names are public constants for use in queries, and
 * onCreate runs the CREATE statement.
 */
package de.ixvimex.straightpoolsheet.statistics;

import android.database.sqlite.SQLiteDatabase;

/**
 * Das Statistics Scoresheet. Interessant fuer die Statistik.
 */
public class GameTable {
	// Tabellenname
	public static final String TABLE_GAME = "game";

	// Tabellenspalten
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PLAYER1 = "player1";
	public static final String COLUMN_PLAYER2 = "player2";
	public static final String COLUMN_DATE = "date";

	// Datenbankcreation
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_GAME + "(" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_PLAYER1 + " INTEGER, " +
			COLUMN_PLAYER2 + " INTEGER, " +
			COLUMN_DATE + " INTEGER);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Empty, so a database version change leaves this table's schema as it was.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
