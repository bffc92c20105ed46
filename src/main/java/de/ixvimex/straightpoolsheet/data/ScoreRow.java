package de.ixvimex.straightpoolsheet.data;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Single row of the score
 */
public class ScoreRow implements Serializable, Cloneable {
    private static final long serialVersionUID = 6283818212373776374L;

    private int round;                      ///< Round id
    /**
     * There is one list per player because a round can hold several plus entries; getPlusSummed
     * totals them.
     */
    private LinkedList<Integer>[] plus;     ///< Plus amount for both players
    private int[] minus;                    ///< Minus amount for both players
    private int[] sum;                      ///< Sum of points
    private int[] rest;                     ///< Rest of points

    /**
     * Leaves all arrays null; clone fills them.
     */
    public ScoreRow() {
    }

    /**
     * Constructor
     * @param round Round id
     * @param plusPlayer1 Plus value for player 1
     * @param minusPlayer1 Minus value for player 1
     * @param sumPlayer1 Sum points for player 1
     * @param restPlayer1 Points left for player 1
     * @param plusPlayer2 Plus value for player 2
     * @param minusPlayer2 Minus value for player 2
     * @param sumPlayer2 Sum points for player 2
     * @param restPlayer2 Points left for player 2
     */
    public ScoreRow(int round,
                    int plusPlayer1,
                    int minusPlayer1,
                    int sumPlayer1,
                    int restPlayer1,
                    int plusPlayer2,
                    int minusPlayer2,
                    int sumPlayer2,
                    int restPlayer2) {
        this.round = round;

        // The array is raw because Java cannot create generic arrays. Entries are indexed by
        // Player.ordinal().
        plus = new LinkedList[2];
        minus = new int[2];
        sum = new int[2];
        rest = new int[2];

        // Each player's plus list starts with the single given value.
        LinkedList<Integer> plusPlayer1List = new LinkedList<>();
        plusPlayer1List.add(plusPlayer1);
        plus[Game.Player.PLAYER1.ordinal()] = plusPlayer1List;

        LinkedList<Integer> plusPlayer2List = new LinkedList<>();
        plusPlayer2List.add(plusPlayer2);
        plus[Game.Player.PLAYER2.ordinal()] = plusPlayer2List;

        minus[Game.Player.PLAYER1.ordinal()] = minusPlayer1;
        minus[Game.Player.PLAYER2.ordinal()] = minusPlayer2;
        sum[Game.Player.PLAYER1.ordinal()] = sumPlayer1;
        sum[Game.Player.PLAYER2.ordinal()] = sumPlayer2;
        rest[Game.Player.PLAYER1.ordinal()] = restPlayer1;
        rest[Game.Player.PLAYER2.ordinal()] = restPlayer2;
    }

