/*
 * Checks the sound option and which MIDI track and vibration effect the game makes current as it
 * runs. The helpers read private fields of MidiPlayer and of the game's VibrationManager by
 * reflection. They turn the current object into its index in its array. waitFor wraps such checks
 * for GameDriver's polling and rethrows checked exceptions as RuntimeException.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 17 and 22: the sound option, and the tracks and effects the game asks for. */
public class SoundTest {
    private static Object stat(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // Passing null as the instance works because only static fields are read here.
        return f.get(null);
    }

    /** The index of the MIDI track MidiPlayer holds as current, or -1. */
    private static int track() throws Exception {
        // indexOf matches with equals, so it finds the very player object MidiPlayer stored as
        // current.
        return Arrays.asList((Object[]) stat(MidiPlayer.class, "players")).indexOf(stat(MidiPlayer.class, "current"));
    }

    /** The index of the vibration effect VibrationManager holds as current, or -1. */
    private static int effect(GameDriver game) throws Exception {
        Object manager = game.get("vibrationManager");
        Field effects = VibrationManager.class.getDeclaredField("effects");
        Field current = VibrationManager.class.getDeclaredField("current");
        effects.setAccessible(true);
        current.setAccessible(true);
        return Arrays.asList((Object[]) effects.get(manager)).indexOf(current.get(manager));
    }

    interface Check {
        boolean holds() throws Exception;
    }

    private static void waitFor(Check check) {
        GameDriver.waitFor(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 3000);
    }

    @Test
    public void soundOptionIsStoredAndReadAtTheNextStart() throws Exception {
        GameDriver game = GameDriver.start();
        game.key(GameDriver.SOFT_LEFT);
        game.choose("Sound: on");
        // Turning sound off renames the item, leaves the music unstarted, and stores one 0 byte in
        // record 1 of BobbyOptions1.
        assertEquals("Sound: off", game.menuItem());
        assertFalse(game.flag("musicStarted"));
        assertArrayEquals(new byte[] {0}, game.record("BobbyOptions1", 1));

        GameDriver again = GameDriver.start();
        // A new start reads that byte back, so sound begins off. Turning it on again starts the
        // music and writes 1.
        assertFalse(again.flag("soundEnabled"));
        assertFalse(again.flag("musicStarted"));
        again.key(GameDriver.SOFT_LEFT);
        again.choose("Sound: off");
        assertEquals("Sound: on", again.menuItem());
        assertTrue(again.flag("musicStarted"));
        assertArrayEquals(new byte[] {1}, again.record("BobbyOptions1", 1));
    }

    @Test
    public void eventsAskTheBackendForTheirTracks() throws Exception {
        GameDriver game = GameDriver.start();
        // Polls up to 3000 ms until effect 3 is current, the same index the title comes back to at
        // the end of the test.
        waitFor(() -> effect(game) == 3);
        // The host's MIDI players, in place of the ones MidiPlayer loads through String's class.
        String[] names = {"death", "cleared", "end", "title"};
        Player[] players = new Player[4];
        for (int i = 0; i < 4; i++) {
            // Track indexes follow names, so 0 is death, 1 cleared and 3 title; the later asserts
            // rely on this order. The files come from the test classpath.
            players[i] = Manager.createPlayer(SoundTest.class.getResourceAsStream("/" + names[i] + ".mid"),
                    "audio/midi");
        }
        Field f = MidiPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        f.set(null, players);

        game.newGame("Carrot Harvest");
        ((int[]) game.get("bestTimes"))[0] = 1;
        game.steps(GameDriver.RIGHT, 3);
        assertEquals(4, effect(game));
        game.steps(GameDriver.DOWN, 3);
        game.steps(GameDriver.LEFT, 3);
        // The nine moves finish the level; once state 7 is reached, the cleared track (index 1)
        // and effect 1 are current.
        GameDriver.waitFor(() -> game.state() == 7, 5000);
        assertEquals(1, track());
        assertEquals(1, effect(game));

        game.key(GameDriver.SOFT_LEFT);
        game.waitPlay();
        game.steps(GameDriver.RIGHT, 2);
        game.steps(GameDriver.DOWN, 1);
        game.steps(GameDriver.RIGHT, 1);
        assertEquals(5, effect(game));

        game.key(GameDriver.SOFT_LEFT);
        game.choose("Quit Game");
        // Quitting from the in-game menu makes track 0 and effect 0 current at once. Then state 10
        // follows, and the right soft key leads back to the title track and effect 3.
        assertEquals(0, track());
        assertEquals(0, effect(game));
        GameDriver.waitFor(() -> game.state() == 10, 5000);
        game.key(GameDriver.SOFT_RIGHT);
        waitFor(() -> track() == 3 && effect(game) == 3);
    }
}
