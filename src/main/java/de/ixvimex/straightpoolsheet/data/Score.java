package de.ixvimex.straightpoolsheet.data;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * This class holds the whole score of a game between two players
 */
public class Score implements Serializable, Cloneable {
    private static final long serialVersionUID = 3281902605816062054L;

    private LinkedList<ScoreRow> scoreRows; ///< Contains all score rows

    /**
     * Constructor
     */
    public Score() {
        scoreRows = new LinkedList<>();
    }

    /**
     * Returns all rows of the score
     * @return All rows of the score
     */
    public LinkedList<ScoreRow> getScoreRows() {
        // Returns the live list, so changes made through it change this score.
        return scoreRows;
    }

    /**
     * Returns row number 'i'
     * @param i Row number
     * @return Row
     */
    public ScoreRow getRow(int i) {
        return scoreRows.get(i);
    }

    /**
     * Returns last row of the score
     * @return Last row of the score
     */
    public ScoreRow getLastScoreRow() {
        // Null when empty; callers that read from it need at least one row.
        return scoreRows.size() > 0 ? scoreRows.getLast() : null;
    }

    /**
     * Returns previous row of last row
     * @return Previous row of last row
     */
    public ScoreRow getPreviousScoreRow() {
        // With fewer than two rows a fresh placeholder is returned each call: round -1, sums 0,
        // rest 15 for both. Changes to it are not kept.
        return scoreRows.size() >= 2
                ? scoreRows.get(scoreRows.size() - 2)
                : new ScoreRow(-1, 0, 0, 0, 15, 0, 0, 0, 15);
    }

    /**
     * Add first row to the score
     * @return First row
     */
    public ScoreRow addFirstRow() {
        // Rest starts at 15 for both players.
        ScoreRow row = new ScoreRow(1, 0, 0, 0, 15, 0, 0, 0, 15);
        scoreRows.add(row);
        return row;
    }

    /**
     * Add a empty row to the score
     * @return Empty row
     */
    public ScoreRow addEmptyRow() {
        // Rounds are numbered from 1, so the new round is the current count plus one.
        ScoreRow row = new ScoreRow(scoreRows.size() + 1, 0, 0, 0, 0, 0, 0, 0, 0);
        scoreRows.add(row);
        return row;
    }

    /**
     * Add new row to the score
     * @return New row
     */
    public ScoreRow addRow() {
        // Needs at least one row, because LinkedList.getLast throws NoSuchElementException on an
        // empty list. The new row carries over the previous sums and rest values, with zero plus
        // and minus.
        ScoreRow lastRow = scoreRows.getLast();
        ScoreRow row = new ScoreRow(scoreRows.size() + 1,
                                    0,
                                    0,
                                    lastRow.getSum(Game.Player.PLAYER1),
                                    lastRow.getRest(Game.Player.PLAYER2),
                                    0,
                                    0,
                                    lastRow.getSum(Game.Player.PLAYER2),
                                    lastRow.getRest(Game.Player.PLAYER2));
        scoreRows.add(row);
        return row;
    }

    /**
     * Add completed row to the score
     * @param row Row to be added
     */
    public void addRow(ScoreRow row) {
        scoreRows.add(row);
    }

    /**
     * Return amount of rows
     * @return Number of rows
     */
    public int getRowCount() {
        return scoreRows.size();
    }

    /**
     * Compare two scores for equality
     * @param score Score to compare to
     * @return True = Scores are equal
     */
    public boolean equals(Score score) {
        // This overloads Object.equals rather than overriding it. Rows are compared pairwise in
        // order.
        if (score.getScoreRows().size() != this.getScoreRows().size())
            return false;

        LinkedList<ScoreRow> scoreRowsLeft = score.getScoreRows();
        LinkedList<ScoreRow> scoreRowsRight = this.getScoreRows();

        for (int i = 0 ; i < scoreRowsLeft.size(); i++)
            if (!scoreRowsLeft.get(i).equals(scoreRowsRight.get(i)))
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
        super.clone();

        Score clonedScore = new Score();
        // Each row is cloned, so editing the copy leaves this score unchanged.
        for (int i = 0; i < this.scoreRows.size(); i++)
            clonedScore.addRow((ScoreRow)this.scoreRows.get(i).clone());

        return clonedScore;
    }
}
