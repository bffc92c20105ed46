/*
 * Robolectric tests for the statistics screens, using games saved through Main's own menus rather
 * than rows written to the store directly. saveGames runs before each test: it plays three games,
 * each by writing the player names to shared preferences, tapping the sheet's commands and saving,
 * then opens Statistics from its menu item. list switches the TabHost tab and waits until that
 * tab's fragment has a loaded cursor, then lays the ListView out so its rows exist as child views
 * for row, tapRow and longPress. open, text, dialog and confirm are package-private static
 * helpers. open builds whatever activity the last click started and checks its class first.
 */
package de.ixvimex.straightpoolsheet.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.statistics.StatisticsContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/**
 * Games saved through the score sheet: Alice beats Bob 3:0, loses to Bob 1:4 and plays 0:0 with
 * Carl, in that order.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private Main main;
    private Statistics statistics;

    /**
     * Runs the tasks queued on the main looper, so clicks, dialogs and posted loader results have
     * taken effect.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(String player1, String player2, int balls1, int balls2) {
        // commit() writes synchronously, so the names are stored before the first tap.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("PreferencesP1Name", player1).putString("PreferencesP2Name", player2).commit();
        // Minus taps for player 1, one inning tap to hand over, then minus taps for player 2;
        // play("Alice", "Bob", 1, 4) gives the 1:4 sheet that row 1 of the games tab shows.
        MainTest.tap(main, R.id.CommandMenuMinus, balls1);
        MainTest.tap(main, R.id.CommandMenuInning, 1);
        MainTest.tap(main, R.id.CommandMenuMinus, balls2);
        shadowOf(main).clickMenuItem(R.id.MenuSaveGame);
        // Checking the success toast catches a failed save here rather than as a wrong count
        // later.
        assertEquals(main.getString(R.string.SaveGameSuccess), ShadowToast.getTextOfLatestToast());
        // Starts a fresh sheet so the next play call does not add to this game's score.
        shadowOf(main).clickMenuItem(R.id.MenuNewGame);
        // Saved games are told apart by their date, which keeps whole seconds
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // play is called from saveGames, which declares no checked exceptions, so an interrupt
            // becomes a test failure.
            throw new AssertionError(e);
        }
    }

    @Before
    public void saveGames() {
        // main stays available to every test, which uses it for resources, further play calls and
        // the foul dialog.
        main = Robolectric.buildActivity(Main.class).setup().visible().get();
        play("Alice", "Bob", 3, 0);
        play("Alice", "Bob", 1, 4);
        play("Alice", "Carl", 0, 0);
        shadowOf(main).clickMenuItem(R.id.MenuStatistics);
        statistics = open(Statistics.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Fails if the last started activity is of another class; idles after setup so work posted
     * during creation, such as loader starts, has run.
     */
    static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
        idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        // Searches the whole window from the decor view; the View overload is also used on single
        // rows and list children.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Asserts the latest dialog is still showing, so a dialog that was already dismissed is not
     * mistaken for a newly opened one; this is the androidx AlertDialog, unlike in longPress.
     */
    static AlertDialog dialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /**
     * Presses the positive button and idles so the confirmed action, such as a delete, has run.
     */
    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Shows a tab and waits until its list is loaded */
    private ListView list(int tab, int id) throws InterruptedException {
        // Tab 0 holds the games list and tab 1 the players list in these tests.
        TabHost tabs = statistics.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(tab);
        idle();
        Fragment fragment = statistics.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        // The fragment's tag matches the current tab tag; its cursor adapter is a field read by
        // reflection.
        CursorAdapter adapter = ReflectionHelpers.getField(fragment, "adapter");
        // Cursors load off the main thread, so this polls up to 3000 times with 10 ms sleeps
        // (about 30 s) until no loader runs and the adapter holds a cursor; at the bound the loop
        // simply ends and the later count assertions fail.
        for (int wait = 0; wait < 3000 && (LoaderManager.getInstance(fragment).hasRunningLoaders() || adapter.getCursor() == null); wait++) {
            Thread.sleep(10);
            idle();
        }
        ListView list = statistics.findViewById(id);
        // A ListView only has child row views after measure and layout, so it is laid out at 320
        // by 480 pixels; only rows that fit in that height exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        return list;
    }

    private View row(ListView list, int position) {
        // The child index equals the adapter position only because the freshly laid out list is
        // not scrolled; positions past the last laid-out row give null.
        return list.getChildAt(position);
    }

    /** Long press on a row, then the context menu's item */
    private void longPress(ListView list, int position, String item) {
        // Opens the row's context menu, which appears as an android.app.AlertDialog whose item
        // list is matched by text.
        list.showContextMenuForChild(row(list, position));
        idle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every item whose text equals the given label is clicked; if none matches, nothing is
        // clicked.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(item))
                items.performItemClick(null, i, i);
        idle();
    }

    private void tapRow(ListView list, int position) {
        // Passes the row view, its position and its adapter id, as a real tap does; that id is the
        // one the games test later uses as a selection.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void gamesTabListsNewestFirstWithColouredScores() throws Exception {
        // Newest first: the Alice–Carl game saved last is row 0, the 1:4 game row 1 and the 3:0
        // game row 2.
        ListView games = list(0, R.id.listViewGames);
        assertEquals(3, games.getAdapter().getCount());
        View carl = row(games, 0);
        assertEquals("Carl", text(carl, R.id.games_p2));
        // A 0:0 tie colours the score with the secondary text colour rather than the win or lose
        // colour.
        assertEquals(ContextCompat.getColor(main, R.color.SecondaryTextColorDark), ((TextView) carl.findViewById(R.id.games_p1_score)).getCurrentTextColor());
        View lost = row(games, 1);
        assertEquals("1", text(lost, R.id.games_p1_score));
        assertEquals("4", text(lost, R.id.games_p2_score));
        assertEquals(ContextCompat.getColor(main, R.color.ScoreLoseColor), ((TextView) lost.findViewById(R.id.games_p1_score)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.ScoreWinColor), ((TextView) lost.findViewById(R.id.games_p2_score)).getCurrentTextColor());
        assertEquals("Alice", text(row(games, 2), R.id.games_p1));
        assertTrue(text(row(games, 2), R.id.games_date).length() > 0);

        // Row 2 is the oldest game, in which player 1 scored 3.
        tapRow(games, 2);
        StatisticsGame game = open(StatisticsGame.class, shadowOf(statistics).getNextStartedActivity());
        assertEquals("3", text(game, R.id.Player1Score));
    }

    @Test
    public void playersTabListsByName() throws Exception {
        // Sorted by name: Alice, Bob and Carl, so row 1 is Bob.
        ListView players = list(1, R.id.listViewPlayers);
        assertEquals(3, players.getAdapter().getCount());
        assertEquals("Alice", text(row(players, 0), R.id.player_name));
        assertEquals("Bob", text(row(players, 1), R.id.player_name));
        assertEquals("Carl", text(row(players, 2), R.id.player_name));
        tapRow(players, 1);
        StatisticsPlayer bob = open(StatisticsPlayer.class, shadowOf(statistics).getNextStartedActivity());
        assertEquals("Bob", text(bob, R.id.PlayerStatsName));
    }

    @Test
    public void gamePageShowsTheSheetOpensPlayersAndDeletes() throws Exception {
        ListView games = list(0, R.id.listViewGames);
        // Row 1 is the Alice–Bob game that ended 1:4.
        tapRow(games, 1);
        StatisticsGame game = open(StatisticsGame.class, shadowOf(statistics).getNextStartedActivity());
        assertEquals("Alice", text(game, R.id.Player1Name));
        assertEquals("4", text(game, R.id.Player2Score));
        assertTrue(text(game, R.id.StatisticsGameDate).length() > 0);

        // Tapping player 2's name opens that player's page and finishes the game page.
        game.findViewById(R.id.Player2Name).performClick();
        StatisticsPlayer bob = open(StatisticsPlayer.class, shadowOf(game).getNextStartedActivity());
        assertEquals("Bob", text(bob, R.id.PlayerStatsName));
        assertTrue(game.isFinishing());

        // The provider reads a single game by the id in the selection
        String id = String.valueOf(games.getAdapter().getItemId(1));
        // The game id is passed as the raw selection string with no selection arguments; one row
        // before the delete and none after it.
        assertEquals(1, statistics.getContentResolver().query(StatisticsContentProvider.CONTENT_URI_GAME, null, id, null, null).getCount());
        tapRow(games, 1);
        game = open(StatisticsGame.class, shadowOf(statistics).getNextStartedActivity());
        shadowOf(game).clickMenuItem(R.id.StatisticsGameMenuDelete);
        confirm();
        assertTrue(game.isFinishing());
        assertEquals(0, statistics.getContentResolver().query(StatisticsContentProvider.CONTENT_URI_GAME, null, id, null, null).getCount());
        // refresh reloads the games tab, and list waits for the new cursor, which holds the 2
        // remaining games.
        statistics.refresh();
        idle();
        assertEquals(2, list(0, R.id.listViewGames).getAdapter().getCount());
    }

    @Test
    public void playerPageShowsFiguresAndLinks() throws Exception {
        ListView players = list(1, R.id.listViewPlayers);
        tapRow(players, 0);
        StatisticsPlayer alice = open(StatisticsPlayer.class, shadowOf(statistics).getNextStartedActivity());
        // Alice played 3:0 (win), 1:4 (loss) and 0:0 (tie), one inning each: win rate 1 of 3 = 33
        // %, innings total 3, average 3 / 3 = 1.00, best run 3, balls 3 + 1 + 0 = 4.
        assertEquals("3", text(alice, R.id.PlayerStatsGamesPlayed));
        assertEquals("1", text(alice, R.id.PlayerStatsGamesWon));
        assertEquals("1", text(alice, R.id.PlayerStatsGamesLost));
        assertEquals("1", text(alice, R.id.PlayerStatsGamesTie));
        assertEquals("33 %", text(alice, R.id.PlayerStatsWinRate));
        assertEquals("3", text(alice, R.id.PlayerStatsInningsTotal));
        assertEquals("1.00", text(alice, R.id.PlayerStatsInningsGameAverage));
        assertEquals("1.00", text(alice, R.id.PlayerStatsInningsWinAverage));
        assertEquals("1", text(alice, R.id.PlayerStatsInningsShortestWin));
        assertEquals("3", text(alice, R.id.PlayerStatsInningsMaximum));
        assertEquals("3.00", text(alice, R.id.PlayerStatsInningsMaximumAvg));
        assertEquals("4", text(alice, R.id.PlayerStatsInningsBalls));
        assertEquals("0", text(alice, R.id.PlayerStatsInningsFouls));
        // graphPoints is read by reflection; its y values are the running win rate in save order:
        // 1/1 = 100, 1/2 = 50, 1/3 = 33 in whole percent.
        Point[] graph = ReflectionHelpers.getField(alice.findViewById(R.id.PlayerStatsGraph), "graphPoints");
        assertEquals(100, graph[0].y);
        assertEquals(50, graph[1].y);
        assertEquals(33, graph[2].y);

        LinearLayout opponents = alice.findViewById(R.id.PlayerStatsOpponents);
        // Two opponents, Bob first: games 1:1 and balls 4:4, since Alice scored 3 + 1 and Bob 0 +
        // 4.
        assertEquals(2, opponents.getChildCount());
        assertEquals("Bob", text(opponents.getChildAt(0), R.id.PlayerStatsOpponentName));
        assertEquals("1:1", text(opponents.getChildAt(0), R.id.PlayerStatsOpponentGames));
        assertEquals("4:4", text(opponents.getChildAt(0), R.id.PlayerStatsOpponentBalls));
        LinearLayout games = alice.findViewById(R.id.PlayerStatsGames);
        // The game list is newest first, so the Carl game is child 0 and the 1:4 game child 1.
        assertEquals(3, games.getChildCount());
        assertEquals("Carl", text(games.getChildAt(0), R.id.PlayerStatsGameP2Name));

        // The highest run links to its game
        alice.findViewById(R.id.PlayerStatsInningsMaximumRow).performClick();
        // The highest run of 3 came in the 3:0 game, so that game opens.
        StatisticsGame won = open(StatisticsGame.class, shadowOf(alice).getNextStartedActivity());
        assertEquals("3", text(won, R.id.Player1Score));
        games.getChildAt(1).performClick();
        assertEquals("4", text(open(StatisticsGame.class, shadowOf(alice).getNextStartedActivity()), R.id.Player2Score));
        // Child 1 of the opponents is Carl, whose player page opens.
        opponents.getChildAt(1).performClick();
        assertEquals("Carl", text(open(StatisticsPlayer.class, shadowOf(alice).getNextStartedActivity()), R.id.PlayerStatsName));
    }

    @Test
    public void foulPointsCountAgainstBallsPerInning() throws Exception {
        // Dave's break foul costs 2 points, then he pockets 3 balls in the same inning
        MainTest.tap(main, R.id.CommandMenuFoul, 1);
        // The foul command opens a dialog listing foul types; the second type is chosen and then
        // confirmed.
        ListView types = dialog().getListView();
        types.performItemClick(types.getChildAt(1), 1, 1);
        confirm();
        play("Dave", "Eve", 3, 0);
        statistics.refresh();
        // Players sort as Alice, Bob, Carl, Dave, Eve, so Dave is row 3.
        tapRow(list(1, R.id.listViewPlayers), 3);
        StatisticsPlayer dave = open(StatisticsPlayer.class, shadowOf(statistics).getNextStartedActivity());
        assertEquals("Dave", text(dave, R.id.PlayerStatsName));
        // 3 balls minus 2 foul points over 1 inning gives 1.00.
        assertEquals("1.00", text(dave, R.id.PlayerStatsInningsAverage));
    }

    @Test
    public void playerPageRenamesAndDeletes() throws Exception {
        ListView players = list(1, R.id.listViewPlayers);
        tapRow(players, 2);
        StatisticsPlayer carl = open(StatisticsPlayer.class, shadowOf(statistics).getNextStartedActivity());
        // "bob" differs from the existing Bob only in case and is still refused with
        // RenamePlayerError, leaving the name Carl.
        shadowOf(carl).clickMenuItem(R.id.StatisticsPlayersMenuRename);
        AlertDialog rename = dialog();
        ((AutoCompleteTextView) rename.findViewById(R.id.PlayerNameDialogName)).setText("bob");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(carl.getString(R.string.RenamePlayerError), ShadowToast.getTextOfLatestToast());
        assertEquals("Carl", text(carl, R.id.PlayerStatsName));

        shadowOf(carl).clickMenuItem(R.id.StatisticsPlayersMenuRename);
        rename = dialog();
        ((AutoCompleteTextView) rename.findViewById(R.id.PlayerNameDialogName)).setText("Cora");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Cora", text(carl, R.id.PlayerStatsName));
        // Cora keeps Carl's single game, the 0:0 against Alice.
        assertEquals(1, ((LinearLayout) carl.findViewById(R.id.PlayerStatsGames)).getChildCount());

        shadowOf(carl).clickMenuItem(R.id.StatisticsPlayersMenuDelete);
        confirm();
        // Deleting finishes the player page; after refresh 2 players remain.
        assertTrue(carl.isFinishing());
        statistics.refresh();
        idle();
        assertEquals(2, list(1, R.id.listViewPlayers).getAdapter().getCount());
    }

    @Test
    public void longPressDeletesGamesAndRenamesOrDeletesPlayers() throws Exception {
        ListView games = list(0, R.id.listViewGames);
        // Deleting row 0 removes the newest, Alice–Carl game, so the 1:4 game against Bob moves to
        // the top.
        longPress(games, 0, statistics.getString(R.string.Delete));
        confirm();
        games = list(0, R.id.listViewGames);
        assertEquals(2, games.getAdapter().getCount());
        assertEquals("Bob", text(row(games, 0), R.id.games_p2));

        ListView players = list(1, R.id.listViewPlayers);
        // Renaming Bob (row 1) to Zed moves him to the end of the name-sorted list.
        longPress(players, 1, statistics.getString(R.string.Rename));
        AlertDialog rename = dialog();
        ((AutoCompleteTextView) rename.findViewById(R.id.PlayerNameDialogName)).setText("Zed");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        players = list(1, R.id.listViewPlayers);
        assertEquals("Zed", text(row(players, 2), R.id.player_name));

        // Deleting Alice (row 0) keeps her games; the newest remaining game then shows the
        // DeletedPlayer text as player 1.
        longPress(players, 0, statistics.getString(R.string.Delete));
        confirm();
        players = list(1, R.id.listViewPlayers);
        assertEquals(2, players.getAdapter().getCount());
        assertEquals(main.getString(R.string.DeletedPlayer), text(row(list(0, R.id.listViewGames), 0), R.id.games_p1));
    }

    @Test
    public void deleteAllEmptiesTheStatistics() throws Exception {
        // No refresh call is made here, so both lists must reload to empty after the confirmation.
        shadowOf(statistics).clickMenuItem(R.id.StatisticsMenuDeleteAll);
        confirm();
        assertEquals(0, list(0, R.id.listViewGames).getAdapter().getCount());
        assertEquals(0, list(1, R.id.listViewPlayers).getAdapter().getCount());
    }
}

