/*
 * Defines the SQLite "score_row" table, where each record stores a game id, row number and player
 * along with integer plus, minus, sum and rest values. It has no primary key or constraints, so
 * SQLite accepts duplicate game/row/player combinations. Order comes only from ORDER BY in
 * queries. onUpgrade leaves the schema as it is.
 */
package de.ixvimex.straightpoolsheet.statistics;

import android.database.sqlite.SQLiteDatabase;

/**
 * Scorerows of the statistics scoresheets.
 */
public class ScoreRowTable {
	// Tabellenname
	public static final String TABLE_SCORE_ROW = "score_row";

	// Tabellenspalten
	public static final String COLUMN_GAME_ID = "game_id";
	public static final String COLUMN_ROW = "row";
	public static final String COLUMN_PLAYER = "player";
	public static final String COLUMN_PLUS = "plus";
	public static final String COLUMN_MINUS = "minus";
	public static final String COLUMN_SUM = "sum";
	public static final String COLUMN_REST = "rest";

	// Datenbankcreation
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_SCORE_ROW + "(" +
			COLUMN_GAME_ID + " INTEGER, " +
			COLUMN_ROW + " INTEGER, " +
			COLUMN_PLAYER + " INTEGER, " +
			COLUMN_PLUS + " INTEGER, " +
			COLUMN_MINUS + " INTEGER, " +
			COLUMN_SUM + " INTEGER, " +
			COLUMN_REST + " INTEGER);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
