/*
 * Checks saving and loading through GameDriver. One test clears level 1, compares record 1 of
 * BobbySaveGame1 with the expected save, and reloads it in a fresh start. The other clears level
 * 20 and checks that record 2 comes back as twelve zero bytes. It also checks that the end picture
 * is drawn and that the game then moves to state 10 with 20 as the best level.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 9, 10 and 14: the next level and its autosave, Load Game, and the end of a mode. */
public class SaveGameTest {
    @Test
    public void completedLevelIsSavedAndLoadedAfterARestart() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame("Carrot Harvest");
        // An earlier best time of 10 ms: Continue goes straight on to level 2.
        ((int[]) game.get("bestTimes"))[0] = 1;
        game.solvePlainLevel();
        int time = game.num("totalTime");
        int steps = game.num("totalSteps");
        assertTrue(time > 0 && steps > 0);
        // The save names the level that comes next, 2, and carries the run's time and step totals.
        assertArrayEquals(GameDriver.save(2, time, steps), game.record("BobbySaveGame1", 1));
        game.key(GameDriver.SOFT_LEFT);
        game.waitPlay();
        assertEquals(2, game.num("levelNumber"));

        GameDriver again = GameDriver.start();
        // Giving record 2 a save as well means both modes are saved, so Load Game, now the first
        // menu item, has two modes to offer.
        GameDriver.writeRecord("BobbySaveGame1", 2, GameDriver.save(3, 0, 0));
        again.key(GameDriver.SOFT_LEFT);
        assertEquals("Load Game", again.menu()[0]);
        again.choose("Load Game");
        // With both modes saved the mode menu asks which.
        assertEquals(11, again.state());
        again.choose("Carrot Harvest");
        again.waitPlay();
        assertEquals(2, again.num("levelNumber"));
        // A new GameDriver gets back the totals written by the first one, so the save outlives the
        // restart.
        assertEquals(time, again.num("totalTime"));
        assertEquals(steps, again.num("totalSteps"));
    }

    @Test
    public void lastLevelEndsTheModeAndClearsItsSave() throws Exception {
        GameDriver game = GameDriver.start();
        game.loadLevel(true, 20);
        ((int[]) game.get("bestTimes"))[19] = 1;
        game.solvePlainLevel();
        assertArrayEquals(new byte[12], game.record("BobbySaveGame1", 2));
        game.key(GameDriver.SOFT_LEFT);
        assertEquals(12, game.state());
        assertTrue(game.paint().images.contains(game.get("endImage")));
        game.key(GameDriver.SOFT_LEFT);
        assertEquals(10, game.state());
        assertEquals(20, ((byte[]) game.get("bestLevels"))[0]);
    }
}
