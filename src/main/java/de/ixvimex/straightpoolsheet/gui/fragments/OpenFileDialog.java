/*
 * Lets the user browse the file system, starting at the external storage directory, and pick a
 * .csv file whose full path goes to the hosting activity. loadEntries builds the listing for one
 * directory: an up entry when a parent exists, then sorted subdirectories, then sorted matching
 * files. The click handler and loadEntries share the mutable path field. Moving up or into a
 * directory changes path, clears the adapter and refills it in place. Choosing a file dismisses
 * the dialog and reports path plus name.
 */
package de.ixvimex.straightpoolsheet.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.FileEntryAdapter;
import de.ixvimex.straightpoolsheet.data.OpenFileEntry;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class OpenFileDialog extends DialogFragment {
    private FileEntryAdapter adapter;
    /**
     * The current directory is the only browsing state; it is not saved, so each new fragment
     * instance starts again at the storage root.
     */
    private File path = Environment.getExternalStorageDirectory();
    private static final String EXTENSION = ".csv";

    public interface OpenFileDialogListener {
        void onFinishOpenFileDialog(String path);
    }

    /**
     * A directory that does not exist yields an empty list, with not even an up entry.
     */
    private ArrayList<OpenFileEntry> loadEntries(File path) {
        ArrayList<OpenFileEntry> entries = new ArrayList<>();

        if (!path.exists()) {
            return entries;
        }

        // Directory up
        if (path.getParentFile() != null) {
            // Only reached when a parent exists, so at the root no up entry is listed, and
            // NavigateUp can never set path to null.
            entries.add(new OpenFileEntry("..", R.drawable.dirup, OpenFileEntry.EntryType.NavigateUp));
        }

        // Load sub-directories
        String dirs[] = path.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return new File(dir, filename).isDirectory();
            }
        });
        // File.list returns null when the path is not a readable directory or an I/O error occurs,
        // so this check skips the section instead of throwing.
        if (dirs != null) {
            // Uses case-sensitive String order, so for example "Zeta" sorts before "alpha".
            Arrays.sort(dirs);
            for (String dir: dirs) {
                entries.add(new OpenFileEntry(dir, R.drawable.folder, OpenFileEntry.EntryType.Directory));
            }
        }

        // Load files
        String files[] = path.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The extension match is case-sensitive, so a name ending in ".CSV" is not listed;
                // isFile keeps out directories whose names end in .csv.
                return filename.endsWith(EXTENSION) && new File(dir, filename).isFile();
            }
        });
        if (files != null) {
            Arrays.sort(files);
            for (String file: files) {
                entries.add(new OpenFileEntry(file, R.drawable.file, OpenFileEntry.EntryType.File));
            }
        }

        return entries;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());

        // The adapter is kept in a field so the click handler can replace its contents without
        // building a new list view.
        adapter = new FileEntryAdapter(getContext(), loadEntries(path));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OpenFileEntry entry = adapter.getItem(position);

                switch (entry.getEntryType()) {

                    case NavigateUp:
                        adapter.clear();
                        // Not null here, because a NavigateUp entry is only created when the
                        // current path has a parent.
                        path = path.getParentFile();
                        for (OpenFileEntry e : loadEntries(path)) {
                            adapter.add(e);
                        }
                        break;
                    case Directory:
                        adapter.clear();
                        // Descends by joining the current path with the clicked name; for example
                        // /storage and Music give /storage/Music.
                        path = new File(path, entry.getName());
                        for (OpenFileEntry e : loadEntries(path)) {
                            adapter.add(e);
                        }
                        break;
                    case File:
                        // Dismisses first, then joins the path with a slash; for example
                        // /storage/Music and game.csv give /storage/Music/game.csv. The host must
                        // implement OpenFileDialogListener.
                        dismiss();
                        OpenFileDialogListener activity = (OpenFileDialogListener) getActivity();
                        activity.onFinishOpenFileDialog(path + "/" + entry.getName());
                        break;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.SelectFile);
        builder.setView(listView);
        builder.setNegativeButton(R.string.DialogCancel, null);

        return builder.create();
    }
}
