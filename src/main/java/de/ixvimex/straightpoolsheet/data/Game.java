/*
 * Holds one two-player straight pool game: a Score of rows, the two player names, whose turn it
 * is, and a timestamp kept to whole seconds. Totals, averages and the winner are read from the
 * last one or two rows of the Score, using playerTurn to tell whether the final row already
 * carries player 2's inning. Export runs exportCSV then writeCSV, and import runs importCSV then
 * readCSV. Both sides share one CSV layout of eleven columns, or six when player 2's half is left
 * off, and file names built from EXPORT_DATE_FORMAT. Export messages come from resources reached
 * through Main's application context.
 */
package de.ixvimex.straightpoolsheet.data;

import android.content.res.Resources;
import android.os.Environment;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.gui.activities.Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represent a straight pool game with all needed information
 */
public class Game implements Serializable, Cloneable, Comparable<Game> {
    private static final long serialVersionUID = 3281133373816062054L;

    public enum Player {PLAYER1, PLAYER2}

    public final static String EXPORT_DATE_FORMAT = "yyyy-MM-dd HH-mm-ss";
    /**
     * Matches the text EXPORT_DATE_FORMAT produces: four digits, two dash-separated two-digit
     * groups, a space, then three dash-separated two-digit groups, each one a capture group.
     */
    public final static String DATE_FORMAT_PATTERN = "(\\d{4})-(\\d{2})-(\\d{2}) (\\d{2})-(\\d{2})-(\\d{2})";
    /**
     * Matches the names getExportFileName builds, with the same six date-time capture groups.
     */
    public final static String FILE_FORMAT_PATTERN = "StraightPoolSheet (\\d{4})-(\\d{2})-(\\d{2}) (\\d{2})-(\\d{2})-(\\d{2}).csv";

    private long gameId = 0;            ///< Database id (0 = Not in database)
    private Score score;                ///< Reference to score object
    private String playerNames[];       ///< Names of both players
    /**
     * PLAYER1 marks a final row whose player 2 half is not counted yet; getScore, getAverage,
     * writeCSV and readCSV all rely on this meaning.
     */
    private Player playerTurn;          ///< Actual player turn
    private long date;                  ///< Date/time of the game

    /**
     * Constructor
     */
    public Game() {
        score = new Score();
        playerNames = new String[2];
        playerTurn = Player.PLAYER1;
        // A date of 0 is the "unknown" value that readCSV replaces with the file's modification
        // time.
        date = 0;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public Score getScore() {
        return score;
    }

    public Player getPlayerTurn() {
        return this.playerTurn;
    }

    public Player getOtherPlayerTurn() {
        return this.playerTurn == Player.PLAYER1 ? Player.PLAYER2 : Player.PLAYER1;
    }

    public void setPlayerTurn(Player playerTurn) {
        this.playerTurn = playerTurn;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        // Integer division truncates, e.g. 1234567 ms becomes 1234000, so the date matches what an
        // export file name, holding only seconds, gives back on import.
        this.date = (date / 1000) * 1000;   // Discard milliseconds
    }

    public String getDateFormatted() {
        // Uses the default locale with a medium date and a short time, so the text is for display
        // only and is never parsed back.
        return SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(date));
    }

    /**
     * Returns the name of the player
     * @param player
     * @return Player name
     */
    public String getPlayerName(Player player) {
        // The ordinal is the array index: PLAYER1 maps to 0 and PLAYER2 maps to 1.
        return playerNames[player.ordinal()];
    }

    public void setPlayerName(Player player, String name) {
        this.playerNames[player.ordinal()] = name;
    }

    /**
     * Returns the score of the player
     * @param player
     * @return Player score
     */
    public int getScore(Player player) {
        int scorePlayer1 = score.getLastScoreRow().getSum(Player.PLAYER1);
        // Player 1's total is always the last row's sum. While PLAYER1 is on turn, the last row's
        // player 2 half is not counted, so player 2's total comes from the row before it. For
        // example, with sums (10, 7) and then (14, 0), player 2 has 7. With fewer than two rows,
        // getPreviousScoreRow returns a placeholder whose sum is 0.
        int scorePlayer2 = playerTurn == Player.PLAYER1
                ? score.getPreviousScoreRow().getSum(Player.PLAYER2)
                : score.getLastScoreRow().getSum(Player.PLAYER2);

        return player == Player.PLAYER1 ? scorePlayer1 : scorePlayer2;
    }

