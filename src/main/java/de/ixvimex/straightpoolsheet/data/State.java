/*
 * Holds the whole sheet state: the current Game, the rule and limit settings, a saved flag, and a
 * bounded undo/redo history of Game clones. The history is a list with an index marking the newest
 * undo point, and entries after that index are redo points. addUndoPoint is meant to be called
 * before a change so that the game as it was gets recorded. undo and redo swap the current game
 * with a stored clone, so the game being replaced becomes the step in the opposite direction.
 */
package de.ixvimex.straightpoolsheet.data;

import java.io.Serializable;
import java.util.LinkedList;

public class State implements Serializable {

	public static final int SERIAL_VERSION = 1;

	private static final long serialVersionUID = 1001180238180852830L;

	/**
	 * At most MAX_UNDO_STEPS + 1 clones are kept, because trimming in addUndoPoint only starts
	 * once the index passes this value.
	 */
	private static final int MAX_UNDO_STEPS = 30;

	private int serialVersion;
	private Game game;
	private boolean showTwoFoulWarning;
	private boolean switchPlayerAfterFoul;
	private boolean enableScoreLimit;
	private boolean enableIndividualScoreLimit;
	private int scoreLimitP1;
	private int scoreLimitP2;
	private boolean enableInningLimit;
	private int inningLimit;
	private boolean gameSaved;

	/**
	 * Position of the newest undo point in undoRedo, or -1 when there is none; entries above it
	 * are redo points, so undo steps are index + 1 and redo steps are size - 1 - index.
	 */
	private int undoRedoIndex;
	private LinkedList<Game> undoRedo;

	public State() {
		game = new Game();
		game.getScore().addFirstRow();
		undoRedo = new LinkedList<Game>();
		undoRedoIndex = -1;

		// Recorded per instance, so a deserialized State reports the value it was written with
		// rather than the current constant.
		serialVersion = SERIAL_VERSION;
		showTwoFoulWarning = true;
		switchPlayerAfterFoul = false;
		enableScoreLimit = false;
		enableIndividualScoreLimit = false;
		scoreLimitP1 = 100;
		scoreLimitP2 = 100;
		enableInningLimit = false;
		inningLimit = 40;
		gameSaved = true;
	}

	public int getSerialVersion() {
		return serialVersion;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public boolean isShowTwoFoulWarning() {
		return showTwoFoulWarning;
	}

	public void setShowTwoFoulWarning(boolean showTwoFoulWarning) {
		this.showTwoFoulWarning = showTwoFoulWarning;
	}

	public boolean isSwitchPlayerAfterFoul() {
		return switchPlayerAfterFoul;
	}

	public void setSwitchPlayerAfterFoul(boolean switchPlayerAfterFoul) {
		this.switchPlayerAfterFoul = switchPlayerAfterFoul;
	}

	public boolean isEnableScoreLimit() {
		return enableScoreLimit;
	}

	public void setEnableScoreLimit(boolean enableScoreLimit) {
		this.enableScoreLimit = enableScoreLimit;
	}

	public boolean isEnableIndividualScoreLimit() {
		return enableIndividualScoreLimit;
	}

	public void setEnableIndividualScoreLimit(boolean enableIndividualScoreLimit) {
		this.enableIndividualScoreLimit = enableIndividualScoreLimit;
	}

	public int getScoreLimitP1() {
		return scoreLimitP1;
	}

	public void setScoreLimitP1(int scoreLimitP1) {
		this.scoreLimitP1 = scoreLimitP1;
	}

	public int getScoreLimitP2() {
		return scoreLimitP2;
	}

	public void setScoreLimitP2(int scoreLimitP2) {
		this.scoreLimitP2 = scoreLimitP2;
	}

	public boolean isEnableInningLimit() {
		return enableInningLimit;
	}

	public void setEnableInningLimit(boolean enableInningLimit) {
		this.enableInningLimit = enableInningLimit;
	}

	public int getInningLimit() {
		return inningLimit;
	}

	public void setInningLimit(int inningLimit) {
		this.inningLimit = inningLimit;
	}

	public boolean isGameSaved() {
		return gameSaved;
	}

	public void setGameSaved(boolean gameSaved) {
		this.gameSaved = gameSaved;
	}

	/**
	 * Adds the current state of the game as an undo point. The maximum number of undo points can be adjusted by changing
	 * the MAX_UNDO_STEPS constant. If this limit is exceeded the oldest point is removed.
	 */
	public void addUndoPoint() {
		Game copy;

		try {
			// Advancing the index and cutting the list to that length drops every redo point, so a
			// new change discards the redone future; for example, index 1 with size 4 becomes
			// index 2 with size 2 before the append.
			undoRedoIndex++;

			while (undoRedo.size() > undoRedoIndex) {
				undoRedo.removeLast();
			}

			copy = (Game) game.clone();

			undoRedo.add(copy);

			// With index 30 and 31 entries, adding gives index 31 and 32 entries, and one pass
			// drops the oldest, leaving index 30 and 31 entries.
			while (undoRedoIndex > MAX_UNDO_STEPS) {
				undoRedoIndex--;
				undoRedo.removeFirst();
			}

		} catch (CloneNotSupportedException e) {
			return;
		}
	}

	/**
	 * Undoes back one step.
	 */
	public void undo() {
		if (undoRedoIndex >= 0) {

			Game oldGame;

			try {
				// The current game is cloned before it is replaced so that it can be kept as the
				// redo point for this step.
				oldGame = (Game) game.clone();
			} catch (CloneNotSupportedException e) {
				return;
			}

			game = undoRedo.get(undoRedoIndex);

			// Putting the pre-undo game into the same slot turns that slot into a redo point once
			// the index moves below it.
			undoRedo.set(undoRedoIndex, oldGame);

			undoRedoIndex--;
		}
	}

	/**
	 * Redoes one step.
	 */
	public void redo() {
		if (undoRedo.size() > undoRedoIndex + 1) {
			Game oldGame;

			try {
				oldGame = (Game) game.clone();
			} catch (CloneNotSupportedException e) {
				return;
			}

			// The pre-increment moves to the first redo slot; the game stored there becomes
			// current, and the replaced game goes back into that slot as its undo point.
			game = undoRedo.get(++undoRedoIndex);

			undoRedo.set(undoRedoIndex, oldGame);
		}
	}

	/**
	 * Clears the whole history but leaves the current game as it is.
	 */
	public void resetUndoRedo() {
		undoRedoIndex = -1;
		undoRedo.clear();
	}

	public int getUndoSteps() {
		return undoRedoIndex + 1;
	}

	public int getRedoSteps() {
		return undoRedo.size() - 1 - undoRedoIndex;
	}

}
