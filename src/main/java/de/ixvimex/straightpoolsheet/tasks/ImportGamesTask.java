/*
 * Imports games from a list of CSV file paths into the statistics database while a progress dialog
 * counts the files. Each path is parsed into a game, and a game is added only if no stored game
 * has the same date; otherwise it is counted as skipped. onPostExecute reports the skipped count
 * and refreshes the Statistics screen, so the context must be that activity.
 */
package de.ixvimex.straightpoolsheet.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.gui.activities.Statistics;
import de.ixvimex.straightpoolsheet.statistics.StatisticsDataSource;

import java.sql.SQLException;
import java.util.LinkedList;

public class ImportGamesTask extends AsyncTask<LinkedList<String>, Integer, Integer> {

    private ProgressDialog progressDialog;
    private Context context;

    public ImportGamesTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.Import);
        progressDialog.setMessage(context.getString(R.string.ImportAllProgress));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(LinkedList<String>... paths) {
        StatisticsDataSource dataSource = new StatisticsDataSource(context);
        try {
            dataSource.open();
        } catch (SQLException e) {
            return null;
        }

        // Only the first list passed to execute is read.
        LinkedList<String> games = paths[0];

        progressDialog.setMax(games.size());

        int skipped = 0;
        for(int i=0; i < games.size(); ++i){
            // A path that does not parse to a game is neither added nor counted as skipped.
            Game g = Game.importCSV(games.get(i));
            if(g != null){
                // Duplicates are found by date alone, so two files with the same date give one
                // added game and a skipped count of 1.
                if(!dataSource.gameExists(g.getDate())){
                    dataSource.addGame(g);
                }else{
                    skipped++;
                }
            }
            // Progress advances for every path, parsed or not, so the bar always reaches the list
            // size.
            publishProgress(i+1);
        }

        dataSource.close();

        return skipped;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (progressDialog != null)
            progressDialog.dismiss();
        // A null result, when the database could not be opened, shows no finished message.
        if (result == null)
            return;
        String text = context.getString(R.string.ImportAllFinished);
        // The skipped line is added only for a positive count.
        if(result != null && result > 0)
            text += "\n" + String.format(context.getString(R.string.ImportAllFinishedSkipped), result);
        Toast.makeText(context,text, Toast.LENGTH_LONG).show();
        ((Statistics) context).refresh();
    }
}
