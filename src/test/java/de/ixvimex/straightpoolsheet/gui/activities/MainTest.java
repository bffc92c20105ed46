package de.ixvimex.straightpoolsheet.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import de.ixvimex.straightpoolsheet.R;
import de.ixvimex.straightpoolsheet.data.Game;
import de.ixvimex.straightpoolsheet.data.ScoreRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Main main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(Main.class).setup().visible().get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The game that the score table draws */
    private Game shownGame() {
        return ReflectionHelpers.getField(main.findViewById(R.id.TableView), "game");
    }

    private ActionMenuView commandButtons() {
        Toolbar bar = main.findViewById(R.id.CommandToolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ActionMenuView)
                return (ActionMenuView) bar.getChildAt(i);
        throw new AssertionError("no command buttons");
    }

    @Test
    public void startShowsNewGame() {
        assertEquals("Player 1", text(R.id.Player1Name));
        assertEquals("Player 2", text(R.id.Player2Name));
        assertEquals("0", text(R.id.Player1Score));
        assertEquals("0", text(R.id.Player2Score));
        ScoreRow row = shownGame().getScore().getLastScoreRow();
        assertEquals(1, shownGame().getScore().getRowCount());
        assertEquals(1, row.getRound());
        assertEquals(15, row.getRest(Game.Player.PLAYER1));
        assertEquals(15, row.getRest(Game.Player.PLAYER2));

        ActionMenuView buttons = commandButtons();
        assertEquals(8, buttons.getChildCount());
        View last = buttons.getChildAt(7);
        assertTrue(last instanceof ActionMenuItemView);
        assertTrue(last.getRight() > buttons.getWidth() * 7 / 8);
        Menu menu = ((Toolbar) main.findViewById(R.id.CommandToolbar)).getMenu();
        assertFalse(menu.findItem(R.id.CommandMenuUndo).isEnabled());
        assertFalse(menu.findItem(R.id.CommandMenuRedo).isEnabled());
        assertTrue(menu.findItem(R.id.CommandMenuFoul).isEnabled());
    }
}
