/*
 * Draws the score sheet of a two-player game as a grid with one row per ScoreRow. Player 1's
 * columns sit on the left, the round number in the middle, and player 2's columns mirrored on the
 * right. refresh stores the game, sets the layout height from the row count and asks for layout
 * and a redraw. onSizeChanged records the pixel width, and each onDraw recomputes the nine column
 * positions from it before drawing text, highlights, gap strips and lines. UpdateSizes and
 * HighlightRest change drawing settings and then go through refresh, so nothing is resized until a
 * game has been passed in.
 */
package de.ixvimex.straightpoolsheet.gui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.data.ScoreRow;

import java.util.LinkedList;

public class TableView extends View {
	private Game game;

	private int width; // breite des widgets in pixeln
	private int rowHeight;
	private int fontSize;

	private Paint linePaint;		// pinsel fuer die linien
	private Paint fontPaint;		// pinsel fuer die schriftart
	private Paint gapPaint;			// pinsel fuer die luecke zwischen den spielern
	private Paint highlightBackgroundPaint;		// hintergrund bei highlight
	private Paint highlightForegroundPaint;		// vordergrund bei highlight

	/**
	 * Affects only the rest cells of the last row. It is false until HighlightRest is called.
	 */
	private boolean highlightRest;			// restfelder farblich markieren

	/*
	 * Die Breiten der einzelnen Spalten.
	 * 0   plus1
	 * 1   minus1
	 * 2   sum1
	 * 3   rest1
	 * 4   round
	 * 5   plus2
	 * 6   minus2
	 * 7   sum2
	 * 8   rest2
	 */
	private int[] boxOffsets;		// Entfernung jeder Spalte vom linken Rand
	/**
	 * Both arrays are refilled on every onDraw, indexed as in the table above. Player 2's entries
	 * 5 to 8 are laid out from the right edge inward.
	 */
	private int[] boxWidths;		// Die Breiten der einzelnen Spalten

	/**
	 * Konstruktoren. Zum laden in die GUI mittels inflater, oder per new.
	 */
	public TableView(Context context) {
		super(context);
		// Dimensions come back in pixels, so row height and text size follow the screen density.
		rowHeight = getResources().getDimensionPixelSize(R.dimen.TableRowHeight);
		fontSize = getResources().getDimensionPixelSize(R.dimen.TableFontSize);

		// Must run after fontSize is read, because it copies the size into the text paint.
		initialize();
	}
	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rowHeight = getResources().getDimensionPixelSize(R.dimen.TableRowHeight);
		fontSize = getResources().getDimensionPixelSize(R.dimen.TableFontSize);

