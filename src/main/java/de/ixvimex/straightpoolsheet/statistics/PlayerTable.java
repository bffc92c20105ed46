/*
 * Defines the SQLite "player" table: an auto-incremented id and a name. The UNIQUE constraint
 * makes SQLite reject a second player with the same name, and onUpgrade leaves the schema
 * unchanged.
 */
package de.ixvimex.straightpoolsheet.statistics;

import android.database.sqlite.SQLiteDatabase;

/**
 * Alle Spieler in den Statistics Scoresheets werden hier gespeichert.
 */
public class PlayerTable {
	// Tabellenname
	public static final String TABLE_PLAYER = "player";

	// Tabellenspalten
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";

	// Datenbankcreation
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_PLAYER + "(" +
			COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMN_NAME + " TEXT UNIQUE);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
