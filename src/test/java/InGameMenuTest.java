/*
 * Opens the in-game menu (state 6) with the left soft key during carrot level 1 and checks its
 * items: closing it, Pause and Continue, the sound toggle, Restart level and Quit Game. The time
 * tests check that time spent in the menu or paused is kept out of both the level clock and the
 * run total. The help test pages through the help screen (state 14). clock rebuilds the HUD's
 * level time from the same fields the game keeps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 11 and 12: the in-game menu and its help pages. */
public class InGameMenuTest {
    /** The level time so far, as the HUD counts it. */
    private static long clock(GameDriver game) {
        // Time since clockStart plus the banked pausedTime, so a clockStart 4000 ms ago with 2000
        // ms banked gives 6000.
        return System.currentTimeMillis() - game.screen.clockStart + ((Long) game.get("pausedTime")).longValue();
    }

    @Test
    public void menuPausesContinuesRestartsAndTogglesSound() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame("Carrot Harvest");
        game.key(GameDriver.SOFT_LEFT);
        assertEquals(6, game.state());
        assertArrayEquals(new String[] {"Pause", "Restart level", "Help", "Sound: on", "Quit Game"}, game.menu());
        // Time in the menu is left out of the clock.
        Thread.sleep(1500);
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(4, game.state());
        // Play before the menu was short, so 1500 ms or more here would mean the time spent in the
        // menu was counted.
        assertTrue(clock(game) < 1500);

        game.key(GameDriver.SOFT_LEFT);
        game.choose("Pause");
        assertEquals(5, game.state());
        assertTrue(game.paint().has("Paused"));
        long banked = ((Long) game.get("pausedTime")).longValue();
        Thread.sleep(300);
        // While paused, pausedTime must not grow.
        assertEquals(banked, ((Long) game.get("pausedTime")).longValue());
        game.key(GameDriver.SOFT_LEFT);
        // In the paused game the first menu item reads Continue instead of Pause.
        assertEquals("Continue", game.menu()[0]);
        long resumed = System.currentTimeMillis();
        game.choose("Continue");
        assertEquals(4, game.state());
        assertTrue(game.screen.clockStart >= resumed);

        game.key(GameDriver.SOFT_LEFT);
        game.choose("Sound: on");
        // Choosing the sound item relabels it in place and keeps the menu open, so the right soft
        // key is needed to close it.
        assertEquals("Sound: off", game.menuItem());
        assertFalse(game.flag("soundEnabled"));
        game.key(GameDriver.SOFT_RIGHT);

        // Three steps right take the first of the level's two carrots. Restart then shows pose 5,
        // the same pose the trap death in PlayTest waits for. After that the carrot count, Bobby's
        // column and the tile at row 1, column 4 are back as they were at the start.
        game.steps(GameDriver.RIGHT, 3);
        assertEquals(1, game.num("targetsLeft"));
        game.key(GameDriver.SOFT_LEFT);
        game.choose("Restart level");
        assertEquals(5, game.num("bobbyPose"));
        GameDriver.waitFor(() -> game.num("targetsLeft") == 2, 5000);
        assertEquals(1, game.num("bobbyCol"));
        assertEquals(19, game.tile(1, 4));
    }

    @Test
    public void quitFromThePausedGameLeavesThePauseOutOfTheTotal() throws Exception {
        GameDriver game = GameDriver.start();
        long started = System.currentTimeMillis();
        game.newGame("Carrot Harvest");
        game.steps(GameDriver.RIGHT, 2);
        game.key(GameDriver.SOFT_LEFT);
        // played is taken before Pause, so the total may exceed it only by slack under 1000 ms,
        // not by the 3000 ms pause.
        long played = System.currentTimeMillis() - started;
        game.choose("Pause");
        Thread.sleep(3000);
        game.key(GameDriver.SOFT_LEFT);
        game.choose("Quit Game");
        assertTrue(game.num("totalTime") < played + 1000);
    }

    @Test
    public void helpPagesTurnWithinTheTenPages() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame("Carrot Harvest");
        game.key(GameDriver.SOFT_LEFT);
        game.choose("Help");
        assertEquals(14, game.state());
        GameDriver.Drawn drawn = game.paint();
        assertTrue(drawn.has("Carrot:"));
        assertEquals(2, game.num("helpRows"));
        assertTrue(drawn.images.contains(game.get("tileset")));
        // LEFT on page 0 stays on page 0, and nine RIGHT presses from page 1 stop at page 9, so
        // paging does not wrap either way.
        game.key(GameDriver.LEFT);
        assertEquals(0, game.num("helpPage"));
        game.key(GameDriver.RIGHT);
        assertTrue(game.paint().has("Easter Egg:"));
        for (int i = 0; i < 9; i++) {
            game.key(GameDriver.RIGHT);
        }
        assertEquals(9, game.num("helpPage"));
        assertEquals(2, game.num("helpRows"));
        assertTrue(game.paint().has("Rotary switches:"));
        // The longest page fits under the icons on this screen, so down does not scroll it.
        assertTrue(game.num("lineCount") <= game.num("menuRows") - 1);
        game.key(GameDriver.DOWN);
        assertEquals(0, game.num("textScroll"));
        assertFalse(game.paint().images.contains(game.get("arrowDown")));
        game.key(GameDriver.LEFT);
        assertEquals(8, game.num("helpPage"));
        // Closing help goes back to the in-game menu, not to play.
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(6, game.state());
    }
}
