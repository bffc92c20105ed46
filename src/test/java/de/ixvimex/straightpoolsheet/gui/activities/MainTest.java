/*
 * Exercises Main, the score sheet, through its views. Command bar buttons are tapped by item id,
 * menu items are clicked through the activity shadow, and dialogs are taken as the latest one
 * shown. Results are read from text views, toasts, preferences, the statistics database and, by
 * reflection, the score table's game and plus formatter. Every action is followed by idling the
 * main looper, so posted work and dialogs are in place before checks run. Preferences are written
 * to the application's default store before start() builds the activity, and tap, savedGames and
 * saveGame are shared with ImportExportTest.
 */
package de.ixvimex.straightpoolsheet.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.data.ScoreRow;
import de.ixvimex.straightpoolsheet.statistics.StatisticsDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Kept so a test can recreate the activity or take it through pause, stop and destroy.
     */
    private ActivityController<Main> controller;
    private Main main;

    private void start() {
        // visible() attaches the window, so the buttons get real widths.
        controller = Robolectric.buildActivity(Main.class).setup().visible();
        main = controller.get();
    }

    private static void setPreference(String key, Object value) {
        // The application's default store, the same one Main reads, as the stored player name
        // check shows.
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Booleans go in as booleans and any other value is cast to String; limits are stored as
        // strings such as "5".
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        // commit() writes at once, so the values are there before start().
        editor.commit();
    }

    private static void idle() {
        // Runs what is queued on the main looper, such as the work that clicks post and dialogs
        // being shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The game that the score table draws */
    private Game shownGame() {
        // Reads the table view's private field game by reflection; renaming that field breaks
        // every check built on it.
        return ReflectionHelpers.getField(main.findViewById(R.id.TableView), "game");
    }

    private ScoreRow lastRow() {
        return shownGame().getScore().getLastScoreRow();
    }

    private static ActionMenuView commandButtons(Main main) {
        // The buttons sit in the ActionMenuView among the toolbar's children, found by type.
        Toolbar bar = main.findViewById(R.id.CommandToolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ActionMenuView)
                return (ActionMenuView) bar.getChildAt(i);
        throw new AssertionError("no command buttons");
    }

    /** Taps a button of the command bar */
    static void tap(Main main, int id, int times) {
        // The button views are looked up once. Each round clicks every button with the id after
        // requiring that it is enabled, so tapping a disabled button fails the test instead of
        // passing silently.
        ActionMenuView buttons = commandButtons(main);
        for (int t = 0; t < times; t++) {
            for (int i = 0; i < buttons.getChildCount(); i++) {
                ActionMenuItemView button = (ActionMenuItemView) buttons.getChildAt(i);
                if (button.getItemData().getItemId() == id) {
                    assertTrue(button.isEnabled());
                    button.performClick();
                }
            }
            // Idles after each round, so one tap's result is in place before the next tap.
            idle();
        }
    }

    private void tap(int id, int times) {
        tap(main, id, times);
    }

    private void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
    }

    private AlertDialog dialog() {
        // Idles first, so a dialog posted by the last action is showing; the cast requires an
        // androidx AlertDialog.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private String toast() {
        // Null when no toast has been shown in the running test.
        return ShadowToast.getTextOfLatestToast();
    }

    private String plusText(Game.Player player) {
        // Calls the table view's private plusToString with the last row's plus list; the parameter
        // class has to be LinkedList to match the method's declaration.
        return ReflectionHelpers.callInstanceMethod(main.findViewById(R.id.TableView), "plusToString",
                ReflectionHelpers.ClassParameter.from(java.util.LinkedList.class, lastRow().getPlus(player)));
    }

    @Test
    public void startShowsNewGame() {
        start();
        // A fresh start shows the default names, zero scores and one row of round 1 with 15 balls
        // for each player.
        assertEquals("Player 1", text(R.id.Player1Name));
        assertEquals("Player 2", text(R.id.Player2Name));
        assertEquals("0", text(R.id.Player1Score));
        assertEquals("0", text(R.id.Player2Score));
        assertEquals(1, shownGame().getScore().getRowCount());
        assertEquals(1, lastRow().getRound());
        assertEquals(15, lastRow().getRest(Game.Player.PLAYER1));
        assertEquals(15, lastRow().getRest(Game.Player.PLAYER2));

        // The 8 buttons share the bar's width equally
        ActionMenuView buttons = commandButtons(main);
        // Exactly eight buttons, all shown and all as wide as the first.
        assertEquals(8, buttons.getChildCount());
        int width = buttons.getChildAt(0).getWidth();
        assertTrue(width > 0);
        for (int i = 0; i < 8; i++) {
            ActionMenuItemView button = (ActionMenuItemView) buttons.getChildAt(i);
            assertTrue(button.isShown());
            assertEquals(width, button.getWidth());
        }
        // Together they span the bar except for at most 7 pixels of rounding: a 1083 px bar gives
        // 135 px each, and 1080 > 1075.
        assertTrue(width * 8 > main.findViewById(R.id.CommandToolbar).getWidth() - 8);
        Menu menu = ((Toolbar) main.findViewById(R.id.CommandToolbar)).getMenu();
        // There is nothing to undo or redo yet, while Foul is available.
        assertFalse(menu.findItem(R.id.CommandMenuUndo).isEnabled());
        assertFalse(menu.findItem(R.id.CommandMenuRedo).isEnabled());
        assertTrue(menu.findItem(R.id.CommandMenuFoul).isEnabled());
    }

    /**
     * Runs the same checks on a 360 dp wide xhdpi screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startShowsNewGameOnAWiderPhone() {
        startShowsNewGame();
    }

    @Test
    public void minusAndPlusCountBallsWithinBounds() {
        start();
        // Each minus pots one ball: 15 − 3 = 12 left and 3 points, and one inning gives an average
        // of 3.00.
        tap(R.id.CommandMenuMinus, 3);
        assertEquals(12, lastRow().getRest(Game.Player.PLAYER1));
        assertEquals("3", plusText(Game.Player.PLAYER1));
        assertEquals("3", text(R.id.Player1Score));
        assertEquals("Avg. 3.00 Max. 3", text(R.id.Player1Stats));

        // Only three of the five plus taps count: the rest stops at 15 and the score at 0.
        tap(R.id.CommandMenuPlus, 5);
        assertEquals(15, lastRow().getRest(Game.Player.PLAYER1));
        assertEquals("0", text(R.id.Player1Score));

        // Minus stops at 2 balls left, so of 20 taps only 13 count.
        tap(R.id.CommandMenuMinus, 20);
        assertEquals(2, lastRow().getRest(Game.Player.PLAYER1));
        assertEquals("13", text(R.id.Player1Score));

        // Player 2 starts from the 5 balls player 1 left and can't go above them
        tap(R.id.CommandMenuPlus, 3);
        tap(R.id.CommandMenuInning, 1);
        tap(R.id.CommandMenuPlus, 3);
        assertEquals(5, lastRow().getRest(Game.Player.PLAYER2));
        // Two balls potted: 5 − 2 = 3 left and 2 points.
        tap(R.id.CommandMenuMinus, 2);
        assertEquals(3, lastRow().getRest(Game.Player.PLAYER2));
        assertEquals("2", text(R.id.Player2Score));
    }

    @Test
    public void inningHandsOverTheTurn() {
        start();
        // Four balls potted leave 11, which player 2 takes over; the bold name marks the player at
        // turn.
        tap(R.id.CommandMenuMinus, 4);
        tap(R.id.CommandMenuInning, 1);
        assertEquals(Game.Player.PLAYER2, shownGame().getPlayerTurn());
        assertEquals(11, lastRow().getRest(Game.Player.PLAYER2));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) main.findViewById(R.id.Player2Name)).getTypeface());
        assertEquals(Typeface.DEFAULT, ((TextView) main.findViewById(R.id.Player1Name)).getTypeface());

        // Player 2 pots 2 (9 left). The next inning opens row 2, round 2, with player 1 on 9
        // balls, and 4 points over 2 innings make an average of 2.00.
        tap(R.id.CommandMenuMinus, 2);
        tap(R.id.CommandMenuInning, 1);
        assertEquals(Game.Player.PLAYER1, shownGame().getPlayerTurn());
        assertEquals(2, shownGame().getScore().getRowCount());
        assertEquals(2, lastRow().getRound());
        assertEquals(9, lastRow().getRest(Game.Player.PLAYER1));
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) main.findViewById(R.id.Player1Name)).getTypeface());
        assertEquals("4", text(R.id.Player1Score));
        assertEquals("2", text(R.id.Player2Score));
        assertEquals("Avg. 2.00 Max. 4", text(R.id.Player1Stats));
    }

    @Test
    public void rackClosesARack() {
        start();
        // Three balls potted leave 12; the rack counts the balls down to one, 15 − 1 = 14, and a
        // new rack of 15 starts.
        tap(R.id.CommandMenuMinus, 3);
        tap(R.id.CommandMenuRack, 1);
        assertEquals(15, lastRow().getRest(Game.Player.PLAYER1));
        assertEquals("14", text(R.id.Player1Score));
        tap(R.id.CommandMenuRackNone, 1);
        assertEquals("29", text(R.id.Player1Score));
        tap(R.id.CommandMenuMinus, 2);
        assertEquals("14/*/2", plusText(Game.Player.PLAYER1));
        assertEquals("31", text(R.id.Player1Score));
        assertEquals(13, lastRow().getRest(Game.Player.PLAYER1));

        // Player 2 racks from the rest that player 1 left: 13 balls, one stays
        tap(R.id.CommandMenuInning, 1);
        // Player 2's cell holds the rack's 12 points, then nothing potted since.
        tap(R.id.CommandMenuRack, 1);
        assertEquals("12/0", plusText(Game.Player.PLAYER2));
        assertEquals("12", text(R.id.Player2Score));
    }

    @Test
    public void breakFoulAsksForItsPoints() {
        start();
        tap(R.id.CommandMenuFoul, 1);
        // A foul on the break opens a list of foul types: the second item costs 2 points and the
        // first costs 1.
        AlertDialog dialog = dialog();
        ListView items = dialog.getListView();
        // performItemClick on the dialog's list marks that item as picked before the dialog is
        // confirmed.
        items.performItemClick(items.getChildAt(1), 1, 1);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, lastRow().getMinus(Game.Player.PLAYER1));
        assertEquals("-2", text(R.id.Player1Score));
        // No switch on the opening shot, even when switching after a foul is on
        assertEquals(Game.Player.PLAYER1, shownGame().getPlayerTurn());

        // The picked type outlasts a rotation of the open dialog
        tap(R.id.CommandMenuUndo, 1);
        tap(R.id.CommandMenuFoul, 1);
        items = dialog().getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        // Recreating the activity shows the open dialog again with the first item still picked, so
        // confirming costs 1.
        main = controller.recreate().get();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("-1", text(R.id.Player1Score));
    }

    @Test
    public void thirdStraightFoulCounts16() {
        start();
        // Player 1's foul on the opening shot costs 1 point.
        tap(R.id.CommandMenuFoul, 1);
        AlertDialog dialog = dialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("-1", text(R.id.Player1Score));
        // Two innings bring player 1 back; this foul opens no dialog and costs 1 more.
        tap(R.id.CommandMenuInning, 2);
        tap(R.id.CommandMenuFoul, 1);
        assertEquals("-2", text(R.id.Player1Score));
        tap(R.id.CommandMenuInning, 1);
        // Player 2 pots 3, leaving 12; when play returns to player 1, whose last two innings were
        // fouls, the warning toast shows.
        tap(R.id.CommandMenuMinus, 3);
        tap(R.id.CommandMenuInning, 1);
        assertEquals(main.getString(R.string.FoulWarning), toast());

        tap(R.id.CommandMenuFoul, 1);
        // The third straight foul costs 16, so the score is -2 − 16 = -18, and the rack starts
        // over at 15.
        assertEquals(16, lastRow().getMinus(Game.Player.PLAYER1));
        assertEquals(15, lastRow().getRest(Game.Player.PLAYER1));
        assertEquals("-18", text(R.id.Player1Score));
        // Undo gives back the rest from before the foul, redo the new rack
        tap(R.id.CommandMenuUndo, 1);
        assertEquals(0, lastRow().getMinus(Game.Player.PLAYER1));
        assertEquals(12, lastRow().getRest(Game.Player.PLAYER1));
        // Redo puts the 16-point foul back, and the score is -18 again.
        tap(R.id.CommandMenuRedo, 1);
        assertEquals(15, lastRow().getRest(Game.Player.PLAYER1));
        assertEquals("-18", text(R.id.Player1Score));
    }

    @Test
    public void foulSwitchesTurnWhenSet() {
        // Switching the turn after a foul is on, and the three-fouls warning is off.
        setPreference("PreferencesSwitchAfterFoul", true);
        setPreference("PreferencesWarn3Fouls", false);
        start();
        tap(R.id.CommandMenuInning, 1);
        // Player 2's foul hands the turn to player 1 in a new row.
        tap(R.id.CommandMenuFoul, 1);
        assertEquals("-1", text(R.id.Player2Score));
        assertEquals(Game.Player.PLAYER1, shownGame().getPlayerTurn());
        assertEquals(2, shownGame().getScore().getRowCount());
        tap(R.id.CommandMenuFoul, 1);
        tap(R.id.CommandMenuFoul, 1);
        tap(R.id.CommandMenuFoul, 1);
        // Two straight fouls of player 1, but the warning is off
        assertNull(toast());
    }

    @Test
    public void undoAndRedo() {
        start();
        tap(R.id.CommandMenuMinus, 2);
        tap(R.id.CommandMenuInning, 1);
        // The first undo takes back the inning, the second takes back one of the two balls.
        tap(R.id.CommandMenuUndo, 1);
        assertEquals(Game.Player.PLAYER1, shownGame().getPlayerTurn());
        tap(R.id.CommandMenuUndo, 1);
        assertEquals(14, lastRow().getRest(Game.Player.PLAYER1));
        assertEquals("1", text(R.id.Player1Score));
        // Redo replays both steps, after which there is nothing left to redo.
        tap(R.id.CommandMenuRedo, 2);
        assertEquals(Game.Player.PLAYER2, shownGame().getPlayerTurn());
        assertEquals("2", text(R.id.Player1Score));
        Menu menu = ((Toolbar) main.findViewById(R.id.CommandToolbar)).getMenu();
        assertFalse(menu.findItem(R.id.CommandMenuRedo).isEnabled());
        // Three undos reach the start of the game, so undo is disabled.
        tap(R.id.CommandMenuUndo, 3);
        assertEquals("0", text(R.id.Player1Score));
        assertFalse(menu.findItem(R.id.CommandMenuUndo).isEnabled());
        // A new step drops the redo points
        tap(R.id.CommandMenuRack, 1);
        assertFalse(menu.findItem(R.id.CommandMenuRedo).isEnabled());
    }

    @Test
    public void playerNameDialogStoresTheName() throws Exception {
        // One saved game between Willie and Ralf feeds the name suggestions, and the field's
        // adapter holds those two names.
        saveGame("Willie", "Ralf");
        start();

        main.findViewById(R.id.Player2Name).performClick();
        AlertDialog dialog = dialog();
        AutoCompleteTextView name = dialog.findViewById(R.id.PlayerNameDialogName);
        assertEquals("Player 2", name.getText().toString());
        assertEquals(2, name.getAdapter().getCount());
        // The confirmed name is shown and stored under PreferencesP2Name.
        name.setText("Jeanette");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Jeanette", text(R.id.Player2Name));
        assertEquals("Jeanette", PreferenceManager.getDefaultSharedPreferences(main).getString("PreferencesP2Name", null));

        main.findViewById(R.id.Player1Name).performClick();
        dialog = dialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.PlayerNameDialogName)).setText("");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Player 1", text(R.id.Player1Name));
    }

    @Test
    public void newGameAsksUnlessSaved() {
        start();
        tap(R.id.CommandMenuMinus, 3);
        menu(R.id.MenuNewGame);
        // The neutral button keeps the running game.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("3", text(R.id.Player1Score));

        menu(R.id.MenuNewGame);
        // The negative button starts a new game without saving, with the default names.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", text(R.id.Player1Score));
        assertEquals("Player 1", text(R.id.Player1Name));

        // The new game counts as saved: the next one replaces it at once
        Dialog shown = ShadowDialog.getLatestDialog();
        menu(R.id.MenuNewGame);
        assertTrue(shown == ShadowDialog.getLatestDialog());

        tap(R.id.CommandMenuMinus, 1);
        menu(R.id.MenuNewGame);
        // The positive button saves first and then starts over, after which the database holds one
        // game.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.SaveGameSuccess), toast());
        assertEquals("0", text(R.id.Player1Score));
        assertEquals(1, savedGames().length);
    }

    /** The games in the statistics */
    static Game[] savedGames() {
        // Opens the database afresh, turns SQLException into a test failure and closes the
        // database after reading.
        StatisticsDataSource dataSource = new StatisticsDataSource(RuntimeEnvironment.getApplication());
        try {
            dataSource.open();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
        Game[] games = dataSource.getAllGames();
        dataSource.close();
        return games;
    }

    /** Saves a game of one empty row between the two players */
    static void saveGame(String player1, String player2) throws java.sql.SQLException {
        StatisticsDataSource dataSource = new StatisticsDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        // addFirstRow gives the game its single starting row before it is stored.
        Game saved = new Game();
        saved.getScore().addFirstRow();
        saved.setPlayerName(Game.Player.PLAYER1, player1);
        saved.setPlayerName(Game.Player.PLAYER2, player2);
        dataSource.addGame(saved);
        dataSource.close();
    }

    @Test
    public void saveGameStoresItOnce() {
        start();
        tap(R.id.CommandMenuMinus, 5);
        menu(R.id.MenuSaveGame);
        assertEquals(main.getString(R.string.SaveGameSuccess), toast());
        // A second save of the same game is refused, and the count stays at 1.
        menu(R.id.MenuSaveGame);
        assertEquals(main.getString(R.string.SaveGameExists), toast());
        assertEquals(1, savedGames().length);
        // Saved: a new game starts without asking
        menu(R.id.MenuNewGame);
        assertEquals("0", text(R.id.Player1Score));
    }

    @Test
    public void scoreLimitWarnsThenFinishes() {
        setPreference("PreferencesEnableScoreLimit", true);
        setPreference("PreferencesScoreLimit", "5");
        start();
        // A common limit shows its row and hides the per-player one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.LimitRow).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.IndividualLimitRow).getVisibility());
        assertEquals("Score limit: 5", text(R.id.Limit));
        // Two points leave 3 to the limit of 5, and a toast says so.
        tap(R.id.CommandMenuMinus, 2);
        assertEquals("3 points left", toast());
        // Reaching 5 shows the finish dialog; confirming leads to the save question, whose
        // positive button saves the game.
        tap(R.id.CommandMenuMinus, 3);
        AlertDialog finished = dialog();
        assertEquals("Player 1 has reached the score limit of 5 points.",
                ((TextView) finished.findViewById(android.R.id.message)).getText().toString());
        press(finished, DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.SaveGameSuccess), toast());
        assertEquals(1, savedGames().length);
    }

    @Test
    public void individualScoreLimitsShowPerPlayer() {
        setPreference("PreferencesEnableIndividualScoreLimit", true);
        setPreference("PreferencesScoreLimitP1", "75");
        setPreference("PreferencesScoreLimitP2", "2");
        start();
        // Per-player limits hide the common row.
        assertEquals(View.GONE, main.findViewById(R.id.LimitRow).getVisibility());
        assertEquals("Score limit: 75", text(R.id.Player1Limit));
        assertEquals("Score limit: 2", text(R.id.Player2Limit));
        // With player 2 at turn, the toast counts down to player 2's limit of 2, and potting 2
        // reaches it.
        tap(R.id.CommandMenuInning, 1);
        assertEquals("2 points left", toast());
        tap(R.id.CommandMenuMinus, 2);
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("Player 2"));
    }

    @Test
    public void inningLimitWarnsThenFinishes() {
        setPreference("PreferencesEnableInningLimit", true);
        setPreference("PreferencesInningLimit", "4");
        start();
        assertEquals("Inning limit: 4", text(R.id.InningLimit));
        // After two taps, three innings are left; six more pass the limit of 4 and bring up the
        // finish dialog.
        tap(R.id.CommandMenuInning, 2);
        assertEquals("3 innings left", toast());
        tap(R.id.CommandMenuInning, 6);
        AlertDialog finished = dialog();
        assertEquals("The inning limit of 4 innings is reached.",
                ((TextView) finished.findViewById(android.R.id.message)).getText().toString());
        // Confirming the finish leads to the question whether to save.
        press(finished, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.SaveGameQuestion),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void runningGameSurvivesARestart() {
        start();
        tap(R.id.CommandMenuMinus, 4);
        tap(R.id.CommandMenuInning, 1);
        // Takes the activity down fully, so the next start builds a new one.
        controller.pause().stop().destroy();

        start();
        // Score, turn and undo history outlive the activity.
        assertEquals("4", text(R.id.Player1Score));
        assertEquals(Game.Player.PLAYER2, shownGame().getPlayerTurn());
        tap(R.id.CommandMenuUndo, 1);
        assertEquals(Game.Player.PLAYER1, shownGame().getPlayerTurn());
    }

    @Test
    public void aboutAndExit() {
        start();
        menu(R.id.MenuAbout);
        AlertDialog about = dialog();
        // The title is the app name, and the about text is the first child of the custom panel.
        assertEquals(main.getString(R.string.AppName), ((TextView) about.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ViewGroup custom = about.findViewById(androidx.appcompat.R.id.custom);
        assertEquals(main.getString(R.string.AboutText), ((TextView) custom.getChildAt(0)).getText().toString());
        press(about, DialogInterface.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
        menu(R.id.MenuExit);
        // Exit finishes the activity.
        assertTrue(main.isFinishing());
    }
}