    /**
     * Calculate average of player 'player'
     * @param player
     * @return Average score
     */
    public float getAverage(Player player) {
        float averagePlayer1, averagePlayer2;
        int sumPlayer1, sumPlayer2;
        int rowCount = score.getRowCount();

        sumPlayer1 = getScore(Player.PLAYER1);
        // Player 1 has an inning in every row, so the divisor is the full row count.
        averagePlayer1 = (float)(sumPlayer1) / (rowCount);

        if (playerTurn == Player.PLAYER1) {
            // With PLAYER1 on turn, player 2 has played one row fewer. For example, 3 rows with a
            // total of 12 gives 12 / 2 = 6.0; a single row gives 0 rather than a division by zero.
            sumPlayer2 = (rowCount > 1) ? getScore(Player.PLAYER2) : 0;
            averagePlayer2 = (rowCount > 1) ? ((float)(sumPlayer2) / (rowCount - 1)) : 0;
        } else {
            // With PLAYER2 on turn, both players have played every row.
            sumPlayer2 = getScore(Player.PLAYER2);
            averagePlayer2 = ((float)(sumPlayer2) / (rowCount));
        }

        return player == Player.PLAYER1 ? averagePlayer1 : averagePlayer2;
    }

    /**
     * Returns the maximum ball difference of player 'player'
     * @param player
     * @return Maximum ball difference
     */
    public int getMaximum(Player player) {
        // Starting at MIN_VALUE lets a negative best, where fouls outweigh points, still count;
        // when there are no rows the loop never runs and 0 is returned.
        int max = Integer.MIN_VALUE;
        int rowCount = score.getRowCount();

        for (int i = 0; i < rowCount; i++) {
            ScoreRow row = score.getRow(i);
            // Per row, all plus entries are summed and then the minus is taken off; for example,
            // plus [5, 3] with minus 1 gives 7.
            int difference = row.getPlusSummed(player) - row.getMinus(player);
            if (difference > max)
                max = difference;
        }

        return max == Integer.MIN_VALUE ? 0 : max;
    }

    /**
     * Calculate winning player
     * @return null = draw
     */
    public Player getWinningPlayer() {
        // Compares the same totals getScore reports, so the turn-dependent choice of rows applies
        // here too.
        int scorePlayer1 = getScore(Player.PLAYER1);
        int scorePlayer2 = getScore(Player.PLAYER2);

        if (scorePlayer1 > scorePlayer2)
            return Player.PLAYER1;
        else if (scorePlayer2 > scorePlayer1)
            return Player.PLAYER2;

        return null;
    }

