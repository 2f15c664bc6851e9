import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Jobs 13, 15 and 16: the top-10 list after a ranked run and from the menu, and the level times. */
public class HighscoreTest {
    private static String time(int packed) {
        return String.format("%02d:%02d:%02d", packed >> 16, (packed >> 8) & 0xFF, packed & 0xFF);
    }

    @Test
    public void rankedRunAndLevelTimesShowInTheirLists() throws Exception {
        GameDriver game = GameDriver.start();
        BestTimeTest.finishLevelOne(game);
        BestTimeTest.openKeyboard(game);
        game.key(GameDriver.FIRE);
        game.key(GameDriver.RIGHT);
        game.key(GameDriver.FIRE);
        game.key(GameDriver.SOFT_LEFT);
        game.waitPlay();
        int levelTime = ((int[]) game.get("bestTimes"))[0];
        // Quit Game in the in-game menu: death, then the run ranks first with one level solved.
        game.key(GameDriver.SOFT_LEFT);
        game.choose("Quit Game");
        GameDriver.waitFor(() -> game.state() == 10, 5000);
        int total = ((int[]) game.get("bestTotalTimes"))[0];
        assertTrue(game.paint().has("01 " + time(total) + " AB"));
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(2, game.state());

        game.key(GameDriver.SOFT_LEFT);
        assertArrayEquals(new String[] {"Load Game", "New Game", "Top 10 Highscore", "Top level times",
            "Sound: on", "Manual", "Credits", "Quit Game"}, game.menu());
        game.choose("Top 10 Highscore");
        game.choose("Carrot Harvest");
        assertEquals(10, game.state());
        assertTrue(game.paint().has("01 " + time(total) + " AB"));
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(3, game.state());

        game.choose("Top level times");
        game.choose("Carrot Harvest");
        assertEquals(8, game.state());
        assertTrue(game.paint().has("01 " + time(levelTime) + " AB"));
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(3, game.state());
    }

    /** Ends a run of the given levels, time and steps as the game does, through checkTopTen. */
    private static void endRun(GameDriver game, int levels, int time, int steps, boolean finished)
            throws Exception {
        game.set("levelNumber", levels + 1);
        game.set("totalTime", 1000);
        game.set("totalTimeCode", time);
        game.set("totalSteps", steps);
        game.set("levelComplete", finished);
        Method end = GameScreen.class.getDeclaredMethod("checkTopTen");
        end.setAccessible(true);
        end.invoke(game.screen);
    }

    @Test
    public void runsRankByLevelsThenTimeThenSteps() throws Exception {
        GameDriver game = GameDriver.start();
        byte[] levels = (byte[]) game.get("bestLevels");
        int[] times = (int[]) game.get("bestTotalTimes");
        int[] steps = (int[]) game.get("bestTotalSteps");
        for (int i = 0; i < 10; i++) {
            levels[i] = 5;
            times[i] = 1000 * (i + 1);
            steps[i] = 50;
        }
        game.set("playerName", "ZED   ".toCharArray());

        // Below ten entries, or with no level finished, a run is not entered.
        endRun(game, 4, 1, 1, true);
        assertEquals(2, game.state());
        endRun(game, 9, 1, 1, false);
        assertEquals(2, game.state());
        assertEquals(10000, times[9]);

        // The lower time ranks higher among equal levels; the last entry drops off.
        endRun(game, 5, 2500, 99, true);
        assertEquals(9, game.state());
        assertArrayEquals(new int[] {1000, 2000, 2500, 3000, 4000, 5000, 6000, 7000, 8000, 9000}, times);
        assertEquals("ZED   ", new String(((char[][]) game.get("bestTopNames"))[2]));
        assertEquals(99, steps[2]);
        assertEquals(50, steps[3]);

        // Fewer steps rank higher at equal levels and time.
        endRun(game, 5, 1000, 49, true);
        assertEquals(49, steps[0]);
        assertEquals(50, steps[1]);

        // More levels solved rank higher whatever the time.
        endRun(game, 6, 99999, 99, true);
        assertEquals(6, levels[0]);
        assertEquals(99999, times[0]);
    }
}
