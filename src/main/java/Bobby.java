import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. One ticker thread drives the game; the static running flag gates its tick
 * counting and clock shifting.
 */
public final class Bobby extends MIDlet {

    /**
     * The display for the game.
     */
    public Display display;

    /**
     * The game itself.
     */
    private GameScreen canvas;

    /**
     * The ticker (runs the game loop).
     */
    private GameTicker ticker;

    /**
     * Whether or not the game has been started.
     */
    private boolean started = false;

    /**
     * Variable used to signal that the game has been paused by calling pauseApp.
     */
    private boolean paused = false;

    /**
     * Whether the game is currently running (false while paused).
     */
    public static boolean running = true;

    /**
     * Time between ticks.
     */
    public static int tickMillis = 25;

    /**
     * Constructor.
     */
    public Bobby() {
        display = Display.getDisplay(this);
        canvas = new GameScreen(this);
    }

    /**
     * See MIDlet documentation
     *
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    public final void startApp() {
        // This also undoes the running = false that pauseApp sets when the system resumes the
        // MIDlet.
        running = true;
        display.setCurrent(canvas);
        // Drop keys held across the screen switch so a press from before start or pause does not
        // act on the game.
        canvas.clearKeys();
        // Start the ticker thread on the first start.
        if (!started) {
            // Only one ticker thread is ever created. Its loop has no exit, so later starts reuse
            // it.
            if (ticker == null) {
                ticker = new GameTicker(canvas, tickMillis);
                Thread tickerThread = new Thread(ticker);
                tickerThread.start();
            } else {
                running = true;
            }
            started = true;
        }

        // The clock is resumed only after pauseApp has stopped it. On the first start there is
        // nothing to resume.
        if (paused) {
            canvas.resumeClock();
            paused = false;
        }
    }

    /**
     * See MIDlet documentation
     *
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    public final void pauseApp() {

        if (started) {
            canvas.clearKeys();
            // The ticker keeps calling tick() but stops counting ticks and shifting the clock
            // while this is false.
            running = false;
            canvas.pauseClock();
            started = true;
            paused = true;
        }
    }

    public final void resumeGame() {
        if (started) {
            running = true;
            canvas.clearKeys();
            canvas.resumeClock();
            paused = false;
        }
    }

    /**
     * See MIDlet documentation
     *
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    public final void destroyApp(boolean unconditional) {
        // vib
        if (VibeEffect.available) {
            VibeDevice.closeDevice();
        }
    }

    /**
     * Exit the application.
     */
    public final void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }

}
