package de.ixvimex.straightpoolsheet.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentTabHost;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.gui.fragments.OpenFileDialog;
import de.ixvimex.straightpoolsheet.gui.fragments.StatisticsGames;
import de.ixvimex.straightpoolsheet.gui.fragments.StatisticsPlayers;
import de.ixvimex.straightpoolsheet.statistics.StatisticsDataSource;
import de.ixvimex.straightpoolsheet.tasks.ExportGamesTask;
import de.ixvimex.straightpoolsheet.tasks.ImportGamesTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Statistics screen with game and player tabs. Below API 19, import and export use file paths
 * after a storage permission check. From API 19 they use the system document pickers.
 */
public class Statistics extends AppCompatActivity implements OpenFileDialog.OpenFileDialogListener {

    private static final String TAB_GAMES = "games";
    private static final String TAB_PLAYERS = "players";
    /**
     * Each code is used both as a permission request code and as an activity request code, so a
     * code must stay unique within each of the two callbacks.
     */
    private static final int REQUEST_CODE_IMPORT = 0;
    private static final int REQUEST_CODE_SCAN = 1;
    private static final int REQUEST_CODE_EXPORT_ALL = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //call superclass and set content
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);

        //create toolbar
        Toolbar toolbar = findViewById(R.id.StatisticsToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //finish activity when toolbar button is clicked
                finish();
            }
        });

        //create tab host
        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        // setup must run before addTab, or the host has no fragment manager or content container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        //create tab specs
        TabHost.TabSpec tabSpecGames = tabHost.newTabSpec(TAB_GAMES);
        TabHost.TabSpec tabSpecPlayers = tabHost.newTabSpec(TAB_PLAYERS);

        //tab labels
        tabSpecGames.setIndicator(getTabIndicator(tabHost.getContext(), R.string.Games));
        tabSpecPlayers.setIndicator(getTabIndicator(tabHost.getContext(), R.string.Players));

        //add tabs
        tabHost.addTab(tabSpecGames, StatisticsGames.class, null);
        tabHost.addTab(tabSpecPlayers, StatisticsPlayers.class, null);

        //offer to import exported games that are not in the statistics yet, only below android 4.4
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The scan runs only below API 19 while "PreferenceImportScan" is unset or true. When
        // checkStoragePermission returns false, onRequestPermissionsResult calls scanGames for
        // REQUEST_CODE_SCAN.
        if (android.os.Build.VERSION.SDK_INT < 19
                && preferences.getBoolean("PreferenceImportScan", true)
                && Main.checkStoragePermission(getBaseContext(), this, REQUEST_CODE_SCAN))
            scanGames();
    }

    /**
     * Without super, neither view nor fragment state is saved, so the tabs are rebuilt fresh after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //don't save the instance state
    }

//creates the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu xml
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.statistics_menu, menu);

        return true;
    }

//called when the menu is used
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //delete all button was pressed
            case R.id.StatisticsMenuDeleteAll:

                //create alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.DeleteAllQuestion);
                builder.setPositiveButton(R.string.DeleteAllConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //open data source
                        StatisticsDataSource dataSource = new StatisticsDataSource(getBaseContext());
                        try {
                            dataSource.open();
                        } catch (Exception e) {
                            //stop here if connection could not be opened
                            return;
                        }

                        //delete everything
                        dataSource.deleteAll();
                        // The source is closed before refresh so the fragments reload only after
                        // the delete.
                        dataSource.close();

                        //refresh fragments
                        refresh();
                    }
                });
                builder.setNegativeButton(R.string.DeleteAllCancel, null);

                //show dialog
                builder.create().show();
                
                //handled menu item
                break;

            //export all button was pressed
            case R.id.StatisticsMenuExportAll:
                //check for permissions and start export task if available
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    if (Main.checkStoragePermission(getBaseContext(), this, REQUEST_CODE_EXPORT_ALL))
                        exportAllGamesWithPermission();
                } else {
                    exportAllGames();
                }
                
                //handled menu item
                break;

            //import game button was pressed
            case R.id.StatisticsMenuImportGame:
                //check for permissions and start game select dialog if available
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    if (Main.checkStoragePermission(getBaseContext(), this, REQUEST_CODE_IMPORT))
                        showImportGameWithPermission();
                } else {
                    showImportGame();
                }

                //handled menu item
                break;

            //import/export info button was pressed
            case R.id.StatisticsMenuImportExportInfo:
                //create alert dialog
                AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this);
                infoBuilder.setTitle(R.string.StatisticsMenuImportExportInfo);
                // The info string resource must take exactly one format argument for the export
                // directory.
                infoBuilder.setMessage(String.format(getString(R.string.StatisticsImportExportInfo), Game.getExportDirectory()));
                infoBuilder.setPositiveButton(R.string.DialogOk, null);

                //show dialog
                infoBuilder.create().show();

                //handled menu item
                break;
        }

        //we did handle this event, if we get here
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Nothing runs when the permission was denied. Each case repeats the action that asked
        // for permission.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        switch (requestCode) {
            case REQUEST_CODE_IMPORT:
                showImportGameWithPermission();
                break;

            case REQUEST_CODE_SCAN:
                scanGames();
                break;

            case REQUEST_CODE_EXPORT_ALL:
                exportAllGamesWithPermission();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled picker returns no data, so nothing runs.
        if (resultCode == Activity.RESULT_OK && resultData != null) {
            Uri uri = resultData.getData();

            switch (requestCode) {
                case REQUEST_CODE_IMPORT:
                    //open input stream
                    InputStream inputStream;

                    try {
                        inputStream = getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        // A document that cannot be opened ends the activity in an unchecked
                        // RuntimeException rather than a toast.
                        throw new RuntimeException(e);
                    }

                    //read into buffered reader
                    BufferedReader br;
                    try {
                        br = new BufferedReader(new InputStreamReader(inputStream));
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.ImportFileError, Toast.LENGTH_LONG).show();
                        return;
                    }

                    //import game
                    importGame(Game.readCSV(br, new File(uri.getPath()).getAbsolutePath()));
                    break;

                case REQUEST_CODE_EXPORT_ALL:
                    //create export task and execute it
                    DocumentFile f = DocumentFile.fromTreeUri(this, uri);
                    // The tree URI comes from ACTION_OPEN_DOCUMENT_TREE in exportAllGames; the
                    // task writes through the content resolver.
                    new ExportGamesTask(this, f, getContentResolver()).execute();

                    break;

            }
        }
    }

    //scans the directory with exported games
    private void scanGames() {
        //open directory
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return;
        // Two places are scanned, the storage root and its StraightPoolSheet folder, and their
        // matches are merged.
        File directory = Environment.getExternalStorageDirectory();
        LinkedList<String> matches = new LinkedList<String>();
        LinkedList<String> toImport = new LinkedList<String>();

        //get matches
        matches.addAll(getFiles(directory));
        matches.addAll(getFiles(new File(directory, "StraightPoolSheet")));

        //get date from each file name and check if that game already exists in the data source
        StatisticsDataSource dataSource = new StatisticsDataSource(this);
        try {
            dataSource.open();
        } catch (SQLException e) {
            //do nothing for now
            return;
        }

        //add file names that are for games that don't exist in the data source to the list
        Pattern pattern = Pattern.compile(Game.DATE_FORMAT_PATTERN);
        for (String file : matches) {
            //get date from file name
            Matcher matcher = pattern.matcher(file);
            if (matcher.find()) {
                //format date and check if game exists
                String text = matcher.group();
                // Locale.US keeps the digits ASCII. The default time zone is used, so the parsed
                // milliseconds match a stored game date only if it was saved in the same zone.
                SimpleDateFormat format = new SimpleDateFormat(Game.EXPORT_DATE_FORMAT, Locale.US);

                try {
                    long time = format.parse(text).getTime();
                    // A game counts as present when its start time in milliseconds already exists.
                    // Names whose date fails to parse are skipped.
                    if (!dataSource.gameExists(time))
                        toImport.add(file);
                } catch (Exception ignored) {
                    //do nothing for now, if we could not parse the date
                }
            }
        }

        dataSource.close();

        // toImport is never reassigned, which lets the confirm button's inner class capture it.
        if (toImport.size() > 0) {
            //show dialog to ask for import
            AlertDialog.Builder qBuilder = new AlertDialog.Builder(this);
            qBuilder.setTitle(R.string.ImportGamesTitle);
            qBuilder.setMessage(String.format(getResources().getString(R.string.ImportGamesMessage), toImport.size()));
            qBuilder.setNegativeButton(R.string.ImportGamesCancel, null);
            qBuilder.setNeutralButton(R.string.ImportGamesDontShowAgain, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //set "don't show again" preference
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor ep = sp.edit();
                    ep.putBoolean("PreferenceImportScan", false);
                    // commit writes synchronously, so a later onCreate already reads false and
                    // skips the scan.
                    ep.commit();
                }
            });
            qBuilder.setPositiveButton(R.string.ImportGamesConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //import games
                    new ImportGamesTask(Statistics.this).execute(toImport);
                }
            });

            qBuilder.create().show();
        }
    }

    //get save files from directory
    private LinkedList<String> getFiles(File directory) {
        LinkedList<String> matches = new LinkedList<String>();

        //return empty list if location does not exist
        if (!directory.exists())
            return matches;

        //get matches
        Pattern pattern = Pattern.compile(Game.FILE_FORMAT_PATTERN);
        // list() returns null when the path is not a readable directory, hence the check below.
        String[] items = directory.list();

        if (items != null) {
            for (String item : items) {
                Matcher matcher = pattern.matcher(item);
                if (matcher.find()) {
                    // Full paths are built here because ImportGamesTask gets only these strings.
                    matches.add(directory.getAbsolutePath() + "/" + item);
                }
            }
        }

        return matches;
    }

    //shows the select file for import dialog, only below android 4.4
    private void showImportGameWithPermission() {
        //create dialog and show it
        OpenFileDialog dialog = new OpenFileDialog();
        dialog.show(getSupportFragmentManager(), null);
    }

    private void showImportGame() {
        // Picker for API 19 and above; its result arrives in onActivityResult with
        // REQUEST_CODE_IMPORT.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("text/*");

        startActivityForResult(intent, REQUEST_CODE_IMPORT);
    }

    //be called when the dialog is finished by the user
    //file: the selected file
    @Override
    public void onFinishOpenFileDialog(String file) {
        importGame(Game.importCSV(file));
    }

    //imports a game
    private void importGame(Game game) {
        //check if import was successful
        if (game == null) {
            Toast.makeText(this, R.string.ImportFileError, Toast.LENGTH_LONG).show();
            return;
        }

        //open connection to statistics data source
        StatisticsDataSource dataSource = new StatisticsDataSource(getBaseContext());
        try {
            dataSource.open();
        } catch (SQLException e) {
            //do nothing for now
        }

        //don't add game, if it already exists
        if (dataSource.gameExists(game.getDate())) {
            //show notification and quit
            Toast.makeText(this, R.string.ImportFileExists, Toast.LENGTH_LONG).show();
            dataSource.close();
            return;
        }

        //add game
        dataSource.addGame(game);
        dataSource.close();

        //refresh fragments
        refresh();

        //show notification
        Toast.makeText(this, R.string.ImportFileSuccess, Toast.LENGTH_LONG).show();
    }

    private void exportAllGamesWithPermission() {
        //export in a separate thread
        ExportGamesTask task = new ExportGamesTask(this, null, null);
        task.execute();
    }

    private void exportAllGames() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        startActivityForResult(intent, REQUEST_CODE_EXPORT_ALL);
    }

    private View getTabIndicator(Context context, int title) {
        //inflate layout and set text
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView tv = view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    //refresh the content of the fragments
    public void refresh() {
        //refresh game list
        StatisticsGames fragmentGames = (StatisticsGames) getSupportFragmentManager().findFragmentByTag(TAB_GAMES);
        // findFragmentByTag returns null for a tab whose fragment is not attached, so that list is
        // skipped.
        if (fragmentGames != null)
            fragmentGames.refresh();

        //refresh player list
        StatisticsPlayers fragmentPlayers = (StatisticsPlayers) getSupportFragmentManager().findFragmentByTag(TAB_PLAYERS);
        if (fragmentPlayers != null)
            fragmentPlayers.refresh();
    }
}
