/*
 * Drives the statistics screens through full CSV round trips. The setup saves two games by tapping
 * Main's command bar, then opens Statistics from the intent Main started. Document pickers are
 * answered by handing a result back through Robolectric's activity shadow, so the app writes to
 * and reads from a temporary folder. The file-path route is triggered by calling
 * onRequestPermissionsResult directly with a granted result. Saved games are read back from the
 * statistics database on every call to games(), and export-all and the import scan end in a toast,
 * so their checks reset the toasts and then poll.
 */
package de.ixvimex.straightpoolsheet.gui.activities;

import static de.ixvimex.straightpoolsheet.gui.activities.StatisticsTest.confirm;
import static de.ixvimex.straightpoolsheet.gui.activities.StatisticsTest.dialog;
import static de.ixvimex.straightpoolsheet.gui.activities.StatisticsTest.idle;
import static de.ixvimex.straightpoolsheet.gui.activities.StatisticsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.widget.ListView;
import android.widget.TextView;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Import and export, starting from two games saved through the score sheet: Alice beats Bob 3:0
 * in one inning each, then Alice and Bob play two innings with a rack and a foul, saved while
 * Alice is at turn.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so picked documents
     * never outlive a test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Main main;
    private Statistics statistics;
    /** The storage permission, as the system grants it */
    private static final int[] GRANTED = {android.content.pm.PackageManager.PERMISSION_GRANTED};

    @Before
    public void saveGames() throws Exception {
        main = Robolectric.buildActivity(Main.class).setup().visible().get();
        // commit() writes synchronously; the exported header rows carry Alice and Bob, so both
        // saved games take these names.
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("PreferencesP1Name", "Alice").putString("PreferencesP2Name", "Bob").commit();
        // First game: Alice pots 3 balls and the inning passes to Bob, who stays at 0.
        MainTest.tap(main, R.id.CommandMenuMinus, 3);
        MainTest.tap(main, R.id.CommandMenuInning, 1);
        shadowOf(main).clickMenuItem(R.id.MenuSaveGame);
        // The game was just saved, so a new one starts without the save question.
        shadowOf(main).clickMenuItem(R.id.MenuNewGame);
        // Saved games are told apart by their date, which keeps whole seconds
        Thread.sleep(1000);
        // Second game, as the exported rows show it: Alice pots 2 (13 left) and racks for 14
        // points, then pots 1 more for 15 with 14 left. Bob fouls for -1. In inning 2 Alice pots
        // 4, reaching 19 with 10 left, and is still at turn.
        MainTest.tap(main, R.id.CommandMenuMinus, 2);
        MainTest.tap(main, R.id.CommandMenuRack, 1);
        MainTest.tap(main, R.id.CommandMenuMinus, 1);
        MainTest.tap(main, R.id.CommandMenuInning, 1);
        MainTest.tap(main, R.id.CommandMenuFoul, 1);
        MainTest.tap(main, R.id.CommandMenuInning, 1);
        MainTest.tap(main, R.id.CommandMenuMinus, 4);
        shadowOf(main).clickMenuItem(R.id.MenuSaveGame);
        // Both saves reached the database before Statistics opens.
        assertEquals(2, games().length);
        shadowOf(main).clickMenuItem(R.id.MenuStatistics);
        // Statistics is started from the very intent Main fired, extras included.
        statistics = open(Statistics.class, shadowOf(main).getNextStartedActivity());
    }

    private static Game[] games() {
        // Read fresh from the database on each call, so counts follow imports and deletions, and
        // positions follow the order getAllGames returns.
        return MainTest.savedGames();
    }

    /** The system's picker hands its result back to the activity */
    private static void pick(Activity activity, String action, Uri uri) {
        // Consumes the oldest pending request for a result, so each pick answers one menu action,
        // and it checks the picker kind first.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        // RESULT_OK with the picked URI as data, the same shape a system picker returns.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // Lets the work posted by the result handler finish, so its toast is there when it is
        // read.
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for an AsyncTask, which ends in a toast; reset the toasts before it starts */
    private static String waitForToast() throws InterruptedException {
        // Polls up to 3000 times at 10 ms, about 30 seconds, idling the looper each time so the
        // task's end can post its toast.
        for (int wait = 0; wait < 3000 && toast() == null; wait++) {
            Thread.sleep(10);
            idle();
        }
        return toast();
    }

    private static List<String> lines(File file) throws Exception {
        // String.split drops trailing empty strings, so a file that ends in CRLF yields no empty
        // last line.
        return Arrays.asList(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r\n"));
    }

    private StatisticsGame openGame(int position) throws Exception {
        Game game = games()[position];
        // The page finds its game by the database id passed in the id extra.
        return open(StatisticsGame.class, new Intent(statistics, StatisticsGame.class).putExtra("id", game.getGameId()));
    }

    private void deleteAll() {
        // Goes through the confirmation dialog, then checks that the database is empty.
        shadowOf(statistics).clickMenuItem(R.id.StatisticsMenuDeleteAll);
        confirm();
        assertEquals(0, games().length);
    }

    @Test
    public void gamePageExportsIntoTheChosenDocument() throws Exception {
        StatisticsGame page = openGame(1);
        shadowOf(page).clickMenuItem(R.id.StatisticsGameMenuExport);
        // Peeking leaves the request pending, so pick can still consume it afterwards.
        Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals("text/csv", request.getType());
        String name = request.getStringExtra(Intent.EXTRA_TITLE);
        // The suggested document name follows the export file name pattern.
        assertTrue(name.matches(Game.FILE_FORMAT_PATTERN));
        File document = new File(folder.getRoot(), name);
        // A file: URI, so the app writes straight into the temporary folder.
        pick(page, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(document));
        // The success toast carries the absolute path of the chosen file.
        assertEquals(String.format(page.getString(R.string.ExportSuccess), document.getAbsolutePath()), toast());
        // The second row stops after the empty cell that starts Bob's columns, since Alice is
        // still at turn in inning 2.
        assertEquals(Arrays.asList(
                "#,Alice,+,-,Sum,Rest,Bob,+,-,Sum,Rest",
                "1,,15,0,15,14,,0,1,-1,14",
                "2,,4,0,19,10,"), lines(document));
    }

    @Test
    public void importReadsAnExportedGameBack() throws Exception {
        // Taken before the deletion, to compare with what the import brings back.
        Game original = games()[1];
        StatisticsGame page = openGame(1);
        shadowOf(page).clickMenuItem(R.id.StatisticsGameMenuExport);
        // Saved under the game's own export file name; the date check below shows the date
        // survives the round trip.
        File document = new File(folder.getRoot(), original.getExportFileName());
        pick(page, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(document));
        // With the database empty, the import is the only source of the game.
        deleteAll();

        shadowOf(statistics).clickMenuItem(R.id.StatisticsMenuImportGame);
        pick(statistics, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(document));
        assertEquals(statistics.getString(R.string.ImportFileSuccess), toast());
        Game imported = games()[0];
        // The imported copy equals the exported game, keeps its date and has Alice at turn,
        // because the last row has no entry for Bob.
        assertTrue(imported.equals(original));
        assertEquals(original.getDate(), imported.getDate());
        assertEquals(Game.Player.PLAYER1, imported.getPlayerTurn());

        // Importing the same file again is refused as a duplicate, with its own toast.
        shadowOf(statistics).clickMenuItem(R.id.StatisticsMenuImportGame);
        pick(statistics, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(document));
        assertEquals(statistics.getString(R.string.ImportFileExists), toast());

        // A data row of two fields is too short for readCSV, so the import fails and the database
        // still holds just one game.
        File unreadable = folder.newFile("notes.csv");
        Files.write(unreadable.toPath(), "#,a,b\r\n1,2\r\n".getBytes(StandardCharsets.UTF_8));
        shadowOf(statistics).clickMenuItem(R.id.StatisticsMenuImportGame);
        pick(statistics, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(unreadable));
        assertEquals(statistics.getString(R.string.ImportFileError), toast());
        assertEquals(1, games().length);
    }

    /** The system's document storage, standing in for it in this test: one folder of files */
    public static class FolderProvider extends ContentProvider {
        /**
         * The authority under which the provider is registered and from which the picked tree URI
         * is built.
         */
        static final String AUTHORITY = "test.documents";
        /**
         * Static because Robolectric constructs the provider itself; it must be set before
         * export-all opens any document.
         */
        static File root;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only document creation is expected; any other call fails the test.
            assertEquals(DocumentsContract.METHOD_CREATE_DOCUMENT, method);
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            Bundle out = new Bundle();
            // The new document's id is the display name the app asked for, so openFile later maps
            // it to root/name.
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent,
                    extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The document id is the file name within root; parseMode turns a mode string such as
            // "w" into open flags.
            return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        /** The folder's name, the only column that is asked for */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Built on whatever projection the app passes with a single value per row, which fits
            // only when one column is asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The name, Backup, is what the finished toast shows.
            cursor.addRow(new Object[] {root.getName()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void exportAllWritesEveryGameIntoTheChosenFolder() throws Exception {
        // Set before the provider exists and before the export runs, which reaches it through
        // openFile.
        FolderProvider.root = folder.newFolder("Backup");
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderProvider.AUTHORITY;
        // Registers the provider under its authority so the content resolver routes the tree URI
        // to it.
        Robolectric.buildContentProvider(FolderProvider.class).create(info);

        // A toast left from the setup would end waitForToast at once.
        ShadowToast.reset();
        shadowOf(statistics).clickMenuItem(R.id.StatisticsMenuExportAll);
        // A tree URI for the document id root, in the form a folder picker returns.
        pick(statistics, Intent.ACTION_OPEN_DOCUMENT_TREE, DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "root"));
        assertEquals(String.format(statistics.getString(R.string.ExportAllFinished), "Backup"), waitForToast());
        // The progress dialog is closed by the time the toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each saved game got its own file in the folder, under its export file name.
        for (Game game : games()) {
            List<String> lines = lines(new File(FolderProvider.root, game.getExportFileName()));
            assertEquals("#,Alice,+,-,Sum,Rest,Bob,+,-,Sum,Rest", lines.get(0));
        }
    }

    @Test
    public void infoNamesTheExportFolder() {
        // The info dialog mentions the directory used for file-path exports.
        shadowOf(statistics).clickMenuItem(R.id.StatisticsMenuImportExportInfo);
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains(Game.getExportDirectory()));
    }

    // Below Android 4.4 the same jobs go through file paths, after the storage permission

    @Test
    public void filePathsExportAndScanImport() throws Exception {
        // Request codes as this test uses them: 0 on a game page exports that game, and on
        // Statistics 0 opens the file dialog, 1 scans for files to import and 2 exports all.
        StatisticsGame page = openGame(0);
        // External storage is not mounted yet, so the export is refused before any file is
        // written.
        page.onRequestPermissionsResult(0, new String[0], GRANTED);
        assertEquals(page.getString(R.string.ExportErrorNotWritable), toast());
        ShadowToast.reset();
        statistics.onRequestPermissionsResult(2, new String[0], GRANTED);
        // Export-all fails the same way, reported through its background task's toast.
        assertEquals(page.getString(R.string.ExportErrorNotWritable), waitForToast());

        // Once storage is mounted, exports go into Game.getExportDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Game[] originals = games();
        page.onRequestPermissionsResult(0, new String[0], GRANTED);
        File exported = new File(Game.getExportDirectory(), originals[0].getExportFileName());
        assertEquals(String.format(page.getString(R.string.ExportSuccess), exported.getAbsolutePath()), toast());
        assertTrue(exported.isFile());

        ShadowToast.reset();
        statistics.onRequestPermissionsResult(2, new String[0], GRANTED);
        // Here the toast names the full directory, where the picker route showed only the folder's
        // name.
        assertEquals(String.format(statistics.getString(R.string.ExportAllFinished), Game.getExportDirectory()), waitForToast());
        assertTrue(new File(Game.getExportDirectory(), originals[1].getExportFileName()).isFile());

        deleteAll();
        // The scan finds the two files just exported and asks whether to import them.
        statistics.onRequestPermissionsResult(1, new String[0], GRANTED);
        android.app.Dialog offer = dialog();
        assertEquals(String.format(statistics.getString(R.string.ImportGamesMessage), 2),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        ShadowToast.reset();
        confirm();
        assertEquals(statistics.getString(R.string.ImportAllFinished), waitForToast());
        Game[] imported = games();
        assertEquals(2, imported.length);
        // In the order of their dates, not of the files
        Arrays.sort(imported);
        // Each imported game matches the game saved in the setup at the same position.
        assertTrue(imported[0].equals(originals[0]) && imported[1].equals(originals[1]));

        // Nothing left to offer
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // The identity check proves no new dialog was opened after the import.
        statistics.onRequestPermissionsResult(1, new String[0], GRANTED);
        idle();
        assertTrue(progress == ShadowDialog.getLatestDialog());
    }

    @Test
    public void openFileDialogBrowsesAndImports() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Game original = games()[1];
        // Writes the export file by path, so the browser below has something to list.
        original.exportCSV(original.getExportFileName());
        deleteAll();

        // Request code 0 on Statistics opens the file browser dialog.
        statistics.onRequestPermissionsResult(0, new String[0], GRANTED);
        // The browser's ListView is the first child of the alert dialog's custom panel.
        ListView entries = (ListView) ((android.view.ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // The parent entry comes first in the listing.
        assertEquals("..", entry(entries, 0));
        click(entries, "StraightPoolSheet");
        // Inside the folder: the parent entry, then the single export.
        assertEquals(Arrays.asList("..", original.getExportFileName()), Arrays.asList(entry(entries, 0), entry(entries, 1)));
        // Going up and back down lists the folder again before the file is picked.
        click(entries, "..");
        click(entries, "StraightPoolSheet");
        // Picking a file imports it at once, with no further question.
        click(entries, original.getExportFileName());
        assertEquals(statistics.getString(R.string.ImportFileSuccess), toast());
        assertTrue(games()[0].equals(original));
    }

    private static String entry(ListView entries, int position) {
        // Adapter items are OpenFileEntry objects, and the displayed name is read from them.
        return ((de.ixvimex.straightpoolsheet.data.OpenFileEntry) entries.getAdapter().getItem(position)).getName();
    }

    private static void click(ListView entries, String name) {
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entry(entries, i).equals(name)) {
                // Clicks by position with no view; idle lets the listener's work finish before
                // returning.
                entries.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // A missing entry fails with its name in the message.
        throw new AssertionError("no entry " + name);
    }
}
