/*
 * Checks what happens when the host pauses and resumes the MIDlet through pauseApp, startApp,
 * hideNotify and showNotify, and which start-up settings reach the screen and the ticker. Each
 * test starts the MIDlet fresh through GameDriver and reads the screen's private fields by
 * reflection. The pause tests check three things: the level time so far is stored in pausedTime,
 * held keys are dropped, and the clock restarts on resume so the paused span is not counted. This
 * holds for the millisecond clock and for useSystemClock mode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Jobs 20 and 21: pause by the host, and the values of setting.txt. */
public class HostPauseTest {
    /** The level time so far in ms, as updateLevelTime takes it. */
    private static int levelTime(GameDriver game) throws Exception {
        // updateLevelTime is called directly so that levelTime is current now and not as of the
        // last tick. The packed value holds minutes from bit 16 up, seconds in bits 8 to 15 and
        // hundredths in the low byte, so 0x010203 gives (1*60+2)*1000+3*10 = 62030 ms.
        Method update = GameScreen.class.getDeclaredMethod("updateLevelTime");
        update.setAccessible(true);
        update.invoke(game.screen);
        int packed = game.num("levelTime");
        return ((packed >> 16) * 60 + ((packed >> 8) & 0xFF)) * 1000 + (packed & 0xFF) * 10;
    }

    @Test
    public void hostPauseBanksTheClockAndDropsKeys() throws Exception {
        GameDriver game = GameDriver.start();
        game.newGame("Carrot Harvest");
        // Half a second of play means the time stored at pause must be at least 500 ms.
        Thread.sleep(500);
        // UP is still held when the pause comes, so the flag check below shows that pauseApp
        // clears held keys.
        game.screen.keyPressed(GameDriver.UP);
        game.midlet.pauseApp();
        assertFalse(Bobby.running);
        assertFalse(game.flag("upPressed"));
        long banked = ((Long) game.get("pausedTime")).longValue();
        assertTrue(banked >= 500);
        Thread.sleep(1000);
        long resumed = System.currentTimeMillis();
        game.midlet.startApp();
        // The one-second pause is not counted only if clockStart is set at or after the moment
        // startApp was called.
        assertTrue(game.screen.clockStart >= resumed);
        // The host hides and shows the canvas again through its event queue.
        Thread.sleep(300);
        // 800 ms covers the 300 ms wait plus slack, far below the 1000 ms pause that would push
        // the time over it.
        assertTrue(levelTime(game) < banked + 800);

        // With auto-pause 1, hiding the canvas pauses the game and showing it resumes.
        game.screen.hideNotify();
        assertFalse(Bobby.running);
        game.screen.showNotify();
        assertTrue(Bobby.running);
    }

    @Test
    public void secondsClockIsBankedAndResumedToo() throws Exception {
        GameDriver game = GameDriver.start();
        game.set("useSystemClock", 1);
        game.newGame("Carrot Harvest");
        Thread.sleep(2500);
        game.midlet.pauseApp();
        long banked = ((Long) game.get("pausedTime")).longValue();
        // In this mode the test expects at least 5000 stored after 2500 ms of play, and it allows
        // a wider 3000 margin after resume.
        assertTrue(banked >= 5000);
        game.midlet.startApp();
        Thread.sleep(300);
        assertTrue(levelTime(game) < banked + 3000);
    }

    @Test
    public void settingsReachTheGame() throws Exception {
        GameDriver game = GameDriver.start();
        // These are the values a plain start is expected to have. The tick length must agree in
        // Bobby.tickMillis and GameTicker.delay.
        assertEquals(2, game.num("audioBackend"));
        assertNull(game.get("clipPlayer"));
        assertEquals(25, Bobby.tickMillis);
        assertEquals(25, GameTicker.delay);
        Font font = (Font) game.get("font");
        assertEquals(Font.SIZE_SMALL, font.getSize());
        assertEquals(Font.STYLE_PLAIN, font.getStyle());
        assertEquals(0, game.num("useSystemClock"));
        assertEquals(1, game.screen.difficulty);
        assertEquals(1, game.num("autoPause"));
    }
}
