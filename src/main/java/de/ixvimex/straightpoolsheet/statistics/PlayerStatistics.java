/*
 * Carries one player's precomputed statistics: win, loss and tie counts, innings and averages,
 * records with their game ids, balls, fouls, opponents, games and graph points. Every value is set
 * once through the constructor and read through getters. Only games played and winning rate are
 * derived here. The lists and array are stored as passed in, so the getters return those same
 * objects to callers.
 */
package de.ixvimex.straightpoolsheet.statistics;

import android.graphics.Point;

import de.ixvimex.straightpoolsheet.data.Game;

import java.util.LinkedList;

public class PlayerStatistics {
	private int gamesWon, gamesLost, gamesTie;
	private int innings;
	private float avgInningsPerGame, avgInningsPerWin;
	private float avgBallsPerInning;
	private int inningsShortestWin;
	private long inningsShortestWinGameId;
	private int maximum;
	private long maximumGameId;
	private float maxAverage;
	private long maxAverageGameId;
	private int balls;
	private int fouls;
	private int foulPoints;
	private LinkedList<OpponentStatistics> opponents;
	private LinkedList<Game> games;
	private String name;
	private Point[] graphPoints;

	/**
	 * Many adjacent parameters share a type (int, float or long). Swapping two of them still
	 * compiles, so callers must keep this exact order.
	 */
	public PlayerStatistics(String name, int gamesWon, int gamesLost, int gamesTie, int innings, float avgInningsPerGame,
			float avgInningsPerWin, float avgBallsPerInning, int inningsShortestWin, long inningsShortestWinGameId, int maximum,
			long maximumGameId, float maxAverage, long maxAverageGameId, int balls, int fouls, int foulPoints, LinkedList<OpponentStatistics> opponents,
			LinkedList<Game> games, Point[] graphPoints) {
		this.name = name;
		this.gamesWon = gamesWon;
		this.gamesLost = gamesLost;
		this.gamesTie = gamesTie;
		this.innings = innings;
		this.avgInningsPerGame = avgInningsPerGame;
		this.avgInningsPerWin = avgInningsPerWin;
		this.avgBallsPerInning = avgBallsPerInning;
		this.inningsShortestWin = inningsShortestWin;
		this.inningsShortestWinGameId = inningsShortestWinGameId;
		this.maximum = maximum;
		this.maximumGameId = maximumGameId;
		this.maxAverage = maxAverage;
		this.maxAverageGameId = maxAverageGameId;
		this.balls = balls;
		this.fouls = fouls;
		this.foulPoints = foulPoints;
		this.opponents = opponents;
		this.games = games;
		this.graphPoints=graphPoints;
	}

	/**
	 * The sum of the three counts, so every game must fall into exactly one of them.
	 */
	public int getGamesPlayed() {
		return gamesWon + gamesLost + gamesTie;
	}

	public int getGamesWon() {
		return gamesWon;
	}

	public int getGamesLost() {
		return gamesLost;
	}

	public int getGamesTie() {
		return gamesTie;
	}

	public float getWinningRate() {
		// Returns a percentage. For example, 3 won, 1 lost and 1 tie give 3 / 5 * 100 = 60.0.
		float rate = ((float)gamesWon / (float)(gamesWon + gamesLost + gamesTie)) * 100f;
		// With no games, 0 / 0 in float arithmetic yields NaN, which is reported as 0.
		return Float.isNaN(rate) ? 0f : rate;
	}

	public int getInnings() {
		return innings;
	}

	public float getAvgInningsPerGame() {
		return avgInningsPerGame;
	}

	public float getAvgInningsPerWin() {
		return avgInningsPerWin;
	}

	public float getAvgBallsPerInning() {
		return avgBallsPerInning;
	}

	public int getInningsShortestWin() {
		return inningsShortestWin;
	}

	public long getInningsShortestWinGameId() {
		return inningsShortestWinGameId;
	}

	public int getMaximum() {
		return maximum;
	}

	public long getMaximumGameId() {
		return maximumGameId;
	}

	public float getMaxAverage() {
		return maxAverage;
	}

	public long getMaxAverageGameId() {
		return maxAverageGameId;
	}

	public int getBalls() {
		return balls;
	}

	public int getFouls() {
		return fouls;
	}

	public int getFoulPoints() {
		return foulPoints;
	}

	public LinkedList<OpponentStatistics> getOpponents() {
		return opponents;
	}

	public LinkedList<Game> getGames() {
		return games;
	}

	public String getName() {
		return name;
	}
	
	public Point[] getGraphPoints() {
		return graphPoints;
	}
}
