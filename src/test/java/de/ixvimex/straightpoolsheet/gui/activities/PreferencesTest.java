/*
 * Robolectric tests that drive the settings screen through the score sheet's own menu and check
 * what each setting stores, shows and changes on the sheet. openSettings starts Main, clicks the
 * settings menu item and builds Preferences from the intent Main fired, so main and preferences
 * must be set before click, summary or any assertion runs. click finds a preference row by its key
 * and taps it, dialog fetches the dialog that tap opened, and stored reads the default shared
 * preferences the screen writes to. Each test changes values and then looks at three places:
 * storage, the preference summary and the views of the still-running Main.
 */
package de.ixvimex.straightpoolsheet.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.ixvimex.straightpoolsheet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private Main main;
    private Preferences preferences;

    /**
     * Runs the tasks queued on the main looper, so work posted by a click (showing a dialog,
     * listener callbacks) has happened before the test looks at it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openSettings() {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so menu clicks and findViewById on the sheet work.
        main = Robolectric.buildActivity(Main.class).setup().visible().get();
        shadowOf(main).clickMenuItem(R.id.MenuSettings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails here if the menu item started another activity, rather than building Preferences
        // from the wrong intent.
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        // main is kept alive, so later assertions can see preference changes already applied to
        // the sheet behind the settings screen.
        preferences = Robolectric.buildActivity(Preferences.class, intent).setup().visible().get();
    }

    /** Taps the row of a preference in the settings list */
    @SuppressWarnings("deprecation")
    private Preference click(String key) {
        ListView list = preferences.getListView();
        ListAdapter adapter = list.getAdapter();
        // Walks the adapter items, not the visible child views, so a row is found even if it would
        // not fit on screen; items that are not a Preference are skipped and the first key match
        // wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The click is dispatched by position and id with a null view; idle then lets a
                // dialog the preference opens get shown.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return (Preference) item;
            }
        }
        // A key with no row fails the test and names the missing key.
        throw new AssertionError("no preference " + key);
    }

    /**
     * Idles first so the dialog opened by the preceding click is the latest one; the cast fails if
     * the latest dialog is not an android.app.AlertDialog.
     */
    private AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private SharedPreferences stored() {
        // Uses the same default shared preferences file as the settings screen, so written values
        // can be read back directly.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("deprecation")
    private CharSequence summary(String key) {
        return preferences.findPreference(key).getSummary();
    }

    @Test
    public void settingsAreStoredShownAndTakeEffect() throws Exception {
        // Stores a game between Efren and Earl, so both names are known when the name field's
        // suggestions are checked below.
        MainTest.saveGame("Efren", "Earl");
        openSettings();

        assertEquals("Player 1", summary("PreferencesP1Name"));
        assertEquals("100", summary("PreferencesScoreLimit"));
        assertEquals("40", summary("PreferencesInningLimit"));
        assertEquals("Normal", summary("PreferencesFontSize"));
        assertEquals("Bottom", summary("PreferencesButtonLocation"));

        // Player 1's name field suggests the saved players
        click("PreferencesP1Name");
        AlertDialog nameDialog = dialog();
        // The text field is private to the preference, so it is read by reflection under the name
        // editText.
        AutoCompleteTextView name = ReflectionHelpers.getField(preferences.findPreference("PreferencesP1Name"), "editText");
        assertTrue(name.isShown());
        name.setText("Ea");
        // Suggestions are filtered off the main thread, so this polls up to 200 times with 10 ms
        // sleeps (about 2 s) until exactly one suggestion is listed; "Ea" matches Earl but not
        // Efren.
        for (int wait = 0; wait < 200 && name.getAdapter().getCount() != 1; wait++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Earl", name.getAdapter().getItem(0));
        assertEquals(1, name.getAdapter().getCount());
        name.setText("Efren");
        // The positive button commits the typed name; after idle it must appear in storage, in the
        // summary and on the sheet's Player1Name.
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Efren", stored().getString("PreferencesP1Name", null));
        assertEquals("Efren", summary("PreferencesP1Name"));
        assertEquals("Efren", ((TextView) main.findViewById(R.id.Player1Name)).getText().toString());

        click("PreferencesSwitchPlayerNames");
        assertEquals(main.getString(R.string.NamesSwitched), ShadowToast.getTextOfLatestToast());
        // Before the switch P1 is Efren and P2 was never set; afterwards P1 holds "Player 2" and
        // P2 holds Efren, and the toast confirms the swap.
        assertEquals("Player 2", stored().getString("PreferencesP1Name", null));
        assertEquals("Efren", stored().getString("PreferencesP2Name", null));
        assertEquals("Efren", summary("PreferencesP2Name"));

        click("PreferencesFontSize");
        AlertDialog sizes = dialog();
        // The score text size is taken before choosing a size so it can be compared afterwards.
        float normalSize = ((TextView) main.findViewById(R.id.Player1Score)).getTextSize();
        // Picks the fifth entry (position and id 4), which is stored as "verylarge" and summarised
        // as "Very large".
        sizes.getListView().performItemClick(null, 4, 4);
        idle();
        assertEquals("verylarge", stored().getString("PreferencesFontSize", null));
        assertEquals("Very large", summary("PreferencesFontSize"));
        assertTrue(((TextView) main.findViewById(R.id.Player1Score)).getTextSize() > normalSize);

        click("PreferencesButtonLocation");
        // Picks the second button location; the Toolbar check after leaving the settings screen
        // follows from this choice.
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        click("PreferencesEnableInningLimit");
        click("PreferencesHighlightRest");
        click("PreferencesKeepScreenOn");
        click("PreferencesWarn3Fouls");
        // true is passed as the default, so the test only passes if the click actually wrote
        // false.
        assertFalse(stored().getBoolean("PreferencesWarn3Fouls", true));

        // Back on the sheet
        preferences.finish();
        // After finish the sheet must show every toggle: switched names, the inning limit row, the
        // table view's highlight flag and the keep-screen-on flag.
        LinearLayout parent = main.findViewById(R.id.ParentLayout);
        assertTrue(parent.getChildAt(0) instanceof Toolbar);
        assertEquals("Player 2", ((TextView) main.findViewById(R.id.Player1Name)).getText().toString());
        assertEquals("Efren", ((TextView) main.findViewById(R.id.Player2Name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.InningLimitRow).getVisibility());
        // highlightRest is a field of the table view and is read by reflection.
        assertEquals(Boolean.TRUE, ReflectionHelpers.getField(main.findViewById(R.id.TableView), "highlightRest"));
        assertTrue(main.findViewById(R.id.GameView).getKeepScreenOn());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void scoreLimitCheckboxesExcludeEachOther() {
        openSettings();
        // One click turns the score limit on, so it starts unchecked.
        CheckBoxPreference limit = (CheckBoxPreference) click("PreferencesEnableScoreLimit");
        assertTrue(limit.isChecked());
        CheckBoxPreference individual = (CheckBoxPreference) click("PreferencesEnableIndividualScoreLimit");
        assertTrue(individual.isChecked());
        // Checking the individual limit clears the plain limit both in the widget and in storage,
        // and swaps which limit row is visible on the sheet.
        assertFalse(limit.isChecked());
        assertFalse(stored().getBoolean("PreferencesEnableScoreLimit", true));
        assertEquals(View.GONE, main.findViewById(R.id.LimitRow).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.IndividualLimitRow).getVisibility());

        // Unchecking leaves the other one alone
        click("PreferencesEnableIndividualScoreLimit");
        assertFalse(individual.isChecked());
        assertFalse(limit.isChecked());
    }
}
