/**
 * The ticker for the game.
 */
final class GameTicker implements Runnable {

    /**
     * Reference to the game.
     */
    private GameScreen game;

    /**
     * Time to wait between ticks in ms.
     */
    public static int delay = 25;

    /**
     * Tick counter, wraps after 1008, a multiple of 12.
     */
    private int ticks;

    /**
     * last tick time.
     */
    private long lastTick = 0;

    /**
     * Constructor.
     * 
     * @param canvas
     *            reference to the game
     * @param delay
     *            the time to wait between ticks in ms
     */
    public GameTicker(final GameScreen canvas, final int delay) {
        this.game = canvas;
        this.delay = delay;
    }

    /**
     * @see java.lang.Runnable.run()
     */
    public final void run() {
        while (true) {
            try {
                try {
                    // do nothing for 'delay' milliseconds
                    Thread.sleep(delay);
                } catch (Exception e) {
                }

                // game update here
                if (Bobby.running) {
                    // Ticks run 1..1008 and then restart at 1, so elapsedSeconds advances every 12
                    // ticks, across the wrap too. At 25 ms sleeps, 12 ticks take at least 300 ms.
                    if (ticks >= 1008) {
                        ticks = 0;
                    }
                    ticks++;
                    if (ticks % 12 == 1) {
                        GameScreen.elapsedSeconds++;
                    }
                } else {
                    // Clearing lastTick while paused keeps the pause from counting as a gap below.
                    lastTick = 0;
                }

                // canvas tick
                boolean repaint = game.tick();
                // tick() runs even while paused. Only the counters above depend on running.
                if (repaint) {
                    // repaint the graphics
                    game.repaint();
                }

                // clock tick while playing (state 4)
                if (game.gameState == 4 && Bobby.running) {
                    long now = System.currentTimeMillis();
                    // shift the clock start by gaps longer than a second
                    if (game.difficulty == 1) {
                        // On difficulty 1, a gap over 1000 ms moves clockStart later by the whole
                        // gap. For example, lastTick 5000 and now 6500 add 1500.
                        if (lastTick != 0 && (now - lastTick > 1000)) {
                            game.clearKeys();
                            game.clockStart += (now - lastTick);
                        }
                    }
                    lastTick = now;
                } else {
                    lastTick = 0;
                }
            } catch (Exception e) {
                // Any exception from a pass is swallowed so the loop keeps running.
            }
        }
    }
}
