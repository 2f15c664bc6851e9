import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Job 1: the host starts Bobby and the game reaches its title screen. */
public class StartTest {
    @Test
    public void startReachesTheTitleWithNoErrorAlert() throws Exception {
        GameDriver game = GameDriver.start();
        assertEquals(2, game.state());
        assertEquals(100, game.num("loadProgress"));
        assertTrue(Display.getDisplay(game.midlet).getCurrent() instanceof GameScreen);
        assertTrue(game.paint().images.contains(game.get("titleImage")));
    }
}
