package de.ixvimex.straightpoolsheet.gui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.ExportResult;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.gui.views.GameView;
import de.ixvimex.straightpoolsheet.statistics.StatisticsContentProvider;
import de.ixvimex.straightpoolsheet.statistics.StatisticsDataSource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Shows one stored game by its id, with delete and CSV export. Tapping a player name opens that
 * player's statistics.
 */
public class StatisticsGame extends AppCompatActivity {

    private long gameId;
    private Game game;
    private static final int REQUEST_CODE_EXPORT = 0;
    /**
     * The tag must be a Long set in onCreate; -1 marks a name with no player record, and taps on
     * it are ignored.
     */
    private View.OnClickListener opponentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //get id from tag and open statistics player activity
            long id = (long) view.getTag();
            if (id != -1) {
                Intent intent = new Intent(view.getContext(), StatisticsPlayer.class);
                intent.putExtra("id", id);
                startActivity(intent);

                //finish this activity
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //call superclass and set view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_game);

        //create toolbar
        Toolbar toolbar = findViewById(R.id.StatisticsGameToolbar);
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

        //get game id from intent extras
        gameId = getIntent().getExtras().getLong("id");

        //get reference to game view
        GameView gameView = findViewById(R.id.StatisticsGameView);

        //open data source
        StatisticsDataSource dataSource = new StatisticsDataSource(getBaseContext());
        // On failure the activity stays open with an empty view; game and the name tags stay
        // unset.
        try {
            dataSource.open();
        } catch (Exception e) {
            //stop here if connection could not be opened
            return;
        }

        //get single game from data source and populate fields
        game = dataSource.getGame(gameId);
        TextView textDate = findViewById(R.id.StatisticsGameDate);
        textDate.setText(game.getDateFormatted());
        gameView.showGame(game);

        //store player id in tag, -1 if the player is unknown
        TextView opp1 = findViewById(R.id.Player1Name);
        // The id is boxed to Long so the click listener's (long) cast on the tag holds.
        opp1.setTag(Long.valueOf(dataSource.getPlayerId(game.getPlayerName(Game.Player.PLAYER1), false)));
        opp1.setOnClickListener(opponentClickListener);

        TextView opp2 = findViewById(R.id.Player2Name);
        opp2.setTag(Long.valueOf(dataSource.getPlayerId(game.getPlayerName(Game.Player.PLAYER2), false)));
        opp2.setOnClickListener(opponentClickListener);

        //close data source
        dataSource.close();
    }

    //creates the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu xml
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.statistics_game_menu, menu);

        //we did handle this event, if we get here
        return true;
    }

    //called when the menu is used
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //delete button was pressed
            case R.id.StatisticsGameMenuDelete:
                //create alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.DeleteGameQuestion);
                builder.setPositiveButton(R.string.DeleteGameConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //delete the game
                        ContentResolver contentResolver = getContentResolver();
                        // The game id goes through the delete call's selection argument; the
                        // provider decides which row it selects.
                        String gameId = String.valueOf(StatisticsGame.this.gameId);
                        contentResolver.delete(StatisticsContentProvider.CONTENT_URI_GAME, gameId, null);

                        //finish the activity
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.DeleteGameCancel, null);

                //show dialog
                builder.create().show();

                //we did handle this event, if we get here
                return true;

            case R.id.StatisticsGameMenuExport:

                //check for permissions
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    // REQUEST_CODE_EXPORT names both the permission request and the
                    // create-document request; the two arrive in different callbacks.
                    if (Main.checkStoragePermission(getBaseContext(), this, REQUEST_CODE_EXPORT))
                        exportGameWithPermission();
                } else {
                    //export via intent
                    exportGameWithIntent();
                }

                //we did handle this event, if we get here
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //try to export the game, if permission was granted
        if (requestCode == REQUEST_CODE_EXPORT && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            exportGameWithPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // The application context supplies the format strings for the error toasts.
        Resources resources = Main.getAppContext().getResources();

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EXPORT) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // This File is built only from the URI's path component; it is used for the
                // message text and passed to writeCSV.
                File file = new File(uri.getPath());
                OutputStream outputStream;

                try {
                    outputStream = getContentResolver().openOutputStream(uri);
                } catch (FileNotFoundException e) {
                    Toast.makeText(this, String.format(resources.getString(R.string.ExportErrorOpenFile), file.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    return;
                }

                //create buffered writer
                BufferedWriter bw;
                try {
                    bw = new BufferedWriter(new OutputStreamWriter(outputStream));
                } catch (Exception e) {
                    Toast.makeText(this, String.format(resources.getString(R.string.ExportErrorWrite), file.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    return;
                }

                //write file
                ExportResult exportResult = game.writeCSV(bw, file);

                //close writer
                try {
                    // close flushes the buffered writer; skipping it can leave the document empty
                    // or cut short.
                    bw.close();
                } catch (Exception e) {
                    Toast.makeText(this, String.format(resources.getString(R.string.ExportErrorWrite), file.getAbsolutePath()), Toast.LENGTH_LONG).show();
                    return;
                }

                //get result string and show toast message
                Toast.makeText(this, exportResult.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //export the game to the export directory, only below android 4.4
    private void exportGameWithPermission() {
        //do export
        ExportResult result = game.exportCSV(game.getExportFileName());

        //show toast message
        Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void exportGameWithIntent() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        // EXTRA_TITLE only suggests a name; the user may change it in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, game.getExportFileName());

        startActivityForResult(intent, REQUEST_CODE_EXPORT);
    }
}
