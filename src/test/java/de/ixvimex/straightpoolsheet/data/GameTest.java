/*
 * Checks two parts of the data layer. Game.readCSV is fed in-memory strings to see how rows, the
 * date taken from the path, the player at turn and malformed input come out. State's undo and redo
 * history is checked for its bound on kept points.
 */
package de.ixvimex.straightpoolsheet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Column layout read by readCSV: the row number, then for each player a name cell followed by
     * plus, minus, sum and rest.
     */
    private static final String HEADER = "#,Ann,+,-,Sum,Rest,Ben,+,-,Sum,Rest\r\n";

    private static Game read(String csv, String path) {
        return Game.readCSV(new BufferedReader(new StringReader(csv)), path);
    }

    @Test
    public void csvRowsDatesAndRejects() throws Exception {
        // The line of only commas is not kept as a row: of the three lines after the header, two
        // make up the score.
        Game game = read(HEADER + ",,,,\r\n1,,3,0,3,12,,2,1,1,10\r\n2,,5,0,8,5,\r\n",
                "/storage/StraightPoolSheet 2020-01-02 03-04-05.csv");
        // The date part of the path is parsed with the export date format, so it has to match that
        // pattern exactly.
        assertEquals(new SimpleDateFormat(Game.EXPORT_DATE_FORMAT, Locale.US).parse("2020-01-02 03-04-05").getTime(), game.getDate());
        assertEquals("Ben", game.getPlayerName(Game.Player.PLAYER2));
        assertEquals(2, game.getScore().getRowCount());
        // The last row has no player 2: player 1 is at turn, player 2's score comes from row 1
        assertEquals(Game.Player.PLAYER1, game.getPlayerTurn());
        // Player 1's score is the sum in the last row, 8 = 3 + 5.
        assertEquals(8, game.getScore(Game.Player.PLAYER1));
        assertEquals(1, game.getScore(Game.Player.PLAYER2));
        // One point in one inning gives player 2 an average of 1.
        assertEquals(1f, game.getAverage(Game.Player.PLAYER2), 0f);

        // Without a date in the path the file's time is taken; a missing file has none
        assertEquals(0, read(HEADER + "1,,3,0,3,12,,2,1,1,10\r\n", "/nowhere/game.csv").getDate());

        // A row cut off inside player 2's columns, or a plus cell that is not a number, makes
        // readCSV return null for the whole file rather than a partial game.
        assertNull(read(HEADER + "1,,3,0,3,12,,2\r\n", "/x.csv"));
        assertNull(read(HEADER + "1,,three,0,3,12\r\n", "/x.csv"));
    }

    @Test
    public void undoKeepsTheLast31Points() throws Exception {
        State state = new State();
        for (int i = 0; i < 40; i++) {
            // The undo point is taken before each row is added, so every undo step removes exactly
            // one row.
            state.addUndoPoint();
            state.getGame().getScore().addRow();
        }
        // Only 31 of the 40 points are kept, and the oldest nine are gone.
        assertEquals(31, state.getUndoSteps());
        for (int i = 0; i < 31; i++)
            state.undo();
        assertEquals(0, state.getUndoSteps());
        assertEquals(31, state.getRedoSteps());
        // The starting row plus the 40 added rows make 41; undoing the 31 kept points leaves 41 −
        // 31 = 10, and the 9 rows whose points were dropped stay in place.
        assertEquals(10, state.getGame().getScore().getRowCount());
        state.redo();
        assertEquals(11, state.getGame().getScore().getRowCount());
    }
}
