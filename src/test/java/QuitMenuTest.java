/*
 * Drives the main menu's Quit Game item through GameDriver. The first pass draws the YES/NO
 * question, and the right soft key backs out of it. The second pass confirms with the left soft
 * key and waits up to 5000 ms for the MIDlet to end. It then checks that the vibration device has
 * been closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 19: Quit Game in the main menu asks first; NO goes back, YES ends the MIDlet. */
public class QuitMenuTest {
    private static boolean vibrationOpen() throws Exception {
        // Reads VibeTonz's private static flag by reflection; OpenDevice sets it once Initialize
        // has run, and CloseDevice clears it.
        Field open = com.immersion.VibeTonz.class.getDeclaredField("deviceOpen");
        open.setAccessible(true);
        return open.getBoolean(null);
    }

    @Test
    public void quitMenuAsksThenNoReturnsAndYesEnds() throws Exception {
        GameDriver game = GameDriver.start();
        game.key(GameDriver.SOFT_LEFT);
        game.choose("Quit Game");
        assertEquals(16, game.state());
        GameDriver.Drawn drawn = game.paint();
        assertTrue(drawn.has("Quit Game?") && drawn.has("YES") && drawn.has("NO"));
        game.key(GameDriver.SOFT_RIGHT);
        assertEquals(3, game.state());
        assertFalse(game.ended());

        game.choose("Quit Game");
        assertTrue(vibrationOpen());
        game.screen.keyPressed(GameDriver.SOFT_LEFT);
        GameDriver.waitFor(game::ended, 5000);
        assertFalse(vibrationOpen());
    }
}
