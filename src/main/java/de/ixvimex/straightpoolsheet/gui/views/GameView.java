/*
 * Shows one straight pool game as a score sheet. It inflates the game layout into itself and fills
 * player names, scores, stats and the table from a Game through showGame, and the optional limit
 * rows from a State through showState. Callers push data through these two methods, which can be
 * called separately. Font sizes and rest highlighting come from the default shared preferences.
 * The view registers itself as their listener, so any preference change applies both settings
 * again at once. The three limit rows start hidden until showState decides which to show.
 */
package de.ixvimex.straightpoolsheet.gui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.data.State;

public class GameView extends LinearLayout implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private TextView player1Name;
    private TextView player2Name;
    private TextView player1Score;
    private TextView player2Score;
    private TextView player1Stats;
    private TextView player2Stats;
    private TableView tableView;

    /**
     * Each of these rows is made visible only when showState finds the matching limit enabled in
     * the State; otherwise it stays GONE.
     */
    private LinearLayout limitRow;
    private TextView limit;
    private LinearLayout individualLimitRow;
    private TextView player1Limit;
    private TextView player2Limit;
    private LinearLayout inningLimitRow;
    private TextView inningLimit;

    /**
     * Default shared preferences, read by setFontSize and highlightRest; the view listens here for
     * changes to any key.
     */
    private SharedPreferences preferences;

    public GameView(Context context)
    {
        super(context);

        initialize(context);
    }

    public GameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize(context);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initialize(context);
    }

    /**
     * Shared by all three constructors. Preferences are loaded before setFontSize and
     * highlightRest, which read them, and the layout is inflated before any findViewById lookup,
     * which searches the inflated children.
     */
    private void initialize(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.registerOnSharedPreferenceChangeListener(this);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
        	inflater.inflate(R.layout.game, this, true);

        player1Name = findViewById(R.id.Player1Name);
        player2Name = findViewById(R.id.Player2Name);
        player1Score = findViewById(R.id.Player1Score);
        player2Score = findViewById(R.id.Player2Score);
        player1Stats = findViewById(R.id.Player1Stats);
        player2Stats = findViewById(R.id.Player2Stats);
        tableView = findViewById(R.id.TableView);

        limitRow = findViewById(R.id.LimitRow);
        limit = findViewById(R.id.Limit);

        individualLimitRow = findViewById(R.id.IndividualLimitRow);
        player1Limit = findViewById(R.id.Player1Limit);
        player2Limit = findViewById(R.id.Player2Limit);

        inningLimitRow = findViewById(R.id.InningLimitRow);
        inningLimit = findViewById(R.id.InningLimit);

        // Hidden until the first showState call, so no limit row appears for a game whose State
        // has no limits.
        limitRow.setVisibility(GONE);
        individualLimitRow.setVisibility(GONE);
        inningLimitRow.setVisibility(GONE);

        setFontSize();
        highlightRest();
    }

    /**
     * Picks one pixel offset from the font size preference and adds it to every base table and
     * caption dimension. "small", "large" and "verylarge" use their own dimensions as the offset.
     * "verysmall" keeps the VerySmall dimension it was started with. Any other value, including
     * the default "normal", sets the offset to 0 and leaves the base sizes as they are. For
     * example, with Large at 4 px and TableFontSize at 20 px, "large" gives 24 px table text.
     */
    private void setFontSize()
    {
        String fontSize = preferences.getString("PreferencesFontSize", "normal");

        int fontSizeOffset = getResources().getDimensionPixelSize(R.dimen.VerySmall);
        int smallFontSize = getResources().getDimensionPixelSize(R.dimen.Small);
        int largeFontSize = getResources().getDimensionPixelSize(R.dimen.Large);
        int veryLargeFontSize = getResources().getDimensionPixelSize(R.dimen.VeryLarge);

        int tableFontSize= getResources().getDimensionPixelSize(R.dimen.TableFontSize);
        int tableRowHeight = getResources().getDimensionPixelSize(R.dimen.TableRowHeight);
        int tableCaptionNameFontSize = getResources().getDimensionPixelSize(R.dimen.TableCaptionNameFontSize);
        int tableCaptionScoreFontSize = getResources().getDimensionPixelSize(R.dimen.TableCaptionScoreFontSize);
        int tableCaptionStatsFontSize = getResources().getDimensionPixelSize(R.dimen.TableCaptionStatsFontSize);

        switch(fontSize)
        {
            case "verysmall":
                break;
            case "small":
                fontSizeOffset = smallFontSize;
                break;
            case "large":
                fontSizeOffset = largeFontSize;
                break;
            case "verylarge":
                fontSizeOffset = veryLargeFontSize;
                break;
            default:
                fontSizeOffset = 0;
                break;
        }

        // The row height grows by the same offset as the table font, so larger text still fits
        // each row.
        tableFontSize += fontSizeOffset;
        tableRowHeight += fontSizeOffset;
        tableCaptionNameFontSize += fontSizeOffset;
        tableCaptionScoreFontSize += fontSizeOffset;
        tableCaptionStatsFontSize += fontSizeOffset;

        // The table view gets the new text size and row height. The caption cells below are sized
        // here in COMPLEX_UNIT_PX, because getDimensionPixelSize already returned pixels and the
        // plain setTextSize would read them as sp.
        tableView.UpdateSizes(tableFontSize, tableRowHeight);

        ((TextView)findViewById(R.id.TableCaptionPlayer1Plus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tableFontSize);
        ((TextView)findViewById(R.id.TableCaptionPlayer1Minus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tableFontSize);
        ((TextView)findViewById(R.id.TableCaptionPlayer1Sum)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tableFontSize);
        ((TextView)findViewById(R.id.TableCaptionPlayer1Rest)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tableFontSize);

        ((TextView)findViewById(R.id.TableCaptionNumber)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tableFontSize);

        ((TextView)findViewById(R.id.TableCaptionPlayer2Plus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tableFontSize);
        ((TextView)findViewById(R.id.TableCaptionPlayer2Minus)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tableFontSize);
        ((TextView)findViewById(R.id.TableCaptionPlayer2Sum)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tableFontSize);
        ((TextView)findViewById(R.id.TableCaptionPlayer2Rest)).setTextSize(TypedValue.COMPLEX_UNIT_PX, tableFontSize);

        // Names, scores and stats each keep their own base size plus the shared offset.
        player1Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionNameFontSize);
        player2Name.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionNameFontSize);

        player1Score.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionScoreFontSize);
        player2Score.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionScoreFontSize);

        player1Stats.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionStatsFontSize);
        player2Stats.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionStatsFontSize);

        // The limit labels reuse the stats size, so they scale with the stats line.
        limit.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionStatsFontSize);
        player1Limit.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionStatsFontSize);
        player2Limit.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionStatsFontSize);
        inningLimit.setTextSize(TypedValue.COMPLEX_UNIT_PX, tableCaptionStatsFontSize);
    }

    /**
     * When the key is absent, highlighting is off.
     */
    private void highlightRest()
    {
        boolean highlight = preferences.getBoolean("PreferencesHighlightRest", false);
        tableView.HighlightRest(highlight);
    }

    /**
     * The table is refreshed first, then the caption texts. The stats line formats each player's
     * average and maximum through the PlayerStats string.
     */
    public void showGame(Game game)
    {
        tableView.refresh(game);

        player1Name.setText(game.getPlayerName(Game.Player.PLAYER1));
        player2Name.setText(game.getPlayerName(Game.Player.PLAYER2));

        // The bold name marks whose turn it is, but typefaces are only touched when the game id is
        // 0. For any other id, the names keep whatever typeface an earlier call set.
        if(game.getGameId() == 0)
        {
            if (game.getPlayerTurn() == Game.Player.PLAYER1)
            {
                player1Name.setTypeface(Typeface.DEFAULT_BOLD);
                player2Name.setTypeface(Typeface.DEFAULT);
            } else
            {
                player1Name.setTypeface(Typeface.DEFAULT);
                player2Name.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }

        player1Score.setText(String.valueOf(game.getScore(Game.Player.PLAYER1)));
        player2Score.setText(String.valueOf(game.getScore(Game.Player.PLAYER2)));

        player1Stats.setText(String.format(getResources().getString(R.string.PlayerStats), game.getAverage(Game.Player.PLAYER1), game.getMaximum(Game.Player.PLAYER1)));
        player2Stats.setText(String.format(getResources().getString(R.string.PlayerStats), game.getAverage(Game.Player.PLAYER2), game.getMaximum(Game.Player.PLAYER2)));
    }

    /**
     * Each of the three rows is toggled on its own from its State flag, so any mix of them can be
     * visible at once.
     */
    public void showState(State state)
    {
        if (state.isEnableScoreLimit())
        {
            limitRow.setVisibility(VISIBLE);
            // The shared limit row shows the value from getScoreLimitP1.
            limit.setText(String.format(getResources().getString(R.string.ScoreLimit), state.getScoreLimitP1()));
        }
        else
            limitRow.setVisibility(GONE);

        if (state.isEnableIndividualScoreLimit())
        {
            individualLimitRow.setVisibility(VISIBLE);
            player1Limit.setText(String.format(getResources().getString(R.string.ScoreLimit), state.getScoreLimitP1()));
            player2Limit.setText(String.format(getResources().getString(R.string.ScoreLimit), state.getScoreLimitP2()));
        }
        else
            individualLimitRow.setVisibility(GONE);

        if (state.isEnableInningLimit())
        {
            inningLimitRow.setVisibility(VISIBLE);
            inningLimit.setText(String.format(getResources().getString(R.string.InningLimit), state.getInningLimit()));
        }
        else
            inningLimitRow.setVisibility(GONE);
    }

    /**
     * The key is ignored, so a change to any preference, even one unrelated to fonts, reapplies
     * both the font sizes and the highlighting.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        setFontSize();
        highlightRest();
    }
}
