/*
 * Opens the straightpoolsheet.db SQLite database at schema version 1 and hands table creation and
 * upgrades to the player, score row and game table classes, in that order.
 */
package de.ixvimex.straightpoolsheet.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatisticsHelper extends SQLiteOpenHelper {
    
    private static final String DATABASE_NAME = "straightpoolsheet.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    
    public StatisticsHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        PlayerTable.onCreate(db);
        ScoreRowTable.onCreate(db);
        GameTable.onCreate(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            PlayerTable.onUpgrade(db, oldVersion, newVersion);
            ScoreRowTable.onUpgrade(db, oldVersion, newVersion);
            GameTable.onUpgrade(db, oldVersion, newVersion);
    }
}