    /**
     * Constructor
     * @param round Round id
     * @param plusPlayer1 Plus values for player 1
     * @param minusPlayer1 Minus value for player 1
     * @param sumPlayer1 Sum points for player 1
     * @param restPlayer1 Points left for player 1
     * @param plusPlayer2 Plus values for player 2
     * @param minusPlayer2 Minus value for player 2
     * @param sumPlayer2 Sum points for player 2
     * @param restPlayer2 Points left for player 2
     */
    public ScoreRow(int round,
                    LinkedList<Integer> plusPlayer1,
                    int minusPlayer1,
                    int sumPlayer1,
                    int restPlayer1,
                    LinkedList<Integer> plusPlayer2,
                    int minusPlayer2,
                    int sumPlayer2,
                    int restPlayer2) {
        this.round = round;

        plus = new LinkedList[2];
        minus = new int[2];
        sum = new int[2];
        rest = new int[2];

        // The given lists are stored, not copied, so later changes by the caller show up in this
        // row.
        plus[Game.Player.PLAYER1.ordinal()] = plusPlayer1;
        plus[Game.Player.PLAYER2.ordinal()] = plusPlayer2;
        minus[Game.Player.PLAYER1.ordinal()] = minusPlayer1;
        minus[Game.Player.PLAYER2.ordinal()] = minusPlayer2;
        sum[Game.Player.PLAYER1.ordinal()] = sumPlayer1;
        sum[Game.Player.PLAYER2.ordinal()] = sumPlayer2;
        rest[Game.Player.PLAYER1.ordinal()] = restPlayer1;
        rest[Game.Player.PLAYER2.ordinal()] = restPlayer2;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    /**
     * Returns all plus values for 'player'
     * @param player
     * @return Plus values for 'player'
     */
    public LinkedList<Integer> getPlus(Game.Player player) {
        return plus[player.ordinal()];
    }

    public void setPlus(Game.Player player, LinkedList<Integer> plus) {
        // Stores the list itself, not a copy.
        this.plus[player.ordinal()] = plus;
    }

    /**
     * Returns the summed value of all plus values for player 'player'
     * @param player
     * @return Summed plus value for 'player'
     */
    public int getPlusSummed(Game.Player player) {
        // An empty list gives 0.
        int sum = 0;
        for (int value : plus[player.ordinal()])
            sum += value;

        return sum;
    }

    /**
     * Set last plus value for given player
     * @param player
     * @param plus Plus value
     */
    public void setPlusLast(Game.Player player, int plus) {
        // Replaces the most recent plus entry. The list must not be empty, or LinkedList.set
        // throws IndexOutOfBoundsException.
        this.plus[player.ordinal()].set(this.plus[player.ordinal()].size() - 1, plus);
    }

    public int getMinus(Game.Player player) {
        return minus[player.ordinal()];
    }

    public void setMinus(Game.Player player, int minus) {
        this.minus[player.ordinal()] = minus;
    }

    public int getSum(Game.Player player) {
        return sum[player.ordinal()];
    }

    public void setSum(Game.Player player, int sum) {
        this.sum[player.ordinal()] = sum;
    }

    public int getRest(Game.Player player) {
        return rest[player.ordinal()];
    }

    public void setRest(Game.Player player, int rest) {
        this.rest[player.ordinal()] = rest;
    }

    /**
     * Compare two score rows for equality
     * @param row Row to compare to
     * @return True = Rows are equal
     */
    public boolean equals(ScoreRow row) {
        // Round, summed plus, minus and rest are compared, but sums are not. This overloads rather
        // than overrides Object.equals.
        if (row.getRound() != this.getRound())
            return false;
        // Plus lists are compared by total only, so [3, 4] equals [7].
        if (row.getPlusSummed(Game.Player.PLAYER1) != this.getPlusSummed(Game.Player.PLAYER1))
            return false;
        if (row.getPlusSummed(Game.Player.PLAYER2) != this.getPlusSummed(Game.Player.PLAYER2))
            return false;
        if (row.getMinus(Game.Player.PLAYER1) != this.getMinus(Game.Player.PLAYER1))
            return false;
        if (row.getMinus(Game.Player.PLAYER2) != this.getMinus(Game.Player.PLAYER2))
            return false;
        if (row.getRest(Game.Player.PLAYER1) != this.getRest(Game.Player.PLAYER1))
            return false;
        if (row.getRest(Game.Player.PLAYER2) != this.getRest(Game.Player.PLAYER2))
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
        // The result is discarded and fields are copied by hand. Plus lists and arrays are cloned,
        // and Integer elements are immutable, so the copy shares no mutable state.
        super.clone();

        ScoreRow clonedRow = new ScoreRow();
        clonedRow.round = this.round;
        clonedRow.plus = new LinkedList[2];
        clonedRow.plus[Game.Player.PLAYER1.ordinal()] = (LinkedList<Integer>) this.plus[Game.Player.PLAYER1.ordinal()].clone();
        clonedRow.plus[Game.Player.PLAYER2.ordinal()] = (LinkedList<Integer>) this.plus[Game.Player.PLAYER2.ordinal()].clone();
        clonedRow.minus = this.minus.clone();
        clonedRow.sum = this.sum.clone();
        clonedRow.rest = this.rest.clone();

        return clonedRow;
    }
}