		initialize();
	}

	/**
	 * Methoden nach konstruktor aufrufen.
	 */
	private void initialize() {
		boxOffsets = new int[9];
		boxWidths = new int[9];

		linePaint = new Paint();
		linePaint.setColor(ContextCompat.getColor(getContext(), R.color.TableLineColor));

		fontPaint = new Paint();
		fontPaint.setColor(ContextCompat.getColor(getContext(), R.color.TableTextColor));
		fontPaint.setTextSize(fontSize);
		fontPaint.setAntiAlias(true);
		fontPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// With right alignment, the x passed to drawText is the right end of the text, so onDraw
		// passes a column's right edge minus the padding.
		fontPaint.setTextAlign(Paint.Align.RIGHT);
		fontPaint.setStyle(Paint.Style.FILL);

		gapPaint = new Paint();
		gapPaint.setColor(ContextCompat.getColor(getContext(), R.color.TableGapColor));

		// A copy of fontPaint, so it starts with the same size, bold face and alignment. Later
		// size changes must be set on both paints, which is why UpdateSizes does so.
		highlightForegroundPaint = new Paint(fontPaint);
		highlightForegroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.TableHighlightForeColor));

		highlightBackgroundPaint = new Paint();
		highlightBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.TableHighlightBackColor));
		highlightBackgroundPaint.setStyle(Paint.Style.FILL);
		highlightRest = false;
	}

	/**
	 * Both values are in pixels. The new row height reaches the layout only when refresh finds a
	 * game.
	 */
	public void UpdateSizes(int fontSize, int rowHeight) {
		this.fontSize = fontSize;
		this.rowHeight = rowHeight;
		fontPaint.setTextSize(fontSize);
		highlightForegroundPaint.setTextSize(fontSize);
		refresh(game);
	}

	/**
	 * Einstellen, ob die Ergebnisse farblich herausstechen sollen.
	 * @param highlight bei true werden die restfelder farblich markiert.
	 */
	public void HighlightRest(boolean highlight) {
		highlightRest = highlight;
		refresh(game);
	}

	/**
	 * Aktualisiert die Anzeige. Alle Werte werden neu aus dem Scoresheet gelesen.
	 */
	public void refresh(Game game) {
		this.game = game;
		if (game == null) return;

		// Needs layout params, so the view must already sit in a layout. For example, 5 rows of 40
		// px give 201 px; the extra pixel keeps the bottom row line at y = 200 inside the view.
		getLayoutParams().height = rowHeight * this.game.getScore().getRowCount() + 1;
		requestLayout();
		invalidate();
	}
	
	/**
	 * Wird aufgerufen bei groessenaenderung des widgets. Die Widthes werden daher wieder angepasst.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// onDraw works only from this value, so until the first size change all columns have zero
		// width.
		width = w;

		// Scrolls the enclosing ScrollView, two levels up, to the bottom so the newest row is
		// visible. If that parent is missing or of another type, the exception is swallowed and
		// nothing scrolls.
		try {
			((ScrollView) getParent().getParent()).fullScroll(View.FOCUS_DOWN);
		} catch (Exception e) {}
	}
	

	/**
	 * Draw, wird bei jedem invalidate() aufgerufen.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (game == null) return;

		LinkedList<ScoreRow> scoreRows = game.getScore().getScoreRows();
		int height = scoreRows.size() * rowHeight;

		// spalten an die neue breite anpassen
		boxOffsets[0] = 0;
		// Example with width 1000: player 1's widths are 200, 50, 100, 100 at offsets 0, 200, 250,
		// 350. Round is 50 wide at 475. Mirrored, rest2 sits at 900, sum2 at 800, minus2 at 750
		// and plus2 at 550.
		boxWidths[0] = (int)(width * 0.2f);
		boxOffsets[1] = boxOffsets[0] + boxWidths[0];
		boxWidths[1] = (int)(width * 0.05f);
		boxOffsets[2] = boxOffsets[1] + boxWidths[1];
		boxWidths[2] = (int)(width * 0.1f);
		boxOffsets[3] = boxOffsets[2] + boxWidths[2];
		boxWidths[3] = (int)(width * 0.1f);
		boxWidths[4] = (int)(width * 0.05f);
		// Centres the round column. The spaces left over on each side, 450 to 475 and 525 to 550
		// in the example, become the gap strips.
		boxOffsets[4] = (width / 2) - (boxWidths[4] / 2);
		boxWidths[8] = boxWidths[3];
		boxOffsets[8] = width - boxWidths[8];
		boxWidths[7] = boxWidths[2];
		boxOffsets[7] = boxOffsets[8] - boxWidths[7];
		boxWidths[6] = boxWidths[1];
		boxOffsets[6] = boxOffsets[7] - boxWidths[6];
		boxWidths[5] = boxWidths[0];
		boxOffsets[5] = boxOffsets[6] - boxWidths[5];

		// Serves both as the vertical space under the baseline and as the inset from a column's
		// right edge. For example, a 40 px row and 24 px font give 8.
		final int padding = (rowHeight - fontSize) / 2;

		for (int i = 0; i < scoreRows.size(); i++) {
			final ScoreRow row = scoreRows.get(i);
			// Row i covers rowHeight*i to rowHeight*(i+1), and the baseline sits padding above its
			// bottom.
			final int y = (i + 1) * rowHeight - padding;

			// plus1
			canvas.drawText(plusToString(row.getPlus(Game.Player.PLAYER1)), boxOffsets[0] + boxWidths[0] - padding, y, fontPaint);
			// minus1
			canvas.drawText(String.valueOf(row.getMinus(Game.Player.PLAYER1)), boxOffsets[1] + boxWidths[1] - padding, y, fontPaint);
			// sum1
			canvas.drawText(String.valueOf(row.getSum(Game.Player.PLAYER1)), boxOffsets[2] + boxWidths[2] - padding, y, fontPaint);
			// rest1
			Paint p1 = (highlightRest && i == scoreRows.size() - 1 && game.getPlayerTurn() == Game.Player.PLAYER1) ? highlightForegroundPaint : fontPaint;
			// Player 1's rest is highlighted only in the last row and only while it is player 1's
			// turn. The background goes first so the text is painted over it.
			if (highlightRest && i == scoreRows.size() - 1 && game.getPlayerTurn() == Game.Player.PLAYER1) {
				canvas.drawRect(boxOffsets[3], rowHeight * i, boxOffsets[3] + boxWidths[3], rowHeight * (i + 1), highlightBackgroundPaint);
			}
			canvas.drawText(String.valueOf(row.getRest(Game.Player.PLAYER1)), boxOffsets[3] + boxWidths[3] - padding, y, p1);
			// round
			canvas.drawText(String.valueOf(row.getRound()), boxOffsets[4] + boxWidths[4] - padding, y, fontPaint);
			// plus2
			if (i != scoreRows.size() - 1 || game.getPlayerTurn() == Game.Player.PLAYER2) {
				// Reached for every earlier row, and for the last row only when it is player 2's
				// turn. So player 2's last-row cells stay blank while player 1 plays.
				canvas.drawText(plusToString(row.getPlus(Game.Player.PLAYER2)), boxOffsets[5] + boxWidths[5] - padding, y, fontPaint);
				// minus2
				canvas.drawText(String.valueOf(row.getMinus(Game.Player.PLAYER2)), boxOffsets[6] + boxWidths[6] - padding, y, fontPaint);
				// sum2
				canvas.drawText(String.valueOf(row.getSum(Game.Player.PLAYER2)), boxOffsets[7] + boxWidths[7] - padding, y, fontPaint);
				// rest2
				Paint p2 = (highlightRest && i == scoreRows.size() - 1) ? highlightForegroundPaint : fontPaint;
				// No turn check is needed here: inside this block the last row is drawn only on
				// player 2's turn.
				if (highlightRest && i == scoreRows.size() - 1) {
					canvas.drawRect(boxOffsets[8], rowHeight * i, boxOffsets[8] + boxWidths[8], rowHeight * (i + 1), highlightBackgroundPaint);
				}
				canvas.drawText(String.valueOf(row.getRest(Game.Player.PLAYER2)), boxOffsets[8] + boxWidths[8] - padding, y, p2);
			}

			// linie
			canvas.drawLine(0, rowHeight * (i + 1), width, rowHeight * (i + 1), linePaint);

			// Fills the two gap strips beside the round column, 450 to 475 and 525 to 550 in the
			// width-1000 example.
			canvas.drawRect(boxOffsets[3] + boxWidths[3], rowHeight * i, boxOffsets[4], rowHeight * (i + 1), gapPaint);
			canvas.drawRect(boxOffsets[4] + boxWidths[4], rowHeight * i, boxOffsets[5], rowHeight * (i + 1), gapPaint);
		}

		// vertikale linien
		canvas.drawLine(boxOffsets[0] + boxWidths[0], 0, boxOffsets[0] + boxWidths[0], height, linePaint);
		canvas.drawLine(boxOffsets[1] + boxWidths[1], 0, boxOffsets[1] + boxWidths[1], height, linePaint);
		canvas.drawLine(boxOffsets[2] + boxWidths[2], 0, boxOffsets[2] + boxWidths[2], height, linePaint);
		canvas.drawLine(boxOffsets[3] + boxWidths[3], 0, boxOffsets[3] + boxWidths[3], height, linePaint);
		// The round and player 2 columns are bounded by their left edges. Rest2 ends at the view
		// edge, so it gets no right-hand line.
		canvas.drawLine(boxOffsets[4], 0, boxOffsets[4], height, linePaint);
		canvas.drawLine(boxOffsets[4] + boxWidths[4], 0, boxOffsets[4] + boxWidths[4], height, linePaint);
		canvas.drawLine(boxOffsets[5], 0, boxOffsets[5], height, linePaint);
		canvas.drawLine(boxOffsets[6], 0, boxOffsets[6], height, linePaint);
		canvas.drawLine(boxOffsets[7], 0, boxOffsets[7], height, linePaint);
		canvas.drawLine(boxOffsets[8], 0, boxOffsets[8], height, linePaint);
	}

	/**
	 * Konvertiert die linked list der plus-werte zu einem string.
	 */
	private String plusToString(LinkedList<Integer> plusValues) {
		StringBuilder plus = new StringBuilder();

		int i = 0;
		for (Integer value : plusValues) {
			if (i == 0) plus.append(value); else plus.append("/");
			// For the last of several values, the value itself is appended after its "/"; for any
			// middle value, "*" is appended instead.
			if (i == plusValues.size() - 1 && plusValues.size() > 1) plus.append(value); else if (i != 0)
				plus.append("*");
			i++;
		}

		return plus.toString();
	}
}
