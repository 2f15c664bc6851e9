/*
 * Runs a tile-based puzzle game on a MIDP GameCanvas as one state machine held in gameState.
 * tick() advances the current state once per call, reading the key flags that keyPressed and
 * keyReleased set, and paint() draws whatever that state needs. In play, a 16x16 level file is
 * copied into tileMap, Bobby moves 16 pixels per tile across it, and the visible tiles are cached
 * in a wrap-around back buffer that is redrawn only where the camera or the tiles change. Menus,
 * help, manual, name entry and highscore lists share fields such as menuItems, textBuffer,
 * lineBreaks and the scroll counters, so only one of these screens is active at a time. Settings
 * come from a resource file, while the sound option and saved progress live in RecordStores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All game data lives in instance fields that both tick() and paint() read, so a state change must
 * first prepare the fields the new state's paint branch uses; most show... methods do that and
 * then force a repaint with serviceRepaints.
 */
final class GameScreen extends GameCanvas
{
    // seconds counted by the external clock (used when useSystemClock != 0)
    public static int elapsedSeconds;

    /**
     * The owning midlet, used for the display when an error alert is shown, for pausing and
     * resuming when the canvas is hidden or shown, and for ending the program.
     */
    private Bobby midlet;

    /**
     * Set by the constructor when the free-space test fails; while it is true, paint draws only a
     * notice and any key press ends the midlet.
     */
    private boolean lowMemory = false;
    private boolean pendingFlag = false;
    private boolean soundEnabled = true;
    /**
     * Bytes that the record system reported as available in the constructor's scratch store; a
     * value below 1024 puts the game into the low-memory state.
     */
    private int freeStorage = 0;

    /**
     * Numbers shown in the error alert to tell which stage failed: setup of data, image loading,
     * back-buffer creation, level loading, or a tick.
     */
    private static byte errorInit = 1;
    private static byte errorImage = 2;
    private static byte errorBuffer = 3;
    private static byte errorLevel = 4;
    private static byte errorTick = 6;

    /**
     * titleImage, backBuffer and endImage are swapped in and out so that only one large image is
     * held at a time (see loadTitleImage, createBackBuffer and showEndScreen); tileset holds 16x16
     * tiles, eight per row.
     */
    private Image titleImage, endImage, tileset, finishTile;
    /**
     * bobbyFrames is indexed by bobbyPose: 0 left, 1 right, 2 up, 3 down, 4 idle, 5 death and 6
     * fade, following the load order in initialize; conveyorTiles is indexed by tile number minus
     * 40.
     */
    private Image[] bobbyFrames = null, conveyorTiles;
    /**
     * Canvas size, read once right after switching to full-screen mode; nearly all layout and
     * buffer sizes are derived from these two values.
     */
    private int screenWidth, screenHeight;

    // game states:
    //  -100 low memory
    //     0 init, will increase to 1
    //     1 loading
    //     2 title screen
    //     3 main menu
    //     4 game
    //     5 pause game
    //     6 game pause menu
    //     7 level complete
    //     8 top level times
    //     9 enterNamePending
    //    10 highscores
    //    11 select new game type/mode
    //    12 game complete
    //    13 manual
    //    14 in-game help
    //    15 enterName keyboard
    //    16 quit menu
    public int gameState;
    /**
     * State that was active when the pause menu opened, either 4 (running) or 5 (paused); leaving
     * the menu with Back returns to it.
     */
    private int previousState;
    /**
     * Progress read from the save records by showMainMenu: the next level to play, the accumulated
     * milliseconds and the step count, once for the carrot mode and once for the egg mode; a level
     * of 0 means there is no save.
     */
    private int savedLevel = 0, savedEggLevel = 0, savedTime = 0, savedEggTime = 0, savedSteps = 0, savedEggSteps = 0;
    /**
     * Best result per level, indexed by levelNumber - 1 only and sized for 30 levels; the time is
     * the packed value from packTime and 0 marks a level without an entry.
     */
    private int[] bestTimes, bestSteps;
    private char[][] bestNames;
    /**
     * Top-10 list, ordered best first: bestLevels holds levels solved, bestTotalTimes a packed
     * total time and bestTotalSteps the total steps; entries are shifted down by checkTopTen.
     */
    private byte[] bestLevels;
    private int[] bestTotalTimes, bestTotalSteps;
    private char[][] bestTopNames;

    /**
     * Random source for the title screen, where it picks walking targets and waiting times.
     */
    private Random random;
    /**
     * Top-left pixel of the view inside the map; the maximum values keep the view inside the map
     * and are 0 when the map is not larger than the screen.
     */
    private int maxCameraX, maxCameraY, cameraX, cameraY;
    /**
     * bobbyCol and bobbyRow are changed as soon as a move starts, so they name the target tile
     * while bobbyPixelX and bobbyPixelY still slide towards its centre; moveSteps counts the
     * pixels left to go, 16 for each tile.
     */
    private int bobbyPose, previousPose, bobbyCol, bobbyRow, bobbyPixelX, bobbyPixelY, moveSteps, totalSteps, levelSteps;
    /**
     * keyCount1..3 count keys held per lock colour; transitionTimer counts ticks of a pause during
     * which only conveyors animate, and pendingAction says what runs when it reaches 0.
     */
    private int keyCount1, keyCount2, keyCount3, idleTicks, transitionTimer, pendingAction;
    /**
     * Tiles whose change is postponed until Bobby has left them (trap, rotary stone, nest); a
     * column of -1 means nothing is pending.
     */
    private int trapCol, trapRow, rotaryCol, rotaryRow, nestCol, nestRow;
    /**
     * onConveyor is true while a conveyor carries Bobby; justMoved is true from the start of a
     * move until its halfway point, where tile effects are applied once.
     */
    private boolean onConveyor, justMoved;
    /**
     * targetsLeft counts carrots or empty nests still to clear; the exit only works and only
     * animates once it reaches 0.
     */
    private int levelNumber, targetsLeft;
    /**
     * hudVisible hides the time and counters during death and exit animations; cameraFree lets the
     * direction keys move the view instead of Bobby; running is false while the input should not
     * pause the game.
     */
    private boolean hudVisible, cameraFree, eggMode, running, showLevelTitle, levelComplete;
    /**
     * animFrame selects a frame column in the current Bobby image; conveyorPhase (0..3) selects
     * the frame of the conveyor images.
     */
    private int animFrame, conveyorPhase;
    private boolean animForward, conveyorToggled;
    /**
     * Frame 0..3 of the opened exit animation, advanced only while targetsLeft is 0.
     */
    private int finishPhase;
    private long pausedTime;        // stores time for interrupted times
    /**
     * levelTime is a packed time for display and the best-time table, totalTime is raw
     * milliseconds over the whole run, and totalTimeCode is totalTime packed.
     */
    private int levelTime, totalTime, totalTimeCode;
    /**
     * numbersImage is a strip of 6-pixel-wide glyphs drawn one at a time through a clip; hudImage
     * holds the HUD icons side by side.
     */
    private Image numbersImage, hudImage;
    /**
     * Shared scratch buffer for every text built at draw time; each user clears it first, so it
     * must not be relied on across calls.
     */
    private StringBuffer textBuffer;

    /**
     * mapTilesX and mapTilesY give the tileMap size, at least 16 each; viewWidth and viewHeight
     * are the screen area the map is drawn into.
     */
    private int mapTilesX, mapTilesY, viewWidth, viewHeight;
    /**
     * viewTiles counts the tiles needed to cover the view, rounded up; the buffer is one or three
     * tiles larger, as chosen by wrapView in initialize.
     */
    private int viewTilesX, viewTilesY, bufferWidth, bufferHeight;
    private int bufferTilesX, bufferTilesY;
    /**
     * bufferTiles records which tile number is currently drawn in each back-buffer cell, so a cell
     * is redrawn only when the map differs; -1 forces a redraw.
     */
    private byte[][] bufferTiles, tileMap;
    private Image backBuffer;
    /**
     * Graphics of backBuffer that drawTile paints into; it is null whenever the title or end image
     * is loaded.
     */
    private Graphics backGraphics;
    /**
     * With wrapView the back buffer is used as a torus, map tile (col, row) being stored at (col %
     * bufferTilesX, row % bufferTilesY).
     */
    private boolean wrapView;
    /**
     * loadProgress runs from 0 to 100 and sets the width of the loading bar; lastProgress lets
     * state 1 repaint only on change; loadingFrame picks the walking frame drawn there.
     */
    private int lastProgress, loadProgress, loadingFrame;
    private boolean blinkOn = true;
    /**
     * Title-screen timer in ticks; -1 marks that a walk just ended and the next wait still has to
     * be chosen, and spawnX is the pixel column Bobby walks to.
     */
    private int spawnTimer, spawnX;
    private Font font;
    /**
     * menuIndex is the selected item, menuTop the first item shown, menuCount the number of valid
     * entries in menuItems and menuRows how many item rows fit on the screen.
     */
    private int menuIndex, menuTop, menuCount, menuRows;
    /**
     * Labels of the current menu; selection handlers compare these strings, so a label change must
     * be made in both places.
     */
    private String[] menuItems;
    /**
     * Arrow images for scroll hints; arrowDiagonal is drawn bottom-left during play and on the
     * title screen.
     */
    private Image arrowDown, arrowUp, arrowLeft, arrowRight, arrowDiagonal;

    /**
     * In state 7, nameSubState 0 shows the level result, 1 announces a new best time, and 2 or
     * more means the name was entered and the result is committed on the next tick; nameBlink
     * cycles 0..3 for the cursor colour.
     */
    private int nameSubState, nameCursor, nameBlink;
    private char[] playerName;
    /**
     * Line-based scrolling of the highscore screens; scrollTick limits steps to one every four
     * ticks.
     */
    private int scrollOffset, scrollLines, scrollTick;
    private int stateBeforeName;
    /**
     * On-screen keyboard layout, computed when name entry starts: origin, cell size and keys per
     * row; keyLastCol of -1 means no key has to be redrawn unhighlighted.
     */
    private int keyboardX, keyboardY, keyCellWidth, keyCellHeight;
    private int keyCursorCol, keyCursorRow, keyLastCol, keyLastRow, keysPerRow;
    /**
     * nameEntryActive is true once the keyboard was opened for the current best time;
     * keyboardDirty makes the next paint redraw the whole keyboard.
     */
    private boolean nameEntryActive, keyboardDirty;
    /**
     * Which action the mode menu (state 11) performs after the mode is chosen: one of the MODE_
     * constants.
     */
    private int modeAction;

    /**
     * textToWrap is the text currently wrapped by wrapText and drawn by drawText; textChars is the
     * same text as a char array for drawChars.
     */
    private String manualText, creditsText, textToWrap;
    private char[] textChars;
    /**
     * lineBreaks holds, per wrapped line, the index where that line ends in textToWrap; the next
     * line starts at that index.
     */
    private Vector lineBreaks;
    private int textScroll, lineCount;
    /**
     * Chooses where Back leads from the top-10 list: main menu when true, title screen when false.
     */
    private boolean returnToMenu;

    /**
     * musicPending asks drawGameView to start the looped music on its next call; musicStarted
     * prevents starting it twice.
     */
    private boolean musicStarted = false, musicPending = false;
    /**
     * helpPage is 0..9, matching both helpTexts and helpIcons rows; helpRows is the number of
     * icons shown on that page.
     */
    private int helpPage, helpRows;
    private byte[][] helpIcons;
    private String[] helpTexts;

    //config값들
    private int audioBackend = 1;
    /**
     * Font size and style passed to Font.getFont in initialize; loadSettings may replace them.
     */
    private int fontSize = Font.SIZE_SMALL;
    private int fontStyle = Font.STYLE_PLAIN;
    /**
     * 0 takes time from System.currentTimeMillis; any other value uses elapsedSeconds, with
     * clockStart then kept at 0.
     */
    private int useSystemClock = 0;
    public int difficulty = 1;
    /**
     * When 1, hiding the canvas pauses the midlet and showing it resumes it.
     */
    private int autoPause = 1;

    //sound 및 진동
    private SamsungSoundPlayer clipPlayer;

    /**
     * Receives the same effect numbers as the sound calls, and is stopped and started together
     * with them.
     */
    private VibrationManager vibrationManager;

    /**
     * In system-clock mode it is the millisecond time of the last (re)start; otherwise it is 0 and
     * elapsedSeconds is reset alongside it.
     */
    public long clockStart;      // stores time for running levels

    /**
     * Order matters: settings are read first, then the screen size is taken in full-screen mode,
     * then free storage is tested, the record stores are created and the sound option is loaded;
     * images and game data wait for initialize.
     */
    public GameScreen(final Bobby midlet1)
    {
        //게임캔버스 키에 대한 이벤트 발생 안되게 하려면 suppressKey를 부모 생성자 호출시 true로 부모 생성자 호출
        super(false);
        // Settings are loaded before anything else so the audio backend, font values and clock
        // mode are fixed when the players are created.
        loadSettings();
        midlet = midlet1;
        loadProgress = 0;
        loadingFrame = 0;
        // Full-screen mode is set before the size is read so that getWidth and getHeight cover the
        // whole display.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // test for low memory
        RecordStore rs = null;
        try
        {
            // A scratch store is opened only to ask for the available space, and it is deleted
            // again on every path.
            rs = RecordStore.openRecordStore("check", true);
            freeStorage = rs.getSizeAvailable();
            // Below 1024 free bytes the game would have no room for saves, so the state becomes
            // -100 and only the notice screen is shown.
            if (freeStorage < 1024)
            {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore("check");
                gameState = -100;
                lowMemory = true;
            }
            else
            {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore("check");
                gameState = 0;
            }
        }
        catch (final Exception e)
        {
            // Any exception during the test is treated like low memory; the store is closed and
            // removed if it was opened.
            if (rs != null)
            {
                try
                {
                    rs.closeRecordStore();
                    RecordStore.deleteRecordStore("check");
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                    System.out.println("exception e1 error : " + e1);
                }
            }
            gameState = -100;
            lowMemory = true;
            System.out.println("exception e error : " + e);
        }
        // create RMS
        createRecords("BobbyOptions1", 1);
        createRecords("BobbySaveGame1", 2);

        // load options
        byte[] t_RMS = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        try
        {
            // Options record 1 holds a single boolean for sound.
            t_RMS = readRecord("BobbyOptions1", 1);
            bis = new ByteArrayInputStream(t_RMS);
            dis = new DataInputStream(bis);

            // The null check only guards the read: when nothing is read, or an exception is
            // caught, soundEnabled keeps its default true.
            if (t_RMS != null)
            {
                // read values from input stream
                soundEnabled = dis.readBoolean();
            }

            dis.close();
            bis.close();
        }
        catch (Exception e)
        {
            System.out.println("rms load option err :" + e);
        }

    }

    /**
     * Called by the platform when the canvas becomes visible; with autoPause set it lets the
     * midlet resume.
     */
    public final void showNotify()
    {
        if (autoPause == 1)
        {
            midlet.resumeGame();
        }
    }


    /**
     * Called when the canvas is hidden, for example by an incoming call; with autoPause set it
     * pauses the midlet.
     */
    public final void hideNotify()
    {
        if (autoPause == 1)
        {
            midlet.pauseApp();
        }
    }

    /**
     * Shows the code and message in an error alert; setCurrent with this canvas as second argument
     * returns to the game once the alert is dismissed.
     */
    private void showError(final String text, final int code)
    {
        // create appropriate error text and display it
        final Alert alert = new Alert("Program error", "Nr." + code + "\n" + text, null, AlertType.ERROR);
        // keep the alert on screen until it is dismissed
        alert.setTimeout(Alert.FOREVER);
        // The alert is shown over the canvas without changing gameState, so the game continues in
        // the state it was in.
        midlet.display.setCurrent(alert, this);
    }

    /**
     * Creates the font, texts, tables and all images while raising loadProgress, which the loading
     * screen turns into the bar width, and ends in the title state; each group sits in its own try
     * block, so a failing image does not skip the data setup.
     */
    public final void initialize()
    {
        // initialize all data structures
        try
        {
            font = Font.getFont(Font.FACE_PROPORTIONAL, fontStyle, fontSize);
            loadProgress = font.stringWidth("abc");
            if (loadProgress > 4)
            {
                loadProgress = 4;
            }
            loadProgress = 4;

            random = new Random();
            loadProgress = 8;
            textBuffer = new StringBuffer(128);
            // The manual is built once at start-up with the device's own key names, obtained
            // through getKeyName(getKeyCode(...)), so the controls read as labelled on the phone.
            textBuffer.append("Step into the role of Bobby Carrot - the new star of cute, "
                    + "mind-cracking carrot action! Explore 50 cool levels and collect all "
                    + "carrots to win. But beware of the tricky traps which will block your "
                    + "way, giving no chance of return! And if you dare, then try the most "
                    + "difficult Easter-Egg mode. But don't worry - each level can be "
                    + "restarted as often as you like. The game will be saved automatically."
                    + "\nEnjoy!\n\n");
            textBuffer.append("Controls:\nMove Bobby with the direction keys ");
            textBuffer.append(getKeyName(getKeyCode(Canvas.UP)));
            textBuffer.append(", ");
            textBuffer.append(getKeyName(getKeyCode(Canvas.DOWN)));
            textBuffer.append(", ");
            textBuffer.append(getKeyName(getKeyCode(Canvas.LEFT)));
            textBuffer.append(" and ");
            textBuffer.append(getKeyName(getKeyCode(Canvas.RIGHT)));
            textBuffer.append(".\n");
            textBuffer.append("Press ");
            textBuffer.append(getKeyName(getKeyCode(Canvas.FIRE)));
            textBuffer.append(" to get an overview of the level, before moving.\n"
                    + "If your phone has a control-stick, you can move with both the numeric"
                    + " keys (usually 2, 8, 4, 6 and 5) and the control-stick.");
            manualText = textBuffer.toString();
            creditsText = "Bobby Carrot (c) XYZ\n"
                    + "Web: www.studio.example, Email: support@studio.example\n"
                    + "presented by Publisher www.publisher.example\n\n"
                    + "Graphics: Anna Artist\n"
                    + "Music & SFX: Sam Sound\n"
                    + "Programming: Chris Coder";
            // Rows that fit between the top and bottom margins, minus one; for a 208-pixel-high
            // screen and a 14-pixel font this is (188 / 16) - 1 = 10.
            menuRows = (screenHeight - 20) / (font.getHeight() + 2);
            menuRows -= 1;
            loadProgress = 12;
            menuItems = new String[12];
            bobbyFrames = new Image[7];
            conveyorTiles = new Image[4];
            // Map size in tiles covers the screen, rounded up, but never less than the 16x16 of a
            // level file; for a 176-pixel width, (176 + 15) >> 4 = 11, raised to 16.
            mapTilesX = screenWidth + 16 - 1 >> 4;
            mapTilesY = screenHeight + 16 - 1 >> 4;
            if (mapTilesX < 16)
            {
                mapTilesX = 16;
            }
            if (mapTilesY < 16)
            {
                mapTilesY = 16;
            }
            tileMap = new byte[mapTilesY][mapTilesX];
            // Six characters, space-filled; name entry edits it in place and checkTopTen copies
            // it, so it persists between runs of the game.
            playerName = new char[]
                    {
                        ' ', ' ', ' ', ' ', ' ', ' '
                    };
            // Per-level tables sized for the larger of the two level counts (30 carrot levels, 20
            // egg levels).
            bestSteps = new int[Math.max(30, 20)];
            bestTimes = new int[Math.max(30, 20)];
            bestNames = new char[Math.max(30, 20)][6];
            bestLevels = new byte[10];
            bestTotalSteps = new int[10];
            bestTotalTimes = new int[10];
            bestTopNames = new char[10][6];
            // One row per help page, parallel to helpTexts: up to four tile numbers drawn from the
            // tileset as icons, with -1 ending the row early.
            helpIcons = new byte[][]
                    {
                        {
                            19, 20, -1, -1
                        }, {
                            46, 45, -1, -1
                        }, {
                            44, -1, -1, -1
                        }, {
                            34, 35, -1, -1
                        }, {
                            30, 31, -1, -1
                        }, {
                            40, 41, 42, 43
                        }, {
                            38, 39, -1, -1
                        }, {
                            24, 25, 26, 27
                        }, {
                            28, 29, -1, -1
                        }, {
                            22, 23, -1, -1
                        }
                    };
            // Ten pages, so helpPage runs 0..9; pages 7 and 8 share the same text and differ only
            // in their icons.
            helpTexts = new String[]
                    {
                        "Carrot:\nRun across carrots to pick them up. "
                        + "You need to collect all carrots to enable the exit-field.",
                        "Easter Egg:\nRun across empty nests and Bobby will fill them "
                        + "up with little easter-eggs. You need to fill all of them, otherwise "
                        + "the exit will not become enabled. But be careful, as you will not be "
                        + "allowed to run across your inserted eggs.",
                        "Exit:\nAfter collecting all carrots or placing all easter eggs into empty "
                        + "nests, the exit will be enabled. Proceed by running across.",
                        "Key and Lock:\nIn order to pass a locked field, Bobby needs to have a key which fits to the locks colour.",
                        "Trap:\nIf you happen to run across a trap, it will be activated. After that you should not pass the field again...",
                        "Conveyor belt:\nOnce touched, Bobby will move automatically into the signaled direction. "
                        + "It can be left only through the sides or at the end. Note that you also cannot move "
                        + "into reverse direction.",
                        "Conveyor switches:\nBy pressing these, all conveyor belts will change the moving direction. "
                        + "Nothing will happen if a button gets touched, when it was already pressed.",
                        "Rotary stone:\nYou can move across these stones only from specific directions. "
                        + "You will note this by checking the borders of the field. Once leaving "
                        + "the stone, it will turn itself by 90 degrees clock-wise.",
                        "Rotary stone:\nYou can move across these stones only from specific directions. "
                        + "You will note this by checking the borders of the field. Once leaving "
                        + "the stone, it will turn itself by 90 degrees clock-wise.",
                        "Rotary switches:\nThese red switches turn around all rotary "
                        + "stones within the playfield by one step (90 degrees). "
                        + "At the same time, all other red switches in the playfield will "
                        + "toggle their status, depending on the previous configuration. "
                        + "Running across inactive switches will cause nothing."
                    };
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            showError(e.toString(), errorInit);
        }
        // load images  [배열의 각원소에 리소스 불러오는 부분 ]
        try
        {
            // Indices follow the pose numbers used by drawBobby, and loadProgress rises by 4 per
            // image so the bar moves while loading.
            loadProgress = 16;
            bobbyFrames[1] = Image.createImage("/bobby_right.png");
            loadProgress = 20;
            bobbyFrames[0] = Image.createImage("/bobby_left.png");
            loadProgress = 24;
            bobbyFrames[2] = Image.createImage("/bobby_up.png");
            loadProgress = 28;
            bobbyFrames[3] = Image.createImage("/bobby_down.png");
            loadProgress = 32;
            // blendImage is tiled every 32 pixels by blendScreen to dim the screen behind menus.
            blendImage = Image.createImage("/blend.png");
            loadProgress = 36;
            bobbyFrames[4] = Image.createImage("/bobby_idle.png");
            loadProgress = 40;
            bobbyFrames[5] = Image.createImage("/bobby_death.png");
            loadProgress = 44;
            bobbyFrames[6] = Image.createImage("/bobby_fade.png");
            loadProgress = 48;
            conveyorTiles[0] = Image.createImage("/tile_conveyor_left.png");
            loadProgress = 52;
            conveyorTiles[1] = Image.createImage("/tile_conveyor_right.png");
            loadProgress = 56;
            conveyorTiles[2] = Image.createImage("/tile_conveyor_up.png");
            loadProgress = 60;
            conveyorTiles[3] = Image.createImage("/tile_conveyor_down.png");
            loadProgress = 64;
            finishTile = Image.createImage("/tile_finish.png");
            loadProgress = 68;
            arrowDiagonal = Image.createImage("/arrow_d_l.png");
            arrowDown = Image.createImage("/arrow_d.png");
            arrowUp = Image.createImage("/arrow_u.png");
            arrowLeft = Image.createImage("/arrow_l.png");
            arrowRight = Image.createImage("/arrow_r.png");
            numbersImage = Image.createImage("/numbers.png");
            loadProgress = 72;
            hudImage = Image.createImage("/hud.png");
            loadProgress = 76;
            tileset = Image.createImage("/tileset.png");
            clearedImage = Image.createImage("/cleared.png");
            loadProgress = 80;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            showError(e.toString(), errorImage);
        }

        // determine screen size
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        wrapView = true;
        // determine viewBuffer size
        viewTilesX = viewWidth + 16 - 1 >> 4;
        viewTilesY = viewHeight + 16 - 1 >> 4;
        // With wrapping the buffer needs only one extra tile per axis, because a view that starts
        // inside a tile overlaps one more tile.
        final int wrapSpace = !wrapView ? 3 : 1;
        bufferTilesX = viewTilesX + wrapSpace;
        bufferTilesY = viewTilesY + wrapSpace;
        // Buffer size in pixels; a 176x208 screen gives 11x13 view tiles, a 12x14 tile buffer and
        // a 192x224 pixel image.
        bufferWidth = bufferTilesX << 4;
        bufferHeight = bufferTilesY << 4;
        // maximum scroll position for the viewBuffer
        maxCameraX = (mapTilesX << 4) - viewWidth;
        maxCameraY = (mapTilesY << 4) - viewHeight;
        if (maxCameraX < 0)
        {
            maxCameraX = 0;
        }
        if (maxCameraY < 0)
        {
            maxCameraY = 0;
        }
        // clean up
        loadProgress = 84;
        loadProgress = 88;
        // Memory is collected before the title image is loaded, since the title and back buffer
        // images compete for the heap.
        System.gc();
        loadProgress = 92;
        loadTitleImage();
        loadProgress = 96;
        // go to title state
        loadProgress = 100;
        // Switches to state 2 with Bobby reset, which ends the loading state.
        showTitle(true);
    }
    private Image clearedImage;
    private Image blendImage;

