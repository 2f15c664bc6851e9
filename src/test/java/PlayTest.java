/*
 * Walks Bobby over fixed level layouts and checks his row and column, the counters and the tile
 * codes after each move. Level 1 of each mode comes from a new game, and levels 2 to 5 of carrot
 * mode come from loadLevel writing a save record. The rules tested are carrots and nests, the
 * exit, keys and locks, traps, conveyors, rotary stones and their switch, and the free camera.
 * step returns false when a direction is blocked, while steps fails the test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 5, 6 and 7: walking a level, the tile rules and the free camera. */
public class PlayTest {
    private static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT,
            RIGHT = GameDriver.RIGHT;

    /**
     * The messages tell which of the two coordinates is wrong.
     */
    private static void assertAt(GameDriver game, int row, int col) {
        assertEquals("row", row, game.num("bobbyRow"));
        assertEquals("col", col, game.num("bobbyCol"));
    }

    @Test
    public void carrotsCountDownAndTheExitOpensAtZero() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame("Carrot Harvest");
        // Bobby starts at row 1, column 1, where up and left are both blocked.
        assertFalse(game.step(UP));
        assertFalse(game.step(LEFT));
        assertAt(game, 1, 1);
        // The exit does nothing while carrots are left.
        game.steps(DOWN, 3);
        assertEquals(44, game.tile(4, 1));
        assertEquals(4, game.state());
        // The carrot at row 4, column 4 is taken, and its tile changes to 20.
        game.steps(RIGHT, 3);
        assertEquals(1, game.num("targetsLeft"));
        assertEquals(20, game.tile(4, 4));
        game.steps(UP, 3);
        assertEquals(0, game.num("targetsLeft"));
        // This returns to row 4, column 1 with no carrots left, which brings the level complete
        // screen (state 7).
        game.steps(DOWN, 3);
        game.steps(LEFT, 3);
        GameDriver.waitFor(() -> game.state() == 7 && game.flag("running"), 5000);
        GameDriver.Drawn drawn = game.paint();
        assertTrue(drawn.has("Time: ") && drawn.has("Steps: " + game.num("levelSteps")));
    }

    @Test
    public void nestsFillWhenLeftAndThenBlock() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame("Easter Eggs");
        // Standing on the nest at row 1, column 4 does not count it. Leaving it does: the count
        // drops and the tile becomes 46, and the filled nest then blocks the step back up.
        game.steps(RIGHT, 3);
        assertEquals(2, game.num("targetsLeft"));
        game.steps(DOWN, 1);
        assertEquals(1, game.num("targetsLeft"));
        assertEquals(46, game.tile(1, 4));
        assertFalse(game.step(UP));
        game.steps(DOWN, 2);
        game.steps(LEFT, 3);
        assertEquals(0, game.num("targetsLeft"));
        GameDriver.waitFor(() -> game.state() == 7, 5000);
    }

    @Test
    public void aKeyOpensItsOwnLockOnly() throws Exception {
        GameDriver game = GameDriver.start();
        game.loadLevel(false, 2);
        // Two steps right pick up a key at row 1, column 3, whose tile becomes 18.
        game.steps(RIGHT, 2);
        assertEquals(1, game.num("keyCount1"));
        assertEquals(18, game.tile(1, 3));
        game.steps(DOWN, 1);
        game.steps(LEFT, 1);
        game.steps(DOWN, 2);
        // The tile at row 5, column 2 stays 35 and blocks, since the key held does not open it.
        assertFalse(game.step(DOWN));
        assertEquals(35, game.tile(5, 2));
        game.steps(UP, 2);
        game.steps(RIGHT, 2);
        // Stepping onto row 2, column 4 uses the key, and that tile becomes 18 too.
        assertAt(game, 2, 4);
        assertEquals(0, game.num("keyCount1"));
        assertEquals(18, game.tile(2, 4));
    }

    @Test
    public void aCrossedTrapKillsAndTheLevelRestarts() throws Exception {
        GameDriver game = GameDriver.start();
        game.loadLevel(false, 3);
        game.steps(DOWN, 1);
        game.steps(RIGHT, 6);
        // After Bobby crosses the tile at row 2, column 6 it reads 31. Stepping back onto it gives
        // pose 5. The tile reads 30 again once the level restarts with Bobby back at row 1, column
        // 1.
        assertEquals(31, game.tile(2, 6));
        game.screen.keyPressed(LEFT);
        GameDriver.waitFor(() -> game.num("bobbyPose") == 5, 2000);
        game.screen.keyReleased(LEFT);
        GameDriver.waitFor(() -> game.tile(2, 6) == 30, 5000);
        game.waitPlay();
        assertAt(game, 1, 1);
    }

    @Test
    public void conveyorsCarryOneWayAndTheSwitchTurnsThemAll() throws Exception {
        GameDriver game = GameDriver.start();
        game.loadLevel(false, 4);
        game.steps(RIGHT, 5);
        game.steps(DOWN, 3);
        // From row 4, column 6 a step right is blocked.
        assertFalse(game.step(RIGHT));
        // A down conveyor carries Bobby on to the floor below it.
        game.steps(LEFT, 1);
        // Bobby steps left from row 4, column 6 but is carried on to row 6, column 5.
        assertAt(game, 6, 5);
        game.steps(DOWN, 1);
        // Walking to row 7, column 3 turns the conveyors, as the four tile codes read after the
        // move show.
        game.steps(LEFT, 2);
        assertEquals(39, game.tile(7, 3));
        assertEquals(41, game.tile(4, 7));
        assertEquals(43, game.tile(3, 2));
        assertEquals(42, game.tile(3, 5));
        game.steps(RIGHT, 3);
        game.steps(UP, 3);
        game.steps(RIGHT, 1);
        // After the switch the step right from row 4, column 6 is no longer blocked, and Bobby is
        // carried one tile further to column 8.
        assertAt(game, 4, 8);
    }

    @Test
    public void rotaryStonesPassFromOpenSidesAndTurn() throws Exception {
        GameDriver game = GameDriver.start();
        game.loadLevel(false, 5);
        game.steps(DOWN, 5);
        assertFalse(game.step(RIGHT));
        game.steps(DOWN, 1);
        game.steps(RIGHT, 1);
        game.steps(UP, 1);
        // Bobby enters the stone at row 6, column 2 from below. The same stone blocks him from the
        // left and blocks the step up out of it.
        assertAt(game, 6, 2);
        assertFalse(game.step(UP));
        game.steps(RIGHT, 1);
        // Leaving the stones turns them: the tile at row 6, column 2 reads 25 after Bobby leaves
        // it, and row 6, column 3 then reads 26.
        assertEquals(25, game.tile(6, 2));
        game.steps(DOWN, 1);
        assertEquals(26, game.tile(6, 3));
        // The rotary switch turns every stone and both switches.
        game.steps(LEFT, 2);
        game.steps(UP, 3);
        game.steps(RIGHT, 2);
        // Reaching row 4, column 3 changes every stone and switch listed below.
        assertEquals(23, game.tile(4, 3));
        assertEquals(22, game.tile(4, 11));
        assertEquals(29, game.tile(2, 7));
        assertEquals(28, game.tile(4, 7));
        assertEquals(26, game.tile(6, 2));
        assertEquals(27, game.tile(6, 3));
        assertEquals(24, game.tile(6, 5));
        game.steps(RIGHT, 5);
        assertEquals(29, game.tile(4, 7));
        // After Bobby passes, the tile at row 4, column 7 reads 29 and blocks the step back left.
        assertFalse(game.step(LEFT));
    }

    @Test
    public void freeCameraPansTheViewWhileBobbyStays() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame("Carrot Harvest");
        assertEquals(0, game.num("cameraX"));
        // FIRE in play switches the free camera on and off. While it is on, holding RIGHT for 300
        // ms pans cameraX and Bobby stays at row 1, column 1. Switching it off puts cameraX back
        // to 0.
        game.key(GameDriver.FIRE);
        assertTrue(game.flag("cameraFree"));
        game.screen.keyPressed(RIGHT);
        Thread.sleep(300);
        game.screen.keyReleased(RIGHT);
        assertTrue(game.num("cameraX") > 0);
        assertAt(game, 1, 1);
        game.key(GameDriver.FIRE);
        assertFalse(game.flag("cameraFree"));
        assertEquals(0, game.num("cameraX"));
    }
}