    /**
     * Get directory for CSV export
     * @return Absolute path
     */
    public static String getExportDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + "/StraightPoolSheet";
    }

    /**
     * Return export file name
     * @return File name + extension
     */
    public String getExportFileName() {
        // Locale.US keeps the digits ASCII, so the name can be matched by DATE_FORMAT_PATTERN when
        // it is read back.
        SimpleDateFormat formatter = new SimpleDateFormat(EXPORT_DATE_FORMAT, Locale.US);
        String dateFormatted = formatter.format(new Date(date));
        return "StraightPoolSheet " + dateFormatted + ".csv";
    }

    /**
     * Export game as CSV file
     * @param fileName File name + extension
     * @return Export result
     */
    public ExportResult exportCSV(String fileName) {
        Resources res = Main.getAppContext().getResources();

        // MEDIA_MOUNTED means the storage is mounted with read and write access; any other state
        // aborts before anything touches the file system.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new ExportResult(false, res.getString(R.string.ExportErrorNotWritable));
        }

        File file;             // File to write
        BufferedWriter writer; // Buffered writer

        try {
            // Create directory and file
            file = new File(Game.getExportDirectory(), fileName);
            file.mkdirs();
            // An existing entry at the path is deleted so the output fully replaces it. A failed
            // delete or create returns an error naming the absolute path.
            if (file.exists()) {
                if (!file.delete())
                    return new ExportResult(false, String.format(res.getString(R.string.ExportErrorCreateFile), file.getAbsolutePath()));
            } else {
                if (!file.createNewFile())
                    return new ExportResult(false, String.format(res.getString(R.string.ExportErrorCreateFile), file.getAbsolutePath()));
            }

            // Create file output stream
            writer = new BufferedWriter(new FileWriter(file));
        } catch (Exception ex) {
            // Any exception while preparing the file, such as an IOException from FileWriter, is
            // reported as an open error naming only the file name.
            return new ExportResult(false, String.format(res.getString(R.string.ExportErrorOpenFile), fileName));
        }

        // The writer result is kept, but a failing close replaces it, because buffered text may
        // only reach the file when the writer is closed.
        ExportResult result = this.writeCSV(writer, file);

        try {
            writer.close();
        } catch (Exception ex) {
            return new ExportResult(false, String.format(res.getString(R.string.ExportErrorWrite), fileName));
        }

        return result;

    }

    /**
     * Write game as CSV
     * @param writer Buffered writer
     * @param file File object
     * @return Export result
     */
    public ExportResult writeCSV(BufferedWriter writer, File file) {
        Resources res = Main.getAppContext().getResources();

        // The header puts the names in columns 1 and 6, where readCSV reads them back.
        try {
            // Header row
            writer.write("#," + playerNames[0] + ",+,-,Sum,Rest," + playerNames[1] + ",+,-,Sum,Rest\r\n");

            // Score rows
            LinkedList<ScoreRow> scoreRows = score.getScoreRows();
            for (int i = 0; i < scoreRows.size(); i++) {
                StringBuilder row = new StringBuilder();
                // Each row starts with its 1-based number and an empty column, so player 1's plus,
                // minus, sum and rest land in columns 2 to 5.
                row.append(i + 1); row.append(",");
                // The plus list is collapsed to its total, so an imported row has a single plus
                // entry.
                row.append(","); row.append(scoreRows.get(i).getPlusSummed(Player.PLAYER1));
                row.append(","); row.append(scoreRows.get(i).getMinus(Player.PLAYER1));
                row.append(","); row.append(scoreRows.get(i).getSum(Player.PLAYER1));
                row.append(","); row.append(scoreRows.get(i).getRest(Player.PLAYER1));
                row.append(",");
                // Player 2's columns are left out only on the last row while PLAYER1 is on turn.
                // That row ends in a trailing comma, which String.split drops, so readCSV sees 6
                // values.
                if ((i != scoreRows.size() - 1) || (this.playerTurn == Player.PLAYER2)) {
                    row.append(","); row.append(scoreRows.get(i).getPlusSummed(Player.PLAYER2));
                    row.append(","); row.append(scoreRows.get(i).getMinus(Player.PLAYER2));
                    row.append(","); row.append(scoreRows.get(i).getSum(Player.PLAYER2));
                    row.append(","); row.append(scoreRows.get(i).getRest(Player.PLAYER2));
                }
                row.append("\r\n");

                writer.write(row.toString());
            }
        } catch (Exception ex) {
            return new ExportResult(false, String.format(res.getString(R.string.ExportErrorWrite), file.getAbsolutePath()));
        }

        return new ExportResult(true, String.format(res.getString(R.string.ExportSuccess), file.getAbsolutePath()));
    }

    /**
     * Import CSV file and parse it as game
     * @param path Path of the file opened by the user
     * @return Parsed game or null in case of an error
     */
    public static Game importCSV(String path) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(path));
        } catch (Exception ex) {
            // Returns null when the file cannot be opened, and also below if closing fails, even
            // after a successful parse.
            return null;
        }

        Game game = readCSV(reader, path);

        try {
            reader.close();
        } catch (Exception ex) {
            return null;
        }

        return game;
    }

    /**
     * Read CSV formatted data from 'reader'
     * @param reader BufferedReader to read the CSV data from
     * @param path Path of the file opened by the user
     * @return Parsed game or null in case of an error
     */
    public static Game readCSV(BufferedReader reader, String path) {
        // Counts accepted lines; the first one is taken as the header.
        int rowCounter = 0;
        Game game = new Game();

        Pattern pattern = Pattern.compile(DATE_FORMAT_PATTERN);
        Matcher matcher = pattern.matcher(path);
        // find() searches the whole path, so the first date-shaped text anywhere in it is used,
        // not only in the file name.
        if (matcher.find()) {
            String dateFormatted = matcher.group();
            SimpleDateFormat formatter = new SimpleDateFormat(EXPORT_DATE_FORMAT, Locale.US);
            try {
                // Parsed with the same format and locale as the export. A parse failure leaves 0,
                // which triggers the fallback below.
                game.setDate(formatter.parse(dateFormatted).getTime());
            } catch (Exception ex) {
                game.setDate(0);
            }
        } else {
            game.setDate(0);
        }

        // Also reached when the path holds no date. File.lastModified returns 0 when the file
        // cannot be read, so the date can stay 0.
        if (game.getDate() == 0) {
            File file = new File(path);
            game.setDate(file.lastModified());
        }

        while (true) {
            String line;
            try {
                line = reader.readLine();
                if (line == null)
                    break;
            } catch (Exception ex) {
                return null;
            }

            String[] values = line.split(",");
            // Lines made only of commas split into zero values and are skipped. Any other count
            // besides 11 (both players) or 6 (player 1 only) rejects the whole file.
            if (values.length == 0) continue;
            if ((values.length != 11) && (values.length != 6)) return null;

            try {
                // Columns 1 and 6 of content rows are the empty separator columns from writeCSV
                // and are not read.
                if (rowCounter == 0) {
                    // Header
                    game.setPlayerName(Player.PLAYER1, values[1]);
                    game.setPlayerName(Player.PLAYER2, values[6]);
                } else {
                    // Content rows
                    if (values.length == 11) {
                        // Row with both players
                        ScoreRow row = new ScoreRow(
                                Integer.parseInt(values[0]),
                                Integer.parseInt(values[2]),
                                Integer.parseInt(values[3]),
                                Integer.parseInt(values[4]),
                                Integer.parseInt(values[5]),
                                Integer.parseInt(values[7]),
                                Integer.parseInt(values[8]),
                                Integer.parseInt(values[9]),
                                Integer.parseInt(values[10]));
                        // The turn follows the shape of the row: PLAYER2 after a full row and
                        // PLAYER1 after a short one. A re-export therefore writes the final row
                        // with the same shape.
                        game.score.addRow(row);
                        game.setPlayerTurn(Player.PLAYER2);
                    } else {
                        // Row with only one player
                        ScoreRow lastRow = game.score.getLastScoreRow();
                        // A short row carries player 2's sum from the previous row, so totals stay
                        // correct; plus, minus and rest are set to 0. If a short row comes first,
                        // the carried sum is 0.
                        int sumPlayer2 = lastRow != null ? lastRow.getSum(Player.PLAYER2) : 0;
                        ScoreRow row = new ScoreRow(
                                Integer.parseInt(values[0]),
                                Integer.parseInt(values[2]),
                                Integer.parseInt(values[3]),
                                Integer.parseInt(values[4]),
                                Integer.parseInt(values[5]),
                                0, 0,
                                sumPlayer2, 0);
                        game.score.addRow(row);
                        game.setPlayerTurn(Player.PLAYER1);
                    }
                }
            } catch (Exception ex) {
                // Any parse error, such as a non-numeric field, rejects the whole file rather than
                // skipping the row.
                return null;
            }

            rowCounter++;
        }

        return game;
    }

    /**
     * Compare two games for equality
     * @param game Game to compare to
     * @return True = Games are equal
     */
    public boolean equals(Game game) {
        // Compares the names, both totals, and then every row through Score.equals; gameId, date
        // and turn are not compared.
        if (!game.getPlayerName(Player.PLAYER1).equals(this.getPlayerName(Player.PLAYER1)))
            return false;
        if (!game.getPlayerName(Player.PLAYER2).equals(this.getPlayerName(Player.PLAYER2)))
            return false;
        if (game.getScore(Player.PLAYER1) != this.getScore(Player.PLAYER1))
            return false;
        if (game.getScore(Player.PLAYER2) != this.getScore(Player.PLAYER2))
            return false;
        if (!game.getScore().equals(this.getScore()))
            return false;

        return true;
    }

    /**
     * Clone of object
     * @return Clone of object
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The result of super.clone() is dropped; the copy is built by hand, with the Score copied
        // through its own clone and the names array copied.
        super.clone();

        Game clonedGame = new Game();
        clonedGame.gameId = this.gameId;
        clonedGame.score = (Score)this.score.clone();
        clonedGame.playerNames = this.playerNames.clone();
        clonedGame.playerTurn = this.playerTurn;
        clonedGame.date = this.date;

        return clonedGame;
    }

    /**
     * Compare games by date (equality between Games is not compared)
     * @param another Object to be compared
     * @return Comparator result
     */
    @Override
    public int compareTo(Game another) {
        // Orders by date only, with earlier games first, so two different games stored in the same
        // second compare as 0.
        if ((this.date - another.getDate()) < 0)
            return -1;
        if ((this.date - another.getDate()) > 0)
            return 1;

        return 0;
    }
}