    /**
     * Keeps only the title image in memory: the back buffer, its Graphics and the end image are
     * dropped first so the heap can hold the title.
     */
    private final void loadTitleImage()
    {
        // load title image first, and remove the back buffer
        //
        // if the titleImage exists, and we're currently not in transition,
        // then we've activated this function in error, return immediately
        if (backBuffer == null && titleImage != null)
        {
            return;
        }
        backBuffer = null;
        backGraphics = null;
        endImage = null;
        titleImage = null;
        System.gc();
        try
        {
            titleImage = Image.createImage("/title.png");
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            showError(e.toString(), errorImage);
        }
    }

    /**
     * Creates the back buffer for play and drops the title image; every cell of bufferTiles is set
     * to -1 so the first drawMapRegion paints every tile.
     */
    private final void createBackBuffer()
    {
        // create back buffer first, and remove the title image
        //
        // if the backbuffer exists, and we're currently not in transition,
        // then we've activated this function in error, return immediately
        if (titleImage == null && backBuffer != null)
        {
            return;
        }
        titleImage = null;
        System.gc();
        try
        {
            backBuffer = Image.createImage(bufferWidth, bufferHeight);
            backGraphics = backBuffer.getGraphics();
            // bufferTiles matches the buffer's tile grid, one byte per 16x16 cell.
            bufferTiles = new byte[bufferTilesY][bufferTilesX];
            // force repaint of all buffer tiles
            for (int j = 0; j < bufferTilesY; j++)
            {
                for (int i = 0; i < bufferTilesX; i++)
                {
                    bufferTiles[j][i] = -1;
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            showError(e.toString(), errorBuffer);
        }
    }

    // device key codes: -1..-4 directions, -5 fire, -6 left soft key, -7 right soft key
    protected final void keyPressed(int keyCode)
    {
        // In low-memory mode any key press ends the program, which is what the notice screen asks
        // for.
        if (lowMemory == true)
        {
            midlet.notifyDestroyed();
            return;
        }

        // The right soft key is ignored during play, pause and the title screen.
        if ((gameState == 4 || gameState == 2 || gameState == 5) && keyCode == -7)
        {
            // do nothing here
            return;
        }

        // in some states fire acts as a soft key
        if (keyCode == -5)
        {
            // In these menu-like states fire acts as Select (left soft key); in the text and list
            // states it acts as Back (right soft key).
            if (gameState == 2 || gameState == 3 || gameState == 6 || gameState == 7 || gameState == 11 || gameState == 9)
            {
                keyCode = -6;
            }
            else if (gameState == 13 || gameState == 14 || gameState == 10 || gameState == 8)
            {
                keyCode = -7;
            }
        }

        System.out.println("gameState:" + gameState);
        // Key code 0 is skipped without changing any flag.
        if (keyCode == 0)
        {
            return;
        }
        // Direction keys and the numeric keys 2, 8, 4, 6 and 5 set the same flags; flags stay set
        // until the key is released or a tick handler consumes them.
        if (keyCode == -6)
        {
            softLeftPressed = true;
        }
        else if (keyCode == -7)
        {
            softRightPressed = true;
        }
        else if (keyCode == -1)
        {
            upPressed = true;
        }
        else if (keyCode == -2)
        {
            downPressed = true;
        }
        else if (keyCode == -3)
        {
            leftPressed = true;
        }
        else if (keyCode == -4)
        {
            rightPressed = true;
        }
        else if (keyCode == -5)
        {
            firePressed = true;
        }
        else if (keyCode == Canvas.KEY_NUM2)
        {
            upPressed = true;
        }
        else if (keyCode == Canvas.KEY_NUM8)
        {
            downPressed = true;
        }
        else if (keyCode == Canvas.KEY_NUM4)
        {
            leftPressed = true;
        }
        else if (keyCode == Canvas.KEY_NUM6)
        {
            rightPressed = true;
        }
        else if (keyCode == Canvas.KEY_NUM5)
        {
            firePressed = true;
        }
    }

    /**
     * Key flags shared between the event callbacks and tick(); holding a direction keeps its flag
     * set, which is how continuous walking and scrolling work.
     */
    private boolean upPressed, downPressed, leftPressed, rightPressed, firePressed, softLeftPressed, softRightPressed;

    public void clearKeys()
    {
        // all keys are cleared immediately
        softLeftPressed = softRightPressed = false;
        // Called from keyReleased, so a release clears every flag at once.
        upPressed = downPressed = leftPressed = rightPressed = firePressed = false;
    }

    /**
     * Releasing a soft key clears only its own flag; releasing any other key ends in clearKeys,
     * which clears every flag, so releasing one key while another is held also stops the held key.
     */
    protected final void keyReleased(final int keyCode)
    {
        if ((gameState == 4 || gameState == 2 || gameState == 5) && keyCode == -7)
        {
            // do nothing here
            return;
        }

        if (keyCode == 0)
        {
            return;
        }
        if (keyCode == -6)
        {
            softLeftPressed = false;
            return;
        }
        else if (keyCode == -7)
        {
            softRightPressed = false;
            return;
        }
        else if (keyCode == -1)
        {
            upPressed = false;
        }
        else if (keyCode == -2)
        {
            downPressed = false;
        }
        else if (keyCode == -3)
        {
            leftPressed = false;
        }
        else if (keyCode == -4)
        {
            rightPressed = false;
        }
        else if (keyCode == -5)
        {
            firePressed = false;
        }
        else if (keyCode == Canvas.KEY_NUM2)
        {
            upPressed = false;
        }
        else if (keyCode == Canvas.KEY_NUM8)
        {
            downPressed = false;
        }
        else if (keyCode == Canvas.KEY_NUM4)
        {
            leftPressed = false;
        }
        else if (keyCode == Canvas.KEY_NUM6)
        {
            rightPressed = false;
        }
        else if (keyCode == Canvas.KEY_NUM5)
        {
            firePressed = false;
        }
        clearKeys();
    }

    /**
     * Draws the current state; the low-memory notice replaces everything else.
     */
    public final void paint(final Graphics g)
    {
        if (lowMemory == true)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString("Notice", screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Full Memory.", screenWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Delete files.", screenWidth / 2, 60, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Press Any Key", screenWidth / 2, 80, Graphics.HCENTER | Graphics.TOP);
            return;
        }

        switch (gameState)
        {
            case 0:
            {
                // loading 중 화면
                if (loadProgress == 0)
                {
                    // Before initialize has set any progress, a plain text is shown, since the
                    // font and images may not exist yet.
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFFFFFF);
                    g.drawString("LOADING...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                }
                else
                {
                    drawLoading(g);
                }
                break;
            }
            //loading 화면
            case 1:
                drawLoading(g);
                break;
            case 2:
                drawGameView(g, true);
                break;
            case 3:
                drawGameView(g, false);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawMenu(g, false);
                break;
            case 4:
            case 5:
                drawGame(g, true);
                break;
            case 6:
                drawGame(g, false);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawMenu(g, false);
                break;
            //---------------------------level complete--------------------------------------------------
            case 7:
            {
                // The level-end screens are chosen by nameSubState in the same way as in tick.
                final int fontHeight = font.getHeight();
                g.setFont(font);
                switch (nameSubState)
                {
                    case 0:
                    {
                        drawBackground(g, cameraX, cameraY);
                        // The result block is centred vertically: with a 208-pixel screen and a
                        // 14-pixel font, continueY = (208 - 72) / 2 = 68, the time line sits at
                        // 104 and the steps line at 122.
                        final int continueY = (screenHeight - ((fontHeight + 4) << 2) >> 1);
                        g.drawImage(clearedImage, screenWidth >> 1, continueY, Graphics.HCENTER | Graphics.BOTTOM);
                        int textY = continueY + ((fontHeight + 4) << 1);
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("Time: ");
                        appendTime(levelTime, false);
                        g.setColor(0x000000);
                        g.drawString(textBuffer.toString(), (screenWidth >> 1) + 1, textY + 1, Graphics.HCENTER | Graphics.BASELINE);
                        g.setColor(0xFFFFFF);
                        g.drawString(textBuffer.toString(), screenWidth >> 1, textY, Graphics.HCENTER | Graphics.BASELINE);
                        textY += fontHeight + 4;
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("Steps: ");
                        textBuffer.append(levelSteps);
                        g.setColor(0x000000);
                        g.drawString(textBuffer.toString(), (screenWidth >> 1) + 1, textY + 1, Graphics.HCENTER | Graphics.BASELINE);
                        g.setColor(0xFFFFFF);
                        g.drawString(textBuffer.toString(), screenWidth >> 1, textY, Graphics.HCENTER | Graphics.BASELINE);
                        // updateAnimation paints this state once with running set to false, so
                        // that first frame lacks the Continue label; later paints show it.
                        if (running)
                        {
                            g.setFont(font);
                            g.setColor(0x000000);
                            g.drawString("Continue", 3, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                            g.setColor(0xFFFFFF);
                            g.drawString("Continue", 2, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
                        }
                    }
                    break;
                    case 1:
                    {
                        // Header and time lines are placed around the vertical centre, one and a
                        // half and half a font height from it.
                        final int headerY = (screenHeight >> 1) - fontHeight - (fontHeight >> 1);
                        g.setColor(0x000000);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.setColor(0xFE8900);

                        g.drawString("New Best Time!", screenWidth >> 1, headerY, Graphics.HCENTER | Graphics.TOP);
                        final int t_y = (screenHeight >> 1) + fontHeight - (fontHeight >> 1);
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append("Time: ");
                        appendTime(levelTime, false);
                        g.setColor(0xFE8900);
                        g.drawString(textBuffer.toString(), screenWidth >> 1, t_y, Graphics.HCENTER | Graphics.TOP);
                        g.setFont(font);
                        g.setColor(0x000000);
                        g.drawString("Continue", 3, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                        g.setColor(0xFFFFFF);
                        g.drawString("Continue", 2, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
                    }
                    break;
                    // Reached once the name has been entered (nameSubState 2 or more); the screen
                    // stays black until the next tick commits the result.
                    default:
                    {
                        g.setColor(0x000000);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                    }
                }
                break;
            }
            case 8:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawHighscores(g, true);
                // All list and text screens share the five-ring orange frame from drawFrame and a
                // Back label bottom-right.
                drawFrame(0, 0, screenWidth - 1, screenHeight - 1, 0xFF, 0x80, 0, 0x40, 0x20, 0, g);
                g.setColor(0xFFFFFF);
                g.drawString("Back", screenWidth - 6, screenHeight - 6, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            // Nothing is drawn here; the next tick leaves this state for the top-10 list at once.
            case 9:
                break;
            case 10:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawHighscores(g, false);
                drawFrame(0, 0, screenWidth - 1, screenHeight - 1, 0xFF, 0x80, 0, 0x40, 0x20, 0, g);
                g.setColor(0xFFFFFF);
                g.drawString("Back", screenWidth - 6, screenHeight - 6, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 11:
                drawGameView(g, false);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawMenu(g, false);
                break;
            case 12:
            {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (endImage != null)
                {
                    g.drawImage(endImage, screenWidth >> 1, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
                }
                g.setFont(font);
                g.setColor(0x000000);
                g.drawString("Continue", 3, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                g.setColor(0xFFFFFF);
                g.drawString("Continue", 2, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
                break;
            }
            case 13:
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawFrame(0, 0, screenWidth - 1, screenHeight - 1, 0xFF, 0x80, 0, 0x40, 0x20, 0, g);
                // Manual text starts 16 pixels down and shows menuRows lines; the arrows appear
                // only when lines are hidden above or below.
                drawText(g, 16, menuRows);
                if (textScroll > 0)
                {
                    // display the up arrow
                    g.drawImage(arrowUp, screenWidth >> 1, 6, Graphics.HCENTER | Graphics.TOP);
                }
                if (textScroll < lineCount - menuRows)
                {
                    // display the down arrow
                    g.drawImage(arrowDown, screenWidth >> 1, screenHeight - 7, Graphics.HCENTER | Graphics.BOTTOM);
                }
                g.setColor(0xFFFFFF);
                g.drawString("Back", screenWidth - 6, screenHeight - 6, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 14:
            {
                g.setFont(font);
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawFrame(0, 0, screenWidth - 1, screenHeight - 1, 0xFF, 0x80, 0, 0x40, 0x20, 0, g);
                // Icons are 16 pixels wide plus a 2-pixel gap, centred: two icons need 36 pixels,
                // so on a 176-pixel screen the first icon starts at x = 70.
                int t_x = ((helpRows << 4) + (helpRows << 1));
                t_x = screenWidth - t_x >> 1;
                for (int counter = 0; counter < helpRows; counter++)
                {
                    final byte t_b = helpIcons[helpPage][counter];
                    g.setClip(t_x, 7, 16, 16);
                    // The tile number gives the position in the tileset, eight tiles per row: tile
                    // 19 lies in row 2 and column 3, so the image is shifted by 48 pixels left and
                    // 32 up behind the 16x16 clip.
                    final int t_y = (t_b >> 3) << 4;
                    g.drawImage(tileset, t_x - ((t_b - ((t_b >> 3) << 3)) << 4), 7 - t_y, Graphics.LEFT | Graphics.TOP);
                    t_x += 18;
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                // Help text starts below the icon row at y = 33, so it gets one line fewer than
                // the manual.
                drawText(g, 33, menuRows - 1);
                if (textScroll > 0)
                {
                    g.drawImage(arrowUp, screenWidth >> 1, 24, Graphics.HCENTER | Graphics.TOP);
                }
                if (textScroll < lineCount - (menuRows - 1))
                {
                    g.drawImage(arrowDown, screenWidth >> 1, screenHeight - 7, Graphics.HCENTER | Graphics.BOTTOM);
                }
                if (helpPage > 0)
                {
                    g.drawImage(arrowLeft, 6, 15, Graphics.LEFT | Graphics.VCENTER);
                }
                if (helpPage < 9)
                {
                    g.drawImage(arrowRight, screenWidth - 7, 15, Graphics.RIGHT | Graphics.VCENTER);
                }
                g.setColor(0xFFFFFF);
                g.drawString("Back", screenWidth - 6, screenHeight - 6, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
//-----------------------------------------------------------------
            case 15:
            {
                g.setFont(font);
                // The whole keyboard is redrawn only when marked dirty; otherwise just the
                // previous and the current key and the name line are updated.
                if (keyboardDirty)
                {
                    keyboardDirty = false;
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xFE8900);
                    int t_col = 0;
                    int t_x = keyboardX;
                    int t_y = keyboardY + (keyCellHeight << 1);
                    char t_c;
                    // 37 keys in reading order: indices 0..25 are A to Z, 26 is the space key and
                    // 27..36 are the digits 0 to 9, laid out keysPerRow per row.
                    for (int counter = 0; counter < 37; counter++)
                    {
                        if (counter < 26)
                        {
                            t_c = (char)('A' + counter);
                        }
                        else if (counter == 26)
                        {
                            t_c = ' ';
                        }
                        else
                        {
                            t_c = (char)('0' + (counter - 27));
                        }
                        // draw character-centered
                        g.drawChar(t_c,
                                t_x + ((keyCellWidth - font.charWidth(t_c)) >> 1),
                                t_y + 2,
                                Graphics.LEFT | Graphics.TOP);
                        if (counter < 37)
                        {
                            t_col++;
                            if (t_col >= keysPerRow)
                            {
                                t_col = 0;
                                t_x = keyboardX;
                                t_y += keyCellHeight;
                            }
                            else
                            {
                                t_x += keyCellWidth;
                            }
                        }
                    }
                    g.drawString("(press fire to set char)",
                            screenWidth >> 1, t_y + keyCellHeight,
                            Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0x000000);
                    g.drawString("Continue", 3, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                    g.setColor(0xFFFFFF);
                    g.drawString("Continue", 2, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
                    g.setColor(0x000000);
                    g.drawString("Erase", screenWidth - 4, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                    g.setColor(0xFFFFFF);
                    g.drawString("Erase", screenWidth - 3, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
                }
                char t_c;
                // The previously highlighted key is drawn again in the normal colour.
                if (keyLastCol != -1)
                {
                    // redraw the previously selected key unhighlighted
                    g.setColor(0xFE8900);
                    // Row and column turn back into a key index, for example row 1 and column 2
                    // with 13 keys per row give index 15, the letter P.
                    int counter = (keyLastRow * keysPerRow) + keyLastCol;
                    if (counter < 26)
                    {
                        t_c = (char)('A' + counter);
                    }
                    else if (counter == 26)
                    {
                        // The space key is shown as an underscore only while highlighted; drawing
                        // that underscore in black erases it again.
                        t_c = '_';
                        g.setColor(0x000000);
                    }
                    else
                    {
                        t_c = (char)('0' + (counter - 27));
                    }
                    int t_x = keyboardX + (keyLastCol * keyCellWidth);
                    int t_y = keyboardY + (keyCellHeight << 1) + (keyLastRow * keyCellHeight);
                    g.drawChar(t_c,
                            t_x + ((keyCellWidth - font.charWidth(t_c)) >> 1),
                            t_y + 2,
                            Graphics.LEFT | Graphics.TOP);
                    keyLastCol = -1;
                }
                // nameBlink 0..1 draws the highlight white and 2..3 dark orange, which makes the
                // cursor blink.
                if (nameBlink < 2)
                {
                    g.setColor(0xFFFFFF);
                }
                else
                {
                    g.setColor(0xB76300);
                }
                // The highlighted key is drawn last, so it stays on top after the full redraw.
                int counter = (keyCursorRow * keysPerRow) + keyCursorCol;
                if (counter < 26)
                {
                    t_c = (char)('A' + counter);
                }
                else if (counter == 26)
                {
                    t_c = '_';
                }
                else
                {
                    t_c = (char)('0' + (counter - 27));
                }
                int t_x = keyboardX + (keyCursorCol * keyCellWidth);
                int t_y = keyboardY + (keyCellHeight << 1) + (keyCursorRow * keyCellHeight);
                g.drawChar(t_c,
                        t_x + ((keyCellWidth - font.charWidth(t_c)) >> 1),
                        t_y + 2,
                        Graphics.LEFT | Graphics.TOP);
                g.setColor(0x000000);
                // The name band, two key rows high, is cleared on every paint because the
                // characters and the cursor colour change.
                g.fillRect(0, keyboardY, screenWidth, keyCellHeight << 1);
                t_y = keyboardY;
                // The label and the name cells are centred together; each cell is keyCellWidth - 2
                // pixels wide, and six cells are always reserved.
                t_x = screenWidth - font.stringWidth("Name: ") -
                        ((keyCellWidth - 2) * 6);
                t_x >>= 1;
                final int t_refX = t_x + font.stringWidth("Name: ");
                g.setColor(0xFE8900);
                g.drawString("Name: ", t_x, t_y, Graphics.LEFT | Graphics.TOP);
                t_x = t_refX;
                int t_count = 0;
                // Screens 128 pixels wide show and accept five characters; all others show six.
                if (screenWidth == 128)
                {
                    t_count = 5;
                }
                else
                {
                    t_count = 6;
                }

                System.out.println("nane 1");
                for (int counter2 = 0; counter2 < t_count; counter2++)
                {
                    g.setColor(0xFE8900);
                    final int t_width = (keyCellWidth - 2 - font.charWidth(playerName[counter2])) >> 1;
                    g.drawChar(playerName[counter2], t_x + t_width, t_y,
                            Graphics.LEFT | Graphics.TOP);
                    System.out.println("nane 2 :" + playerName[counter2]);
                    // The underline under the cursor position takes the blinking colour; the
                    // others stay orange.
                    if (counter2 == nameCursor)
                    {
                        if (nameBlink < 2)
                        {
                            g.setColor(0xFFFFFF);
                        }
                        else
                        {
                            g.setColor(0xB76300);
                        }
                    }
                    g.drawLine(t_x, t_y + keyCellHeight - 4,
                            t_x + keyCellWidth - 4, t_y + keyCellHeight - 4);
                    t_x += keyCellWidth - 2;
                }

                System.out.println("nane 3");
                break;
            }
//---------------------------------------------------------------------------
            case 16:
            {
                // The quit question is wrapped text inside the frame, with YES on the left soft
                // key and NO on the right.
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawFrame(0, 0, screenWidth - 1, screenHeight - 1, 0xFF, 0x80, 0, 0x40, 0x20, 0, g);
                drawText(g, 16, menuRows);
                if (textScroll > 0)
                {
                    // display the up arrow
                    g.drawImage(arrowUp, screenWidth >> 1, 6, Graphics.HCENTER | Graphics.TOP);
                }
                if (textScroll < lineCount - menuRows)
                {
                    // display the down arrow
                    g.drawImage(arrowDown, screenWidth >> 1, screenHeight - 7, Graphics.HCENTER | Graphics.BOTTOM);
                }
                g.setColor(0xFFFFFF);
                g.drawString("YES", 6, screenHeight - 6, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("NO", screenWidth - 6, screenHeight - 6, Graphics.RIGHT | Graphics.BOTTOM);

                break;
            }
            default:
                break;
        }
    }

    private final void drawGame(final Graphics g, final boolean redrawAll)
    {
        // The map is drawn from the back buffer first; the figure, HUD and overlays follow only
        // when redrawAll is set, otherwise the scene is dimmed for the pause menu.
        drawBackground(g, cameraX, cameraY);
        if (redrawAll)
        {
            drawBobby(g, cameraX, cameraY);
            // clean the clip
            g.setClip(0, 0, screenWidth, screenHeight);
            if (hudVisible)
            {
                // elapsed milliseconds of the level
                long t_milliseconds;
                // While running, the time shown is the stored pausedTime plus the time since
                // clockStart; in any other state only pausedTime is shown, so the display stands
                // still.
                if (gameState == 4)
                {
                    if (useSystemClock == 0)
                    {
                        t_milliseconds = System.currentTimeMillis() - clockStart + pausedTime;
                    }
                    else
                    {
                        t_milliseconds = pausedTime + elapsedSeconds * 1000;
                    }
                }
                else
                {
                    t_milliseconds = pausedTime;
                }
                // Minutes and seconds from milliseconds: 125430 ms gives 2 minutes, and 5430 ms
                // left gives 5 seconds.
                final int t_minute = (int)t_milliseconds / 60 / 1000;
                t_milliseconds %= 60 * 1000;
                // draw HUD (time, targets, keys)
                drawDigits(g, 2, 2, t_minute, 2);
                // Seconds are drawn at x = 20, leaving room for the separator between the two
                // digit pairs.
                final int t_second = (int)t_milliseconds / 1000;
                drawDigits(g, 20, 2, t_second, 2);
                // The separator is the glyph at column 60 of numbersImage (14 - (-46)); during
                // play it shows only on even seconds, so it blinks once per second.
                if ((gameState != 4) || (t_second % 2 == 0))
                {
                    g.setClip(14, 2, 6, 9);
                    g.drawImage(numbersImage, -46, 2, Graphics.LEFT | Graphics.TOP);
                }
                int t_x;
                // hudImage contains, from left, a 23-pixel carrot counter icon, a 17-pixel egg
                // icon, a 21-pixel free-camera icon and three 11-pixel key icons; each draw clips
                // to one section and shifts the image so that section lands on the clip.
                if (!eggMode)
                {
                    t_x = screenWidth - 23 - 2;
                    g.setClip(t_x, 2, 23, 22);
                    g.drawImage(hudImage, t_x, 2, Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    t_x = screenWidth - 17 - 2;
                    g.setClip(t_x, 2, 17, 22);
                    g.drawImage(hudImage, t_x - 23, 2, Graphics.LEFT | Graphics.TOP);
                }
                // The remaining target count is drawn just left of the counter icon.
                t_x -= 14;
                drawDigits(g, t_x, 10, targetsLeft, 2);
                // The free-camera icon is centred at the top while the view is detached from
                // Bobby.
                if (cameraFree)
                {
                    t_x = (screenWidth - 21) >> 1;
                    g.setClip(t_x, 2, 21, 19);
                    g.drawImage(hudImage, t_x - 23 - 17, 2, Graphics.LEFT | Graphics.TOP);
                }
                // draw keys in order
                t_x = screenWidth - 11 - 2;
                if (keyCount1 > 0)
                {
                    g.setClip(t_x, 26, 11, 18);
                    g.drawImage(hudImage, t_x - 23 - 17 - 21, 26, Graphics.LEFT | Graphics.TOP);
                    t_x -= 11 + 2;
                }
                if (keyCount2 > 0)
                {
                    g.setClip(t_x, 26, 11, 18);
                    g.drawImage(hudImage, t_x - 23 - 17 - 21 - 11, 26, Graphics.LEFT | Graphics.TOP);
                    t_x -= 11 + 2;
                }
                if (keyCount3 > 0)
                {
                    g.setClip(t_x, 26, 11, 18);
                    g.drawImage(hudImage, t_x - 23 - 17 - 21 - 11 - 11, 26, Graphics.LEFT | Graphics.TOP);
                }
                // clean the clip
                g.setClip(0, 0, screenWidth, screenHeight);
            }
            // The paused label is drawn with a one-pixel black shadow under white text.
            if (gameState == 5)
            {
                g.setFont(font);
                g.setColor(0x000000);
                g.drawString("Paused", (screenWidth >> 1) + 1,
                        (screenHeight >> 1) + 1, Graphics.HCENTER | Graphics.BASELINE);
                g.setColor(0xFFFFFF);
                g.drawString("Paused", screenWidth >> 1,
                        screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
            }
            else if (showLevelTitle)
            {
                // overlay the level number when starting a level, drawn shaded
                g.setFont(font);
                // Uses the same shadowed text as the paused label, showing the level number.
                g.setColor(0x000000);
                g.drawString("Level " + levelNumber, (screenWidth >> 1) + 1,
                        (screenHeight >> 1) + 1, Graphics.HCENTER | Graphics.BASELINE);
                g.setColor(0xFFFFFF);
                g.drawString("Level " + levelNumber, screenWidth >> 1,
                        screenHeight >> 1, Graphics.HCENTER | Graphics.BASELINE);
                boolean hideLevelTitle = false;
                // The title disappears 2500 ms after the level clock was started; in
                // elapsedSeconds mode clockStart is 0, so the elapsed seconds alone are compared.
                if (useSystemClock == 0)
                {
                    hideLevelTitle = System.currentTimeMillis() - clockStart > 1000 * 2 + 500;
                }
                else
                {
                    hideLevelTitle = (elapsedSeconds * 1000) - clockStart > 1000 * 2 + 500;
                }
                if (hideLevelTitle)
                {
                    showLevelTitle = false;
                }
            }
            // The direction-pad hint appears only while the game accepts input.
            if (running)
            {
                // display the direction-pad
                g.drawImage(arrowDiagonal, 7, screenHeight - 11, Graphics.LEFT | Graphics.TOP);
            }
        }
        else
        {
            // Used for state 6, where the menu is drawn over the dimmed map.
            blendScreen(g);
        }
    }

    private final boolean loadLevel()
    {
        try
        {
            // Builds names like /normal07.blm or /egg12.blm, padding levels below 10 with a
            // leading zero.
            final InputStream t_is = getClass().getResourceAsStream((eggMode ? "/egg" : "/normal") + (levelNumber < 10 ? "0" + levelNumber : "" + levelNumber) + ".blm");
            final DataInputStream t_dis = new DataInputStream(t_is);
            // skip header
            t_dis.skip(4);
            // A level file holds 16 rows of 16 tile bytes after four header bytes; a larger map
            // gets the level centred in it.
            int xOffset = 0, yOffset = 0, t_line = 0;
            // mapTilesX, mapTilesY are the size of tileMap
            // 16 is the size of the level file
            if ((mapTilesY > 16) || (mapTilesX > 16))
            {
                // Offsets centre the 16x16 level: a 20-tile-wide map gets 2 empty columns on the
                // left and 2 on the right.
                xOffset = (mapTilesX - 16) >> 1;
                yOffset = (mapTilesY - 16) >> 1;
                for (int y = 0; y < yOffset; y++)
                {
                    for (int x = 0; x < mapTilesX; x++)
                    {
                        tileMap[y][x] = 0;
                    }
                }
            }
            // Each level row is read straight into the map row at the offset; readFully throws on
            // a short file, which ends in the error alert and a false result.
            for (int y = 0; y < 16; y++, yOffset++)
            {
                // clean the beginning
                for (int x = 0; x < xOffset; x++)
                {
                    tileMap[yOffset][x] = 0;
                }
                // read 16 tiles
                t_dis.readFully(tileMap[yOffset], xOffset, 16);
                // and clear the rest
                t_line = xOffset + 16;
                // Columns right of the level are cleared so nothing from the previous level
                // remains.
                for (int x = t_line; x < mapTilesX; x++)
                {
                    tileMap[yOffset][x] = 0;
                }
            }
            // make sure that the rest of the tile map is cleared out
            for (int y = yOffset; y < mapTilesY; y++)
            {
                // Rows below the level are cleared too; tile 0 is below 18 and so is treated as an
                // obstacle by canMove.
                for (int x = 0; x < mapTilesX; x++)
                {
                    tileMap[y][x] = 0;
                }
            }
            t_is.close();
        }
        catch (final Exception e)
        {
            // Any read error is reported with the level error code and the method returns false.
            e.printStackTrace();
            showError(e.toString(), errorLevel);
            return false;
        }
        return true;
    }

    /**
     * Loads the current levelNumber, finds the start tile, counts targets, resets all per-level
     * state and the clock, and redraws the whole buffer; createBackBuffer must have run before,
     * because drawMapRegion paints into backGraphics.
     */
    private final void startLevel()
    {
        // load level data in tile map
        levelSteps = 0;
        // targetsLeft is counted again from the loaded map below.
        targetsLeft = 0;
        hudVisible = true;
        cameraFree = false;
        loadLevel();
        for (int counter1 = 0; counter1 < mapTilesY; counter1++)
        {
            for (int counter2 = 0; counter2 < mapTilesX; counter2++)
            {
                byte t_b = tileMap[counter1][counter2];
                // Tile 21 marks the start; if several occur, the last one in reading order wins.
                if (t_b == 21)
                {
                    // start position
                    bobbyCol = counter2;
                    bobbyRow = counter1;
                    // Bobby's pixel position is the centre of his tile: column 3 gives 3 * 16 + 8
                    // = 56.
                    bobbyPixelX = (bobbyCol << 4) + 8;
                    bobbyPixelY = (bobbyRow << 4) + 8;
                }
                else if (!eggMode)
                {
                    // carrots
                    if (t_b == 19)
                    {
                        // In carrot mode only carrots count as targets, in egg mode only empty
                        // nests.
                        targetsLeft++;
                    }
                }
                else
                {
                    // empty nests
                    if (t_b == 45)
                    {
                        targetsLeft++;
                    }
                }
            }
        }
        // center the view at Bobby's position
        clampCamera();
        // The camera is placed before the buffer is drawn so the first drawMapRegion covers the
        // right area.
        System.gc();
        // reset variables
        bobbyPose = 6;
        // Pose 6 with animForward false and animFrame 9 plays the fade-in backwards until
        // updateAnimation turns Bobby to face the player.
        animForward = false;
        animFrame = 9;
        moveSteps = 0;
        onConveyor = false;
        justMoved = false;
        idleTicks = 0;
        // The first 16 ticks of a level only animate conveyors, and pendingAction -1 means nothing
        // follows that pause.
        transitionTimer = 16;
        pendingAction = -1;
        keyCount1 = keyCount2 = keyCount3 = 0;
        // -1 clears any trap, rotary stone or nest still pending from the previous attempt.
        trapCol = rotaryCol = nestCol = -1;
        conveyorPhase = 3;
        finishPhase = 0;
        conveyorToggled = false;
        // force a redraw of all buffer tiles
        for (int y = 0; y < bufferTilesY; y++)
        {
            // Setting every cell to -1 makes updateTileCache repaint all tiles, since the buffer
            // still shows the previous level.
            for (int x = 0; x < bufferTilesX; x++)
            {
                bufferTiles[y][x] = -1;
            }
        }
        // Paints every tile in view into the buffer.
        drawMapRegion(cameraX, cameraY);
        // reset the clock
        pausedTime = 0;
        // Clock reset for the new attempt; paused time from an earlier attempt was already added
        // to totalTime by updateLevelTime.
        if (useSystemClock == 0)
        {
            clockStart = System.currentTimeMillis();
        }
        else
        {
            clockStart = 0;
        }
        // elapsedSeconds is reset in both clock modes.
        elapsedSeconds = 0;
        running = true;
        showLevelTitle = true;
    }

    /**
     * Centres the view on Bobby within the map: Bobby at pixel x 56 with a 176-pixel view gives 56
     * - 88 = -32, clamped to 0; near the right edge the value is cut to maxCameraX.
     */
    final private void clampCamera()
    {
        // only clamp the camera if it is not under the free camera control
        if (!cameraFree)
        {
            // center camera position on Bobby
            cameraX = bobbyPixelX - (viewWidth >> 1);
            cameraY = bobbyPixelY - (viewHeight >> 1);
            if (cameraX < 0)
            {
                cameraX = 0;
            }
            else if (cameraX > maxCameraX)
            {
                cameraX = maxCameraX;
            }
            if (cameraY < 0)
            {
                cameraY = 0;
            }
            else if (cameraY > maxCameraY)
            {
                cameraY = maxCameraY;
            }
        }
    }

    /**
     * Draws exactly two digits right to left from numbersImage, where digit d starts at column d *
     * 6; the digits argument is not read, and values of 100 or more show only their last two
     * digits (125 shows 25).
     */
    private final void drawDigits(final Graphics g, int x, final int y, int value, final int digits)
    {
        int divisor = 10;
        int mod = 1;
        // x is moved to the right-hand digit first.
        x += 6;
        // display two digits, starting from the right
        for (int counter = 0; counter < 2; counter++)
        {
            g.setClip(x, y, 6, 9);
            // For value 37 the first pass takes (37 % 10) / 1 = 7 and shifts the strip 42 pixels
            // left; the second pass takes (37 % 100) / 10 = 3.
            g.drawImage(numbersImage, x - ((value % divisor) / mod) * 6, y, Graphics.LEFT | Graphics.TOP);
            x -= 6;
            mod = divisor;
            divisor *= 10;
        }
    }

    // packs milliseconds as minutes << 16 | seconds << 8 | hundredths
    private static int packTime(final int value)
    {
        // Packs milliseconds as minutes << 16 | seconds << 8 | hundredths, so packed values
        // compare in the same order as times: 125430 ms becomes minutes 2, seconds 5 and
        // hundredths 43.
        return (value / 1000 / 60 << 16) |
                ((value % (1000 * 60) / 1000) << 8) |
                (value % 1000 / 10);
    }

    /**
     * Draws the current pose frame centred on Bobby's pixel position minus the camera; frames sit
     * side by side in one image and are picked by a clip.
     */
    private final void drawBobby(final Graphics g, final int t_x, final int t_y)
    {
        // Walk, idle and fade frames are 18x25 pixels, with the feet 17 pixels below the top of
        // the frame.
        if (bobbyPose != 5)
        {
            // Screen position of the frame's top-left corner: the tile centre minus 9 horizontally
            // and 17 vertically, minus the camera.
            final int t_bobbyPixelX = bobbyPixelX - 9 - t_x;
            final int t_bobbyPixelY = bobbyPixelY - 17 - t_y;
            g.setClip(t_bobbyPixelX, t_bobbyPixelY, 18, 25);
            // animFrame * 18 selects the column: frame 3 shifts the image 54 pixels left.
            g.drawImage(bobbyFrames[bobbyPose],
                    t_bobbyPixelX - ((animFrame << 4) + (animFrame << 1)),
                    t_bobbyPixelY,
                    Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            // the death animation uses larger frames
            final int t_bobbyPixelX = bobbyPixelX - 11 - t_x;
            // Death frames are 22x27 pixels and need a larger offset from the centre.
            final int t_bobbyPixelY = bobbyPixelY - 19 - t_y;
            g.setClip(t_bobbyPixelX, t_bobbyPixelY, 22, 27);
            // (16 + 8 - 2) * animFrame is animFrame * 22: frame 3 shifts the image 66 pixels left.
            g.drawImage(bobbyFrames[bobbyPose],
                    t_bobbyPixelX - ((animFrame << 4) + (animFrame << 3) - (animFrame << 1)),
                    t_bobbyPixelY,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    // rotates the tile according to the properties
    final private static byte rotateTile(final byte tileNr)
    {
        // Rotation cycle: 22 and 23 swap, 28 and 29 swap, 24 to 27 step one further with 27
        // wrapping to 24; all other tiles come back unchanged, so the whole map can be passed
        // through.
        if (tileNr == 23)
        {
            return 22;
        }
        else if (tileNr == 22)
        {
            return 23;
        }
        else if (tileNr == 28)
        {
            return 29;
        }
        else if (tileNr == 29)
        {
            return 28;
        }
        else if ((tileNr >= 24) && (tileNr <= 27))
        {
            // For example tile 26 becomes 27, and 27 becomes 28, which is then replaced by 24.
            byte newTile = (byte)(tileNr + 1);
            if (newTile > 27)
            {
                newTile = 24;
            }
            return newTile;
        }
        else
        {
            return tileNr;
        }
    }

    /**
     * Checks a step of one tile from Bobby's current tile: obstacles, entry and exit sides of
     * rotary stones, conveyor direction, locks without a key and filled nests can each refuse it.
     */
    private final boolean canMove(final int deltaX, final int deltaY)
    {
        // check if the specified tile can be walked on
        boolean result = true;
        // The target is read before any rule, so deltaX and deltaY must be -1, 0 or 1, with only
        // one of them non-zero.
        final byte tileNr = tileMap[bobbyRow + deltaY][bobbyCol + deltaX];
        // immediate obstacle
        if (tileNr < 18)
        {
            // Tile numbers below 18 are walls and other blocking tiles.
            result = false;
        }
        else
        {
            // The current tile matters too, because a rotary stone also limits the sides by which
            // it can be left.
            final byte curTile = tileMap[bobbyRow][bobbyCol];
            // rotary stones: entry sides of the target tile
            if (tileNr == 28)
            {
                // 28 lets Bobby enter only horizontally, 29 only vertically.
                result = (deltaX != 0);
            }
            else if (tileNr == 29)
            {
                result = (deltaY != 0);
            }
            else if (tileNr == 24)
            {
                // 24 to 27 each accept two entry directions: 24 moving left or up, 25 right or up,
                // 26 right or down, 27 left or down.
                result = (deltaX == -1) || (deltaY == -1);
            }
            else if (tileNr == 25)
            {
                result = (deltaX == 1) || (deltaY == -1);
            }
            else if (tileNr == 26)
            {
                result = (deltaX == 1) || (deltaY == 1);
            }
            else if (tileNr == 27)
            {
                result = (deltaX == -1) || (deltaY == 1);
            }
            // Each rule group ends early on false so a later group cannot turn a refusal back into
            // true.
            if (!result)
            {
                return false;
            }
            // rotary stones: exit sides of the current tile
            if (curTile == 28)
            {
                // Exit rules mirror the entry rules: 28 is left only horizontally, 29 only
                // vertically.
                result = (deltaX != 0);
            }
            else if (curTile == 29)
            {
                result = (deltaY != 0);
            }
            else if (curTile == 24)
            {
                // 24 can be left moving right or down, that is, back through the sides it was
                // entered by.
                result = (deltaX == 1) || (deltaY == 1);
            }
            else if (curTile == 25)
            {
                result = (deltaX == -1) || (deltaY == 1);
            }
            else if (curTile == 26)
            {
                result = (deltaX == -1) || (deltaY == -1);
            }
            else if (curTile == 27)
            {
                result = (deltaX == 1) || (deltaY == -1);
            }
            if (!result)
            {
                return false;
            }
            // conveyors cannot be entered against their direction
            if (tileNr == 40)
            {
                // A conveyor moving one way cannot be entered against it: 40 carries left and
                // refuses a step to the right, 41 carries right, 42 up and 43 down.
                result = deltaX != 1;
            }
            else if (tileNr == 41)
            {
                result = deltaX != -1;
            }
            else if (tileNr == 42)
            {
                result = deltaY != 1;
            }
            else if (tileNr == 43)
            {
                result = deltaY != -1;
            }
            if (!result)
            {
                return false;
            }
            // check for locks/keys
            if (tileNr == 33)
            {
                // Locks 33, 35 and 37 need at least one key of the matching count.
                result = keyCount1 > 0;
            }
            else if (tileNr == 35)
            {
                result = keyCount2 > 0;
            }
            // This check is not chained with else to the ones above, but for any other tile it
            // leaves result unchanged.
            if (tileNr == 37)
            {
                result = keyCount3 > 0;
            }
            if (!result)
            {
                return false;
            }
            // 46 is a nest already filled with eggs and can never be crossed again.
            if (tileNr == 46)
            {
                // filled nest, forbidden to pass
                result = false;
            }
        }
        return result;
    }

    /**
     * Moves Bobby's pixel position by 2 while walking in play and 1 on the title screen, and
     * reduces moveSteps by the same amount; a 16-pixel tile therefore takes 8 ticks in play.
     */
    private final void moveBobby(final boolean walking)
    {
        // During the exit fade (pose 6) the direction comes from previousPose, so Bobby keeps
        // sliding onto the exit tile while fading.
        int pose = bobbyPose;
        final int t_speed = (walking ? 2 : 1);
        moveSteps -= t_speed;
        // The idle pose 4 falls to the default branch and does not move.
        if (bobbyPose == 6)
        {
            pose = previousPose;
        }
        switch (pose)
        {
            case 0:
                // left
                bobbyPixelX -= t_speed;
                break;
            case 1:
                // right
                bobbyPixelX += t_speed;
                break;
            case 2:
                // up
                bobbyPixelY -= t_speed;
                break;
            case 3:
                // down
                bobbyPixelY += t_speed;
                break;
            default:
                break;
        }
    }

    private final void updateAnimation()
    {
        // animate Bobby
        switch (bobbyPose)
        {
            // The idle animation swings between frames 0 and 2: starting at 0 forward, it shows 1,
            // 2, 1, 0, 1, 2 and so on.
            case 4:
                // "idle"  animation
                if (animForward)
                {
                    // Reaching 3 turns the direction around and shows frame 1.
                    animFrame++;
                    if (animFrame >= 3)
                    {
                        animForward = false;
                        animFrame = 1;
                    }
                }
                else
                {
                    // Going below 0 turns the direction around again and shows frame 1.
                    if (--animFrame < 0)
                    {
                        animForward = true;
                        animFrame = 1;
                    }
                }
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                // any orientation of walking
                if ((moveSteps == 0) || onConveyor)
                {
                    // no animation if stopped
                    break;
                }
                // While walking, frames cycle 0..7; a stopped Bobby or a conveyor ride keeps the
                // current frame.
                animFrame = (animFrame + 1) & 7;
                break;
            case 5:
                // death animation
                animFrame++;
                // After frames 0..7 the last frame stays, and the 32-tick transition starts;
                // tick() then skips this method until the timer runs out and pendingAction runs.
                if (animFrame >= 8)
                {
                    // last frame stays
                    animFrame = 7;
                    transitionTimer = 32;
                }
                break;
            case 6:
                // fading animation
                if (animForward)
                {
                    // From -1 upwards the fade-out shows ten frames; only when animFrame reaches 9
                    // does the level end.
                    animFrame++;
                    if (animFrame < 9)
                    {
                        break;
                    }
                    // set level-complete state
                    nameSubState = 0;

                    // Carrot mode has 30 levels and egg mode 20.
                    int levelCount = 0;
                    if (eggMode)
                    {
                        levelCount = 20;
                    }
                    else
                    {
                        levelCount = 30;
                    }
                    // save the progress, or clear it after the last level
                    if (levelNumber < levelCount)
                    {
                        // saveGame stores levelNumber + 1, so loading later starts at the level
                        // after this one; after the last level the save record is cleared instead.
                        saveGame(1);
                    }
                    else
                    {
                        clearSavedGame();
                    }
                    // running is false during this one forced paint, which hides the Continue
                    // label in that first frame of state 7.
                    gameState = 7;
                    running = false;
                    repaint();
                    serviceRepaints();
                    running = true;
                }
                else
                {
                    // Fade-in counts down from 9; below 0 Bobby stands facing down on frame 3 and
                    // becomes controllable, since tick accepts input only for poses up to 4.
                    if (--animFrame < 0)
                    {
                        bobbyPose = 3;
                        animFrame = 3;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called once per tick in play, so conveyors and the opened exit advance one frame every
     * second tick; redrawTiles repaints those tiles in place in the back buffer.
     */
    private final void animateConveyors()
    {
        // animate conveyors and the finish tile on every second call
        if (!conveyorToggled)
        {
            // Phase cycles 0, 1, 2, 3, 0; each frame is 16 pixels further right in the conveyor
            // image.
            conveyorPhase = (conveyorPhase + 1) & 3;
            redrawTiles((byte)42);
            redrawTiles((byte)43);
            redrawTiles((byte)41);
            redrawTiles((byte)40);
            // The exit only animates once all targets are done, which is also when drawTile
            // switches it to finishTile.
            if (targetsLeft == 0)
            {
                finishPhase = (finishPhase + 1) & 3;
                redrawTiles((byte)44);
            }
            conveyorToggled = true;
        }
        else
        {
            conveyorToggled = false;
        }
    }

    private final void drawTile(final byte tileNr, final int x, final int y)
    {
        // draw at specified position
        backGraphics.setClip(x, y, 16, 16);
        // Everything is painted into the back buffer through a 16x16 clip at the cell position, so
        // neighbouring cells stay untouched.
        int t_y;
        // An exit with targets left is drawn from the tileset like any other tile.
        if (tileNr == 44 && targetsLeft == 0)
        {
            // opened exit
            t_y = finishPhase << 4;
            backGraphics.drawImage(finishTile, x - t_y, y, Graphics.LEFT | Graphics.TOP);
        }
        else if ((tileNr >= 40) && (tileNr <= 43))
        {
            // conveyor tiles (handled in image)
            t_y = conveyorPhase << 4;
            // Conveyor images are indexed by tile number minus 40 and hold four 16-pixel frames
            // side by side.
            backGraphics.drawImage(conveyorTiles[tileNr - 40], x - t_y, y, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            // "normal" tiles
            t_y = tileNr >> 3;
            // Tileset column is the tile number modulo 8 and row the number divided by 8: tile 42
            // would be column 2 and row 5, but conveyors never reach this branch.
            int t_x = (tileNr - (t_y << 3)) << 4;
            t_y <<= 4;
            // The image is shifted so the wanted tile falls exactly under the clip.
            backGraphics.drawImage(tileset, x - t_x, y - t_y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Walks every map tile in view and lets updateTileCache repaint each buffer cell that does not
     * hold that tile yet; with wrapView, columns from cameraX >> 4 to viewTilesX further are
     * covered.
     */
    private final void drawMapRegion(final int startX, final int startY)
    {
        // draw all tiles contained in the view
        int startColumn = (startX >> 4) - (wrapView ? 0 : 1);
        // Without wrapping one more tile is taken on each side; with wrapping the ranges start at
        // the tiles under the camera.
        int startRow = (startY >> 4) - (wrapView ? 0 : 1);
        int endColumn = startColumn + viewTilesX + (wrapView ? 0 : 1);
        int endRow = startRow + viewTilesY + (wrapView ? 0 : 1);
        // Ranges are clipped to the map: with cameraX 80 and 11 view tiles, columns 5 to 16 are
        // asked for and 16 is cut to 15.
        if (startColumn < 0)
        {
            startColumn = 0;
        }
        if (endColumn >= mapTilesX)
        {
            endColumn = mapTilesX - 1;
        }
        if (startRow < 0)
        {
            startRow = 0;
        }
        if (endRow >= mapTilesY)
        {
            endRow = mapTilesY - 1;
        }
        // The first buffer cell follows the torus mapping: column 5 goes to cell 5 % 12 = 5.
        int bufferCol = startColumn % bufferTilesX;
        int bufferRow = startRow % bufferTilesY;
        // now loop through map and buffer, and check if they match - update
        // buffers on demand
        for (int tileRow = startRow, firstBufferCol = bufferCol;
                tileRow <= endRow; tileRow++)
        {
            // Each map row starts again at the same buffer column, and the buffer column wraps to
            // 0 past its last cell.
            bufferCol = firstBufferCol;
            for (int tileCol = startColumn; tileCol <= endColumn; tileCol++)
            {
                // Only changed cells are repainted, so a full pass costs little when the buffer
                // already matches.
                updateTileCache(tileCol, tileRow, bufferCol, bufferRow);
                if (++bufferCol >= bufferTilesX)
                {
                    bufferCol = 0;
                }
            }
            if (++bufferRow >= bufferTilesY)
            {
                bufferRow = 0;
            }
        }
    }

    /**
     * Repaints every buffer cell that currently shows the given tile; the animations use it
     * because their frame changes without the tile number changing.
     */
    private final void redrawTiles(final byte tileNr)
    {
        for (int tileRow = 0; tileRow < bufferTilesY; tileRow++)
        {
            for (int tileCol = 0; tileCol < bufferTilesX; tileCol++)
            {
                if (bufferTiles[tileRow][tileCol] == tileNr)
                {
                    drawTile(tileNr, tileCol << 4, tileRow << 4);
                }
            }
        }
    }

    /**
     * Compares the tile stored for a buffer cell with the map and repaints on mismatch; it returns
     * 1 for a repaint and 0 otherwise, which the border update in tick() adds up.
     */
    final private int updateTileCache(final int x, final int y, final int bufX, final int bufY)
    {
        // check if tile cache is up to date and update it if necessary
        final byte curTile = tileMap[y][x];
        if (bufferTiles[bufY][bufX] == curTile)
        {
            return 0;
        }
        bufferTiles[bufY][bufX] = curTile;
        drawTile(curTile, bufX << 4, bufY << 4);
        return 1;
    }

    private final void drawBackground(final Graphics g, final int startX, final int startY)
    {
        // Nothing is drawn while the back buffer is absent, for example on the title screen.
        if (backBuffer != null)
        {
            // draws the view buffer (including wraparounds)
            boolean wrapH = false, wrapV = false;
            // Camera position inside the buffer torus: with cameraX 80 and a 192-pixel buffer the
            // buffer x is 80.
            final int bufferX = startX % bufferWidth;
            final int bufferY = startY % bufferHeight;
            // When the view runs past the buffer edge, the missing part comes from the start of
            // the buffer: 80 + 176 = 256 is more than 192, so a second copy is drawn at 192 - 80 =
            // 112.
            if (bufferX + viewWidth > bufferWidth)
            {
                wrapH = true;
            }
            if (bufferY + viewHeight > bufferHeight)
            {
                wrapV = true;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            // The first copy places the buffer point under the camera at the screen's top-left
            // corner.
            g.drawImage(backBuffer, -bufferX, -bufferY, Graphics.LEFT | Graphics.TOP);
            // now draw the missing buffer screens (if necessary)
            if (wrapH)
            {
                // The copy to the right fills the part of the view past the buffer's right edge.
                g.drawImage(backBuffer, bufferWidth - bufferX, -bufferY, Graphics.LEFT | Graphics.TOP);
            }
            if (wrapV)
            {
                // The copy below does the same for the bottom edge.
                g.drawImage(backBuffer, -bufferX, bufferHeight - bufferY, Graphics.LEFT | Graphics.TOP);
            }
            if (wrapH && wrapV)
            {
                // When both edges are crossed, the corner needs a fourth copy.
                g.drawImage(backBuffer, bufferWidth - bufferX, bufferHeight - bufferY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

//--------------------------Ticker---------------------------------------
    public final boolean tick()
    {
        // Any exception inside a state is caught below so that the caller's loop keeps running;
        // the alert shows the error.
        try
        {
            // program state behaviour
            switch (gameState)
            {
                // state: initial
                case 0:
                    // Starts a GameThread with this screen and moves to state 1, so this branch
                    // runs once.
                    gameState = 1;
                    System.gc();
                    // State 1 only redraws the loading screen; it ends when gameState is changed
                    // elsewhere, as initialize does through showTitle.
                    new GameThread(this).start();
                    return true;
                // state: loading, wait until the loading thread is done
                case 1:
                {
                    // blinkOn toggles every tick, so the walking frame advances on every second
                    // tick.
                    if (!blinkOn)
                    {
                        loadingFrame = (loadingFrame + 1) & 7;
                    }
                    // Repaints only when the frame advanced or loadProgress changed since the last
                    // repaint.
                    if (!blinkOn || (loadProgress != lastProgress))
                    {
                        lastProgress = loadProgress;
                        repaint();
                        serviceRepaints();
                    }
                    blinkOn = !blinkOn;
                }
                break;
                // state: title screen, Bobby walking around
                case 2:
                {
                    // Select on the title screen opens the main menu; fire was already turned into
                    // Select by keyPressed.
                    if (softLeftPressed)
                    {
                        softLeftPressed = false;
                        showMainMenu();
                        return true;
                    }
                    // The animation runs every tick; the fade-in from showTitle leaves pose 6
                    // after ten ticks.
                    updateAnimation();
                    // Walking and idling start only after the fade-in has finished.
                    if (bobbyPose <= 4)
                    {
                        // moveSteps here is a pixel distance moved at one pixel per tick.
                        if (moveSteps != 0)
                        {
                            // move smoothly towards the destination position
                            moveBobby(false);
                            return true;
                        }
                        else
                        {
                            // do some idle animations
                            if (spawnTimer <= 0)
                            {
                                // spawnTimer -1 means a walk just ended: Bobby turns to the front
                                // and a random wait is chosen.
                                if (spawnTimer == -1)
                                {
                                    // rotate to front
                                    spawnTimer = (((random.nextInt() % 6) + 1) << 5);
                                    // nextInt() % 6 lies in -5..5, so the wait (value + 1) * 32
                                    // lies in -128..192; taking the absolute value gives 0 to 192
                                    // ticks in steps of 32, and 0 starts the next walk at once.
                                    if (spawnTimer < 0)
                                    {
                                        spawnTimer = -spawnTimer;
                                    }
                                    // Frame 3 of the down pose is the standing front view.
                                    animFrame = 3;
                                    bobbyPose = 3;
                                    return true;
                                }
                                // determine random position
                                spawnX = ((random.nextInt() % ((screenWidth - 20) >> 1)) << 1) + 10;
                                if (spawnX < 0)
                                {
                                    spawnX = -spawnX;
                                }
                                // Bobby turns towards the target, and moveSteps becomes the pixel
                                // distance to it.
                                if (bobbyPixelX < spawnX)
                                {
                                    bobbyPose = 1;
                                    moveSteps = spawnX - bobbyPixelX;
                                }
                                else
                                {
                                    bobbyPose = 0;
                                    moveSteps = bobbyPixelX - spawnX;
                                }
                                animFrame = 3;
                                // Marks that a walk is under way, so the turn to the front follows
                                // once moveSteps reaches 0.
                                spawnTimer = -1;
                                idleTicks = 0;
                                return true;
                            }
                            else
                            {
                                // increase to next timer step
                                spawnTimer--;
                                // After 64 ticks of waiting the idle animation starts; it runs
                                // until the next walk.
                                if ((bobbyPose != 4) && (++idleTicks >= 8 << 3))
                                {
                                    // scratch head and look around
                                    bobbyPose = 4;
                                    animFrame = 0;
                                    animForward = true;
                                    return true;
                                }
                            }
                        }
                    }
                    return true;
                }
                // state: main menu
                case 3:
                {
                    int t_state;
                    // handleMenuInput returns -1 for Back, -2 when nothing was chosen, and
                    // otherwise the item index.
                    if ((t_state = handleMenuInput()) == -1)
                    {
                        showTitle(false);
                    }
                    else if (t_state >= 0)
                    {
                        // Menu entries are recognised by their labels, which must match the
                        // strings set in showMainMenu.
                        if (menuItems[t_state].equals("Load Game"))
                        {
                            // With saves in both modes the player picks the mode first; otherwise
                            // the existing save is loaded directly.
                            if ((savedLevel != 0) && (savedEggLevel != 0))
                            {
                                showModeMenu(GameScreen.MODE_LOAD);
                            }
                            else
                            {
                                // At least one save exists when Load Game is listed, so the egg
                                // values are used when no carrot save exists.
                                if (savedLevel != 0)
                                {
                                    eggMode = false;
                                    levelNumber = savedLevel;
                                    totalTime = savedTime;
                                    totalSteps = savedSteps;
                                }
                                else
                                {
                                    eggMode = true;
                                    levelNumber = savedEggLevel;
                                    totalTime = savedEggTime;
                                    totalSteps = savedEggSteps;
                                }
                                // stop the jingle first
                                stopSound();
                                // levelComplete is reset so that quitting before finishing any
                                // level does not enter the top-10 list.
                                musicStarted = false;
                                levelComplete = false;
                                // The back buffer must exist before startLevel paints the map into
                                // it.
                                createBackBuffer();
                                startLevel();
                                gameState = 4;
                            }
                        }
                        else if (menuItems[t_state].equals("New Game"))
                        {
                            // The mode menu records the action and runs it once a mode is chosen.
                            showModeMenu(GameScreen.MODE_NEW);
                        }
                        else if (menuItems[t_state].equals("Top 10 Highscore"))
                        {
                            showModeMenu(GameScreen.MODE_HIGHSCORES);
                        }
                        else if (menuItems[t_state].equals("Top level times"))
                        {
                            showModeMenu(GameScreen.MODE_LEVELTIMES);
                        }
                        else if (menuItems[t_state].startsWith("Sound"))
                        {
                            // toggle sound option
                            soundEnabled = !soundEnabled;
                            // Turning sound off stops the running music; turning it on restarts
                            // the looped music (effect 3).
                            if (!soundEnabled)
                            {
                                // stop sound immediately
                                stopSound();
                                musicStarted = false;
                            }
                            else
                            {
                                // kick off music playing
                                playSound(3, true);
                                musicStarted = true;
                            }
                            // The option is stored at once, so it survives a restart.
                            saveOptions();
                            // change the menu text
                            menuItems[t_state] = (soundEnabled ? "Sound: on" : "Sound: off");
                            // The menu label is updated in place and repainted because the menu
                            // stays open.
                            repaint();
                            serviceRepaints();
                        }
                        else if (menuItems[t_state].equals("Manual"))
                        {
                            showText(manualText);
                        }
                        else if (menuItems[t_state].equals("Credits"))
                        {
                            showText(creditsText);
                        }
                        else if (menuItems[t_state].equals("Quit Game"))
                        {
                            // ask first: YES in the quit menu ends the program
                            textToWrap = "Quit Game?";
                            // The quit screen reuses the wrapped-text display; YES there ends the
                            // program and NO returns to the main menu.
                            wrapText();
                            gameState = 16;
                            repaint();
                            serviceRepaints();
                        }
                    }
                }
                break;
                // state: game
                case 4:
                {
                    // While the transition timer runs, only conveyors animate and no input is
                    // read.
                    if (transitionTimer > 0)
                    {
                        // Called once here; the early return below skips the second call at the
                        // end of this state.
                        animateConveyors();
                        // The action runs on the tick the timer reaches 0.
                        if (--transitionTimer == 0)
                        {
                            // pendingAction says what follows the pause: 0 restarts the level, 1
                            // ends the game through checkTopTen, and -1, set by startLevel, does
                            // nothing.
                            switch (pendingAction)
                            {
                                // 0 restarts the level after death or Restart, 1 ends the run
                                // after Quit; startLevel sets -1 so its own 16-tick pause does
                                // nothing.
                                case 0:
                                    startLevel();
                                    break;
                                case 1:
                                    System.out.println("quit");
                                    checkTopTen();
                                    break;
                                default:
                                    break;
                            }
                        }
                        return true;
                    }
                    // The camera before this tick, to detect below whether border tiles need
                    // updating.
                    final int tx = cameraX;
                    final int ty = cameraY;
                    // Select opens the pause menu only while input is accepted, so it does nothing
                    // during death or exit animations.
                    if (running && softLeftPressed)
                    {
                        System.out.println("pause app");
                        softLeftPressed = false;
                        showPauseMenu();
                        return true;
                    }
                    // check for Bobby's input when Bobby stopped at a tile
                    if (bobbyPose <= 4 && moveSteps == 0)
                    {
                        // check the tile he is standing on
                        final byte tileNr = tileMap[bobbyRow][bobbyCol];
                        // was Bobby carried by a conveyor before?
                        final boolean t_wasOnConveyor = onConveyor;
                        // conveyors carry Bobby on
                        onConveyor = true;
                        // Standing on a conveyor whose next tile is free, Bobby keeps riding;
                        // after at least one ride step, a pressed side direction with a free side
                        // tile lets him step off sideways instead.
                        if (tileNr == 40 && canMove(-1, 0))
                        {
                            // The side exit needs t_wasOnConveyor, so it is not offered on the
                            // tick Bobby first arrives on the belt.
                            if ((t_wasOnConveyor &&
                                    upPressed &&
                                    canMove(0, -1)))
                            {
                                // leave the conveyor sideways
                                onConveyor = false;
                            }
                            else if ((t_wasOnConveyor &&
                                    downPressed &&
                                    canMove(0, 1)))
                            {
                                onConveyor = false;
                            }
                            else
                            {
                                // The ride moves Bobby one tile in the belt's direction and turns
                                // him that way.
                                bobbyCol -= 1;
                                bobbyPose = 0;
                            }
                        }
                        else if (tileNr == 41 && canMove(1, 0))
                        {
                            if ((t_wasOnConveyor &&
                                    upPressed &&
                                    canMove(0, -1)))
                            {
                                onConveyor = false;
                            }
                            else if ((t_wasOnConveyor &&
                                    downPressed &&
                                    canMove(0, 1)))
                            {
                                onConveyor = false;
                            }
                            else
                            {
                                bobbyCol += 1;
                                bobbyPose = 1;
                            }
                        }
                        else if (tileNr == 42 && canMove(0, -1))
                        {
                            if ((t_wasOnConveyor &&
                                    leftPressed &&
                                    canMove(-1, 0)))
                            {
                                onConveyor = false;
                            }
                            else if ((t_wasOnConveyor &&
                                    rightPressed &&
                                    canMove(1, 0)))
                            {
                                onConveyor = false;
                            }
                            else
                            {
                                bobbyRow -= 1;
                                bobbyPose = 2;
                            }
                        }
                        else if (tileNr == 43 && canMove(0, 1))
                        {
                            if ((t_wasOnConveyor &&
                                    leftPressed &&
                                    canMove(-1, 0)))
                            {
                                onConveyor = false;
                            }
                            else if ((t_wasOnConveyor &&
                                    rightPressed &&
                                    canMove(1, 0)))
                            {
                                onConveyor = false;
                            }
                            else
                            {
                                bobbyRow += 1;
                                bobbyPose = 3;
                            }
                        }
                        else
                        {
                            // No conveyor applies, or the belt's next tile is blocked, so normal
                            // walking decides.
                            onConveyor = false;
                        }
                        // t_moving records whether a step started on this tick.
                        boolean t_moving = false;
                        // A conveyor ride starts a 16-pixel move, like a step.
                        if (onConveyor)
                        {
                            moveSteps = 16;
                            t_moving = true;
                        }
                        else if (!cameraFree)
                        {
                            // walk in any direction
                            if (leftPressed)
                            {
                                // Only one direction is taken per tick, in the order left, right,
                                // up, down, and walking is blocked while the free camera is on.
                                if (canMove(-1, 0))
                                {
                                    // levelSteps grows only when the direction changes: walking
                                    // left, left, up counts 2, not 3.
                                    if (bobbyPose != 0)
                                    {
                                        levelSteps++;
                                    }
                                    bobbyCol -= 1;
                                    bobbyPose = 0;
                                    moveSteps = 16;
                                    t_moving = true;
                                }
                            }
                            else if (rightPressed)
                            {
                                if (canMove(1, 0))
                                {
                                    if (bobbyPose != 1)
                                    {
                                        levelSteps++;
                                    }
                                    bobbyCol += 1;
                                    bobbyPose = 1;
                                    moveSteps = 16;
                                    t_moving = true;
                                }
                            }
                            else if (upPressed)
                            {
                                if (canMove(0, -1))
                                {
                                    if (bobbyPose != 2)
                                    {
                                        levelSteps++;
                                    }
                                    bobbyRow -= 1;
                                    bobbyPose = 2;
                                    moveSteps = 16;
                                    t_moving = true;
                                }
                            }
                            else if (downPressed)
                            {
                                if (canMove(0, 1))
                                {
                                    if (bobbyPose != 3)
                                    {
                                        levelSteps++;
                                    }
                                    bobbyRow += 1;
                                    bobbyPose = 3;
                                    moveSteps = 16;
                                    t_moving = true;
                                }
                            }
                        }
                        // has Bobby moved?
                        if (t_moving)
                        {
                            // Frame 3 starts the walk cycle, and justMoved arms the halfway check.
                            justMoved = true;
                            animFrame = 3;
                        }
                    }
                    // Runs after input, so a new walk already uses the walking frames.
                    updateAnimation();
                    // A move in progress applies tile effects at its halfway point, then moves
                    // Bobby and the camera.
                    if (moveSteps != 0)
                    {
                        // visit the next tile when half way there
                        if (justMoved && (moveSteps == 8))
                        {
                            // At 8 of 16 pixels Bobby is counted as on the new tile; tileNr is
                            // already the target, since bobbyCol and bobbyRow changed when the
                            // move began.
                            justMoved = false;
                            // tileNr is the tile Bobby is now entering; the pending positions
                            // below refer to the tile he just left.
                            byte tileNr = tileMap[bobbyRow][bobbyCol];
                            // update the tile Bobby just left
                            if (nestCol != -1)
                            {
                                // the nest Bobby left gets filled with eggs
                                if (soundEnabled)
                                {
                                    // Effect 4 is the same pick-up sound as for carrots.
                                    playSound(4, false);
                                }
                                // A nest counts as done only when Bobby leaves it, and the filled
                                // nest 46 then blocks any return.
                                targetsLeft--;
                                // Only one pending position can be set at a time, because each is
                                // recorded for the single tile Bobby stood on.
                                tileMap[nestRow][nestCol] = 46;
                                // The whole visible region is checked again so the changed tile is
                                // repainted.
                                drawMapRegion(cameraX, cameraY);
                                nestCol = -1;
                            }
                            else if (trapCol != -1)
                            {
                                // the trap Bobby left becomes active
                                tileMap[trapRow][trapCol] = 31;
                                // The trap left behind becomes the active trap 31, which kills on
                                // the next entry.
                                drawMapRegion(cameraX, cameraY);
                                trapCol = -1;
                            }
                            else if (rotaryCol != -1)
                            {
                                // rotate the stone Bobby left
                                final byte rotated = rotateTile(tileMap[rotaryRow][rotaryCol]);
                                // A rotary stone turns one step each time Bobby leaves it.
                                tileMap[rotaryRow][rotaryCol] = rotated;
                                drawMapRegion(cameraX, cameraY);
                                rotaryCol = -1;
                            }
                            // Entering the switch 22 rotates every rotatable tile in the map,
                            // which also swaps the switches 22 and 23, so the stepped-on switch
                            // itself becomes 23.
                            if (tileNr == 22)
                            {
                                // rotary switch: rotate all tiles
                                for (int tileRow = 0; tileRow < mapTilesY; tileRow++)
                                {
                                    // The full map is rewritten, not just the view, so tiles off
                                    // screen change too.
                                    for (int tileCol = 0; tileCol < mapTilesX; tileCol++)
                                    {
                                        tileMap[tileRow][tileCol] = rotateTile(tileMap[tileRow][tileCol]);
                                    }
                                }
                                // The view is refreshed from the changed map in one pass.
                                drawMapRegion(cameraX, cameraY);
                            }
                            else if (tileNr == 38)
                            {
                                // conveyor switch: turn around all conveyors
                                for (int tileRow = 0; tileRow < mapTilesY; tileRow++)
                                {
                                    // Switch 38 swaps every 38 and 39 and reverses every conveyor:
                                    // 40 with 41 and 42 with 43.
                                    for (int tileCol = 0; tileCol < mapTilesX; tileCol++)
                                    {
                                        // Each tile is read once before its swap, so a swapped
                                        // tile is not swapped back in the same pass.
                                        final byte t_tile = tileMap[tileRow][tileCol];
                                        if (t_tile == 39)
                                        {
                                            tileMap[tileRow][tileCol] = 38;
                                        }
                                        else if (t_tile == 38)
                                        {
                                            tileMap[tileRow][tileCol] = 39;
                                        }
                                        else if (t_tile == 40)
                                        {
                                            tileMap[tileRow][tileCol] = 41;
                                        }
                                        else if (t_tile == 41)
                                        {
                                            tileMap[tileRow][tileCol] = 40;
                                        }
                                        else if (t_tile == 42)
                                        {
                                            tileMap[tileRow][tileCol] = 43;
                                        }
                                        else if (t_tile == 43)
                                        {
                                            tileMap[tileRow][tileCol] = 42;
                                        }
                                    }
                                }
                                // The view is refreshed once after the whole pass.
                                drawMapRegion(cameraX, cameraY);
                            }
                            else if ((tileNr >= 32) &&
                                    (tileNr <= 37))
                            {
                                // update keys (lock -> erase, key -> pick up)
                                boolean play_fx = false;
                                // 32, 34 and 36 are keys that add one to their count; 33, 35 and
                                // 37 are locks that use one key up and play the unlock sound.
                                if (tileNr == 32)
                                {
                                    keyCount1++;
                                }
                                else if (tileNr == 34)
                                {
                                    keyCount2++;
                                }
                                else if (tileNr == 36)
                                {
                                    keyCount3++;
                                }
                                else if (tileNr == 33)
                                {
                                    keyCount1--;
                                    play_fx = true;
                                }
                                else if (tileNr == 35)
                                {
                                    keyCount2--;
                                    play_fx = true;
                                }
                                else if (tileNr == 37)
                                {
                                    keyCount3--;
                                    play_fx = true;
                                }
                                // Effect 5 is played only for opened locks, not for picked-up
                                // keys.
                                if (play_fx && soundEnabled)
                                {
                                    playSound(5, false);
                                }
                                // key picked up or lock opened
                                tileMap[bobbyRow][bobbyCol] = 18;
                                // Both keys and locks turn into plain floor 18.
                                drawMapRegion(cameraX, cameraY);
                            }
                            else if (tileNr == 19)
                            {
                                // carrot picked up
                                if (soundEnabled)
                                {
                                    playSound(4, false);
                                }
                                // A carrot counts at once and leaves the picked tile 20 behind,
                                // unlike nests, which count on leaving.
                                targetsLeft--;
                                // The carrot tile is replaced so the carrot cannot be collected
                                // twice.
                                tileMap[bobbyRow][bobbyCol] = 20;
                                drawMapRegion(cameraX, cameraY);
                            }
                            else if (tileNr == 45)
                            {
                                // The nest position is stored now and filled when Bobby next moves
                                // on.
                                nestCol = bobbyCol;
                                nestRow = bobbyRow;
                            }
                            else if (tileNr == 30)
                            {
                                // The trap becomes active only after Bobby has left it.
                                trapCol = bobbyCol;
                                trapRow = bobbyRow;
                            }
                            else if ((tileNr >= 24) &&
                                    (tileNr <= 29))
                            {
                                // Rotary stones 24 to 29 are also remembered until Bobby leaves
                                // them.
                                rotaryCol = bobbyCol;
                                rotaryRow = bobbyRow;
                            }
                            else if (tileNr == 31)
                            {
                                // active trap: Bobby dies
                                running = false;
                                // The HUD is hidden during the death animation.
                                hudVisible = false;
                                // The attempt's time still goes into totalTime before the restart.
                                updateLevelTime();
                                moveSteps = 0;
                                bobbyPose = 5;
                                // Pose 5 starts the death animation at frame -1; pendingAction 0
                                // restarts the level once the following transition timer runs out,
                                // and sound effect 0 plays.
                                pendingAction = 0;
                                animFrame = -1;
                                if (soundEnabled)
                                {
                                    playSound(0, false);
                                }
                            }
                            else if ((targetsLeft == 0) &&
                                    (tileNr == 44))
                            {
                                // exit the level
                                running = false;
                                // The exit works only once every target is done.
                                hudVisible = false;
                                // Level time is fixed now, before the fade, so the fade does not
                                // count.
                                updateLevelTime();
                                // The level's direction changes are added to the run total.
                                totalSteps += levelSteps;
                                // levelComplete makes the run eligible for the top-10 list in
                                // checkTopTen.
                                levelComplete = true;
                                // previousPose keeps the walking direction so moveBobby can finish
                                // the slide during the fade.
                                previousPose = bobbyPose;
                                // prepare the level-complete-animation
                                bobbyPose = 6;
                                // The fade-out runs forward from frame -1; updateAnimation ends
                                // the level when it reaches 9.
                                animFrame = -1;
                                animForward = true;
                                if (soundEnabled)
                                {
                                    playSound(1, false);
                                }
                            }
                        }
                        // Any movement resets the idle counter.
                        idleTicks = 0;
                        // Walking speed is 2 pixels per tick, and the camera follows Bobby unless
                        // it is detached.
                        moveBobby(true);
                        // (re-)center the camera on Bobby
                        clampCamera();
                    }
                    else
                    {
                        // do the "idle" animation
                        if (bobbyPose < 4 && ++idleTicks >= 160)
                        {
                            // scratch head and look around
                            bobbyPose = 4;
                            // After 160 ticks standing still, Bobby scratches his head, the same
                            // idle animation as on the title screen.
                            animFrame = 0;
                            animForward = true;
                        }
                    }
                    // With the free camera on, the direction keys move the view by 8 pixels per
                    // tick within the map limits, and only a real change triggers a redraw.
                    if (cameraFree)
                    {
                        // The old values show afterwards whether the clamped camera actually
                        // moved.
                        final int t_cameraX = cameraX;
                        final int t_cameraY = cameraY;
                        if (leftPressed)
                        {
                            // One direction per tick, in the same priority as walking.
                            cameraX -= 8;
                        }
                        else if (rightPressed)
                        {
                            cameraX += 8;
                        }
                        else if (upPressed)
                        {
                            cameraY -= 8;
                        }
                        else if (downPressed)
                        {
                            cameraY += 8;
                        }
                        // check for maximum boundaries
                        if (cameraX < 0)
                        {
                            // The camera is clamped to the same limits that clampCamera uses.
                            cameraX = 0;
                        }
                        else if (cameraX > maxCameraX)
                        {
                            cameraX = maxCameraX;
                        }
                        if (cameraY < 0)
                        {
                            cameraY = 0;
                        }
                        else if (cameraY > maxCameraY)
                        {
                            cameraY = maxCameraY;
                        }
                        // drawMapRegion repaints only the cells whose map tile differs from the
                        // buffer.
                        if ((t_cameraX != cameraX) || (t_cameraY != cameraY))
                        {
                            // The full-region pass is used here because an 8-pixel step can
                            // uncover a new tile row or column.
                            drawMapRegion(cameraX, cameraY);
                        }
                    }
                    if (firePressed)
                    {
                        // Fire toggles the free camera once per press, because the flag is cleared
                        // here.
                        firePressed = false;
                        // Switching back snaps the view onto Bobby and refreshes the whole region.
                        cameraFree = !cameraFree;
                        // immediately re-center the camera
                        if (!cameraFree)
                        {
                            // clampCamera returns immediately while cameraFree is true, so the
                            // order matters: cameraFree has just been set to false.
                            clampCamera();
                            drawMapRegion(cameraX, cameraY);
                        }
                    }
                    // The regular conveyor and exit animation step for this tick.
                    animateConveyors();
                    // quickly check if the viewport changed
                    if ((tx == cameraX) && (ty == cameraY))
                    {
                        // Without camera movement the buffer is already current.
                        return true;
                    }
                    // update the border rows and columns of the view
                    final int startX = cameraX;
                    // Only the outer ring of the view is refreshed: the top and bottom tile rows
                    // and the left and right tile columns, since a following camera moves by at
                    // most 2 pixels per tick.
                    final int startY = cameraY;
                    // The limit is never reached by a ring of this size, so every changed border
                    // tile is repainted.
                    final int maxChanges = 999;
                    // With wrapView the ring spans viewTilesX + 1 columns, which equals
                    // bufferTilesX, so each visible map column maps to its own buffer column.
                    final int startColumn = (startX >> 4) - (wrapView ? 0 : 1);
                    final int startRow = (startY >> 4) - (wrapView ? 0 : 1);
                    final int endColumn = startColumn + viewTilesX + (wrapView ? 0 : 1);
                    final int endRow = startRow + viewTilesY + (wrapView ? 0 : 1);
                    // Columns are clipped to the map; rows outside the map are skipped inside the
                    // loop.
                    final int firstColumn = (startColumn >= 0 ? startColumn : 0);
                    final int lastColumn = (endColumn < mapTilesX ? endColumn : mapTilesX - 1);
                    // Rows map to buffer rows modulo the buffer height, as everywhere else.
                    final int startBufferRow = startRow % bufferTilesY;
                    final int endBufferRow = endRow % bufferTilesY;
                    // The buffer column follows the map column and wraps to 0 past the last cell.
                    int bufferCol = firstColumn % bufferTilesX;
                    // changes adds up the repaints reported by updateTileCache.
                    int changes = 0;
                    for (int tileCol = firstColumn; tileCol <= lastColumn;
                            tileCol++)
                    {
                        // Top row of the view.
                        if (startRow >= 0)
                        {
                            changes += updateTileCache(tileCol, startRow, bufferCol, startBufferRow);
                        }
                        if (changes >= maxChanges)
                        {
                            break;
                        }
                        // Bottom row of the view, which may lie one tile past the visible area.
                        if (endRow < mapTilesY)
                        {
                            changes += updateTileCache(tileCol, endRow, bufferCol, endBufferRow);
                        }
                        if (changes >= maxChanges)
                        {
                            break;
                        }
                        // Next buffer column, wrapping back to 0.
                        if (++bufferCol >= bufferTilesX)
                        {
                            bufferCol = 0;
                        }
                    }
                    // Second pass for the left and right columns over all rows in view.
                    if (changes < maxChanges)
                    {
                        // Rows are clipped to the map for this pass.
                        final int firstRow = (startRow >= 0 ? startRow : 0);
                        final int lastRow = (endRow < mapTilesY ? endRow : mapTilesY - 1);
                        // Buffer columns for the left and right edges, taken modulo the buffer
                        // width.
                        final int startBufferCol = startColumn % bufferTilesX;
                        final int endBufferCol = endColumn % bufferTilesX;
                        int bufferRow = firstRow % bufferTilesY;
                        for (int tileRow = firstRow; tileRow <= lastRow; tileRow++)
                        {
                            if (startColumn >= 0)
                            {
                                changes += updateTileCache(startColumn, tileRow, startBufferCol, bufferRow);
                            }
                            if (changes >= maxChanges)
                            {
                                break;
                            }
                            if (endColumn < mapTilesX)
                            {
                                changes += updateTileCache(endColumn, tileRow, endBufferCol, bufferRow);
                            }
                            if (changes >= maxChanges)
                            {
                                break;
                            }
                            if (++bufferRow >= bufferTilesY)
                            {
                                bufferRow = 0;
                            }
                        }
                    }
                    return true;
                }
                // state: paused game
                case 5:
                {
                    // In the paused state only Select works; it reopens the pause menu, which now
                    // offers Continue.
                    if (softLeftPressed)
                    {
                        softLeftPressed = false;
                        // reopen the pause menu
                        showPauseMenu();
                    }
                }
                break;
                // state: in-game menu
                case 6:
                {
                    // The pause menu is handled through the same menu helper as the main menu.
                    int t_state;
                    // Back resumes the previous state.
                    if ((t_state = handleMenuInput()) == -1)
                    {
                        // back to the previous state
                        running = true;
                        // When returning to running play, the clock restarts from now; the time
                        // before the pause is already in pausedTime.
                        if (previousState == 4)
                        {
                            if (useSystemClock == 0)
                            {
                                clockStart = System.currentTimeMillis();
                            }
                            else
                            {
                                clockStart = 0;
                                elapsedSeconds = 0;
                            }
                        }

                        // Back returns to 4 or 5, whichever was active when the menu opened.
                        gameState = previousState;
                        repaint();
                        serviceRepaints();
                    }
                    else if (t_state >= 0)
                    {
                        // The first item reads Pause when opened from play and Continue when
                        // opened from the paused state.
                        if ((menuItems[t_state].equals("Pause")) ||
                                (menuItems[t_state].equals("Continue")))
                        {
                            running = true;
                            // From play, Pause leads to state 5 with the clock stopped; pauseClock
                            // already stored the elapsed time.
                            if (previousState == 4)
                            {
                                // State 5 shows the map with the paused label.
                                gameState = 5;
                                // force a repaint
                                repaint();
                                serviceRepaints();
                            }
                            else
                            {
                                // From the paused state, Continue restarts the clock and play.
                                if (useSystemClock == 0)
                                {
                                    clockStart = System.currentTimeMillis();
                                }
                                else
                                {
                                    clockStart = 0;
                                    elapsedSeconds = 0;
                                }
                                gameState = 4;
                            }
                        }
                        else if (menuItems[t_state].equals("Restart level"))
                        {
                            // restart the level
                            bobbyPose = 5;
                            // Restart plays the death animation; pendingAction 0 restarts the
                            // level after the transition.
                            animFrame = -1;
                            moveSteps = 0;
                            // pendingAction 0 makes the transition end in startLevel.
                            pendingAction = 0;
                            // The clock restarts before updateLevelTime so the time spent in the
                            // menu is not counted: the level time becomes pausedTime, which
                            // showPauseMenu already brought up to date.
                            if (useSystemClock == 0)
                            {
                                clockStart = System.currentTimeMillis();
                            }
                            else
                            {
                                clockStart = 0;
                                elapsedSeconds = 0;
                            }
                            // The HUD is hidden during the death animation.
                            hudVisible = false;
                            // The aborted attempt's time is still added to the run total.
                            updateLevelTime();
                            if (soundEnabled)
                            {
                                playSound(0, false);
                            }
                            // Back to play state 4, where the death animation and its transition
                            // run.
                            gameState = 4;
                        }
                        else if (menuItems[t_state].equals("Help"))
                        {
                            // show the help
                            helpPage = 0;
                            // Help opens on page 0 with its text wrapped and its icon count taken
                            // from the first -1 in the icon row (at most four).
                            textToWrap = helpTexts[helpPage];
                            wrapText();
                            // helpRows counts the icons before the first -1 of the page's row.
                            helpRows = 0;
                            // The loop stops at four icons or at the first -1.
                            for (int counter = 0; counter < 4 && helpIcons[helpPage][helpRows] != -1; counter++)
                            {
                                helpRows++;
                            }
                            // State 14 shows the help; Back there returns to the pause menu.
                            gameState = 14;
                            repaint();
                            serviceRepaints();
                        }
                        else if (menuItems[t_state].startsWith("Sound"))
                        {
                            // toggle sound option
                            soundEnabled = !soundEnabled;
                            // Unlike the main menu, the in-game toggle does not start or stop
                            // music directly; later playSound calls are simply skipped while sound
                            // is off.
                            saveOptions();
                            // change the menu text
                            menuItems[t_state] = (soundEnabled ? "Sound: on" : "Sound: off");
                            repaint();
                            serviceRepaints();
                        }
                        else if (menuItems[t_state].equals("Quit Game"))
                        {
                            // terminate level
                            System.out.println("1");
                            // Quit also plays the death sequence, then pendingAction 1 runs
                            // checkTopTen, which may lead to name entry for the top 10.
                            bobbyPose = 5;
                            // Quit reuses the death animation; pendingAction 1 ends the run
                            // through checkTopTen when the transition runs out.
                            System.out.println("2");
                            animFrame = -1;
                            System.out.println("3");
                            moveSteps = 0;
                            System.out.println("4");
                            // pendingAction 1 ends the run after the death animation.
                            pendingAction = 1;
                            System.out.println("5");
                            System.out.println("6");
                            // The clock restarts before updateLevelTime so the menu time is not
                            // added.
                            if (useSystemClock == 0)
                            {
                                System.out.println("7");
                                clockStart = System.currentTimeMillis();
                            }
                            else
                            {
                                System.out.println("8");
                                clockStart = 0;
                                elapsedSeconds = 0;
                            }
                            System.out.println("9");
                            hudVisible = false;
                            System.out.println("10");
                            // The time played in the aborted level still goes into totalTime,
                            // which checkTopTen ranks.
                            updateLevelTime();
                            System.out.println("11");
                            if (soundEnabled)
                            {
                                System.out.println("12");
                                playSound(0, false);
                            }
                            System.out.println("13");
                            gameState = 4;
                            System.out.println("14");
                        }
                    }
                }
                break;
                // state: level end
                case 7:
                {
                    // nameSubState 0 waits on the result screen; any other value is the best-time
                    // flow.
                    switch (nameSubState)
                    {
                        // Result screen: Select either starts the best-time flow or goes on to the
                        // next level.
                        case 0:
                            // level-complete screen
                            if (softLeftPressed)
                            {
                                // The flag is consumed so that the next state does not see the
                                // same press.
                                softLeftPressed = false;
                                // check for a new best time
                                if ((bestTimes[levelNumber - 1] == 0) ||
                                        (bestTimes[levelNumber - 1] > levelTime) ||
                                        ((bestTimes[levelNumber - 1] == levelTime) &&
                                        (bestSteps[levelNumber - 1] > levelSteps)))
                                {
                                    // submit a new best time
                                    nameSubState = 1;
                                    // A new best time counts when the slot is empty (0), the
                                    // packed time is lower, or the time is equal with fewer steps;
                                    // packed values compare like times, so 1:04:99 beats 1:05:20.
                                    nameBlink = 0;
                                    nameCursor = 0;
                                    nameEntryActive = false;
                                    // The result is stored at once with the default name, and is
                                    // stored again with the entered name on commit.
                                    bestTimes[levelNumber - 1] = levelTime;
                                    bestSteps[levelNumber - 1] = levelSteps;
                                    // set default name
                                    final char[] t_name = new char[]
                                    {
                                        'X', 'Y', 'Z', ' ', ' ', ' '
                                    };
                                    // The default name is copied into the table until the entered
                                    // one replaces it.
                                    System.arraycopy(t_name, 0,
                                            bestNames[levelNumber - 1], 0, 6);
                                }
                                else
                                {
                                    // No new best: play continues with the next level, or with the
                                    // end screen after the last one.
                                    levelNumber++;
                                    int levelCount = 0;
                                    if (eggMode)
                                    {
                                        levelCount = 20;
                                    }
                                    else
                                    {
                                        levelCount = 30;
                                    }
                                    // Past the last level the end screen follows.
                                    if (levelNumber > levelCount)
                                    {
                                        // The break leaves only the inner switch; tick still
                                        // returns true below.
                                        showEndScreen();
                                        break;
                                    }
                                    startLevel();
                                    gameState = 4;
                                }
                            }
                            break;
                        default:
                        {
                            // While nameEntryActive is false, Select opens the keyboard; once it
                            // is true, the next tick commits the result without waiting for a key.
                            if (!nameEntryActive)
                            {
                                // Select on the New Best Time screen opens the keyboard.
                                if (softLeftPressed)
                                {
                                    softLeftPressed = false;
                                    // The flag is set before leaving so that coming back from
                                    // state 15 commits the result.
                                    nameEntryActive = true;
                                    // nameSubState becomes 2, for which paint shows a black
                                    // screen.
                                    nameSubState++;
                                    // do the positions of the keyboard
                                    keyCellWidth = font.charWidth('X') + 4;
                                    // Cells hold one character plus a 4-pixel margin: an
                                    // 8-pixel-wide X gives 12-pixel cells, and a 176-pixel screen
                                    // then fits (176 - 16) / 12 = 13 keys per row.
                                    keyCellHeight = font.getHeight() + 4;
                                    // The 37 keys then need three rows of 13, the last holding 11.
                                    keysPerRow = (screenWidth - 16) / keyCellWidth;
                                    // center keyboard horizontally
                                    keyboardX = (screenWidth - (keysPerRow * keyCellWidth)) >> 1;
                                    // The keyboard block is centred vertically: the key rows (37
                                    // keys divided by keys per row, rounded up) plus three more
                                    // rows for the name line and the hint.
                                    keyboardY = (screenHeight - ((((37 + keysPerRow - 1) / keysPerRow) + 3) * keyCellHeight)) >> 1;
                                    // The cursor starts after the last non-space character of the
                                    // previous name, so the name can be kept or shortened.
                                    if (screenWidth == 128)
                                    {
                                        nameCursor = 5;
                                    }
                                    else
                                    {
                                        nameCursor = 6;
                                    }
                                    // Trailing spaces are skipped backwards.
                                    while ((nameCursor > 0) && (playerName[nameCursor - 1] == ' '))
                                    {
                                        nameCursor--;
                                    }
                                    // The first paint draws the whole keyboard.
                                    keyboardDirty = true;
                                    keyCursorRow = keyCursorCol = 0;
                                    keyLastCol = -1;
                                    // Name entry returns to this state when Continue is pressed
                                    // there.
                                    stateBeforeName = gameState;
                                    gameState = 15;
                                }
                            }
                            else
                            {
                                // commit the new best time
                                softLeftPressed = false;
                                // Commit after name entry: the level result is stored with the
                                // entered name and play goes on.
                                bestTimes[levelNumber - 1] = levelTime;
                                bestSteps[levelNumber - 1] = levelSteps;
                                // All six characters are copied, including trailing spaces.
                                System.arraycopy(playerName, 0,
                                        bestNames[levelNumber - 1], 0, 6);
                                // Play continues with the next level after the commit.
                                levelNumber++;
                                int levelCount = 0;
                                if (eggMode)
                                {
                                    levelCount = 20;
                                }
                                else
                                {
                                    levelCount = 30;
                                }
                                if (levelNumber > levelCount)
                                {
                                    showEndScreen();
                                    break;
                                }
                                startLevel();
                                gameState = 4;
                            }
                        }
                        break;
                    }
                    return true;
                }
                // state: top level times
                case 8:
                {
                    // Back from the level-time list returns to the main menu.
                    if (softRightPressed)
                    {
                        softRightPressed = false;
                        // The list is left through showMainMenu, which also reloads the saves.
                        showMainMenu();
                    }
                    // scrolling
                    tickScroll();
                }
                break;
                // state: enterNamePending
                case 9:
                {
                    // checkTopTen has entered the run; the first tick shows the top-10 list,
                    // whose Back goes to the title.
                    showHighscores(false);
                    // State 9 only hands over: the top-10 list opens with Back leading to the
                    // title screen.
                    return true;
                }
                // state: highscores
                case 10:
                {
                    // Back leaves the top-10 list.
                    if (softRightPressed)
                    {
                        // The flag is consumed so the next state does not see the same press.
                        softRightPressed = false;
                        // returnToMenu is set when the list was opened from the main menu, and then
                        // Back returns there. Otherwise Back goes to the title screen.
                        if (returnToMenu)
                        {
                            // Opened from the main menu: back there.
                            showMainMenu();
                        }
                        else
                        {
                            // Opened after a run: back to a fresh title screen, which also reloads
                            // the title image.
                            showTitle(true);
                        }
                    }
                    // Held up or down keys scroll one line every four ticks.
                    tickScroll();
                }
                break;
                // state: mode selection
                case 11:
                {
                    // The mode menu is handled through the same helper as the main menu.
                    int t_state;
                    // Back returns to the main menu.
                    if ((t_state = handleMenuInput()) == -1)
                    {
                        // continue with main menu
                        showMainMenu();
                    }
                    else if (t_state >= 0)
                    {
                        // The first entry is the carrot mode; every other entry selects the egg
                        // mode.
                        if (menuItems[t_state].equals("Carrot Harvest"))
                        {
                            eggMode = false;
                        }
                        else
                        {
                            eggMode = true;
                        }
                        // The stored action decides what happens with the chosen mode.
                        switch (modeAction)
                        {
                            // New game: music stops, the back buffer replaces the title image and
                            // level 1 starts with zero totals.
                            case MODE_NEW:
                                // starts a new game
                                // stop the jingle first
                                stopSound();
                                musicStarted = false;
                                levelComplete = false;
                                // The back buffer must exist before startLevel paints into it.
                                createBackBuffer();
                                // A new game starts at level 1 with empty totals.
                                levelNumber = 1;
                                totalTime = totalSteps = 0;
                                startLevel();
                                gameState = 4;
                                break;
                            case MODE_HIGHSCORES:
                                showHighscores(true);
                                break;
                            case MODE_LEVELTIMES:
                                // display the level times, two lines per level
                                scrollOffset = 0;
                                // Each level takes two lines, so 30 levels give 60 scroll lines
                                // and 20 levels give 40.
                                scrollLines = eggMode ? 20 : 30;
                                // The doubling gives the two lines per level.
                                scrollLines <<= 1;
                                scrollTick = 0;
                                gameState = 8;
                                repaint();
                                serviceRepaints();
                                break;
                            case MODE_LOAD:
                                // Loads the save of the chosen mode and starts that level.
                                if (!eggMode)
                                {
                                    levelNumber = savedLevel;
                                    totalTime = savedTime;
                                    totalSteps = savedSteps;
                                }
                                else
                                {
                                    levelNumber = savedEggLevel;
                                    totalTime = savedEggTime;
                                    totalSteps = savedEggSteps;
                                }
                                // stop the jingle first
                                stopSound();
                                musicStarted = false;
                                levelComplete = false;
                                createBackBuffer();
                                startLevel();
                                gameState = 4;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
                // state: game complete
                case 12:
                {
                    // After the end screen the run is ranked; checkTopTen goes either to the list
                    // or to the title.
                    if (softLeftPressed)
                    {
                        softLeftPressed = false;
                        checkTopTen();
                    }
                }
                break;
                // state: manual
                case 13:
                {
                    if (softRightPressed)
                    {
                        // go back
                        softRightPressed = false;
                        // free the data structure memory
                        textChars = null;
                        // The wrapped-text data is dropped before leaving; wrapText creates it
                        // again when needed.
                        lineBreaks = null;
                        showMainMenu();
                    }
                    // scrolling
                    scrollText();
                }
                break;
                // state: inGameHelp
                case 14:
                {
                    // The old page and scroll position show afterwards whether anything changed.
                    final int page = helpPage;
                    // scroll is compared after the key handling to decide on a repaint.
                    final int scroll = textScroll;
                    if (downPressed)
                    {
                        downPressed = false;
                        // The help text shows one line fewer than the manual, so its scroll limit
                        // is lineCount - (menuRows - 1).
                        if (textScroll < lineCount - (menuRows - 1))
                        {
                            textScroll++;
                        }
                    }
                    else if (upPressed)
                    {
                        upPressed = false;
                        if (textScroll > 0)
                        {
                            textScroll--;
                        }
                    }
                    else if (rightPressed)
                    {
                        rightPressed = false;
                        // Left and right turn the page within 0..9.
                        if (helpPage < 9)
                        {
                            helpPage++;
                        }
                    }
                    else if (leftPressed)
                    {
                        leftPressed = false;
                        if (helpPage > 0)
                        {
                            helpPage--;
                        }
                    }
                    else if (softRightPressed)
                    {
                        softRightPressed = false;
                        // go back
                        gameState = 6;
                        // Back from the help returns to the pause menu.
                        repaint();
                        serviceRepaints();
                        // The break skips the re-wrap check below.
                        break;
                    }
                    // need to re-wrap?
                    if (page != helpPage)
                    {
                        // A new page needs its text wrapped again, which also resets textScroll to
                        // 0, and its icon count recomputed.
                        textToWrap = helpTexts[helpPage];
                        wrapText();
                        helpRows = 0;
                        for (int counter = 0; counter < 4 && helpIcons[helpPage][helpRows] != -1; counter++)
                        {
                            helpRows++;
                        }
                        // display changes immediately
                        repaint();
                        serviceRepaints();
                    }
                    else
                    {
                        // Same page: repaint only if the text scrolled.
                        if (scroll != textScroll)
                        {
                            repaint();
                            serviceRepaints();
                        }
                    }
                }
                break;
                case 15:
                    // nameEntry
                {
                    // Name entry: direction keys move the key cursor with wrap-around, fire adds
                    // the character, right soft erases and left soft finishes.
                    if (leftPressed)
                    {
                        leftPressed = false;
                        // The old position is remembered so paint can redraw that key
                        // unhighlighted.
                        keyLastCol = keyCursorCol;
                        keyLastRow = keyCursorRow;
                        // Left from column 0 jumps to the end of the previous row.
                        if (--keyCursorCol < 0)
                        {
                            // From column 0 the cursor goes to the last column of the previous
                            // row.
                            keyCursorCol = keysPerRow - 1;
                            if (--keyCursorRow < 0)
                            {
                                // Left from the very first key wraps to the last key, index 36:
                                // with 13 keys per row that is row 2, column 10.
                                keyCursorRow = 36 / keysPerRow;
                                // The column is the remainder of index 36 in the last row.
                                keyCursorCol = 36 - (keyCursorRow * keysPerRow);
                            }
                        }
                    }
                    else if (rightPressed)
                    {
                        rightPressed = false;
                        keyLastCol = keyCursorCol;
                        keyLastRow = keyCursorRow;
                        // Right past the row end goes to the next row; past key 36 it wraps to the
                        // first key.
                        if (++keyCursorCol >= keysPerRow)
                        {
                            keyCursorCol = 0;
                            keyCursorRow++;
                        }
                        // A position past the last key wraps to the first key.
                        if (((keyCursorRow * keysPerRow) +
                                keyCursorCol) >= 37)
                        {
                            keyCursorRow = 0;
                            keyCursorCol = 0;
                        }
                    }
                    else if (downPressed)
                    {
                        downPressed = false;
                        keyLastCol = keyCursorCol;
                        keyLastRow = keyCursorRow;
                        // Down wraps to the top row when the key below does not exist, keeping the
                        // column.
                        if (++keyCursorRow * keysPerRow + keyCursorCol >= 37)
                        {
                            keyCursorRow = 0;
                        }
                    }
                    else if (upPressed)
                    {
                        upPressed = false;
                        keyLastCol = keyCursorCol;
                        keyLastRow = keyCursorRow;
                        // Up from the top row goes to the last row, or the one above it when that
                        // column is empty in the last row.
                        if (--keyCursorRow < 0)
                        {
                            // With 13 keys per row the last row is 36 / 13 = 2.
                            keyCursorRow = 36 / keysPerRow;
                            // The last row may be shorter, so its column may not exist.
                            if (((keyCursorRow * keysPerRow) +
                                    keyCursorCol) >= 37)
                            {
                                keyCursorRow--;
                            }
                        }
                    }
                    else if (firePressed)
                    {
                        System.out.println("fre");
                        firePressed = false;
                        // add to name
                        int t_max = 0;
                        // The name holds five characters on 128-pixel-wide screens and six
                        // otherwise, as in paint.
                        if (screenWidth == 128)
                        {
                            t_max = 5;
                        }
                        else
                        {
                            t_max = 6;
                        }
                        // A full name ignores further characters.
                        if (nameCursor < t_max)
                        {
                            // Key index to character: 0..25 give A to Z, 26 a space, and 27..36
                            // the digits 0 to 9.
                            int t_counter = (keyCursorRow * keysPerRow) + keyCursorCol;
                            if (t_counter < 26)
                            {
                                playerName[nameCursor] = (char)('A' + t_counter);
                            }
                            else if (t_counter == 26)
                            {
                                playerName[nameCursor] = ' ';
                            }
                            else
                            {
                                playerName[nameCursor] = (char)('0' + (t_counter - 27));
                            }
                            nameCursor++;
                        }
                        // Any fire press ends here after possibly adding one character.
                        System.out.println("userName :" + playerName);
                    }
                    else if (softRightPressed)
                    {
                        softRightPressed = false;
                        // delete from name
                        if (nameCursor > 0)
                        {
                            // Erase moves the cursor back one place and blanks that character.
                            nameCursor--;
                            playerName[nameCursor] = ' ';
                        }
                    }
                    else if (softLeftPressed)
                    {
                        softLeftPressed = false;
                        // Continue returns to state 7; nameEntryActive is already true there, so
                        // the next tick commits the result.
                        gameState = stateBeforeName;
                        return true;
                    }
                    // cursor blinking
                    nameBlink++;
                    // nameBlink counts 0..3 and wraps, giving the cursor colour in paint.
                    if (nameBlink >= 4)
                    {
                        nameBlink = 0;
                    }
                    // redraw the keyboard
                    keyboardDirty = true;
                    // The keyboard is marked for a full redraw every tick.
                    return true;
                }
                // state: quit menu
                case 16:
                {
                    // NO returns to the main menu, YES ends the program through the midlet.
                    if (softRightPressed)
                    {
                        softRightPressed = false;
                        // free the data structure memory
                        textChars = null;
                        lineBreaks = null;
                        // go back to main menu
                        showMainMenu();
                    }
                    else if (softLeftPressed)
                    {
                        // Ends the program through the midlet.
                        midlet.exitApp();
                    }
                    // scrolling
                    scrollText();
                }
                break;
                // The low-memory state -100 and any other unknown value make tick return false.
                default:
                    // Returns false for a state no branch handles.
                    return false;
            }
        }
        catch (final Exception e)
        {
            // don't break the running thread if we encounter an error here
            e.printStackTrace();
            // The error is shown and tick returns false; the state is left as it was.
            showError("nextTick(): " + e.toString(), errorTick);
        }
        // Reached after any break and after a caught exception, so those paths return false, while
        // early returns give true.
        return false;
    }

    /**
     * Fills the menu with the two game modes and remembers which action the choice starts.
     */
    private final void showModeMenu(final int mode)
    {
        // select carrot or eggs mode for the chosen action
        modeAction = mode;
        // The mode menu always holds exactly two items.
        int itemOffset = 0;
        menuItems[itemOffset + 0] = "Carrot Harvest";
        menuItems[itemOffset + 1] = "Easter Eggs";
        // Selection and scroll start at the top.
        menuTop = menuIndex = 0;
        // menuCount limits the menu to the two entries; older entries in menuItems stay but are
        // not shown.
        menuCount = itemOffset + 2;
        gameState = 11;
        repaint();
        serviceRepaints();
    }

    /**
     * Reloads both save records on every visit so that the Load Game entry reflects the latest
     * save, then builds the menu list.
     */
    private final void showMainMenu()
    {
        // itemOffset is 1 when Load Game takes the first slot, shifting all other entries down by
        // one.
        int itemOffset = 0;

        byte[] t_RMS = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        try
        {
            // Record 1 holds the carrot-mode save and record 2 the egg-mode save, each as three
            // ints: next level, total milliseconds and total steps.
            t_RMS = readRecord("BobbySaveGame1", 1);
            bis = new ByteArrayInputStream(t_RMS);
            dis = new DataInputStream(bis);
            // The values are read only when the record returned data.
            if (t_RMS != null)
            {
                // read values from input stream
                savedLevel = dis.readInt();
                savedTime = dis.readInt();
                savedSteps = dis.readInt();
            }
            dis.close();
            bis.close();

            // The egg-mode save is read the same way.
            t_RMS = readRecord("BobbySaveGame1", 2);
            bis = new ByteArrayInputStream(t_RMS);
            dis = new DataInputStream(bis);
            if (t_RMS != null)
            {
                // read values from input stream
                savedEggLevel = dis.readInt();
                savedEggTime = dis.readInt();
                savedEggSteps = dis.readInt();
            }
            dis.close();
            bis.close();

            // The packed total is refreshed from the current totalTime.
            totalTimeCode = packTime(totalTime);
        }
        catch (Exception e)
        {
            System.out.println("rms load game err :" + e);
        }

        // check for a saved game
        if ((savedLevel != 0) || (savedEggLevel != 0))
        {
            // Load Game is offered when either mode has a save.
            menuItems[0] = "Load Game";
            // All following entries move down one place.
            itemOffset = 1;
        }
        menuItems[itemOffset + 0] = "New Game";
        menuItems[itemOffset + 1] = "Top 10 Highscore";
        menuItems[itemOffset + 2] = "Top level times";
        // this location contains either "sound: on" or "sound: off"
        menuItems[itemOffset + 3] = (soundEnabled ? "Sound: on" : "Sound: off");
        menuItems[itemOffset + 4] = "Manual";
        menuItems[itemOffset + 5] = "Credits";
        menuItems[itemOffset + 6] = "Quit Game";
        // Selection and scroll start at the top.
        menuTop = menuIndex = 0;
        menuCount = itemOffset + 7;
        gameState = 3;
        repaint();
        serviceRepaints();
    }

    /**
     * Moves the menu selection with wrap-around and reports a choice; it also scrolls menuTop so
     * the selection stays among the menuRows visible items.
     */
    private final int handleMenuInput()
    {
        // handles standard menu scrolling and selection
        // return: -2 = nothing, -1 = back, 0+ = item number
        final int t_previousMenu = menuIndex;
        // Up from the first item wraps to the last.
        if (upPressed)
        {
            // Moves up unless already on the first item.
            if (menuIndex > 0)
            {
                menuIndex--;
            }
            else
            {
                // From the first item up wraps to the last.
                menuIndex = menuCount - 1;
            }
            upPressed = false;
        }
        else if (downPressed)
        {
            if (menuIndex < menuCount - 1)
            {
                menuIndex++;
            }
            else
            {
                menuIndex = 0;
            }
            downPressed = false;
        }
        else if (softLeftPressed || softRightPressed || firePressed)
        {
            // Fire is treated as Select, so it returns the current index.
            if (firePressed)
            {
                // fire selects
                firePressed = false;
                softLeftPressed = true;
            }
            // Select returns the index; Back returns -1.
            if (softLeftPressed)
            {
                softLeftPressed = false;
                return menuIndex;
            }
            else
            {
                softRightPressed = false;
                return -1;
            }
        }
        // adjust the shown menu items
        if (menuIndex < menuTop)
        {
            // The selection scrolled above the visible window, which now starts at the selection.
            menuTop = menuIndex;
        }
        else if (menuIndex >= menuTop + menuRows)
        {
            // Below the window the selection becomes the last visible row: with 10 rows and index
            // 11 the window starts at 2.
            menuTop = menuIndex - menuRows + 1;
        }
        // Repaint only when the selection changed.
        if (menuIndex != t_previousMenu)
        {
            repaint();
            serviceRepaints();
        }
        return -2;
    }

    /**
     * Adds the time since clockStart to pausedTime, only while playing, so the level time survives
     * a pause.
     */
    public final void pauseClock()
    {
        // accumulate the elapsed time while in game
        if (gameState == 4)
        {
            // In elapsedSeconds mode clockStart is 0, so the elapsed seconds in milliseconds are
            // added.
            if (useSystemClock == 0)
            {
                pausedTime += System.currentTimeMillis() - clockStart;
            }
            else
            {
                pausedTime += elapsedSeconds * 1000 - clockStart;
            }
        }
    }

    /**
     * Restarts the clock after a pause, only while playing; the earlier part of the level time is
     * already in pausedTime.
     */
    public final void resumeClock()
    {
        // Only the play state has a running clock to restart.
        if (gameState == 4)
        {
            if (useSystemClock == 0)
            {
                clockStart = System.currentTimeMillis();
            }
            else
            {
                clockStart = 0;
                elapsedSeconds = 0;
            }
        }
    }

    /**
     * Stops the clock, stops input-driven pausing and opens the five-item pause menu; the first
     * item depends on whether play was running or already paused.
     */
    private final void showPauseMenu()
    {
        // pause the clock
        pauseClock();
        // running false also hides the direction-pad hint while the menu is open.
        running = false;
        // depending on the current game mode, offer pause or continue
        if (gameState == 4)
        {
            // From running play the first item pauses; from the paused state it continues.
            menuItems[0] = "Pause";
        }
        else
        {
            menuItems[0] = "Continue";
        }
        menuItems[1] = "Restart level";
        menuItems[2] = "Help";
        // this location contains either "sound: on" or "sound: off"
        menuItems[3] = (soundEnabled ? "Sound: on" : "Sound: off");
        menuItems[4] = "Quit Game";
        menuTop = menuIndex = 0;
        menuCount = 5;
        // previousState is read by the Back and Pause/Continue handling in state 6.
        previousState = gameState;
        gameState = 6;
        repaint();
        serviceRepaints();
    }

    /**
     * Fixes the time of the current attempt: the packed levelTime for display and best times, plus
     * raw milliseconds added to the run total.
     */
    private final void updateLevelTime()
    {
        // elapsed milliseconds of the level
        int t_milliseconds = 0;
        // Milliseconds since clockStart plus those stored by pauseClock.
        if (useSystemClock == 0)
        {
            t_milliseconds = (int)(System.currentTimeMillis() - clockStart + pausedTime);
        }
        else
        {
            t_milliseconds = (int)((elapsedSeconds * 1000) - clockStart + pausedTime);
        }
        // 125430 ms becomes the packed value shown as 02:05:43.
        levelTime = packTime(t_milliseconds);
        // totalTime stays in milliseconds so that it can keep adding up across levels and
        // restarts.
        totalTime += t_milliseconds;
        // The packed total is what checkTopTen compares and stores.
        totalTimeCode = packTime(totalTime);
    }

    /**
     * Frees the back buffer and title image, loads the end image and plays the completion sound
     * before showing state 12.
     */
    private final void showEndScreen()
    {
        // load end image
        if ((backBuffer != null) || (endImage == null))
        {
            // Only one large image is kept: back buffer, title and any old end image are dropped
            // first.
            backBuffer = null;
            backGraphics = null;
            endImage = null;
            titleImage = null;
            System.gc();
            try
            {
                // The end picture is shown bottom-centred in state 12.
                endImage = Image.createImage("/end.png");
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                showError(e.toString(), errorImage);
            }
        }
        // game complete sample
        if (soundEnabled)
        {
            playSound(2, false);
        }
        // State 12 waits for Select, which leads to checkTopTen.
        gameState = 12;
        repaint();
        serviceRepaints();
    }

    /**
     * Wraps a text and shows it in state 13, which offers Back to the main menu.
     */
    private final void showText(final String text)
    {
        // displays a text on the screen which can be scrolled via arrow keys
        textToWrap = text;
        wrapText();
        gameState = 13;
        repaint();
        serviceRepaints();
    }

    /**
     * Scrolls wrapped text one line per key press, since the key flag is cleared, and repaints
     * only when the position changed.
     */
    private final void scrollText()
    {
        // The old line decides below whether to repaint.
        final int previousLine = textScroll;
        if (upPressed)
        {
            upPressed = false;
            if (textScroll > 0)
            {
                textScroll--;
            }
        }
        else if (downPressed)
        {
            downPressed = false;
            // The last scroll position shows the final menuRows lines.
            if (textScroll < lineCount - menuRows)
            {
                textScroll++;
            }
        }
        if (textScroll != previousLine)
        {
            // display text immediately
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Splits textToWrap into lines no wider than the screen minus 24 pixels, recording each line's
     * end index in lineBreaks and the count in lineCount; words that are too long are cut, and
     * newlines always end a line.
     */
    private final void wrapText()
    {
        // 24 pixels leave room for the frame and the text margin.
        final int maxLength = (screenWidth - 24);
        // startLine and nextLine are indices into textToWrap; wordCut is 1 when the current line
        // ends inside a word.
        int totalWidth = 0, startLine = 0, nextLine = 0, wordCut = 0;
        boolean isRunning = true;
        // The Vector is created once and reused afterwards.
        if (lineBreaks == null)
        {
            // create line breaks vector if it does not exist
            System.gc();
            lineBreaks = new Vector(100, 50);
        }
        else
        {
            lineBreaks.removeAllElements();
        }
        // convert the text into a character array
        textChars = textToWrap.toCharArray();
        // Scrolling starts at the top for every new text.
        lineCount = 0;
        textScroll = 0;
        // check text length
        if (textToWrap.length() <= 0)
        {
            // An empty text gives zero lines.
            lineCount = lineBreaks.size();
            return;
        }
        // Each pass produces one line.
        while (isRunning)
        {
            // set when a too long word had to be cut
            wordCut = 0;
            // eliminate stray spaces at the start of the line
            while ((startLine < textToWrap.length()) &&
                    (textToWrap.charAt(startLine) == ' '))
            {
                // Leading spaces are skipped; they never start a line.
                startLine++;
            }
            // absolutely end of the text?
            if (startLine >= textToWrap.length())
            {
                // Trailing spaces at the end of the text produce no extra line.
                return;
            }
            // determine next newline/space character position
            final int space = textToWrap.indexOf(" ", startLine);
            // Next separator: the nearer of space and newline, or the text end when neither
            // follows.
            final int newLine = textToWrap.indexOf("\n", startLine);
            // Math.min of two positions where one is -1 gives -1, which the next check replaces by
            // the larger value.
            nextLine = Math.min(space, newLine);
            // if one of the values is -1, then choose the maximum value
            if (nextLine < 0)
            {
                // Only one kind of separator follows, so that one is taken.
                nextLine = Math.max(space, newLine);
            }
            // No separator left: the word runs to the end of the text.
            if (nextLine < 0)
            {
                nextLine = textToWrap.length();
            }
            // Width of the first word of the line.
            totalWidth = font.substringWidth(textToWrap, startLine, nextLine - startLine);
            // does current word exceed maximum length?
            if (totalWidth > maxLength)
            {
                // forcefully split the word
                wordCut = 1;
                // A single word wider than the line is cut one character at a time until it fits;
                // the next line then starts at the cut character.
                do
                {
                    // One character shorter per step.
                    nextLine--;
                }
                while (font.substringWidth(textToWrap, startLine, nextLine - startLine) > maxLength);
            }
            else
            {
                // Further words are added while the line stays narrower than the limit, stopping
                // at a newline or the text end.
                if ((nextLine < textToWrap.length()) && (textToWrap.charAt(nextLine) != '\n'))
                {
                    // add further words while they fit
                    int prevLine = nextLine;
                    // prevLine keeps the last end that still fitted.
                    while (font.substringWidth(textToWrap, startLine, nextLine - startLine) < maxLength)
                    {
                        // check for end of string
                        if (nextLine >= textToWrap.length())
                        {
                            break;
                        }
                        // A newline ends the line at once.
                        if (textToWrap.charAt(nextLine) == '\n')
                        {
                            break;
                        }
                        // store previous line end
                        prevLine = nextLine;
                        // and search for the next word end
                        final int t_space = textToWrap.indexOf(" ", nextLine + 1);
                        final int t_newl = textToWrap.indexOf("\n", nextLine + 1);
                        // The next word end, found the same way as the first.
                        nextLine = Math.min(t_space, t_newl);
                        if (nextLine < 0)
                        {
                            nextLine = Math.max(t_space, t_newl);
                        }
                        if (nextLine < 0)
                        {
                            nextLine = textToWrap.length();
                        }
                    }
                    // still in range?
                    if (font.substringWidth(textToWrap, startLine, nextLine - startLine) > maxLength)
                    {
                        // reset to previous line end
                        nextLine = prevLine;
                    }
                }
            }
            // The line ends at nextLine, which is a separator index unless a word was cut.
            lineBreaks.addElement(new Integer(nextLine));
            // skip the separator, unless a word was cut
            if (wordCut == 0)
            {
                // The separator after the line is skipped.
                startLine = nextLine + 1;
            }
            else
            {
                // After a cut, the next line begins with the character that did not fit.
                startLine = nextLine;
            }
            // check for end of text
            if (startLine >= textToWrap.length())
            {
                isRunning = false;
            }
        }
        // lineCount is what the scroll limits and drawText use.
        lineCount = lineBreaks.size();
    }

    /**
     * Draws up to lines wrapped lines from textScroll on, starting at startY and moving down by
     * the font height plus 2 pixels per line.
     */
    private final void drawText(final Graphics g, int startY, int lines)
    {
        // draw text portion
        int drawnLines = 0, xPos = 6, lineStart = 0, counter = textScroll;
        // On 220-pixel-wide screens at least 175 pixels high the text is indented more.
        if (screenHeight >= 175 && screenWidth == 220)
        {
            xPos = 15;
        }
        // The line spacing is the font height plus two pixels.
        final int fontHeight = font.getHeight();
        // draw as many lines as possible
        char t_char;
        // Nothing is drawn when the scroll position is past the last line.
        if (counter < lineCount)
        {
            // A line starts where the previous line ended.
            if (counter > 0)
            {
                // Line breaks store end positions, so the start of the first shown line is the end
                // of the line before it.
                lineStart = ((Integer)lineBreaks.elementAt(counter - 1)).intValue();
            }
            g.setColor(0xFFFFFF);
            g.setFont(font);
            // Stops at the text end or when the given number of lines is drawn.
            while ((counter < lineCount) && (drawnLines < lines))
            {
                // The end index of the current line, from lineBreaks.
                final int lineEnd = ((Integer)lineBreaks.elementAt(counter)).intValue();
                // skip a leading newline or stray space
                t_char = textToWrap.charAt(lineStart);
                // The separator left at a line start is skipped before drawing.
                if ((t_char == '\n') || (t_char == ' '))
                {
                    lineStart++;
                }
                // draw line if it contains at least one character
                if (lineEnd > lineStart)
                {
                    g.drawChars(textChars, lineStart, lineEnd - lineStart,
                            xPos, startY,
                            Graphics.LEFT | Graphics.TOP);
                }
                // An empty line still takes up its row.
                startY += fontHeight + 2;
                drawnLines++;
                counter++;
                // The next line begins where this one ended.
                lineStart = lineEnd;
            }
        }
    }

    /**
     * Scrolls highscore lists while up or down is held, one line every four ticks, because these
     * flags are not cleared here.
     */
    private final void tickScroll()
    {
        // scroll the screen
        if (scrollTick == 0)
        {
            // The old offset decides below whether to repaint.
            final int previousLine = scrollOffset;
            // Up is checked first; down only when up is not held.
            if (upPressed)
            {
                if (scrollOffset > 0)
                {
                    scrollOffset--;
                }
            }
            else if (downPressed)
            {
                // The last offset shows the final menuRows lines of the list.
                if (scrollOffset < scrollLines - menuRows)
                {
                    scrollOffset++;
                }
            }
            if (scrollOffset != previousLine)
            {
                // display text immediately
                repaint();
                serviceRepaints();
            }
        }
        // scroll only once every four game ticks
        scrollTick++;
        // The counter wraps after four ticks, allowing the next step.
        if (scrollTick >= 4)
        {
            scrollTick = 0;
        }
    }

    /**
     * Opens the top-10 list (state 10) at the top with 20 lines, two per entry.
     */
    private final void showHighscores(final boolean fromMenu)
    {
        // Stored so that Back in state 10 knows where to go.
        returnToMenu = fromMenu;
        scrollOffset = 0;
        // Ten entries of two lines each.
        scrollLines = 20;
        scrollTick = 0;
        // Back in state 10 returns to the main menu or the title, as returnToMenu says.
        gameState = 10;
        repaint();
        serviceRepaints();
    }

    /**
     * Appends a packed time as mm:ss:hh with leading zeros, for example the packed 2:05:43 as
     * 02:05:43; the second parameter is not read.
     */
    private final void appendTime(final int time, final boolean type)
    {
        // Minutes come from the top bits.
        int t_value = time >> 16;
        if (t_value < 10)
        {
            // add starting zero
            textBuffer.append('0');
        }
        textBuffer.append(t_value);
        textBuffer.append(":");
        // Seconds come from the middle byte.
        t_value = (time & 0xFFFF) >> 8;
        if (t_value < 10)
        {
            // add starting zero
            textBuffer.append('0');
        }
        textBuffer.append(t_value);
        textBuffer.append(":");
        // Hundredths come from the low byte.
        t_value = time & 0xFF;
        if (t_value < 10)
        {
            // add starting zero
            textBuffer.append('0');
        }
        textBuffer.append(t_value);
    }

    /**
     * Switches to the title screen; with reset, the title image is reloaded and Bobby is set up
     * for his fade-in at the bottom of the screen, and the music is asked for.
     */
    private final void showTitle(final boolean reset)
    {
        // reset the title screen if requested
        if (reset)
        {
            // Dropping the back buffer here is what makes the title image fit.
            loadTitleImage();
            cameraY = cameraX = 0;
            // Bobby starts at an even x near the middle: 176 >> 2 is 44, doubled to 88.
            bobbyPixelX = spawnX = ((screenWidth >> 2) << 1);
            // Bobby stands 10 pixels above the bottom edge.
            bobbyPixelY = screenHeight - 10;
            // -1 makes the first wait be chosen once the fade-in has ended.
            spawnTimer = -1;
            // Pose 6 from frame 9 backwards is the fade-in, as at a level start.
            bobbyPose = 6;
            animForward = false;
            animFrame = 9;
            moveSteps = 0;
            idleTicks = 0;
            // drawGameView starts the looped music on the next paint.
            musicPending = true;
        }
        // No repaint is forced here; the next paint shows the title.
        gameState = 2;
    }

    /**
     * Ranks the finished run by levels solved (levelNumber - 1, higher first), then by packed
     * total time, then by total steps (lower first), and inserts it when it reaches the top 10.
     */
    private final void checkTopTen()
    {
        // determine the rank of the current result in the top-10 list
        int counter = 0;
        // counter ends at the first entry the run beats, or at 10 when it beats none.
        for (; counter < 10; counter++)
        {
            // Empty slots hold 0 levels, so any run with at least one solved level beats them.
            if (((byte)(levelNumber - 1) > bestLevels[counter]) ||
                    (((byte)(levelNumber - 1) == bestLevels[counter]) &&
                    (totalTimeCode < bestTotalTimes[counter])) ||
                    (((byte)(levelNumber - 1) == bestLevels[counter]) &&
                    (totalTimeCode == bestTotalTimes[counter]) &&
                    (totalSteps < bestTotalSteps[counter])))
            {
                break;
            }
        }
        // Runs that never completed a level, have no recorded time or rank below tenth go straight
        // to the title screen.
        if (!levelComplete || (totalTime == 0) || (counter >= 10))
        {
            // continue at the title screen
            showTitle(true);
        }
        else
        {
            // enter the run at its rank; the entries below move down one and the last drops off
            for (int t_rank = 9; t_rank > counter; t_rank--)
            {
                // From the bottom up each entry copies the one above it, so the tenth entry is
                // overwritten and the rank slot becomes free.
                bestLevels[t_rank] = bestLevels[t_rank - 1];
                bestTotalTimes[t_rank] = bestTotalTimes[t_rank - 1];
                bestTotalSteps[t_rank] = bestTotalSteps[t_rank - 1];
                System.arraycopy(bestTopNames[t_rank - 1], 0, bestTopNames[t_rank], 0, 6);
            }
            // The new entry takes the freed slot, with the name currently held in playerName.
            bestLevels[counter] = (byte)(levelNumber - 1);
            bestTotalTimes[counter] = totalTimeCode;
            bestTotalSteps[counter] = totalSteps;
            System.arraycopy(playerName, 0, bestTopNames[counter], 0, 6);
            // Name-entry fields are reset before leaving.
            nameCursor = 0;
            nameBlink = 0;
            nameEntryActive = false;
            // State 9 opens the list on the next tick.
            gameState = 9;
        }
    }

    /**
     * Draws either the level-time list (mode true) or the top-10 list, two lines per entry,
     * centred vertically, starting at scrollOffset.
     */
    private final void drawHighscores(final Graphics g, final boolean mode)
    {
        // mode == true: level times, otherwise top-10 list
        int visibleLines = 0, t_lineHeight = 0;
        // hideNames drops the name from the first line on narrow screens; hideTimes shows zeros
        // for empty entries.
        boolean hideNames = false, hideTimes = false;
        g.setFont(font);
        // Line height plus two pixels of spacing per line.
        t_lineHeight = font.getHeight();
        // The widest first line is measured with sample text to decide the layout.
        int requiredWidth = font.stringWidth("88 88:88:88 XXXXXX");
        // If it does not fit, a shorter layout moves the name to the second line.
        if (requiredWidth > screenWidth - 12)
        {
            // compressed display
            hideNames = true;
            // The shorter layout is measured without the name.
            requiredWidth = font.stringWidth("88 88:88:88 XXX");
        }
        // The second line is indented by the width of the number column.
        final int lineOffset = font.stringWidth("88 ");
        // The block is centred but keeps at least 6 pixels from the left edge.
        int xPos = (screenWidth - requiredWidth) / 2;
        if (xPos < 6)
        {
            xPos = 6;
        }
        // Only as many lines are shown as fit the menu area.
        if (menuRows > scrollLines)
        {
            visibleLines = scrollLines;
        }
        else
        {
            visibleLines = menuRows;
        }
        // The block of visible lines is centred vertically.
        int yPos = (screenHeight - (visibleLines * (t_lineHeight + 2))) >> 1;
        g.setColor(0xFE8900);
        // All entries are drawn in orange.
        for (int counter = 0; counter < visibleLines; counter++)
        {
            final int dataOffset = (scrollOffset + counter) >> 1;
            hideTimes = false;
            textBuffer.delete(0, textBuffer.length());
            // each entry uses two lines
            if (((scrollOffset + counter) & 1) == 0)
            {
                // Even lines show the number and time; odd lines the steps.
                if (mode)
                {
                    // display level number
                    if (bestTimes[dataOffset] == 0)
                    {
                        // A level time of 0 means the level has no entry yet.
                        hideTimes = true;
                    }
                    // Level numbers below 10 get a leading zero.
                    if (dataOffset + 1 < 10)
                    {
                        // insert starting 0
                        textBuffer.append('0');
                    }
                    // Levels are numbered from 1.
                    textBuffer.append(dataOffset + 1);
                }
                else
                {
                    // display number of levels solved
                    if (bestLevels[dataOffset] > 0)
                    {
                        // Levels solved below 10 get a leading zero.
                        if (bestLevels[dataOffset] < 10)
                        {
                            textBuffer.append('0');
                        }
                        textBuffer.append(bestLevels[dataOffset]);
                    }
                    else
                    {
                        hideTimes = true;
                        textBuffer.append("00");
                    }
                }
                textBuffer.append(" ");
                // Empty entries show zero time.
                if (!hideTimes)
                {
                    appendTime(mode ? bestTimes[dataOffset] : bestTotalTimes[dataOffset], false);
                }
                else
                {
                    textBuffer.append("00:00:00");
                }
                // add the player's name
                textBuffer.append(" ");
                // The name is added only in the wide layout.
                if (!hideTimes)
                {
                    if (!hideNames)
                    {
                        textBuffer.append(mode ? bestNames[dataOffset] : bestTopNames[dataOffset]);
                    }
                }
                else
                {
                    if (!hideNames)
                    {
                        textBuffer.append("XYZ   ");
                    }
                }
                g.drawString(textBuffer.toString(),
                        xPos, yPos + 1,
                        Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                // view steps
                if (mode)
                {
                    // The second line shows the steps; empty entries show 0 and the placeholder
                    // name.
                    hideTimes = (bestTimes[dataOffset] == 0);
                }
                else
                {
                    hideTimes = (bestLevels[dataOffset] == 0);
                }
                // In the short layout the name follows the step count.
                if (!hideTimes)
                {
                    if (!hideNames)
                    {
                        // display step count
                        textBuffer.append("Steps: ");
                        textBuffer.append(mode ? bestSteps[dataOffset] : bestTotalSteps[dataOffset]);
                    }
                    else
                    {
                        // shorten the entry
                        textBuffer.append("S:");
                        textBuffer.append(mode ? bestSteps[dataOffset] : bestTotalSteps[dataOffset]);
                        textBuffer.append(' ');
                        textBuffer.append(mode ? bestNames[dataOffset] : bestTopNames[dataOffset]);
                    }
                }
                else
                {
                    if (!hideNames)
                    {
                        textBuffer.append("Steps: 0");
                    }
                    else
                    {
                        textBuffer.append("S:0 XYZ   ");
                    }
                }
                // The second line is indented under the time column.
                g.drawString(textBuffer.toString(),
                        xPos + lineOffset,
                        yPos + 1,
                        Graphics.LEFT | Graphics.TOP);
            }
            yPos += t_lineHeight + 2;
        }
        // The up arrow shows when lines are hidden above.
        if (scrollOffset > 0)
        {
            // display the up arrow
            g.drawImage(arrowUp, screenWidth >> 1, 6, Graphics.HCENTER | Graphics.TOP);
        }
        // The down arrow shows when lines remain below.
        if (scrollOffset + visibleLines < scrollLines)
        {
            // display the down arrow
            g.drawImage(arrowDown, screenWidth >> 1,
                    screenHeight - 7, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Draws the visible slice of menuItems from menuTop, centred vertically, with the selected
     * item on an orange bar with a light top-left and dark bottom-right edge, then the scroll
     * arrows and the soft-key labels; idleFlag is not read.
     */
    private final void drawMenu(final Graphics g, final boolean idleFlag)
    {
        // The number of rows drawn is the smaller of menuRows and menuCount.
        int t_visibleRows;
        g.setFont(font);
        final int t_lineHeight = font.getHeight();
        // Short menus are not padded to the full window.
        if (menuRows > menuCount)
        {
            t_visibleRows = menuCount;
        }
        else
        {
            t_visibleRows = menuRows;
        }
        // The block of rows is centred vertically.
        int yPos = (screenHeight - (t_visibleRows * (t_lineHeight + 2))) >> 1;
        // t_menuCount walks the item indices from menuTop.
        int t_menuCount = menuTop;
        for (int counter = 0; counter < t_visibleRows;
                counter++, t_menuCount++, yPos += t_lineHeight + 2)
        {
            // The selected row gets a coloured bar with a bevelled edge.
            if (menuIndex == t_menuCount)
            {
                g.setColor(0xFE8900);
                g.fillRect(1, yPos - 1,
                        screenWidth - 2, t_lineHeight + 2);
                // draw the border
                g.setColor(0xFFB864);
                g.drawLine(1, yPos - 1, screenWidth - 2, yPos - 1);
                g.drawLine(1, yPos - 1, 1, yPos + t_lineHeight + 1);
                g.setColor(0xB76300);
                g.drawLine(2, yPos + t_lineHeight + 1,
                        screenWidth - 2, yPos + t_lineHeight + 1);
                g.drawLine(screenWidth - 2, yPos, screenWidth - 2,
                        yPos + t_lineHeight + 1);
                g.setColor(0x000000);
            }
            else
            {
                // Other rows get a one-pixel black shadow under the white text.
                g.setColor(0x000000);
                g.drawString(menuItems[t_menuCount],
                        (screenWidth >> 1) + 1,
                        yPos + 1 + 1,
                        Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xFFFFFF);
            }
            // The label is drawn last, above the bar or the shadow.
            g.drawString(menuItems[t_menuCount],
                    screenWidth >> 1, yPos + 1,
                    Graphics.HCENTER | Graphics.TOP);
        }
        // scroll arrows
        if (menuTop > 0)
        {
            // The up arrow shows when items are hidden above.
            g.drawImage(arrowUp, screenWidth >> 1, 1, Graphics.HCENTER | Graphics.TOP);
        }
        // After the loop t_menuCount is one past the last shown item, so items remain below when
        // it is less than menuCount.
        if (t_menuCount < menuCount)
        {
            g.drawImage(arrowDown, screenWidth >> 1,
                    screenHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
        // The soft-key labels are drawn shadowed like the items.
        g.setColor(0x000000);
        g.drawString("Select", 3, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("Back", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
        g.setColor(0xFFFFFF);
        g.drawString("Select", 2, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("Back", screenWidth - 3, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Draws the title picture, with Bobby and the direction hint on the title screen or dimmed for
     * the menus; it also starts the looped music the first time after showTitle asked for it.
     */
    private final void drawGameView(final Graphics g, final boolean showBobby)
    {
        // initiate the music play
        if (musicPending)
        {
            // The request is consumed once, whether or not music starts.
            musicPending = false;
            // The music starts only when sound is on and it is not already playing.
            if (soundEnabled && !musicStarted)
            {
                playSound(3, true);
                musicStarted = true;
            }
        }
        // The title image is absent during play, when this method is not used.
        if (titleImage != null)
        {
            g.drawImage(titleImage, screenWidth >> 1, screenHeight, Graphics.HCENTER | Graphics.BOTTOM);
        }
        // Title screen: Bobby and the direction hint are drawn over the picture.
        if (showBobby)
        {
            drawBobby(g, cameraX, cameraY);
            g.setClip(0, 0, screenWidth, screenHeight);
            // display the direction-pad
            g.drawImage(arrowDiagonal, 7, screenHeight - 11, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            // Menus over the title are shown on a dimmed picture.
            blendScreen(g);
        }
    }

    /**
     * Dims the screen by tiling blendImage every 32 pixels over the whole canvas.
     */
    private final void blendScreen(final Graphics g)
    {
        // The tiles may overlap the screen's right and bottom edges.
        for (int counterY = 0; counterY < screenHeight; counterY += 32)
        {
            for (int counterX = 0; counterX < screenWidth; counterX += 32)
            {
                g.drawImage(blendImage, counterX, counterY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Draws the progress bar and a walking Bobby at its right end; it is used while the font or
     * images may still be missing, hence the null checks.
     */
    private final void drawLoading(final Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // the actual thread progress in percent
        final int t_progressWidth = ((screenWidth - 18) * loadProgress) / 100;
        // The bar is centred vertically: with a 208-pixel screen its top lies at 91; its width is
        // (screenWidth - 18) * loadProgress / 100, so at 50 percent of a 176-pixel screen it is 79
        // pixels wide.
        final int t_yPos = (screenHeight - 25) >> 1;
        g.setColor(0xFFB864);
        g.drawLine(0, t_yPos + 17,
                t_progressWidth - 1, t_yPos + 17);
        g.setColor(0xFE8900);
        g.fillRect(0, t_yPos + 18, t_progressWidth, 6);
        if (font != null)
        {
            g.setFont(font);
            g.drawString("Loading...", screenWidth >> 1, t_yPos - 5,
                    Graphics.HCENTER | Graphics.BASELINE);
        }
        g.setColor(0xB76300);
        g.drawLine(0, t_yPos + 24,
                t_progressWidth - 1, t_yPos + 24);
        // and draw Bobby at the end
        if ((bobbyFrames != null) && (bobbyFrames[1] != null))
        {
            // Bobby sits at the end of the bar and so moves right as loading progresses.
            g.setClip(t_progressWidth, t_yPos, 18, 25);
            // loadingFrame 0..7 picks the walking frame, 18 pixels per frame.
            g.drawImage(bobbyFrames[1],
                    t_progressWidth - ((loadingFrame << 4) + (loadingFrame << 1)),
                    t_yPos,
                    Graphics.LEFT | Graphics.TOP);
        }
    }
    /**
     * Values for modeAction, deciding what the mode menu does after the carrot or egg mode is
     * chosen.
     */
    final private static int MODE_NEW = 0;
    final private static int MODE_HIGHSCORES = 1;
    final private static int MODE_LEVELTIMES = 2;
    final private static int MODE_LOAD = 3;

//---------------------------------------------------
    // reads the configuration from /setting.txt and creates the sound players
    private void loadSettings()
    {
        // Values in the settings file sit between pairs of '|' characters; all text outside the
        // pairs is ignored, and the file must fit into 3000 bytes.
        byte[] bts = null;
        String str = "";
        String[] arr = new String[10];
        int count = 0;
        // flag is true while inside a pair of '|' characters.
        boolean flag = false;
        InputStream is = null;

        try
        {

            // One read into a fixed buffer; the unused zero bytes are removed by trim below, which
            // drops characters up to the space character at both ends.
            bts = new byte[3000];
            is = this.getClass().getResourceAsStream("/setting.txt");
            // The file is read with one call into the buffer.
            is.read(bts);

            // The bytes are decoded into a String for scanning.
            str = new String(bts);
            str = str.trim();

            is.close();

            // values are enclosed in pairs of '|' characters
            for (int i = 0; i < str.length(); i++)
            {

                // Each character is examined as a one-character string.
                String string = str.substring(i, i + 1);
                // A '|' either opens a value or closes it and moves to the next slot.
                if (string.equals("|"))
                {
                    // The first '|' of a pair opens a value.
                    if (flag == false)
                    {
                        flag = true;
                    }
                    else
                    {
                        // The second '|' closes the value and moves to the next slot.
                        flag = false;
                        count++;
                    }
                }
                else
                {
                    // Characters inside a pair are appended to the current slot.
                    if (flag == true)
                    {
                        // For the text "|2||80|" this builds "null2" in slot 0 and "null80" in
                        // slot 1, because the slots start as null.
                        arr[count] = arr[count] + string;
                    }
                }
            }

            // Values are taken by position; a parse error stops at that value, keeping those
            // already set and the defaults for the rest.
            for (int i = 0; i < count; i++)
            {
                // drop the first four characters ("null" from the concatenation above)
                arr[i] = arr[i].substring(4, arr[i].length());
                // Position 0 is the audio backend, 1 the tick delay, 2 font size, 3 font style, 4
                // the clock mode, 5 difficulty and 6 the auto-pause switch.
                if (i == 0)
                {
                    audioBackend = Integer.parseInt(arr[i]);
                }
                else if (i == 1)
                {
                    // The tick delay is written to two static fields at once.
                    Bobby.tickMillis = GameTicker.delay = Integer.parseInt(arr[i]);
                }
                else if (i == 2)
                {
                    fontSize = Integer.parseInt(arr[i]);
                }
                else if (i == 3)
                {
                    fontStyle = Integer.parseInt(arr[i]);
                }
                else if (i == 4)
                {
                    // Position 4 selects the clock mode used by the HUD and level times.
                    useSystemClock = Integer.parseInt(arr[i]);
                }
                else if (i == 5)
                {
                    difficulty = Integer.parseInt(arr[i]);
                }
                else if (i == 6)
                {
                    autoPause = Integer.parseInt(arr[i]);
                }
            }
        }
        catch (Exception err)
        {
            System.out.println("setting txt load err");
        }

        // Backends 1 and 4 use the clip player, created with the backend number; backend 2 uses
        // the static MidiPlayer methods; any other value sets up no player.
        if (audioBackend == 1)
        {
            // Backend 1 gets a clip player built with that number.
            clipPlayer = new SamsungSoundPlayer(1);
        }
        else if (audioBackend == 2)
        {
            // Backend 2 only constructs a MidiPlayer; playback later goes through its static
            // methods.
            new MidiPlayer();
        }
        else if (audioBackend == 4)
        {
            clipPlayer = new SamsungSoundPlayer(4);
        }

        // The vibration manager is created for every backend.
        vibrationManager = new VibrationManager();
    }

    /**
     * Starts a sound sample.
     *
     * @param sfxNumber the number of the sample to start
     * @param loop indicates whether the clip should be looped for ever
     */
    private final void playSound(final int sfxNumber, final boolean loop)
    {
        // stop the previous sample and start the new one
        stopSound();
        // The same effect number goes to the chosen audio backend and to the vibration manager; 0
        // is used for death, 1 for the exit, 2 for game completion, 3 for the looped music, 4 for
        // pickups and 5 for unlocking.
        if (audioBackend == 1)
        {
            clipPlayer.playClip(sfxNumber, loop);
        }
        else if (audioBackend == 2)
        {
            MidiPlayer.playTrack(sfxNumber, loop);
        }
        else if (audioBackend == 4)
        {
            clipPlayer.playClip(sfxNumber, loop);
        }

        // Vibration is stopped and started with each sound.
        vibrationManager.stop();
        // The vibration effect gets the same number and loop flag as the sound.
        vibrationManager.playEffect(sfxNumber, loop);

    }

    /**
     * Stops the sound.
     */
    private final void stopSound()
    {
        // Vibration stops first, then the backend's player.
        vibrationManager.stop();

        // The same backend numbers as in playSound decide which player stops.
        if (audioBackend == 1)
        {
            clipPlayer.stopClip();
        }
        else if (audioBackend == 2)
        {
            MidiPlayer.stopTrack();
        }
        else if (audioBackend == 4)
        {
            clipPlayer.stopClip();
        }
    }
//---------------------------------------------------

    //RMS PART START
    private void saveOptions()
    {
        // Writes the sound option as a single boolean into options record 1, the format the
        // constructor reads back.
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try
        {
            // The option is serialized into a byte array first.
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // write values to ouput streams
            dos.writeBoolean(soundEnabled);

            // The bytes are taken before the streams are closed.
            final byte[] t_RMS = baos.toByteArray();
            dos.close();
            baos.close();
            // Options record 1, created empty by the constructor.
            writeRecord(t_RMS, "BobbyOptions1", 1);

        }
        catch (Exception e)
        {
            System.out.println("rms save option err :" + e);
        }
    }

    /**
     * Stores progress for the current mode as three ints: levelNumber + 1 (called when that level
     * is done), total milliseconds and total steps; the parameter is not read.
     */
    private void saveGame(int gameState1)
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // The next level, so a loaded game resumes after the completed one.
            dos.writeInt(levelNumber + 1);
            dos.writeInt(totalTime);
            dos.writeInt(totalSteps);

            final byte[] t_RMS = baos.toByteArray();
            dos.close();
            baos.close();
            // Twelve zero bytes are three zero ints, so reading record 1 gives savedLevel 0.
            byte t_RMS2[] = new byte[12];
            // Egg progress goes to record 2 and carrot progress to record 1.
            if (eggMode)
            {
                // When no carrot save was loaded, record 1 is filled with zeros before the egg
                // save is written.
                if (savedLevel == 0)
                {
                    // Record 1 receives the twelve zero bytes.
                    writeRecord(t_RMS2, "BobbySaveGame1", 1);
                }
                writeRecord(t_RMS, "BobbySaveGame1", 2);
            }
            else
            {
                // Carrot progress goes to record 1.
                writeRecord(t_RMS, "BobbySaveGame1", 1);
            }

        }
        catch (Exception e)
        {
            System.out.println("rms save game err :" + e);
        }
    }

    /**
     * Overwrites the current mode's record with three zero ints, so showMainMenu reads level 0 and
     * offers no Load Game for that mode.
     */
    private void clearSavedGame()
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // Level 0 is what marks a missing save.
            dos.writeInt(0);
            dos.writeInt(0);
            dos.writeInt(0);

            final byte[] t_RMS = baos.toByteArray();
            dos.close();
            baos.close();
            // Only the record of the current mode is cleared.
            writeRecord(t_RMS, "BobbySaveGame1", eggMode ? 2 : 1);
        }
        catch (Exception e)
        {
            System.out.println("rms remove game err :" + e);
        }
    }

    /**
     * Opens or creates the named store and, only when it is empty, adds number empty records,
     * which get the ids 1, 2 and so on for setRecord and getRecord.
     */
    private static void createRecords(String table, int number)
    {
        RecordStore rs = null;
        try
        {
            // true creates the store when it does not exist.
            rs = RecordStore.openRecordStore(table, true);

            // Existing records are left as they are.
            if (rs.getNumRecords() == 0)
            {
                for (int t = 0; t < number; t++)
                {
                    // Each record starts with no data.
                    rs.addRecord(null, 0, 0);
                }
            }

        }
        catch (Exception e)
        {
            System.out.println("createRMS error :" + e);

        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (RecordStoreException e)
            {
                System.out.println("RMS create finally error :" + e);
            }

        }
    }

    /**
     * Replaces the data of an existing record; the store is not created here, so createRecords
     * must have run.
     */
    private static void writeRecord(byte[] bytes, String table, int number)
    {

        RecordStore rs = null;
        try
        {
            // false means a missing store raises an exception, which is printed.
            rs = RecordStore.openRecordStore(table, false);
            // The whole byte array replaces the record's data.
            rs.setRecord(number, bytes, 0, bytes.length);
        }
        catch (Exception e)
        {
            System.out.println("RMS save err :" + e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();

                }
            }
            catch (RecordStoreException e)
            {
                System.out.println("RMS save finally error :" + e);

            }
        }
    }

    /**
     * Returns the record's bytes, or null when an exception occurred; the store is closed in every
     * case.
     */
    private static byte[] readRecord(String table, int number)
    {
        byte[] result = null;
        RecordStore rs = null;
        try
        {
            // The store must already exist.
            rs = RecordStore.openRecordStore(table, false);
            // The record's data, which callers wrap in a DataInputStream.
            result = rs.getRecord(number);
        }
        catch (Exception e)
        {
            System.out.println("RMS load error :" + e);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.closeRecordStore();
                }
            }
            catch (RecordStoreException e)
            {
                System.out.println("RMS load finally error :" + e);
            }
        }
        return result;
    }
//RMs PART END

    //drawFrame PART START
    private static void drawFrame(int x1, int y1, int x2, int y2, int r1, int g1, int b1, int r2, int g2, int b2, Graphics g)
    {
        // draw the border, brightening towards the middle ring
        int t_r = 64, t_g = 32;
        // Five nested one-pixel rectangles, one pixel further inside each time; the colour rises
        // from (64, 32, 0) to (159, 80, 0) and (254, 128, 0) in the middle ring, then falls back
        // symmetrically; the colour parameters are not read.
        for (int counter = 0; counter < 5;
                counter++)
        {
            // Blue is always 0 here.
            g.setColor(t_r, t_g, 0);
            g.drawRect(x1, y1, x2 - x1, y2 - y1);
            // The first two steps brighten and the rest darken, which puts the brightest ring in
            // the middle.
            if (counter < 2)
            {
                t_r += 95;
                t_g += 48;
            }
            else
            {
                t_r -= 95;
                t_g -= 48;
            }
            // Each ring is one pixel smaller on every side.
            x1++;
            y1++;
            x2--;
            y2--;
        }
    }
    //drawFrame PART END
}
