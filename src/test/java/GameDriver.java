import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Bobby in MicroEmulator's headless runner, the way the host starts it, and
 * drives the game by key presses while its own ticker runs it. State is read through reflection.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static final String[] FLAGS = {"upPressed", "downPressed", "leftPressed", "rightPressed",
        "firePressed", "softLeftPressed", "softRightPressed"};

    final Bobby midlet;
    final GameScreen screen;

    private GameDriver(Bobby midlet) {
        this.midlet = midlet;
        this.screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
    }

    /** Starts the MIDlet, or starts it again in the same host, and waits until it settles. */
    static GameDriver start() throws Exception {
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        final Common host = host();
        Thread thread = new Thread(() -> {
            try {
                if (host == null) {
                    Headless.main(new String[] {"--appclassloader", "system", "Bobby"});
                } else {
                    Method init = Common.class.getDeclaredMethod("initMIDlet", boolean.class);
                    init.invoke(host, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
        waitFor(() -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m instanceof Bobby && m != before && Display.getDisplay(m).getCurrent() != null;
        }, 20000);
        GameDriver game = new GameDriver((Bobby) MIDletBridge.getCurrentMIDlet());
        game.waitFor(() -> game.state() == 2 || game.state() == -100, 20000);
        return game;
    }

    static Common host() throws Exception {
        Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        return (Common) f.get(null);
    }

    /** Replaces the host's record stores for the next start. */
    static void useRecordStores(RecordStoreManager manager) throws Exception {
        manager.init(host());
        host().setRecordStoreManager(manager);
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    int state() {
        return screen.gameState;
    }

    Object get(String name) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    int num(String name) {
        return ((Number) get(name)).intValue();
    }

    boolean flag(String name) {
        return ((Boolean) get(name)).booleanValue();
    }

    void set(String name, Object value) {
        try {
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(screen, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    int tile(int row, int col) {
        return ((byte[][]) get("tileMap"))[row][col];
    }

    String[] menu() {
        String[] items = new String[num("menuCount")];
        System.arraycopy((String[]) get("menuItems"), 0, items, 0, items.length);
        return items;
    }

    String menuItem() {
        return menu()[num("menuIndex")];
    }

    private boolean keysClear() {
        for (int i = 0; i < FLAGS.length; i++) {
            if (flag(FLAGS[i])) {
                return false;
            }
        }
        return true;
    }

    /** Presses and releases a key once the game has taken it. */
    void key(int code) throws Exception {
        screen.keyPressed(code);
        waitFor(this::keysClear, 2000);
        screen.keyReleased(code);
        Thread.sleep(80);
    }

    /** Moves the menu cursor to the item and selects it. */
    void choose(String item) throws Exception {
        for (int i = 0; i < 12 && !menuItem().equals(item); i++) {
            key(DOWN);
        }
        if (!menuItem().equals(item)) {
            throw new AssertionError("no menu item " + item);
        }
        key(SOFT_LEFT);
    }

    /** From the title: main menu, New Game, then the mode; waits for play. */
    void newGame(String mode) throws Exception {
        key(SOFT_LEFT);
        choose("New Game");
        choose(mode);
        waitPlay();
    }

    /** A save record as the game writes it: next level, total time in ms, total steps. */
    static byte[] save(int level, int time, int steps) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(level);
        out.writeInt(time);
        out.writeInt(steps);
        return bytes.toByteArray();
    }

    /** From the title: saves the level for the mode, then Load Game in the main menu. */
    void loadLevel(boolean egg, int level) throws Exception {
        writeRecord("BobbySaveGame1", 1, save(egg ? 0 : level, 0, 0));
        writeRecord("BobbySaveGame1", 2, save(egg ? level : 0, 0, 0));
        key(SOFT_LEFT);
        choose("Load Game");
        waitPlay();
    }

    /** Waits until Bobby can take input in play. */
    void waitPlay() {
        waitFor(() -> state() == 4 && num("transitionTimer") == 0 && num("moveSteps") == 0, 10000);
    }

    /** Holds a direction until Bobby starts a step, then lets it go; true if he moved. */
    boolean step(int code) throws Exception {
        int col = num("bobbyCol"), row = num("bobbyRow");
        screen.keyPressed(code);
        boolean moved = poll(() -> num("bobbyCol") != col || num("bobbyRow") != row, 400);
        screen.keyReleased(code);
        settle();
        return moved;
    }

    void steps(int code, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            if (!step(code)) {
                throw new AssertionError("blocked at " + num("bobbyRow") + "," + num("bobbyCol"));
            }
        }
    }

    /** Solves the plain level layout and waits for its level complete screen. */
    void solvePlainLevel() throws Exception {
        steps(RIGHT, 3);
        steps(DOWN, 3);
        steps(LEFT, 3);
        waitFor(() -> state() == 7 && flag("running"), 5000);
    }

    /** Waits until Bobby stands still on a tile. */
    void settle() throws Exception {
        for (int still = 0; still < 4; ) {
            Thread.sleep(30);
            still = num("moveSteps") == 0 ? still + 1 : 0;
        }
    }

    /** Texts and images one paint of the canvas draws. */
    Drawn paint() {
        Drawn g = new Drawn();
        screen.paint(g);
        return g;
    }

    byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    static void writeRecord(String store, int id, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        rs.setRecord(id, data, 0, data.length);
        rs.closeRecordStore();
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        if (!poll(condition, millis)) {
            throw new AssertionError("timed out");
        }
    }

    static boolean poll(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** A Graphics that records what is drawn on it. */
    static final class Drawn extends Graphics {
        final List<String> texts = new ArrayList<String>();
        final List<Image> images = new ArrayList<Image>();
        private Font font = Font.getDefaultFont();

        boolean has(String text) {
            for (String s : texts) {
                if (s.contains(text)) {
                    return true;
                }
            }
            return false;
        }

        public void drawString(String s, int x, int y, int anchor) {
            texts.add(s);
        }

        public void drawChars(char[] c, int offset, int length, int x, int y, int anchor) {
            texts.add(new String(c, offset, length));
        }

        public void drawChar(char c, int x, int y, int anchor) {
            texts.add(String.valueOf(c));
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            images.add(image);
        }

        public void setFont(Font f) {
            font = f;
        }

        public Font getFont() {
            return font;
        }

        public void setColor(int rgb) {
        }

        public void setColor(int r, int g, int b) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }
    }
}
