/*
 * Runs the settings screen loaded from R.xml.preferences and keeps each listed preference's
 * summary showing its current value. The activity registers itself as a shared-preference listener
 * in onCreate and unregisters in onDestroy, so every stored change is routed through
 * updateSummary. Clicking the switch entry swaps the two player names, a shared change listener
 * stops both score-limit checkboxes from being checked at once, and the player 1 name field gets
 * suggestions from the statistics player list.
 */
package de.ixvimex.straightpoolsheet.gui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.gui.views.AutoCompletePreference;
import de.ixvimex.straightpoolsheet.statistics.StatisticsDataSource;

import java.sql.SQLException;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //register for preference changes
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // Registering first means the later programmatic changes in this activity (name swap,
        // unchecking a score limit) also reach onSharedPreferenceChanged; the matching unregister
        // in onDestroy keeps the manager from calling a finished activity.
        p.registerOnSharedPreferenceChangeListener(this);

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The key must exist in the preference XML, because the result is used without a null
        // check.
        Preference button = findPreference("PreferencesSwitchPlayerNames");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            //called when the preference is clicked
            @Override
            public boolean onPreferenceClick(Preference preference) {
                EditTextPreference p1Name = (EditTextPreference) findPreference("PreferencesP1Name");
                EditTextPreference p2Name = (EditTextPreference) findPreference("PreferencesP2Name");

                if (p1Name != null && p2Name != null) {
                    //swap preference values
                    String p1OldName = p1Name.getText();
                    // setText persists the value, so each of these two writes fires
                    // onSharedPreferenceChanged and refreshes that field's summary without extra
                    // calls.
                    p1Name.setText(p2Name.getText());
                    p2Name.setText(p1OldName);

                    //show notification
                    Context context = getBaseContext();
                    Toast toast = Toast.makeText(context, R.string.NamesSwitched, Toast.LENGTH_LONG);
                    toast.show();

                    //we handled this event
                    return true;
                }

                //we didn't handle this event
                return false;
            }
        });

        //add listener for score limit prefs to disable individual score limit preference
        Preference.OnPreferenceChangeListener scoreLimitListener = new Preference.OnPreferenceChangeListener() {
            //called when preference value of an score limit checkbox field changes
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key = preference.getKey();

                //if checkbox was checked, check corresponding preference to uncheck it
                if (((Boolean) newValue)) {
                    CheckBoxPreference toUncheck = null;

                    if (key.equals("PreferencesEnableScoreLimit"))
                        toUncheck = (CheckBoxPreference) findPreference("PreferencesEnableIndividualScoreLimit");
                    else {
                        if (key.equals("PreferencesEnableIndividualScoreLimit"))
                            toUncheck = (CheckBoxPreference) findPreference("PreferencesEnableScoreLimit");
                    }

                    if (toUncheck != null) {
                        // setChecked stores false at once, which fires the shared listener, but
                        // updateSummary ignores checkbox keys so no summary changes.
                        toUncheck.setChecked(false);
                    }
                }

                //need to return true here so the new value is actually stored
                return true;
            }
        };

        Preference scoreLimitCheck = findPreference("PreferencesEnableScoreLimit");
        scoreLimitCheck.setOnPreferenceChangeListener(scoreLimitListener);

        Preference individualScoreLimitCheck = findPreference("PreferencesEnableIndividualScoreLimit");
        individualScoreLimitCheck.setOnPreferenceChangeListener(scoreLimitListener);

        //add auto complete popup to player name field
        StatisticsDataSource dataSource = new StatisticsDataSource(Preferences.this);
        try {
            // If open throws SQLException, the catch skips building the adapter and the name field
            // works without suggestions.
            dataSource.open();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, dataSource.getPlayers());
            // The player list is read into the adapter before closing, so the adapter does not
            // need the data source afterwards.
            dataSource.close();

            // Only player 1 gets suggestions; player 2 stays a plain text field.
            AutoCompletePreference p1Name = (AutoCompletePreference) findPreference("PreferencesP1Name");
            p1Name.setAdapter(adapter);
        } catch (SQLException e) {
            //do nothing for now
        }

        //set initial summaries
        updateSummary("PreferencesP1Name");
        // Summaries must be filled here because the shared listener fires only on later changes,
        // not for values already stored.
        updateSummary("PreferencesP2Name");
        updateSummary("PreferencesScoreLimit");
        updateSummary("PreferencesScoreLimitP1");
        updateSummary("PreferencesScoreLimitP2");
        updateSummary("PreferencesInningLimit");
        updateSummary("PreferencesFontSize");
        updateSummary("PreferencesButtonLocation");
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    //called when a shared preference was changed
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every stored key arrives here, including checkbox keys; updateSummary leaves any key
        // outside its switch lists untouched.
        updateSummary(key);
    }

    //update the summary
    //key: the summary to update
    private void updateSummary(String key) {
        //get preference item for key
        Preference preference = findPreference(key);

        //set summary according to preference type
        if (preference instanceof EditTextPreference) {
            EditTextPreference prefEditText = (EditTextPreference) preference;

            switch (key) {
                case "PreferencesP1Name":
                case "PreferencesP2Name":
                case "PreferencesScoreLimit":
                case "PreferencesScoreLimitP1":
                case "PreferencesScoreLimitP2":
                case "PreferencesInningLimit":
                    // The summary is the raw stored text, so an empty name or limit shows an empty
                    // summary.
                    prefEditText.setSummary(prefEditText.getText());
                    break;
            }
        }

        if (preference instanceof ListPreference) {
            ListPreference prefList = (ListPreference) preference;

            switch (key) {
                case "PreferencesFontSize":
                case "PreferencesButtonLocation":
                    // getEntry gives the visible label matching the stored value rather than the
                    // value itself, keeping the summary readable.
                    prefList.setSummary(prefList.getEntry());
                    break;
            }
        }
    }
}
