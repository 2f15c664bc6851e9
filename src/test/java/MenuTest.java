/*
 * Drives the main menu (state 3) from the title screen (state 2). It covers how the menu cursor
 * wraps, going back to the title, starting each game mode at level 1, and the manual and credits
 * text screens (state 13). Menu items, state numbers and drawn text are read through GameDriver
 * after each key press.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 3, 4 and 18: the main menu, a new game of each mode, the manual and credits. */
public class MenuTest {
    @Test
    public void mainMenuWrapsAndGoesBackToTheTitle() throws Exception {
        GameDriver game = GameDriver.start();
        // FIRE opens the main menu from the title, as the left soft key does elsewhere, and
        // blendImage is drawn behind it.
        game.key(GameDriver.FIRE);
        assertEquals(3, game.state());
        assertTrue(game.paint().images.contains(game.get("blendImage")));
        // UP from the first item wraps to the last item, and DOWN from there wraps back to the
        // first.
        game.key(GameDriver.UP);
        assertEquals("Quit Game", game.menuItem());
        game.key(GameDriver.DOWN);
        assertEquals("New Game", game.menuItem());
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(2, game.state());
    }

    @Test
    public void newGameStartsLevelOneOfEachMode() throws Exception {
        GameDriver game = GameDriver.start();
        game.key(GameDriver.SOFT_LEFT);
        game.choose("New Game");
        assertArrayEquals(new String[] {"Carrot Harvest", "Easter Eggs"}, game.menu());
        game.choose("Carrot Harvest");
        game.waitPlay();
        assertEquals(1, game.num("levelNumber"));
        assertFalse(game.flag("eggMode"));
        assertEquals(2, game.num("targetsLeft"));
        assertTrue(game.paint().has("Level 1"));

        // A second start runs the MIDlet again in the same host. Egg mode's level 1 also begins
        // with two targets.
        GameDriver eggs = GameDriver.start();
        eggs.newGame("Easter Eggs");
        assertEquals(1, eggs.num("levelNumber"));
        assertTrue(eggs.flag("eggMode"));
        assertEquals(2, eggs.num("targetsLeft"));
        assertEquals(45, eggs.tile(1, 4));
    }

    @Test
    public void manualAndCreditsScrollAndGoBack() throws Exception {
        GameDriver game = GameDriver.start();
        game.key(GameDriver.SOFT_LEFT);
        game.choose("Manual");
        assertEquals(13, game.state());
        assertTrue(game.num("lineCount") > game.num("menuRows"));
        // Scrolled to its end, the text has named the device's keys.
        String keys = game.screen.getKeyName(game.screen.getKeyCode(Canvas.UP)) + ", ";
        String fire = "Press " + game.screen.getKeyName(game.screen.getKeyCode(Canvas.FIRE));
        boolean named = false, pressed = false;
        // One DOWN per line, plus one more, reaches the end of the text. Each paint along the way
        // is checked for the key names.
        for (int i = 0; i <= game.num("lineCount"); i++) {
            GameDriver.Drawn drawn = game.paint();
            named |= drawn.has(keys);
            pressed |= drawn.has(fire);
            game.key(GameDriver.DOWN);
        }
        assertTrue(named && pressed);
        // Scrolling stops at lineCount minus menuRows: with 30 lines and 12 rows it stops at 18,
        // and one UP then gives 17.
        assertEquals(game.num("lineCount") - game.num("menuRows"), game.num("textScroll"));
        game.key(GameDriver.UP);
        assertEquals(game.num("lineCount") - game.num("menuRows") - 1, game.num("textScroll"));
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(3, game.state());

        // Credits use the same text screen state as the manual, and the right soft key leads back
        // to the main menu.
        game.choose("Credits");
        assertEquals(13, game.state());
        assertTrue(game.paint().has("Programming: Chris Coder"));
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(3, game.state());
    }
}
