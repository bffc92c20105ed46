/*
 * Exports every game stored in the statistics database as a CSV file, either into a chosen
 * document tree through the content resolver or through the game's own export method. onPreExecute
 * shows a blocking progress dialog on the UI thread, and doInBackground loads all games, closes
 * the database and then writes them one by one, publishing progress as it goes. The background
 * loop sets the shared error field, and onPostExecute reads it to choose between an error toast
 * and the finished toast.
 */
package de.ixvimex.straightpoolsheet.tasks;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.ExportResult;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.statistics.StatisticsDataSource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.SQLException;

public class ExportGamesTask extends AsyncTask<Void, Integer, Integer> {

    private final Context context;
    private ProgressDialog progressDialog;
    private final DocumentFile baseDir;
    private final ContentResolver contentResolver;
    // The message of the last game that could not be written, shown instead of the finished toast
    private String error;

    /**
     * A null content resolver selects the game's own export, and a null base directory makes the
     * finished toast name the export directory instead.
     */
    public ExportGamesTask(Context context, DocumentFile baseDir, ContentResolver contentResolver){
        this.context = context;
        this.baseDir = baseDir;
        this.contentResolver = contentResolver;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.Export);
        progressDialog.setMessage(context.getString(R.string.ExportAllProgress));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... v) {
        StatisticsDataSource dataSource = new StatisticsDataSource(context);
        try {
            dataSource.open();
        } catch (SQLException e) {
            // Nothing was exported and error is still null, so onPostExecute dismisses the dialog
            // without any toast.
            return null;
        }

        Game[] games = dataSource.getAllGames();
        if(games.length == 0) {
            dataSource.close();
            return 0;
        }

        // All games are already held in the array, so the database is not needed while files are
        // written.
        dataSource.close();

        // The maximum is the game count, but progress is published only for games that were
        // written, so with 3 games and the second failing the bar goes from 1 straight to 3.
        progressDialog.setMax(games.length);

        for(int i=0; i < games.length; ++i) {
            // With a content resolver the files are written into the chosen document tree
            if(contentResolver != null){
                // The created file's name comes from the game, and the writer wraps the stream
                // opened on that file's URI.
                DocumentFile df = baseDir.createFile("text/csv", games[i].getExportFileName());
                BufferedWriter bw = null;
                try {
                    OutputStream stream = contentResolver.openOutputStream(df.getUri());
                    bw = new BufferedWriter(new OutputStreamWriter(stream));
                } catch (FileNotFoundException e) {
                    error = String.format(context.getString(R.string.ExportErrorOpenFile), df.getName());
                    // Skipping here also skips publishProgress for this game, and a later failure
                    // overwrites this message.
                    continue;
                }
                // The game writes its rows into the buffered writer, and close below flushes them,
                // so a write problem can surface only there.
                games[i].writeCSV(bw,new File(df.getUri().getPath()));
                try {
                    bw.close();
                } catch (Exception e) {
                    error = String.format(context.getString(R.string.ExportErrorWrite), df.getName());
                    continue;
                }
            }else{
                ExportResult result = games[i].exportCSV(games[i].getExportFileName());
                if (!result.isSuccess()) {
                    error = result.getMessage();
                    continue;
                }
            }
            publishProgress(i + 1);
        }

        // The full game count is returned even when some games failed, so the error field alone
        // decides which toast appears.
        return games.length;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Integer exportStatus) {
        super.onPostExecute(exportStatus);
        if (progressDialog != null)
            progressDialog.dismiss();

        // The finished toast appears only when games existed and all were written, not for 0 or a
        // failed open. It names the chosen folder, or the export directory when there is none.
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        } else if(exportStatus != null && exportStatus != 0) {
            Toast.makeText(context, String.format(context.getString(R.string.ExportAllFinished), baseDir != null ? baseDir.getName() : Game.getExportDirectory()), Toast.LENGTH_LONG).show();
        }
    }
}
