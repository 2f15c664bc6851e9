public final class VibrationManager {
    /**
     * Array holding the different vibration effects.
     */
    private VibeEffect[] effects = new VibeEffect[6];

    /**
     * Reference to the currently playing effect.
     */
    private VibeEffect current;
    
    private String key = "YOUR_VIBETONZ_LICENSE_KEY";

    /**
     * Constructor.
     */
    public VibrationManager() {
        // One try covers all six loads, so an exception leaves that slot and every later one null.
        try {
            effects[0] = new VibeEffect(key, "/death.mmv");
            effects[1] = new VibeEffect(key, "/cleared.mmv");
            effects[2] = new VibeEffect(key, "/end.mmv");
            effects[3] = new VibeEffect(key, "/title.mmv");
            effects[4] = new VibeEffect(key, "/carrot.mmv");
            effects[5] = new VibeEffect(key, "/lock.mmv");
        } catch (Exception e) {
            System.out.println("vib tone make err:" + e);
        }
    }

    /**
     * Play the vibration effect specified by index.
     *
     * @param index
     *            the index of the effect to play
     * @param loop
     *            whether or not to play the effect in an endless loop
     */
    public final void playEffect(final int index, final boolean loop) {
        // Only one effect plays at a time. stop() also clears current.
        if (current != null) {
            stop();
        }
        try {
            System.out.println("vib play start:" + index);
            // An index outside 0..5 or a null slot throws and is caught below, and current ends
            // null.
            current = effects[index];
            if (loop) {
                // 0 is passed for a loop and 1 for a single play. VibeEffect.play uses neither
                // argument.
                current.play(0, 3);
            } else {
                current.play(1, 3);
            }
        } catch (Exception e) {
            System.out.println("vib play start err:" + index);
        }

    }

    /**
     * Stop whatever effect is currently playing.
     */
    public final void stop() {
        // current is cleared even when nothing was playing.
        if (current != null) {
            current.stop();
        }
        current = null;
        System.gc();
    }
}
