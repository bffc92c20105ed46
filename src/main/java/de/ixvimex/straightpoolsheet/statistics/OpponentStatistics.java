/*
 * Holds one opponent's head-to-head totals: games and balls for the player and for the opponent.
 * Name and id are fixed at construction, while the four counters can be changed through setters.
 */
package de.ixvimex.straightpoolsheet.statistics;

public class OpponentStatistics implements Comparable<OpponentStatistics> {
	private String name;
	private long playerId;
	private int gamesPlayer, gamesOpponent;
	private int ballsPlayer, ballsOpponent;

	public OpponentStatistics(String name, long playerId, int gamesPlayer, int gamesOpponent, int ballsPlayer, int ballsOpponent) {
		this.name = name;
		this.playerId = playerId;
		this.gamesPlayer = gamesPlayer;
		this.gamesOpponent = gamesOpponent;
		this.ballsPlayer = ballsPlayer;
		this.ballsOpponent = ballsOpponent;
	}

	public String getName() {
		return name;
	}

	public long getPlayerId() {
		return playerId;
	}

	public int getGamesPlayer() {
		return gamesPlayer;
	}

	public void setGamesPlayer(int gamesPlayer) {
		this.gamesPlayer = gamesPlayer;
	}

	public int getGamesOpponent() {
		return gamesOpponent;
	}

	public void setGamesOpponent(int gamesOpponent) {
		this.gamesOpponent = gamesOpponent;
	}

	public int getBallsPlayer() {
		return ballsPlayer;
	}

	public void setBallsPlayer(int ballsPlayer) {
		this.ballsPlayer = ballsPlayer;
	}

	public int getBallsOpponent() {
		return ballsOpponent;
	}

	public void setBallsOpponent(int ballsOpponent) {
		this.ballsOpponent = ballsOpponent;
	}

	@Override
	public int compareTo(OpponentStatistics another) {
		// Orders by String.compareTo on the names, which is case-sensitive. A null name here
		// throws NullPointerException.
		return name.compareTo(another.getName());
	}
}
