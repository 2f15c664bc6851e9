import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The players are static. Each new MidiPlayer replaces the array, and playTrack needs one to have
 * been built first.
 */
public final class MidiPlayer {

    /**
     * Array holding the different sound effects.
     */
    private static Player[] players;

    /**
     * Reference to the currently playing sound.
     */
    private static Player current;

    /**
     * Constructor.
     */
    public MidiPlayer() {
        // Only indices 0 to 3 have MIDI tracks. The vibration and clip players also use 4 and 5,
        // which playTrack skips.
        players = new Player[4];
        System.out.println("mid sound make");
        players[0] = loadPlayer("/death.mid");
        players[1] = loadPlayer("/cleared.mid");
        players[2] = loadPlayer("/end.mid");
        players[3] = loadPlayer("/title.mid");
    }

    /**
     * Play the sound effect specified by index. Indices 4 and 5 have no MIDI track and are ignored.
     * 
     * @param index
     *            the index of the sound to play
     * @param loop
     *            whether or not to play the sound in an endless loop
     */
    public static final void playTrack(final int index, final boolean loop) {

        if (index == 4 || index == 5) {
            return;
        }

        // Only one track plays at a time.
        if (current != null) {
            stopTrack();
        }
        try {
            // A slot left null by a failed load throws on use and is caught, leaving current null.
            current = players[index];
            // Set repeat count to -1 if you want to loop infinite
            current.setLoopCount(loop ? -1 : 1);
            current.start();
            System.out.println("sound play:" + index);
        } catch (Exception e) {
            System.out.println("sound play err:" + index);
        }

    }

    /**
     * Stop whatever sound is currently playing.
     */
    public static final void stopTrack() {
        try {
            if (current == null) {
                return;
            }
            // Player.stop pauses without rewinding, so the track is rewound for its next start.
            current.stop();
            current.setMediaTime(0);
        } catch (Exception e) {
        }
    }

    /**
     * Creates and realizes a Player from a resource-location.
     * 
     * @param resource
     *            the name of the resource containing the audio clip
     * @return Player the Player for playing the resource or null if it could not be created
     */
    private final static Player loadPlayer(final String resource) {
        InputStream is = null;
        Player pl = null;
        try {
            // A missing resource yields null. The close below then throws into its own empty
            // catch, and null is returned.
            if ((is = String.class.getResourceAsStream(resource)) != null) {
                pl = Manager.createPlayer(is, "audio/midi");
                // Realizing here moves that cost out of the first start.
                pl.realize();
            }
        } catch (Exception ee) {
            System.out.println(resource + "..." + ee);
            // A player that failed to realize is released.
            if (pl != null) {
                pl.close();
                pl = null;
            }
        } finally {
            try {
                is.close();
            } catch (Exception ee) {
            }
        }
        return pl;
    }
}
