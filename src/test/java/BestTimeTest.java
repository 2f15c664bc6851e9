import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: a new best level time, the name keyboard and the committed record. */
public class BestTimeTest {
    /** Plays carrot level 1 to its level complete screen. */
    static void finishLevelOne(GameDriver game) throws Exception {
        game.newGame("Carrot Harvest");
        game.solvePlainLevel();
    }

    /** From the level complete screen on to the name keyboard. */
    static void openKeyboard(GameDriver game) throws Exception {
        game.key(GameDriver.SOFT_LEFT);
        assertEquals(7, game.state());
        assertTrue(game.paint().has("New Best Time!"));
        game.key(GameDriver.SOFT_LEFT);
        assertEquals(15, game.state());
    }

    private static String name(GameDriver game) {
        return new String((char[]) game.get("playerName"));
    }

    private static int keyIndex(GameDriver game) {
        return game.num("keyCursorRow") * game.num("keysPerRow") + game.num("keyCursorCol");
    }

    @Test
    public void newBestTimeTakesTheTypedNameAndStartsTheNextLevel() throws Exception {
        GameDriver game = GameDriver.start();
        finishLevelOne(game);
        int time = game.num("levelTime");
        openKeyboard(game);
        game.key(GameDriver.FIRE);
        game.key(GameDriver.RIGHT);
        game.key(GameDriver.FIRE);
        game.key(GameDriver.SOFT_LEFT);
        game.waitPlay();
        assertEquals(2, game.num("levelNumber"));
        assertEquals("AB    ", new String(((char[][]) game.get("bestNames"))[0]));
        assertEquals(time, ((int[]) game.get("bestTimes"))[0]);
        assertEquals(game.num("totalSteps"), ((int[]) game.get("bestSteps"))[0]);
    }

    @Test
    public void keyboardKeepsTheNameWithinSixAndWrapsTheCursor() throws Exception {
        GameDriver game = GameDriver.start();
        finishLevelOne(game);
        openKeyboard(game);
        // Erase on an empty name changes nothing.
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(0, game.num("nameCursor"));
        assertEquals("      ", name(game));
        // Left of the first key is the last key, index 36; right of it the first again.
        game.key(GameDriver.LEFT);
        assertEquals(36, keyIndex(game));
        game.key(GameDriver.RIGHT);
        assertEquals(0, keyIndex(game));
        // Right at the end of a row goes on to the start of the next one.
        for (int i = 1; i < game.num("keysPerRow"); i++) {
            game.key(GameDriver.RIGHT);
        }
        game.key(GameDriver.RIGHT);
        assertEquals(1, game.num("keyCursorRow"));
        assertEquals(0, game.num("keyCursorCol"));
        // A seventh character is not added.
        for (int i = 0; i < 7; i++) {
            game.key(GameDriver.FIRE);
        }
        assertEquals(6, game.num("nameCursor"));
        char c = (char) ('A' + game.num("keysPerRow"));
        assertEquals(new String(new char[] {c, c, c, c, c, c}), name(game));
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(5, game.num("nameCursor"));
    }
}
