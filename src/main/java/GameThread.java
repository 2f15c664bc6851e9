final class GameThread extends Thread {
    
    /**
     * Reference to the game.
     */
    private GameScreen game;

    /**
     * Constructor.
     * @param game reference to the game
     */
    public GameThread(GameScreen game) {
        this.game = game;
    }
    
    /**
     * Runs initialization on its own thread so the caller does not wait for it to finish.
     */
    public final void run() {
        game.initialize();
    }
}
