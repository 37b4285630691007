/*
 * Runs a MIDP game's main loop on one canvas and keeps all of its shared state in static fields:
 * input, two save slots, the active screen, screen transitions, a loading overlay and the pages of
 * the main menu. Key and pointer callbacks OR bit flags into live masks. At the top of each idle
 * frame, update copies those masks into a snapshot that isKeyHit, isKeyDown and hasHotspotOfKind
 * read, so every check in one frame sees the same input. Screen changes are queued in
 * pendingScreen and pendingArg, and update applies them only when no covering transition or
 * loading overlay is active; paint then draws the screen, the hotspots and the transition overlay
 * on top. Loading such as loadResources runs on the update thread while run, on a second thread,
 * animates the progress count until paint sees 100 and clears showLoading. saveData serializes
 * save data field by field into PakLoader records, and loadData reads it back in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds no per-instance state of its own. The constructor only stores itself in instance, so
 * static helpers such as startLoading can start run on a new thread and request repaints. It also
 * implements Screen, but its own onStateChange and drawScreen are empty; the screen that paint and
 * update drive is the one in the screen field.
 */
public final class GameCanvas extends Canvas implements Screen, Runnable, SpriteConfig {
    /**
     * Origin added to most menu, loading and transition draw positions. fillScreen and the clip in
     * paint ignore it and start at 0,0.
     */
    public static int screenLeft;
    public static int screenTop;
    public static DataInputStream dataStream;
    /**
     * Canvas size used for all layout and clipping. sizeChanged only ever raises these values, so
     * after a change to a smaller size they keep the larger one.
     */
    public static int CANVAS_W;
    public static int CANVAS_H;
    /**
     * Target frame length in milliseconds for both the update loop and the loader thread. update
     * resets it to 50 on every screen change, so a screen that alters it does so only for its own
     * lifetime.
     */
    public static int FRAME_TIME = 50;
    /**
     * Set to end the update loop. update sets it when asked to switch to a screen id it does not
     * build.
     */
    public static boolean stop = false;
    /**
     * Changed only through setPaused, which ignores calls that would not change it.
     */
    public static boolean isPaused = false;
    public static Image[][] spriteFrames;
    /**
     * Per-slot field counts for the save records. Slot 0 has 33 ints, no shorts, 6 bytes and 12
     * strings; slot 1 has 8 ints and nothing else. loadData and saveData walk ints, shorts, bytes
     * and strings in that order using these counts, so any change here changes the record layout.
     * A stored record shorter than the counts then fails in loadData with an end-of-stream
     * IOException.
     */
    public static final byte[] INT_COUNTS = {33, 8};
    public static final byte[] SHORT_COUNTS = new byte[2];
    public static final byte[] BYTE_COUNTS;
    public static final byte[] STRING_COUNTS;
    /**
     * Value arrays indexed [slot][field] and sized from the count arrays in the static block. Slot
     * 0 is reached through the getSaveGame and setSaveGame helpers, and slot 1 through the level
     * helpers.
     */
    private static int[][] savedInts;
    public static short[][] savedShorts;
    private static byte[][] savedBytes;
    public static String[][] savedStrings;
    /**
     * Live input written by the key and pointer callbacks. keyState holds the flags currently held
     * down, keyPressEvent the flags pressed since the last flushInput, and keyReleaseEvent those
     * released since then.
     */
    private static int keyState;
    private static int keyPressEvent;
    private static int keyReleaseEvent;
    /**
     * Set while the pointer drags, and reset by any press or release.
     */
    private static boolean isHeld;
    private static int pointerX;
    private static int pointerY;
    /**
     * Per-frame snapshot filled by flushInput. Every input query reads these fields rather than
     * the live ones.
     */
    private static int prevKeyState;
    public static int prevKeyPressEvent;
    /**
     * Pointer position captured with the snapshot, used by isPointerInRect for tap hit tests.
     */
    public static int prevPointerX;
    public static int prevPointerY;
    public static GameCanvas instance;
    /**
     * Active screen, updated and drawn each frame. It is null between teardown and construction
     * during a switch.
     */
    private static Screen screen;
    /**
     * Screen id waiting to be built, or -1 when there is none. It starts at 1, so the first update
     * frame builds the menu screen without calling loadResources.
     */
    private static int pendingScreen;
    /**
     * State argument waiting to be handed to the screen, or -1 when there is none. The static
     * block never sets it, so it starts at 0, and the first frame already sets screenState to 0
     * and calls onStateChange on the new screen.
     */
    private static int pendingArg;
    /**
     * State value for the current screen. update sets it to -1 while building a new screen and
     * then to the queued argument.
     */
    public static int screenState;
    /**
     * True until the first switch to a screen other than 1 completes. It gates the save loading
     * and sound setup in loadResources.
     */
    public static boolean needFullLoad;
    /**
     * Sprite animated at the canvas centre by drawLoading. loadingSpriteSet is the sprite-frame
     * set it was created from.
     */
    public static Sprite loadingSprite;
    public static int loadingSpriteSet;
    /**
     * Number of alpha levels reported by the display, read once at the start of update.
     */
    public static int alphaLevels;
    public static long frameStartTime;
    /**
     * Steps per half of a transition for modes 0 to 6. A transition covers in this many steps and
     * uncovers in as many again, and paint advances the step by transitionSpeed each time it runs.
     */
    private static final byte[] MODE_SWITCH_DELAY;
    /**
     * 0 when idle, 2 while covering and 1 while uncovering. While it is nonzero, update clears
     * input instead of flushing it. While it is 2, no screen is built or updated.
     */
    public static int transitionPhase;
    /**
     * Index into MODE_SWITCH_DELAY and into the switch in paint. -1 turns transitions off, and the
     * initial -2 makes every transition pick a mode at random.
     */
    public static int transitionMode;
    /**
     * Fixed once in the static block from the initial transitionMode. It stays true even after a
     * random pick overwrites transitionMode with a value from 0 to 6.
     */
    private static boolean randomTransition;
    /**
     * Length of the current half, its progress counter, and the amount added to the counter on
     * each paint.
     */
    private static byte transitionLength;
    private static byte transitionStep;
    public static byte transitionSpeed;
    /**
     * Colour used by every transition overlay. Mode 3 keeps only its low 24 RGB bits and supplies
     * its own alpha.
     */
    public static int clearColor;
    /**
     * While true, paint draws only the loading overlay, and update neither flushes input nor
     * updates the screen. paint clears it once shownProgress reaches 100, and hideNotify clears it
     * too.
     */
    public static boolean showLoading;
    /**
     * Progress shown on the overlay; run eases it toward PakLoader.progress.
     */
    private static int shownProgress;
    /**
     * Set by hideNotify so that the next key press restarts the loader thread and unpauses.
     */
    public static boolean isResume;
    /**
     * One value per menu row, which also fixes the row count of menu. A menu entry equal to
     * menuSizes[i] opens row i when that row exists. Leaving a submenu looks for the entry equal
     * to the current row's value.
     */
    private static byte[] menuSizes;
    /**
     * Menu rows of command ids, rebuilt by initMenuData. Row 1 always holds a single volume
     * command.
     */
    public static byte[][] menu;
    /**
     * Root row chosen by openMenu. The cursor starts there, and backing out at this row makes
     * updateMenu return -2.
     */
    private static byte menuIndex;
    /**
     * downSub is released by openMenu when present. panelAtlas is reloaded each time a panel page
     * opens. menuIconAtlas is loaded once and then kept.
     */
    public static UiAtlas downSub;
    public static UiAtlas panelAtlas;
    public static UiAtlas menuIconAtlas;
    /**
     * Lines of text from menu.pak entry 4, split on newlines by openMenu.
     */
    private static String[] strings;
    /**
     * Text widgets for the help tabs, the about page and the story page. Each is rebuilt when its
     * page opens and set to null on every page change.
     */
    private static Widget helpGuideText;
    private static Widget helpRulesText;
    private static Widget helpItemsText;
    private static Widget aboutText;
    private static Widget storyText;
    /**
     * Carousel cursor: the row in menu and the column within it.
     */
    private static byte cursorRow;
    private static byte cursorCol;
    private static byte prevCursorRow;
    private static byte prevCursorCol;
    /**
     * Menu page that is drawn and updated: 0 is the icon carousel, 1 help, 2 about, 5 settings, 6
     * level select and 7 story. A page change is requested through pendingMenuPage, which
     * updateMenu applies at its next call before setting it to -1.
     */
    public static byte menuPage;
    public static byte pendingMenuPage;
    /**
     * Set when a setting changes. The carousel's back path saves slot 0 and clears it.
     */
    public static boolean settingsDirty;
    /**
     * Touch areas tested by hasHotspotOfKind, and drawn by paint while showHotspots is set. They
     * are replaced by an empty array on every page or screen change.
     */
    public static Hotspot[] hotspots;
    public static boolean showHotspots;
    /**
     * Centre of the carousel icon: the horizontal centre, 42 pixels above the bottom.
     */
    public static int menuX;
    public static int menuY;
    /**
     * Offset of each carousel arrow from menuX. It swings around 50 with the tick count.
     */
    private static int arrowSwing;
    /**
     * Settings page values. checkBoxSound is 1 or 0 and is copied to save byte 5 when the page
     * closes. settingsRow 0, 1 or 2 selects the autoFire, music or volume row. autoFire is 0 or 1
     * and is copied to save byte 4. volumeChoice 0, 1 or 2 picks volume 33, 66 or 100.
     */
    public static int checkBoxSound;
    public static int settingsRow;
    public static int autoFire;
    public static boolean musicOn;
    public static int volumeChoice;
    /**
     * Index into chapterNames on the level-select page, wrapped to the range 0 to 3.
     */
    public static int selectedChapter;
    public static String[] chapterNames;
    /**
     * Save int 32, read when the level-select page opens. It decides how many list entries are
     * unlocked.
     */
    public static int unlockedLevel;
    /**
     * Panel layout values, all computed by layoutMenu from panelAtlas frame sizes. They are valid
     * only after it has run.
     */
    public static int endX;
    public static int titleX;
    public static int titleW;
    public static int titleH;
    public static int bottomY;
    public static int buttonOffsetY;
    public static int bodyH;
    public static int rightTabX;
    public static int tabOffset;
    public static int tabBaseX;
    public static int tabW;
    public static int tabH;
    public static int marginX;
    public static int marginY;
    /**
     * Selected help tab, from 0 to 2, wrapping in both directions.
     */
    public static int helpTab;

    static {
        // These counts must be filled before the value arrays below are sized from them.
        BYTE_COUNTS = new byte[]{6, 0};
        STRING_COUNTS = new byte[]{12, 0};
        // Both slots exist from class load. The short arrays of both slots are empty, as are slot
        // 1's byte and string arrays.
        savedInts = new int[][]{new int[GameCanvas.INT_COUNTS[0]], new int[GameCanvas.INT_COUNTS[1]]};
        savedShorts = new short[][]{new short[GameCanvas.SHORT_COUNTS[0]], new short[GameCanvas.SHORT_COUNTS[1]]};
        savedBytes = new byte[][]{new byte[GameCanvas.BYTE_COUNTS[0]], new byte[GameCanvas.BYTE_COUNTS[1]]};
        // String entries start as null and become non-null only through loadData or resetArrays.
        // Slot 0 must pass through one of those before saveData writes it with writeUTF.
        savedStrings = new String[][]{new String[GameCanvas.STRING_COUNTS[0]], new String[GameCanvas.STRING_COUNTS[1]]};
        keyState = 0;
        keyPressEvent = 0;
        keyReleaseEvent = 0;
        isHeld = false;
        prevKeyState = 0;
        prevKeyPressEvent = 0;
        screen = null;
        pendingScreen = 1;
        needFullLoad = true;
        MODE_SWITCH_DELAY = new byte[]{8, 10, 10, 8, 8, 16, 16};
        transitionPhase = 0;
        transitionMode = -2;
        randomTransition = (GameCanvas.transitionMode == -2);
        transitionSpeed = 1;
        clearColor = -16777216;
        showLoading = false;
        shownProgress = 0;
        menuSizes = new byte[]{-1, -1, -1};
        GameCanvas.helpGuideText = null;
        GameCanvas.helpRulesText = null;
        GameCanvas.helpItemsText = null;
        GameCanvas.aboutText = null;
        GameCanvas.storyText = null;
        menuPage = 0;
        pendingMenuPage = 0;
        settingsDirty = false;
        hotspots = new Hotspot[0];
        // Hotspots are drawn by default.
        showHotspots = true;
        // Four chapter titles. The level-select page and the loading overlay's stage title both
        // index this array.
        GameCanvas.chapterNames = new String[]{"\u76d1\u72f1", "\u5357\u90e8\u6208\u58c1", "\u6b7b\u4ea1\u6e7f\u5730", "\u53db\u519b\u57fa\u5730"};
    }

    /**
     * Resets one slot to its defaults: zeros and empty strings, then slot-specific values. For
     * slot 0, bytes 0, 1 and 3 become 0, 1 and 1. For slot 1, level int 0 becomes -1 and the slot
     * is written to storage at once.
     */
    private static void resetArrays(int idx) {
        for (int i = 0; i < GameCanvas.INT_COUNTS[idx]; ++i) {
            GameCanvas.savedInts[idx][i] = 0;
        }
        for (int i = 0; i < GameCanvas.SHORT_COUNTS[idx]; ++i) {
            GameCanvas.savedShorts[idx][i] = 0;
        }
        for (int i = 0; i < GameCanvas.BYTE_COUNTS[idx]; ++i) {
            GameCanvas.savedBytes[idx][i] = 0;
        }
        for (int i = 0; i < GameCanvas.STRING_COUNTS[idx]; ++i) {
            // Strings are set to empty rather than null because saveData writes each one with
            // writeUTF.
            GameCanvas.savedStrings[idx][i] = "";
        }
        switch (idx) {
            case 0: {
                setSaveGameByte(0, 0);
                setSaveGameByte(1, 1);
                setByteValue(0, 3, 1);
                break;
            }
            case 1: {
                setLevelInt(0, -1);
                saveData(1);
                break;
            }
        }
    }

    /**
     * Returns true only when a record exists and every field of the slot was read. The slot's
     * arrays are overwritten as they are read, so a failed read can leave them partly replaced;
     * loadResources calls resetArrays whenever this returns false.
     */
    public static boolean loadData(int rmsIdx) {
        int recordId = rmsIdx;
        if (rmsIdx == 1) {
            // Slot 1's record id is offset by PakLoader.getSaveIndex of save byte 2, so slot 0
            // must already be loaded for slot 1 to find the right record. Slot 0 always uses
            // record 0.
            recordId += PakLoader.getSaveIndex(getSaveGameByte(2), 0, 0);
        }
        final byte[] data;
        // A missing record returns false without touching the arrays.
        if ((data = PakLoader.readRecord(recordId)) == null) {
            return false;
        }
        try {
            final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // Read order must match saveData exactly: ints, shorts, bytes, then modified-UTF
            // strings.
            for (int i = 0; i < GameCanvas.INT_COUNTS[rmsIdx]; ++i) {
                GameCanvas.savedInts[rmsIdx][i] = dis.readInt();
            }
            for (int i = 0; i < GameCanvas.SHORT_COUNTS[rmsIdx]; ++i) {
                GameCanvas.savedShorts[rmsIdx][i] = dis.readShort();
            }
            for (int i = 0; i < GameCanvas.BYTE_COUNTS[rmsIdx]; ++i) {
                GameCanvas.savedBytes[rmsIdx][i] = dis.readByte();
            }
            for (int i = 0; i < GameCanvas.STRING_COUNTS[rmsIdx]; ++i) {
                GameCanvas.savedStrings[rmsIdx][i] = dis.readUTF();
            }
            dis.close();
            return true;
        }
        catch (IOException ex) {
            return false;
        }
    }

    /**
     * Writes one slot as a single record, with the record id chosen as in loadData. Serialization
     * errors are swallowed. The record is handed to PakLoader only after every field has been
     * serialized.
     */
    public static void saveData(final int rmsIdx) {
        int recordId = rmsIdx;
        if (rmsIdx == 1) {
            recordId += PakLoader.getSaveIndex(getSaveGameByte(2), 0, 0);
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            for (int j = 0; j < GameCanvas.INT_COUNTS[rmsIdx]; ++j) {
                dos.writeInt(GameCanvas.savedInts[rmsIdx][j]);
            }
            for (int j = 0; j < GameCanvas.SHORT_COUNTS[rmsIdx]; ++j) {
                dos.writeShort(GameCanvas.savedShorts[rmsIdx][j]);
            }
            for (int j = 0; j < GameCanvas.BYTE_COUNTS[rmsIdx]; ++j) {
                dos.writeByte(GameCanvas.savedBytes[rmsIdx][j]);
            }
            for (int j = 0; j < GameCanvas.STRING_COUNTS[rmsIdx]; ++j) {
                dos.writeUTF(GameCanvas.savedStrings[rmsIdx][j]);
            }
            dos.close();
            final byte[] data = baos.toByteArray();
            baos.close();
            PakLoader.writeRecord(recordId, data);
        }
        catch (IOException ex) {}
    }

    /**
     * Stores only the low 8 bits, so a value of 300 is kept as 44.
     */
    private static void setByteValue(final int rmsIdx, final int index, final int value) {
        GameCanvas.savedBytes[rmsIdx][index] = (byte)value;
    }

    /**
     * Accessors for slot 0 ints. An index outside 0 to 32 throws ArrayIndexOutOfBoundsException.
     */
    public static int getSaveGameInt(final int index) {
        return GameCanvas.savedInts[0][index];
    }

    public static void setSaveGameInt(final int index, final int value) {
        GameCanvas.savedInts[0][index] = value;
    }

    /**
     * Slot 0 bytes use indices 0 to 5. The setter keeps only the low 8 bits and the getter returns
     * them sign-extended, so storing 200 reads back as -56.
     */
    public static byte getSaveGameByte(final int index) {
        return GameCanvas.savedBytes[0][index];
    }

    public static void setSaveGameByte(final int index, final int value) {
        GameCanvas.savedBytes[0][index] = (byte)value;
    }

    /**
     * Accessors for slot 1 ints, at indices 0 to 7. Slot 1 reaches storage only through an
     * explicit saveData(1).
     */
    public static int getLevelInt(final int index) {
        return GameCanvas.savedInts[1][index];
    }

    public static void setLevelInt(final int index, final int value) {
        GameCanvas.savedInts[1][index] = value;
    }

    // Maps a device key code to the game's input bit flag.
    private static final int codeToFlag(final int code) {
        // Several codes share one flag: -22, -7 and 22 all give 131072, for example. Code -8
        // returns 69206016, which is 67108864 (the flag of -31) plus 2097152, so it sets two bits.
        // Any unlisted code returns Integer.MIN_VALUE, so it sets the sign bit in the masks rather
        // than being ignored.
        switch (code) {
            case -50: {
                return 4194304;
            }
            case -31: {
                return 67108864;
            }
            case -30:
            case -9: {
                return 33554432;
            }
            case -23:
            case 23: {
                return 8388608;
            }
            case -22:
            case -7:
            case 22: {
                return 131072;
            }
            case -21:
            case -6:
            case 21: {
                return 65536;
            }
            case -20:
            case -5:
            case 20: {
                return 262144;
            }
            case -12: {
                return 16777216;
            }
            case -11: {
                return 1048576;
            }
            case -10:
            case 10: {
                return 524288;
            }
            case -8: {
                return 69206016;
            }
            case -4:
            case 5: {
                return 32768;
            }
            case -3:
            case 2: {
                return 16384;
            }
            case -2:
            case 6: {
                return 8192;
            }
            case -1:
            case 1: {
                return 4096;
            }
            // Keypad codes use the MIDP Canvas constants. KEY_NUM0 to KEY_NUM9 map to the single
            // bits 1 through 512, with pound on 1024 and star on 2048.
            case Canvas.KEY_POUND: {
                return 1024;
            }
            case Canvas.KEY_STAR: {
                return 2048;
            }
            case Canvas.KEY_NUM0: {
                return 1;
            }
            case Canvas.KEY_NUM1: {
                return 2;
            }
            case Canvas.KEY_NUM2: {
                return 4;
            }
            case Canvas.KEY_NUM3: {
                return 8;
            }
            case Canvas.KEY_NUM4: {
                return 16;
            }
            case Canvas.KEY_NUM5: {
                return 32;
            }
            case Canvas.KEY_NUM6: {
                return 64;
            }
            case Canvas.KEY_NUM7: {
                return 128;
            }
            case Canvas.KEY_NUM8: {
                return 256;
            }
            case Canvas.KEY_NUM9: {
                return 512;
            }
            default: {
                return Integer.MIN_VALUE;
            }
        }
    }

    /**
     * The flag goes into both the press event and the held state. A press and release within one
     * frame therefore still shows as a hit in the next snapshot.
     */
    public final void keyPressed(final int code) {
        final int flag = codeToFlag(code);
        GameCanvas.keyPressEvent |= flag;
        GameCanvas.keyState |= flag;
        // Resume path after hideNotify. The loader thread repaints until shownProgress reaches 100,
        // and then paint hides the overlay.
        if (GameCanvas.isResume) {
            GameCanvas.showLoading = true;
            // setPaused(false) clears input, so the key that resumed the game is dropped and never
            // acted on.
            setPaused(false);
            new Thread(this).start();
            GameCanvas.isResume = false;
        }
    }

    /**
     * Only the held bit is cleared. The press event survives until the next flushInput, which is
     * what lets very short taps register.
     */
    public final void keyReleased(final int code) {
        final int flag = codeToFlag(code);
        GameCanvas.keyReleaseEvent |= flag;
        GameCanvas.keyState &= ~flag;
    }

    /**
     * The pointer uses flag 134217728, a bit that no key code maps to, so isKeyHit(134217728)
     * means a tap this frame. isHeld is reset because a new press starts without a drag.
     */
    public final void pointerPressed(final int x, final int y) {
        GameCanvas.keyPressEvent |= 134217728;
        GameCanvas.keyState |= 134217728;
        GameCanvas.isHeld = false;
        GameCanvas.pointerX = x;
        GameCanvas.pointerY = y;
    }

    public final void pointerReleased(final int x, final int y) {
        GameCanvas.keyReleaseEvent |= 134217728;
        // Clears the pointer bit set in pointerPressed.
        GameCanvas.keyState &= ~134217728;
        GameCanvas.isHeld = false;
        GameCanvas.pointerX = x;
        GameCanvas.pointerY = y;
    }

    /**
     * Dragging moves the stored position but sets no flag, so hit tests that need a tap ignore it.
     */
    public final void pointerDragged(final int x, final int y) {
        GameCanvas.isHeld = true;
        GameCanvas.pointerX = x;
        GameCanvas.pointerY = y;
    }

    /**
     * Called at the start of each idle frame. keyState is copied but not cleared, so held keys
     * stay down across frames, while the press and release events are emptied.
     */
    private static final void flushInput() {
        GameCanvas.prevKeyPressEvent = GameCanvas.keyPressEvent;
        GameCanvas.prevKeyState = GameCanvas.keyState;
        GameCanvas.prevPointerX = GameCanvas.pointerX;
        GameCanvas.prevPointerY = GameCanvas.pointerY;
        GameCanvas.keyPressEvent = 0;
        GameCanvas.keyReleaseEvent = 0;
    }

    /**
     * Drops all live and snapshot key input, so nothing pressed during a transition, a loading
     * overlay or a pause leaks into the next frame. Pointer coordinates are kept.
     */
    private static final void clearInput() {
        GameCanvas.keyPressEvent = 0;
        GameCanvas.keyState = 0;
        GameCanvas.keyReleaseEvent = 0;
        GameCanvas.isHeld = false;
        GameCanvas.prevKeyPressEvent = 0;
        GameCanvas.prevKeyState = 0;
    }

    /**
     * True when the flag was pressed during the previous frame. Flags may be ORed, so
     * isKeyHit(327712) is true for any of 262144, 65536 or 32.
     */
    public static final boolean isKeyHit(final int flag) {
        return (GameCanvas.prevKeyPressEvent & flag) != 0x0;
    }

    /**
     * True while the key was held at the time of the snapshot.
     */
    public static final boolean isKeyDown(final int flag) {
        return (GameCanvas.prevKeyState & flag) != 0x0;
    }

    /**
     * True when the flag was either pressed this frame or held at the snapshot.
     */
    public static final boolean isKeyHitOrDown(final int flag) {
        return ((GameCanvas.prevKeyPressEvent | GameCanvas.prevKeyState) & flag) != 0x0;
    }

    /**
     * A tap counts only when the pointer flag is in the snapshot. The position tested is the one
     * snapshotted with it, not the live one.
     */
    private static boolean isPointerInRect(final int px, final int py, final int pw, final int ph) {
        return isKeyHit(134217728) && PakLoader.collidesWithPoint(GameCanvas.prevPointerX, GameCanvas.prevPointerY, px, py, pw, ph);
    }

    /**
     * Pausing and unpausing both reset GameConfig's moveActive and actionActive to false.
     * Unpausing also clears input.
     */
    public static final void setPaused(final boolean pause) {
        if (GameCanvas.isPaused == pause) {
            return;
        }
        if (!pause) {
            clearInput();
        }
        GameCanvas.isPaused = pause;
        GameConfig.moveActive = false;
        GameConfig.actionActive = false;
    }

    /**
     * Fills from 0,0 over CANVAS_W by CANVAS_H, ignoring screenLeft and screenTop.
     */
    public static final void fillScreen(final Graphics g, final int color) {
        g.setColor(color);
        g.fillRect(0, 0, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H);
    }

    private static void setClipToScreen(final Graphics g) {
        g.setClip(0, 0, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H);
    }

    /**
     * Must run before startLoading, which starts and repaints the canvas through instance.
     */
    public GameCanvas() {
        GameCanvas.instance = this;
    }

    /**
     * Empty, because state arguments go to the screen held in the screen field, not to the canvas.
     */
    public final void onStateChange() {
    }

    /**
     * Loads every frame in the sprite pack for idx. On any failure the set is left null and the
     * error is only printed. The loading sprite is made from this same set, centred on the
     * canvas.
     */
    private static void loadSpriteSet(final int idx) {
        GameCanvas.spriteFrames[idx] = null;
        try {
            Sprite.loadSprite(idx);
            // Sprite.loadSprite runs before the pak is opened. The pak name comes from
            // spritePakNames at the same index, and one Image is made per pak entry, in entry
            // order.
            PakLoader.open("/sprite/" + SpriteConfig.spritePakNames[idx] + ".pak");
            GameCanvas.spriteFrames[idx] = new Image[PakLoader.entries.length];
            for (int i = 0; i < PakLoader.entries.length; ++i) {
                GameCanvas.spriteFrames[idx][i] = PakLoader.loadImage(i);
            }
            PakLoader.close();
            // loadingSpriteSet and loadingSprite change only after every frame of the set has
            // loaded.
            GameCanvas.loadingSpriteSet = idx;
            GameCanvas.loadingSprite = Sprite.create(GameCanvas.loadingSpriteSet, GameCanvas.CANVAS_W >> 1, GameCanvas.CANVAS_H >> 1, (byte)2);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The spriteFrames table holds 55 sets, and set 52 is loaded first for the loading sprite.
     * Everything after the needFullLoad test runs only on the first non-menu screen change.
     */
    private static void loadResources() {
        // spriteFrames is reallocated on every call, with one slot per sprite name, which drops
        // any sets loaded before.
        GameCanvas.spriteFrames = new Image[SpriteConfig.spriteNames.length][];
        loadSpriteSet(52);
        if (GameCanvas.needFullLoad) {
            // The overlay starts before the save and sound loading, which then runs on this thread
            // while run animates the count. This block adds 24 to PakLoader.progress in total: 2,
            // then 2, then 10 per track.
            startLoading();
            PakLoader.progress += 2;
            // A missing or unreadable slot 0 is reset to its defaults.
            if (!loadData(0)) {
                resetArrays(0);
            }
            // Save int 0 goes up by one on every full load and is saved straight away.
            setSaveGameInt(0, getSaveGameInt(0) + 1);
            GameCanvas.autoFire = getSaveGameByte(4);
            saveData(0);
            PakLoader.progress += 2;
            // Slot 1 loads after slot 0 because its record id depends on save byte 2. If it fails,
            // it is reset and written at once.
            if (!loadData(1)) {
                resetArrays(1);
                saveData(1);
            }
            PakLoader.open("/sound.pak");
            for (int ic = 0; ic < 2; ++ic) {
                PakLoader.progress += 10;
                SoundManager.loadTrack(ic, -1);
            }
            // Save byte 0 is scaled to a volume: 1 gives 33, 2 gives 66 and 3 gives 100. The next
            // volume call then sets 33, and music is marked on, with save byte 5 set to 1, before
            // slot 0 is saved again.
            SoundManager.setVolume(getSaveGameByte(0) * 100 / 3);
            PakLoader.close();
            GameCanvas.musicOn = true;
            SoundManager.setVolume(33);
            GameCanvas.settingsDirty = true;
            setSaveGameByte(5, 1);
            saveData(0);
        }
    }

    /**
     * Width and height only grow, each taking the larger of the stored and reported values.
     */
    public final synchronized void sizeChanged(final int w, final int h) {
        GameCanvas.CANVAS_W = Math.max(GameCanvas.CANVAS_W, w);
        GameCanvas.CANVAS_H = Math.max(GameCanvas.CANVAS_H, h);
    }

    /**
     * Runs the whole game on the calling thread. It does not return until stop is set, a screen id
     * it cannot build is requested, or an exception escapes. It returns at once if the game is
     * paused.
     */
    public final void update() {
        // The canvas is made current and full screen before its size is read, so the sizes passed
        // to sizeChanged reflect full-screen mode.
        Display.getDisplay(PakLoader.midlet).setCurrent(this);
        this.setFullScreenMode(true);
        GameCanvas.alphaLevels = Display.getDisplay(PakLoader.midlet).numAlphaLevels();
        this.sizeChanged(this.getWidth(), this.getHeight());
        if (GameCanvas.isPaused) {
            return;
        }
        try {
            while (!GameCanvas.stop) {
                GameCanvas.frameStartTime = System.currentTimeMillis();
                // Input is snapshotted only on idle frames. During a transition or loading overlay
                // it is cleared every frame, so presses cannot act on the screen being replaced.
                if (GameCanvas.transitionPhase == 0 && !GameCanvas.showLoading) {
                    flushInput();
                }
                else {
                    clearInput();
                }
                // Screen switching and updates pause while covering and while loading. A queued
                // switch therefore takes effect once the screen is fully covered, and the new
                // screen first updates during the uncovering half.
                if (GameCanvas.transitionPhase != 2 && !GameCanvas.showLoading) {
                    if (GameCanvas.pendingScreen >= 0) {
                        // Teardown of the old screen: menu data and hotspots go, the font returns
                        // to small and the frame time to 50 ms.
                        clearMenu();
                        GameCanvas.screen = null;
                        PakLoader.setFontSize(Font.SIZE_SMALL);
                        GameCanvas.FRAME_TIME = 50;
                        // Going to screen 1 does not reload sprites or save data. Any other target
                        // does, and after it needFullLoad is cleared so the heavy reload in
                        // loadResources runs only once.
                        if (GameCanvas.pendingScreen != 1) {
                            loadResources();
                        }
                        GameCanvas.screenState = -1;
                        Screen newSc = null;
                        // Ids 1, 2 and 6 build the menu, gameplay and result screens.
                        switch (GameCanvas.pendingScreen) {
                            case 1: {
                                newSc = new MenuScreen();
                                break;
                            }
                            case 2: {
                                newSc = new GameplayScreen();
                                break;
                            }
                            case 6: {
                                newSc = new ResultScreen();
                                break;
                            }
                            case 10: {
                                break;
                            }
                            // Any other id, including 0, which menu command 2 requests, sets stop,
                            // starts a covering transition and returns from update, which ends the
                            // loop.
                            default: {
                                GameCanvas.stop = true;
                                startTransitionPhase(2);
                                return;
                            }
                        }
                        GameCanvas.screen = newSc;
                        if (GameCanvas.pendingScreen != 1) {
                            GameCanvas.needFullLoad = false;
                        }
                        GameCanvas.pendingScreen = -1;
                    }
                    // A queued argument becomes screenState and is announced through onStateChange
                    // before that frame's update, so the new screen sees it at once.
                    if (GameCanvas.pendingArg >= 0) {
                        GameCanvas.screenState = GameCanvas.pendingArg;
                        GameCanvas.pendingArg = -1;
                        GameCanvas.screen.onStateChange();
                    }
                    GameCanvas.screen.update();
                }
                // serviceRepaints waits for paint to finish, so the frame time measured below
                // includes drawing.
                this.repaint();
                this.serviceRepaints();
                // The tick count drives animation elsewhere, such as arrowSwing in updateMenu.
                ++PakLoader.ticks;
                // frameStartTime is reused to hold the time spent on this frame. With FRAME_TIME 50 and
                // 30 ms of work the loop sleeps 20 ms. A slow frame only yields, so lost time is
                // never made up.
                GameCanvas.frameStartTime = System.currentTimeMillis() - GameCanvas.frameStartTime;
                if (GameCanvas.frameStartTime < GameCanvas.FRAME_TIME) {
                    Thread.sleep(GameCanvas.FRAME_TIME - GameCanvas.frameStartTime);
                }
                else {
                    Thread.yield();
                }
            }
            // Sound is released when the loop ends because stop was set.
            SoundManager.release();
        }
        catch (Exception ex) {}
    }

    /**
     * Every transition started from game code begins with the covering half; paint starts the
     * uncovering half.
     */
    private static void startTransition() {
        startTransitionPhase(2);
    }

    // Starts a screen transition; phase 2 covers the screen, phase 1 uncovers it.
    private static final void startTransitionPhase(final int phase) {
        GameCanvas.transitionPhase = phase;
        // transitionMode -1 turns transitions off: the phase is dropped at once and nothing is drawn.
        if (GameCanvas.transitionMode == -1) {
            GameCanvas.transitionPhase = 0;
            return;
        }
        // The step counter restarts for each half.
        GameCanvas.transitionStep = 0;
        // randomTransition is true because transitionMode started at -2. A new mode is then chosen through
        // roll(0, 6) for every transition, and the result indexes MODE_SWITCH_DELAY, which
        // has 7 entries (0..6).
        if (GameCanvas.randomTransition) {
            GameCanvas.transitionMode = PakLoader.roll(0, GameCanvas.MODE_SWITCH_DELAY.length - 1);
        }
        // Number of steps for the chosen mode. At transitionSpeed 1, mode 5 takes 16 frames per half.
        GameCanvas.transitionLength = GameCanvas.MODE_SWITCH_DELAY[GameCanvas.transitionMode];
    }

    /**
     * Queues a screen with argument 0 and no transition. update builds it at the start of the next
     * frame that is neither covering nor loading.
     */
    public static final void queueScreen(final int screenId) {
        queueScreenWithArg(screenId, 0);
    }

    /**
     * Queues a screen with argument 0 and starts a covering transition, so the old screen stays
     * drawn under the overlay until it is fully covered.
     */
    public static final void switchScreen(final int screenId) {
        switchScreenWithArg(screenId, 0);
    }

    /**
     * Overwrites any screen and argument queued earlier, so only the last request before update
     * runs takes effect.
     */
    private static void queueScreenWithArg(final int screenId, final int arg) {
        GameCanvas.pendingScreen = screenId;
        GameCanvas.pendingArg = arg;
    }

    public static final void switchScreenWithArg(final int screenId, final int arg) {
        queueScreenWithArg(screenId, arg);
        startTransition();
    }

    /**
     * Queues a new state for the current screen without a switch. update applies it and calls
     * onStateChange before that frame's screen update.
     */
    public static final void setPendingArg(final int arg) {
        GameCanvas.pendingArg = arg;
    }

    /**
     * Like setPendingArg, but behind a transition, so the state changes once the screen is
     * covered.
     */
    public static final void setPendingArgAndSwitch(final int arg) {
        GameCanvas.pendingArg = arg;
        startTransition();
    }

    /**
     * showLoading must be set before the thread starts, because run exits at once when it is
     * false. The repaint pair draws the first overlay frame before the caller starts loading.
     */
    private static void startLoading() {
        PakLoader.progress = 0;
        GameCanvas.shownProgress = 0;
        GameCanvas.showLoading = true;
        new Thread(GameCanvas.instance).start();
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
    }

    /**
     * Public entry to startLoading for code outside this class.
     */
    public static void beginLoading() {
        startLoading();
    }

    /**
     * Nothing is drawn once the bar is full. The loadingSprite follows GameConfig's offsets plus the
     * canvas centre.
     */
    private static void drawLoading(final Graphics g) {
        if (GameCanvas.shownProgress >= 100) {
            return;
        }
        fillScreen(g, -16777216);
        if (GameCanvas.loadingSprite != null) {
            GameCanvas.loadingSprite.setPosition(GameConfig.cameraX + (GameCanvas.CANVAS_W >> 1), GameConfig.cameraY + (GameCanvas.CANVAS_H >> 1));
            GameCanvas.loadingSprite.cycleFrame();
            GameCanvas.loadingSprite.paint(g);
        }
        // The percentage number is centred, with the percent sign centred 20 pixels to its right.
        PakLoader.drawString(g, String.valueOf(GameCanvas.shownProgress), -1, -16777216, GameCanvas.screenLeft, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.HCENTER | Graphics.VCENTER);
        PakLoader.drawString(g, "%", -1, -16777216, GameCanvas.screenLeft + 20, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.HCENTER | Graphics.VCENTER);
        if (ResultScreen.showStageTitle) {
            // Levels are grouped in threes under one title. lastStage 7 shows chapterNames[2] with stage
            // number 7 % 3 + 1 = 2. lastStage / 3 must stay below 4, the length of chapterNames.
            PakLoader.drawString(g, GameCanvas.chapterNames[ResultScreen.lastStage / 3], -65536, -16777216, GameCanvas.screenLeft, GameCanvas.screenTop + 5, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.HCENTER);
            PakLoader.drawString(g, "\u5173\u5361" + (ResultScreen.lastStage % 3 + 1), -65536, -16777216, GameCanvas.screenLeft, GameCanvas.screenTop + 35, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Loader-animation thread. It runs while showLoading is set and is started again for each
     * load.
     */
    public final void run() {
        // Each pass moves shownProgress by a quarter of the gap to PakLoader.progress, at least 1,
        // and never past it. With progress 24 and shownProgress 0 the steps are 6, 4, 3, 2, 2 and
        // so on, so the count eases toward the target instead of jumping.
        long startTime = System.currentTimeMillis();
        while (GameCanvas.showLoading) {
            // Subtraction binds before >>, so this adds (progress - shownProgress) >> 2, or 1 when
            // that is smaller.
            GameCanvas.shownProgress += Math.max(1, PakLoader.progress - GameCanvas.shownProgress >> 2);
            if (GameCanvas.shownProgress > PakLoader.progress) {
                GameCanvas.shownProgress = PakLoader.progress;
            }
            this.repaint();
            this.serviceRepaints();
            try {
                // The sleep aims for one pass per FRAME_TIME by subtracting the time spent since
                // the last wake-up. It is at least 1 ms, so the thread always gives up the
                // processor.
                Thread.sleep(Math.max(1L, GameCanvas.FRAME_TIME - (System.currentTimeMillis() - startTime)));
            }
            catch (InterruptedException ex) {}
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * While showLoading is set, draws the loading overlay alone. Otherwise draws the screen, the
     * hotspots, then any transition overlay, and advances the transition by one step.
     */
    public final void paint(final Graphics g) {
        g.setClip(0, 0, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H);
        g.setColor(-16777216);
        final int offY = GameCanvas.CANVAS_H - GameCanvas.CANVAS_H >> 1;
        if (GameCanvas.CANVAS_H < GameCanvas.CANVAS_H) {
            g.fillRect(0, 0, GameCanvas.CANVAS_W, offY);
            g.fillRect(0, GameCanvas.CANVAS_H + offY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H - GameCanvas.CANVAS_H - offY);
        }
        if (GameCanvas.CANVAS_W < GameCanvas.CANVAS_W) {
            final int offX = GameCanvas.CANVAS_W - GameCanvas.CANVAS_W >> 1;
            g.fillRect(0, offY, offX, GameCanvas.CANVAS_H);
            g.fillRect(offX + GameCanvas.CANVAS_W, offY, GameCanvas.CANVAS_W - GameCanvas.CANVAS_W - offX, GameCanvas.CANVAS_H);
        }
        setClipToScreen(g);
        if (GameCanvas.showLoading) {
            drawLoading(g);
            // Clearing showLoading here also ends run's loop and lets update go back to normal
            // frames.
            if (GameCanvas.shownProgress >= 100) {
                GameCanvas.showLoading = false;
            }
            return;
        }
        // This drawing order puts the transition overlay on top of both the screen and the
        // hotspots.
        if (GameCanvas.screen != null) {
            GameCanvas.screen.drawScreen(g);
        }
        if (GameCanvas.showHotspots) {
            drawHotspots(g);
        }
        if (GameCanvas.transitionPhase != 0) {
            switch (GameCanvas.transitionMode) {
                case 0: {
                    // Square-grid wipe. Each 16-pixel cell gets a centred square whose side grows
                    // with the step count while covering and shrinks while uncovering. With transitionLength
                    // 8 and transitionStep 4 the side is 16*4/8 = 8, drawn with a 4-pixel inset. The loops
                    // use <= so a partial cell at the right and bottom edges is still covered.
                    final int size = 16 * ((GameCanvas.transitionPhase == 2) ? GameCanvas.transitionStep : (GameCanvas.transitionLength - GameCanvas.transitionStep)) / GameCanvas.transitionLength;
                    for (int y = 0, hs = GameCanvas.CANVAS_H / 16; y <= hs; ++y) {
                        for (int x = 0, ws = GameCanvas.CANVAS_W / 16; x <= ws; ++x) {
                            PakLoader.fillRect(g, GameCanvas.screenLeft + x * 16 + (16 - size) / 2, GameCanvas.screenTop + y * 16 + (16 - size) / 2, size, size, GameCanvas.clearColor);
                        }
                    }
                    break;
                }
                case 1: {
                    // Two horizontal bands close from the top and bottom. The +1 and the division
                    // by 2*transitionLength make the bands meet at full step. With CANVAS_H 240 and transitionStep
                    // equal to transitionLength 10, each band is 241*10/20 = 120 pixels.
                    final int halfSize = (GameCanvas.CANVAS_H + 1) * ((GameCanvas.transitionPhase == 2) ? GameCanvas.transitionStep : (GameCanvas.transitionLength - GameCanvas.transitionStep)) / (GameCanvas.transitionLength << 1);
                    PakLoader.fillRect(g, GameCanvas.screenLeft, GameCanvas.screenTop, GameCanvas.CANVAS_W, halfSize, GameCanvas.clearColor);
                    PakLoader.fillRect(g, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.CANVAS_H - halfSize, GameCanvas.CANVAS_W, halfSize, GameCanvas.clearColor);
                    break;
                }
                case 2: {
                    // Same as the vertical bands but from left and right. With CANVAS_W 320 and
                    // transitionStep equal to transitionLength, each band is 321*transitionLength/(2*transitionLength) = 160 pixels.
                    final int halfSize2 = (GameCanvas.CANVAS_W + 1) * ((GameCanvas.transitionPhase == 2) ? GameCanvas.transitionStep : (GameCanvas.transitionLength - GameCanvas.transitionStep)) / (GameCanvas.transitionLength << 1);
                    PakLoader.fillRect(g, GameCanvas.screenLeft, GameCanvas.screenTop, halfSize2, GameCanvas.CANVAS_H, GameCanvas.clearColor);
                    PakLoader.fillRect(g, GameCanvas.screenLeft + GameCanvas.CANVAS_W - halfSize2, GameCanvas.screenTop, halfSize2, GameCanvas.CANVAS_H, GameCanvas.clearColor);
                    break;
                }
                case 3: {
                    // Fade by alpha. Multiply and divide bind before <<, and << binds before |.
                    // The step fraction is scaled to 0..255, moved into the top byte, and joined
                    // to clearColor's RGB. With transitionStep 4 and transitionLength 8 the alpha is 127. Keep the
                    // parentheses as they are if this expression is rewritten.
                    final int fadeColor = 255 * ((GameCanvas.transitionPhase == 2) ? GameCanvas.transitionStep : (GameCanvas.transitionLength - GameCanvas.transitionStep)) / GameCanvas.transitionLength << 24 | GameCanvas.clearColor & 16777215;
                    PakLoader.fillRect(g, GameCanvas.screenLeft, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, fadeColor);
                    break;
                }
                case 4: {
                    int ww;
                    int hh;
                    if (GameCanvas.transitionPhase == 1) {
                        // Ellipse wipe. The ellipse is scaled to 3/2 of the canvas at full step so
                        // that its curve still reaches past the corners. With CANVAS_W 320 at full
                        // step the ellipse is 480 wide. transitionPhase 1 shrinks it and transitionPhase 2
                        // grows it.
                        ww = GameCanvas.CANVAS_W * 3 * (GameCanvas.transitionLength - GameCanvas.transitionStep) / (GameCanvas.transitionLength << 1);
                        hh = GameCanvas.CANVAS_H * 3 * (GameCanvas.transitionLength - GameCanvas.transitionStep) / (GameCanvas.transitionLength << 1);
                    }
                    else {
                        ww = GameCanvas.CANVAS_W * 3 * GameCanvas.transitionStep / (GameCanvas.transitionLength << 1);
                        hh = GameCanvas.CANVAS_H * 3 * GameCanvas.transitionStep / (GameCanvas.transitionLength << 1);
                    }
                    g.setColor(GameCanvas.clearColor);
                    // fillArc over 0 to 360 degrees draws a filled ellipse. (CANVAS_W - ww) >> 1
                    // centres it and turns negative once the ellipse is wider than the canvas,
                    // which lets it overhang every edge.
                    g.fillArc(GameCanvas.screenLeft + (GameCanvas.CANVAS_W - ww >> 1), GameCanvas.screenTop + (GameCanvas.CANVAS_H - hh >> 1), ww, hh, 0, 360);
                    break;
                }
                case 5: {
                    // Horizontal strips, each segH = CANVAS_H / 10 rows high, with one more strip
                    // counted when that does not divide evenly. CANVAS_H 245 gives segH 24 and 11
                    // strips, and CANVAS_H 240 gives 24 and 10. The loop draws segs + 1 strips.
                    int segs = 10;
                    int segH;
                    if ((segH = GameCanvas.CANVAS_H / segs) * segs < GameCanvas.CANVAS_H) {
                        ++segs;
                    }
                    for (int si = 0; si <= segs; ++si) {
                        // Each strip starts later by its index, so the strips sweep in a staggered
                        // way. The divisor transitionLength - segs is 16 - 10 or 16 - 11 for this mode's
                        // delay of 16. That keeps it positive only while MODE_SWITCH_DELAY[5]
                        // stays above the strip count.
                        final int h = segH * (GameCanvas.transitionStep - si) / (GameCanvas.transitionLength - segs);
                        // Covering fills h rows from the top of each strip, and uncovering fills
                        // the segH - h rows below the first h. With segH 24, step 8, strip 2 and a
                        // divisor of 6, h is 24 * 6 / 6 = 24, so that strip is fully covered.
                        if (GameCanvas.transitionPhase == 1) {
                            PakLoader.fillRect(g, GameCanvas.screenLeft, GameCanvas.screenTop + h + si * segH, GameCanvas.CANVAS_W, segH - h, GameCanvas.clearColor);
                        }
                        else {
                            PakLoader.fillRect(g, GameCanvas.screenLeft, GameCanvas.screenTop + si * segH, GameCanvas.CANVAS_W, h, GameCanvas.clearColor);
                        }
                    }
                    break;
                }
                case 6: {
                    // The same staggered sweep as mode 5, but with vertical strips across the
                    // width. CANVAS_W 320 gives segW 32, 10 strips and a divisor of 16 - 10 = 6.
                    int segs = 10;
                    int segW;
                    if ((segW = GameCanvas.CANVAS_W / segs) * segs < GameCanvas.CANVAS_W) {
                        ++segs;
                    }
                    for (int si = 0; si <= segs; ++si) {
                        final int w = segW * (GameCanvas.transitionStep - si) / (GameCanvas.transitionLength - segs);
                        if (GameCanvas.transitionPhase == 1) {
                            PakLoader.fillRect(g, GameCanvas.screenLeft + w + si * segW, GameCanvas.screenTop, segW - w, GameCanvas.CANVAS_H, GameCanvas.clearColor);
                        }
                        else {
                            PakLoader.fillRect(g, GameCanvas.screenLeft + si * segW, GameCanvas.screenTop, w, GameCanvas.CANVAS_H, GameCanvas.clearColor);
                        }
                    }
                    break;
                }
                // An unknown transitionMode ends the transition at once rather than leaving transitionPhase
                // stuck above zero.
                default: {
                    GameCanvas.transitionPhase = 0;
                    break;
                }
            }
            // When the step counter reaches transitionLength, a covering pass (2) turns straight into an
            // uncovering pass (1). An uncovering pass ends with transitionPhase 0, which gives input
            // and screen updates back to the main loop.
            if (GameCanvas.transitionStep >= GameCanvas.transitionLength) {
                if (GameCanvas.transitionPhase == 2) {
                    startTransitionPhase(1);
                    return;
                }
                GameCanvas.transitionPhase = 0;
                return;
            }
            else {
                // The step advances after drawing, so each half starts with a frame at step 0. It
                // is clamped so the last frame draws exactly transitionLength. With speed 3 and
                // length 8 the steps drawn are 0, 3, 6 and 8.
                GameCanvas.transitionStep += GameCanvas.transitionSpeed;
                if (GameCanvas.transitionStep > GameCanvas.transitionLength) {
                    GameCanvas.transitionStep = GameCanvas.transitionLength;
                }
            }
        }
    }

    /**
     * Stops sound, pauses, marks the next key press as a resume, and ends any loading overlay,
     * which also lets run's loop finish.
     */
    public final void hideNotify() {
        SoundManager.pause();
        SoundManager.stop();
        setPaused(true);
        GameCanvas.isResume = true;
        GameCanvas.showLoading = false;
    }

    /**
     * Input is cleared so that keys held while the canvas was hidden do not count.
     */
    public final void showNotify() {
        clearInput();
    }

    /**
     * Resets the carousel and reloads the menu text and icons for menuId. When toOverall exceeds
     * fromOverall, the load also reports progress: 5, 30 and 30 percent of the difference in
     * integer steps, then progress jumps to toOverall. From 0 to 100 that gives 5, 35, 65 and
     * finally 100, and the overlay is started only when fromOverall is 0.
     */
    public static void openMenu(final int menuId, final int fromOverall, final int toOverall) {
        final int delta;
        final boolean advanceProgress = (delta = toOverall - fromOverall) > 0;
        if (advanceProgress) {
            if (fromOverall == 0) {
                startLoading();
            }
            PakLoader.progress += 5 * delta / 100;
        }
        // The carousel centre and cursor are reset, and the previous cursor is set to the same
        // place.
        GameCanvas.menuX = GameCanvas.CANVAS_W >> 1;
        GameCanvas.menuY = GameCanvas.CANVAS_H - 42;
        GameCanvas.pendingMenuPage = 0;
        GameCanvas.menuIndex = (byte)menuId;
        GameCanvas.cursorRow = GameCanvas.menuIndex;
        GameCanvas.cursorCol = 0;
        GameCanvas.prevCursorRow = GameCanvas.menuIndex;
        GameCanvas.prevCursorCol = 0;
        if (advanceProgress) {
            PakLoader.progress += 30 * delta / 100;
        }
        // Old menu assets are dropped, with a garbage collection, before the new ones are loaded,
        // to keep peak memory down. The menu icon atlas stays cached across calls.
        if (GameCanvas.downSub != null) {
            GameCanvas.downSub.release();
            GameCanvas.downSub = null;
            System.gc();
        }
        if (GameCanvas.strings != null) {
            GameCanvas.strings = null;
            System.gc();
        }
        if (GameCanvas.menu != null) {
            GameCanvas.menu = null;
            System.gc();
        }
        // The string list is entry 4 of menu.pak. The help, about and story texts come from other
        // entries of the same pak when their pages open.
        PakLoader.open("/menu.pak");
        GameCanvas.strings = PakLoader.split(PakLoader.getString(4), '\n');
        PakLoader.close();
        // Ten icon frames are loaded once. drawMenuIcon uses frames 0 to 5 and 7 to 9, and the
        // carousel arrows use frame 6.
        if (GameCanvas.menuIconAtlas == null) {
            PakLoader.open("/menuui.pak");
            GameCanvas.menuIconAtlas = new UiAtlas();
            for (int i = 0; i < 10; ++i) {
                GameCanvas.menuIconAtlas.addFrame(PakLoader.loadImage(i));
            }
            PakLoader.close();
        }
        if (advanceProgress) {
            PakLoader.progress += 30 * delta / 100;
        }
        // One row slot per menuSizes entry. Rows other than 1 and the current root stay null, and
        // the submenu lookups in updateMenu skip null rows.
        GameCanvas.menu = new byte[menuSizes.length][];
        initMenuData();
        if (advanceProgress) {
            PakLoader.progress = toOverall;
        }
    }

    /**
     * Called on every screen switch. Atlases are kept; only the text, the menu rows and the
     * hotspots are dropped.
     */
    public static void clearMenu() {
        GameCanvas.strings = null;
        GameCanvas.menu = null;
        clearHotspots();
    }

    /**
     * Fills only the row for the current root index, which is row 0 or row 2. Row 1 is rebuilt on
     * every call as the single command 8 plus save byte 0, so this runs again after each volume
     * change to keep that command in step.
     */
    public static void initMenuData() {
        switch (GameCanvas.menuIndex) {
            case 0: {
                GameCanvas.menu[0] = new byte[] { 3, 7, 5, 6, 2 };
                break;
            }
            case 2: {
                GameCanvas.menu[2] = new byte[] { 0, 1, 7, 5 };
                break;
            }
        }
        // Confirming this entry cycles the volume. With byte 0 at 0 the entry is command 8, which
        // stores 1. Then 1 gives command 9, which stores 2; 2 gives 10, which stores 3; and 3
        // gives 11, which stores 0.
        GameCanvas.menu[1] = new byte[] { (byte)(8 + getSaveGameByte(0)) };
    }

    /**
     * Acts on a command chosen in the carousel, and updateMenu still returns the id to its caller
     * afterwards. Commands 5, 6 and 7 open the help, about and settings pages behind a transition,
     * while 3 opens the story page without one.
     */
    private static void handleMenuCommand(final int cmd) {
        switch (cmd) {
            case 2: {
                switchScreen(0);
                break;
            }
            case 3: {
                GameCanvas.pendingMenuPage = 7;
                break;
            }
            case 5: {
                startTransition();
                GameCanvas.pendingMenuPage = 1;
                break;
            }
            case 6: {
                startTransition();
                GameCanvas.pendingMenuPage = 2;
                break;
            }
            case 7: {
                startTransition();
                GameCanvas.pendingMenuPage = 5;
                break;
            }
            case 8: {
                // Commands 8 to 11 leave save byte 0 at 1, 2, 3 and 0 with volumes 33, 66, 100 and
                // 0. Each marks settings dirty and rebuilds the rows so that row 1 shows the next
                // command.
                setSaveGameByte(0, 2);
                setSaveGameByte(0, 1);
                SoundManager.setVolume(33);
                GameCanvas.settingsDirty = true;
                initMenuData();
                break;
            }
            case 9: {
                setSaveGameByte(0, 2);
                SoundManager.setVolume(66);
                GameCanvas.settingsDirty = true;
                initMenuData();
                break;
            }
            case 10: {
                setSaveGameByte(0, 3);
                SoundManager.setVolume(100);
                GameCanvas.settingsDirty = true;
                initMenuData();
                break;
            }
            case 11: {
                setSaveGameByte(0, 0);
                SoundManager.setVolume(0);
                GameCanvas.settingsDirty = true;
                initMenuData();
                break;
            }
            case 12: {
                // Commands 12 and 13 store 13 - cmd in save byte 1, which gives 1 and 0.
                setSaveGameByte(1, 13 - cmd);
                GameCanvas.settingsDirty = true;
                initMenuData();
                break;
            }
            case 13: {
                setSaveGameByte(1, 13 - cmd);
                GameCanvas.settingsDirty = true;
                initMenuData();
                break;
            }
            case 17: {
                break;
            }
        }
    }

    /**
     * An empty array rather than null, so the loops in hasHotspotOfKind and drawHotspots simply do
     * nothing.
     */
    public static final void clearHotspots() {
        GameCanvas.hotspots = new Hotspot[0];
    }

    private static boolean isHotspotHit(final int index) {
        return isHotspotHit(GameCanvas.hotspots[index]);
    }

    private static boolean isHotspotHit(final Hotspot hotspot) {
        return isPointerInRect(hotspot.x, hotspot.y, hotspot.width, hotspot.height);
    }

    /**
     * True when any hotspot of the given kind was tapped this frame. A tap inside two overlapping
     * hotspots counts for both.
     */
    public static final boolean hasHotspotOfKind(final int kind) {
        for (int i = GameCanvas.hotspots.length - 1; i >= 0; --i) {
            if (GameCanvas.hotspots[i].kind == kind && isHotspotHit(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drawn from last to first, so the first hotspot in the array ends up on top.
     */
    private static final void drawHotspots(final Graphics g) {
        for (int i = GameCanvas.hotspots.length - 1; i >= 0; --i) {
            GameCanvas.hotspots[i].draw(g);
        }
    }

    // Returns the chosen menu command, -2 when leaving the root menu, otherwise -1.
    public static int updateMenu() {
        // A requested page is applied at the start of this call: the texts and hotspots are
        // dropped first. Pages 1, 2, 5, 6 and 7 each reload the 12-frame panel atlas from
        // kuangui.pak and recompute the layout from it. Page 0 loads nothing.
        if (GameCanvas.pendingMenuPage >= 0) {
            GameCanvas.menuPage = GameCanvas.pendingMenuPage;
            GameCanvas.pendingMenuPage = -1;
            GameCanvas.helpGuideText = null;
            GameCanvas.helpRulesText = null;
            GameCanvas.helpItemsText = null;
            GameCanvas.aboutText = null;
            GameCanvas.storyText = null;
            clearHotspots();
            switch (GameCanvas.menuPage) {
                case 1: {
                    PakLoader.open("/kuangui.pak");
                    GameCanvas.panelAtlas = new UiAtlas();
                    for (int i = 0; i < 12; ++i) {
                        GameCanvas.panelAtlas.addFrame(PakLoader.loadImage(i));
                    }
                    PakLoader.close();
                    layoutMenu();
                    // The second and third Widget arguments are the canvas width less 8, and the
                    // canvas height less the tab height, two bar heights and 10.
                    GameCanvas.helpGuideText = new Widget(0, GameCanvas.CANVAS_W - 8, GameCanvas.CANVAS_H - GameCanvas.panelAtlas.heightOf(0) - GameCanvas.panelAtlas.heightOf(5) * 2 - 10, -44032, -1, 0, 0);
                    GameCanvas.helpGuideText.setText(PakLoader.decodeText(PakLoader.loadEntry("/menu.pak", 1)));
                    GameCanvas.helpRulesText = new Widget(0, GameCanvas.CANVAS_W - 8, GameCanvas.CANVAS_H - GameCanvas.panelAtlas.heightOf(0) - GameCanvas.panelAtlas.heightOf(5) * 2 - 10, -44032, -1, 0, 0);
                    GameCanvas.helpRulesText.setText(PakLoader.decodeText(PakLoader.loadEntry("/menu.pak", 2)));
                    GameCanvas.helpItemsText = new Widget(0, GameCanvas.CANVAS_W - 8, GameCanvas.CANVAS_H - GameCanvas.panelAtlas.heightOf(0) - GameCanvas.panelAtlas.heightOf(5) * 2 - 10, -44032, -1, 0, 0);
                    GameCanvas.helpItemsText.setText(PakLoader.decodeText(PakLoader.loadEntry("/menu.pak", 3)));
                    break;
                }
                case 2: {
                    PakLoader.open("/kuangui.pak");
                    GameCanvas.panelAtlas = new UiAtlas();
                    for (int i = 0; i < 12; ++i) {
                        GameCanvas.panelAtlas.addFrame(PakLoader.loadImage(i));
                    }
                    PakLoader.close();
                    layoutMenu();
                    GameCanvas.aboutText = new Widget(0, GameCanvas.CANVAS_W - 8, GameCanvas.CANVAS_H - GameCanvas.panelAtlas.heightOf(0) - GameCanvas.panelAtlas.heightOf(5) * 2 - 10, -44032, -1, 0, 0);
                    GameCanvas.aboutText.setText(PakLoader.decodeText(PakLoader.loadEntry("/menu.pak", 0)));
                    break;
                }
                case 7: {
                    PakLoader.open("/kuangui.pak");
                    GameCanvas.panelAtlas = new UiAtlas();
                    for (int i = 0; i < 12; ++i) {
                        GameCanvas.panelAtlas.addFrame(PakLoader.loadImage(i));
                    }
                    PakLoader.close();
                    layoutMenu();
                    // The story widget's third argument subtracts two tab heights and two bar
                    // heights, without the extra 10 that the other pages use.
                    GameCanvas.storyText = new Widget(2, GameCanvas.CANVAS_W - 8, GameCanvas.CANVAS_H - GameCanvas.panelAtlas.heightOf(0) * 2 - GameCanvas.panelAtlas.heightOf(5) * 2, -1, -16777216, 0, 0);
                    GameCanvas.storyText.setText(PakLoader.decodeText(PakLoader.loadEntry("/menu.pak", 5)));
                    break;
                }
                case 5: {
                    PakLoader.open("/kuangui.pak");
                    GameCanvas.panelAtlas = new UiAtlas();
                    for (int i = 0; i < 12; ++i) {
                        GameCanvas.panelAtlas.addFrame(PakLoader.loadImage(i));
                    }
                    PakLoader.close();
                    layoutMenu();
                    // The sound checkbox is reloaded from save byte 5 each time the page opens.
                    GameCanvas.checkBoxSound = getSaveGameByte(5);
                    break;
                }
                case 6: {
                    PakLoader.open("/kuangui.pak");
                    GameCanvas.panelAtlas = new UiAtlas();
                    for (int i = 0; i < 12; ++i) {
                        GameCanvas.panelAtlas.addFrame(PakLoader.loadImage(i));
                    }
                    PakLoader.close();
                    layoutMenu();
                    GameCanvas.unlockedLevel = getSaveGameInt(32);
                    break;
                }
            }
        }
        // -1 means nothing was chosen this frame.
        int buttonId = -1;
        switch (GameCanvas.menuPage) {
            case 1: {
                GameCanvas.helpGuideText.update();
                GameCanvas.helpRulesText.update();
                GameCanvas.helpItemsText.update();
                // 131072 comes from codes -22, -7 and 22, and 65536 from codes -21, -6 and 21. Any
                // of those codes, or a tap on a cancel or confirm hotspot, returns to the
                // carousel.
                if (isKeyHit(131072) || hasHotspotOfKind(Hotspot.CANCEL) || isKeyHit(65536) || hasHotspotOfKind(Hotspot.CONFIRM)) {
                    startTransition();
                    GameCanvas.pendingMenuPage = 0;
                }
                // Tabs move forward with 32768 (codes -4 and 5) or KEY_NUM6 and back with 16384
                // (codes -3 and 2) or KEY_NUM4, wrapping over 0 to 2.
                if (isKeyHit(32768) || isKeyHit(64)) {
                    ++GameCanvas.helpTab;
                    if (GameCanvas.helpTab > 2) {
                        GameCanvas.helpTab = 0;
                    }
                }
                if (isKeyHit(16384) || isKeyHit(16)) {
                    --GameCanvas.helpTab;
                    if (GameCanvas.helpTab < 0) {
                        GameCanvas.helpTab = 2;
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 7: {
                GameCanvas.storyText.update();
                // 262177 is 262144 | 32 | 1, so codes -20, -5 and 20, KEY_NUM5 and KEY_NUM0 skip
                // the story. So does a tap anywhere, and the story hands over to the level-select
                // page.
                if (isKeyHit(131072) || hasHotspotOfKind(Hotspot.CANCEL) || hasHotspotOfKind(Hotspot.SKIP) || isKeyHit(262177) || isKeyHit(134217728) || isKeyHit(65536)) {
                    startTransition();
                    GameCanvas.pendingMenuPage = 6;
                    break;
                }
                break;
            }
            case 0: {
                final byte prevCol = GameCanvas.cursorCol;
                // arrowSwing is recomputed every frame from the tick count, so the arrows and
                // their tap boxes move together.
                GameCanvas.arrowSwing = 50 + (FixedMath.sin(PakLoader.ticks << 10) >> 4);
                // The first branch handles navigation and the else branch handles going back. Back
                // is taken on 131072 or a cancel tap. It is also taken when the entry under the
                // cursor is command 0 and it is confirmed, so command 0 acts as a back entry.
                // 327712 is 262144 | 65536 | 32.
                if (!isKeyHit(131072) && !hasHotspotOfKind(Hotspot.CANCEL) && (GameCanvas.menu[GameCanvas.cursorRow][GameCanvas.cursorCol] != 0 || !isKeyHit(327712) && !hasHotspotOfKind(Hotspot.CONFIRM))) {
                    if (isKeyHit(327712) || hasHotspotOfKind(Hotspot.CONFIRM)) {
                        boolean ok = false;
                        // An entry whose value equals menuSizes[i] opens row i at column 0 when
                        // that row exists. Any other entry is a command, which is run at once and
                        // returned.
                        for (byte i = 0; i < GameCanvas.menuSizes.length; ++i) {
                            if (GameCanvas.menu[GameCanvas.cursorRow][GameCanvas.cursorCol] == GameCanvas.menuSizes[i] && GameCanvas.menu[i] != null) {
                                GameCanvas.cursorRow = i;
                                GameCanvas.cursorCol = 0;
                                ok = true;
                                break;
                            }
                        }
                        if (!ok) {
                            buttonId = GameCanvas.menu[GameCanvas.cursorRow][GameCanvas.cursorCol];
                            handleMenuCommand(buttonId);
                        }
                    }
                    else if (isKeyHit(32768) || isPointerInRect(GameCanvas.menuX + GameCanvas.arrowSwing - 5, GameCanvas.menuY - 5, 10, 10)) {
                        ++GameCanvas.cursorCol;
                    }
                    else if (isKeyHit(16384) || isPointerInRect(GameCanvas.menuX - GameCanvas.arrowSwing - 5, GameCanvas.menuY - 5, 10, 10)) {
                        // Adding length - 1 and then taking the modulo below steps back with
                        // wraparound. In a 5-entry row, column 0 becomes 4.
                        GameCanvas.cursorCol += GameCanvas.menu[GameCanvas.cursorRow].length - 1;
                    }
                }
                else {
                    // Backing out first saves slot 0 if a setting changed.
                    if (GameCanvas.settingsDirty) {
                        GameCanvas.settingsDirty = false;
                        saveData(0);
                    }
                    if (GameCanvas.cursorRow != GameCanvas.menuIndex) {
                        // Return to the parent entry that opened this submenu.
                        boolean found = false;
                        for (byte i = 0; i < GameCanvas.menu.length; ++i) {
                            if (GameCanvas.menu[i] != null) {
                                for (byte j = 0; j < GameCanvas.menu[i].length; ++j) {
                                    if (GameCanvas.menu[i][j] == GameCanvas.menuSizes[GameCanvas.cursorRow]) {
                                        GameCanvas.cursorRow = i;
                                        GameCanvas.cursorCol = j;
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        // -2 tells the caller that the root row was left.
                        buttonId = -2;
                    }
                }
                // The modulo keeps the column inside the current row's length and runs only when
                // the column changed this frame.
                if (prevCol != GameCanvas.cursorCol) {
                    GameCanvas.cursorCol %= GameCanvas.menu[GameCanvas.cursorRow].length;
                    break;
                }
                break;
            }
            case 2: {
                GameCanvas.aboutText.update();
                if (isKeyHit(131072) || hasHotspotOfKind(Hotspot.CANCEL) || isKeyHit(65536) || hasHotspotOfKind(Hotspot.CONFIRM)) {
                    startTransition();
                    GameCanvas.pendingMenuPage = 0;
                    break;
                }
                break;
            }
            case 5: {
                // Closing settings copies autoFire and the checkbox into save bytes 4 and 5 and
                // saves slot 0 straight away.
                if (isKeyHit(131072) || hasHotspotOfKind(Hotspot.CANCEL)) {
                    startTransition();
                    GameCanvas.pendingMenuPage = 0;
                    setSaveGameByte(4, GameCanvas.autoFire);
                    setSaveGameByte(5, GameCanvas.checkBoxSound);
                    saveData(0);
                }
                // Rows advance with 8192 (codes -2 and 6) or KEY_NUM8 and go back with 4096 (codes
                // -1 and 1) or KEY_NUM2, wrapping over 0 to 2.
                if (isKeyHit(8192) || isKeyHit(256)) {
                    ++GameCanvas.settingsRow;
                    if (GameCanvas.settingsRow > 2) {
                        GameCanvas.settingsRow = 0;
                    }
                }
                if (isKeyHit(4096) || isKeyHit(4)) {
                    --GameCanvas.settingsRow;
                    if (GameCanvas.settingsRow < 0) {
                        GameCanvas.settingsRow = 2;
                    }
                }
                if (GameCanvas.settingsRow == 0) {
                    // 262176 is 262144 | 32.
                    if (isKeyHit(262176) || isKeyHit(32) || isKeyHit(65536) || hasHotspotOfKind(Hotspot.CONFIRM)) {
                        ++GameCanvas.autoFire;
                        if (GameCanvas.autoFire > 1) {
                            GameCanvas.autoFire = 0;
                        }
                    }
                    break;
                }
                if (GameCanvas.settingsRow == 1) {
                    if (isKeyHit(262176) || isKeyHit(32) || isKeyHit(65536) || hasHotspotOfKind(Hotspot.CONFIRM)) {
                        // Turning music on applies the volume for volumeChoice, which is 33, 66 or
                        // 100, and choice 0 also restarts track 0. Turning it off sets volume 0.
                        // The checkbox follows the new state. These changes set settingsDirty but
                        // do not write save byte 0.
                        GameCanvas.musicOn = !GameCanvas.musicOn;
                        if (GameCanvas.musicOn) {
                            switch (GameCanvas.volumeChoice) {
                                case 0: {
                                    SoundManager.setVolume(33);
                                    GameCanvas.settingsDirty = true;
                                    initMenuData();
                                    SoundManager.stop();
                                    SoundManager.play(0);
                                    break;
                                }
                                case 1: {
                                    SoundManager.setVolume(66);
                                    GameCanvas.settingsDirty = true;
                                    initMenuData();
                                    break;
                                }
                                case 2: {
                                    SoundManager.setVolume(100);
                                    GameCanvas.settingsDirty = true;
                                    initMenuData();
                                    break;
                                }
                            }
                            GameCanvas.checkBoxSound = 1;
                        }
                        else {
                            SoundManager.setVolume(0);
                            GameCanvas.settingsDirty = true;
                            initMenuData();
                            GameCanvas.checkBoxSound = 0;
                        }
                    }
                    break;
                }
                // Volume cycles through 0, 1 and 2 only while music is on, applying the same
                // volumes as the music row.
                if ((isKeyHit(262176) || isKeyHit(32) || isKeyHit(65536) || hasHotspotOfKind(Hotspot.CONFIRM)) && GameCanvas.musicOn) {
                    ++GameCanvas.volumeChoice;
                    if (GameCanvas.volumeChoice > 2) {
                        GameCanvas.volumeChoice = 0;
                    }
                    if (GameCanvas.musicOn) {
                        switch (GameCanvas.volumeChoice) {
                            case 0: {
                                SoundManager.setVolume(33);
                                GameCanvas.settingsDirty = true;
                                initMenuData();
                                SoundManager.stop();
                                SoundManager.play(0);
                                break;
                            }
                            case 1: {
                                SoundManager.setVolume(66);
                                GameCanvas.settingsDirty = true;
                                initMenuData();
                                break;
                            }
                            case 2: {
                                SoundManager.setVolume(100);
                                GameCanvas.settingsDirty = true;
                                initMenuData();
                                break;
                            }
                        }
                        GameCanvas.checkBoxSound = 1;
                        break;
                    }
                    SoundManager.setVolume(0);
                    GameCanvas.settingsDirty = true;
                    initMenuData();
                    GameCanvas.checkBoxSound = 0;
                    break;
                }
                else {
                    break;
                }
            }
            case 6: {
                if (isKeyHit(131072) || hasHotspotOfKind(Hotspot.CANCEL)) {
                    startTransition();
                    GameCanvas.pendingMenuPage = 0;
                }
                if (isKeyHit(8192) || isKeyHit(256)) {
                    ++GameCanvas.selectedChapter;
                    // The list wraps over the chapterNames titles.
                    if (GameCanvas.selectedChapter > GameCanvas.chapterNames.length - 1) {
                        GameCanvas.selectedChapter = 0;
                    }
                }
                if (isKeyHit(4096) || isKeyHit(4)) {
                    --GameCanvas.selectedChapter;
                    if (GameCanvas.selectedChapter < 0) {
                        GameCanvas.selectedChapter = GameCanvas.chapterNames.length - 1;
                    }
                }
                int lastOpenChapter = 0;
                // Every three unlocked levels open one more chapter, so lastOpenChapter is unlockedLevel /
                // 3 for 0..14. Any other value leaves 0.
                switch (GameCanvas.unlockedLevel) {
                    case 0:
                    case 1:
                    case 2: {
                        lastOpenChapter = 0;
                        break;
                    }
                    case 3:
                    case 4:
                    case 5: {
                        lastOpenChapter = 1;
                        break;
                    }
                    case 6:
                    case 7:
                    case 8: {
                        lastOpenChapter = 2;
                        break;
                    }
                    case 9:
                    case 10:
                    case 11: {
                        lastOpenChapter = 3;
                        break;
                    }
                    case 12:
                    case 13:
                    case 14: {
                        lastOpenChapter = 4;
                        break;
                    }
                }
                int selectedLevel = 0;
                // Each list entry starts at level 3 * selectedChapter.
                switch (GameCanvas.selectedChapter) {
                    case 0: {
                        selectedLevel = 0;
                        break;
                    }
                    case 1: {
                        selectedLevel = 3;
                        break;
                    }
                    case 2: {
                        selectedLevel = 6;
                        break;
                    }
                    case 3: {
                        selectedLevel = 9;
                        break;
                    }
                    case 4: {
                        selectedLevel = 12;
                        break;
                    }
                }
                // An entry can be picked only if it is unlocked, meaning lastOpenChapter is at least its
                // index. The start level is stored twice and saved before the screen switch, and
                // the frame atlas is freed. The later switch replaces the argument queued by the
                // first one.
                if ((isKeyHit(327712) || hasHotspotOfKind(Hotspot.CONFIRM)) && lastOpenChapter >= GameCanvas.selectedChapter) {
                    switchScreenWithArg(6, 6);
                    setLevelInt(0, selectedLevel);
                    setLevelInt(1, selectedLevel);
                    saveData(1);
                    // With panelAtlas null, drawLevelSelectMenu draws nothing for the frames left
                    // before the switch.
                    if (GameCanvas.panelAtlas != null) {
                        GameCanvas.panelAtlas.release();
                        GameCanvas.panelAtlas = null;
                    }
                    switchScreenWithArg(6, 0);
                    break;
                }
                break;
            }
        }
        return buttonId;
    }

    /**
     * Draws the current menu page. The help, about and story texts are drawn after their panel,
     * below the title bar and tab row.
     */
    public static void drawCurrentMenu(final Graphics g) {
        switch (GameCanvas.menuPage) {
            case 1: {
                drawHelpMenu(g);
                switch (GameCanvas.helpTab) {
                    case 0: {
                        // Only the widget for the selected tab is drawn, though all three are
                        // updated each frame.
                        GameCanvas.helpGuideText.draw(g, 4, GameCanvas.panelAtlas.heightOf(5) + GameCanvas.panelAtlas.heightOf(0) + 5);
                        break;
                    }
                    case 1: {
                        GameCanvas.helpRulesText.draw(g, 4, GameCanvas.panelAtlas.heightOf(5) + GameCanvas.panelAtlas.heightOf(0) + 5);
                        break;
                    }
                    case 2: {
                        GameCanvas.helpItemsText.draw(g, 4, GameCanvas.panelAtlas.heightOf(5) + GameCanvas.panelAtlas.heightOf(0) + 5);
                        break;
                    }
                }
                break;
            }
            case 2: {
                drawAboutMenu(g);
                GameCanvas.aboutText.draw(g, 4, GameCanvas.panelAtlas.heightOf(5) + GameCanvas.panelAtlas.heightOf(0) + 5);
                break;
            }
            case 5: {
                drawSettingsMenu(g);
                break;
            }
            case 6: {
                drawLevelSelectMenu(g);
                break;
            }
            case 7: {
                drawStoryMenu(g);
                break;
            }
            case 0:
            case 3:
            case 4: {
                // Pages 0, 3 and 4 draw the carousel: the icon of the entry under the cursor, with
                // frame 6 on both sides. The arrows are spaced by arrowSwing to match the tap
                // boxes that updateMenu tests.
                drawMenuIcon(g, GameCanvas.menu[GameCanvas.cursorRow][GameCanvas.cursorCol], GameCanvas.menuX, GameCanvas.menuY);
                GameCanvas.menuIconAtlas.drawPiece(g, 6, GameCanvas.menuX - GameCanvas.arrowSwing - 10, GameCanvas.menuY - 6, GameCanvas.arrowSwing * 2, 12, 2, Graphics.VCENTER | Graphics.LEFT);
                GameCanvas.menuIconAtlas.drawPiece(g, 6, GameCanvas.menuX - GameCanvas.arrowSwing + 10, GameCanvas.menuY - 6, GameCanvas.arrowSwing * 2, 12, 0, Graphics.VCENTER | Graphics.RIGHT);
                break;
            }
        }
    }

    /**
     * Maps a menu command to a frame in the menu icon atlas. Commands not listed use frame 0.
     */
    private static void drawMenuIcon(final Graphics g, final int command, final int centerX, final int centerY) {
        int iconType = 0;
        switch (command) {
            case 2: {
                iconType = 0;
                break;
            }
            case 6: {
                iconType = 1;
                break;
            }
            case 7: {
                iconType = 2;
                break;
            }
            case 3: {
                iconType = 4;
                break;
            }
            case 5: {
                iconType = 3;
                break;
            }
            case 17: {
                iconType = 5;
                break;
            }
            case 0: {
                iconType = 7;
                break;
            }
            case 1: {
                iconType = 8;
                break;
            }
            case 4: {
                iconType = 9;
                break;
            }
        }
        GameCanvas.menuIconAtlas.drawPiece(g, iconType, centerX, centerY, 0, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws the settings panel. Corner pieces (frame 5) and a tiled bar (frame 6) go at the top
     * and bottom, with button frames 3 and 4 in the bottom bar. A tiled body (frame 10) gets two
     * border rectangles. A single tab sits in the middle of the three tab slots that drawHelpMenu
     * uses.
     */
    private static void drawSettingsMenu(final Graphics g) {
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX, GameCanvas.screenTop, GameCanvas.titleW, GameCanvas.titleH, 0);
        PakLoader.drawString(g, "\u9009\u9879", -1, -65536, GameCanvas.titleX, GameCanvas.screenTop + 2, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX, GameCanvas.bottomY, GameCanvas.titleW, GameCanvas.titleH, 0);
        GameCanvas.panelAtlas.drawPiece(g, 3, GameCanvas.titleX, GameCanvas.bottomY + GameCanvas.buttonOffsetY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 4, GameCanvas.endX - GameCanvas.panelAtlas.widthOf(4), GameCanvas.bottomY + GameCanvas.buttonOffsetY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[10], GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.bodyH, 0);
        PakLoader.drawRect(g, GameCanvas.screenLeft + 1, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.panelAtlas.heightOf(1), GameCanvas.CANVAS_W - 2, GameCanvas.bodyH - GameCanvas.panelAtlas.heightOf(1) - 1, 1, -16711684);
        PakLoader.drawRect(g, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.bodyH, 1, -13933914);
        GameCanvas.panelAtlas.drawPiece(g, 2, GameCanvas.screenLeft + 1, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 2, GameCanvas.rightTabX - 1, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 0, GameCanvas.tabBaseX + GameCanvas.tabOffset + GameCanvas.tabW, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawString(g, "\u8bbe\u7f6e", -1, -16777216, GameCanvas.tabBaseX + GameCanvas.tabOffset + GameCanvas.tabW, GameCanvas.screenTop + GameCanvas.titleH + 2, GameCanvas.tabW, GameCanvas.tabH, 170, Graphics.TOP | Graphics.HCENTER);
        // Labels are right-aligned in the left half, at 30-pixel steps around the vertical centre.
        // The selected row's label uses a different colour.
        PakLoader.drawString(g, "\u81ea\u52a8\u5f00\u67aa", -1, (GameCanvas.settingsRow == 0) ? -16776961 : -16777216, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.CANVAS_H / 2 - 30, GameCanvas.CANVAS_W / 2, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.RIGHT);
        PakLoader.drawString(g, "\u97f3\u4e50", -1, (GameCanvas.settingsRow == 1) ? -16776961 : -16777216, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.CANVAS_H / 2, GameCanvas.CANVAS_W / 2, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.RIGHT);
        PakLoader.drawString(g, "\u97f3\u91cf", -1, (GameCanvas.settingsRow == 2) ? -16776961 : -16777216, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.CANVAS_H / 2 + 30, GameCanvas.CANVAS_W / 2, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.RIGHT);
        final String[] volumeNames = { "\u5c0f", "\u4e2d", "\u5927" };
        // Values start 20 pixels right of centre. The volume value is looked up in a three-entry
        // array only when the checkbox is on, so volumeChoice must stay within 0 to 2.
        PakLoader.drawString(g, (GameCanvas.autoFire == 0) ? "\u5f00" : "\u5173", -1, (GameCanvas.autoFire == 0) ? -16711936 : -65536, GameCanvas.screenLeft + GameCanvas.CANVAS_W / 2 + 20, GameCanvas.screenTop + GameCanvas.CANVAS_H / 2 - 30, GameCanvas.CANVAS_W / 2, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawString(g, (GameCanvas.checkBoxSound == 1) ? "\u5f00" : "\u5173", -1, (GameCanvas.checkBoxSound == 1) ? -16711936 : -65536, GameCanvas.screenLeft + GameCanvas.CANVAS_W / 2 + 20, GameCanvas.screenTop + GameCanvas.CANVAS_H / 2, GameCanvas.CANVAS_W / 2, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawString(g, (GameCanvas.checkBoxSound == 1) ? volumeNames[GameCanvas.volumeChoice] : "\u65e0", -1, -16711936, GameCanvas.screenLeft + GameCanvas.CANVAS_W / 2 + 20, GameCanvas.screenTop + GameCanvas.CANVAS_H / 2 + 30, GameCanvas.CANVAS_W / 2, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the level-select panel, with its top bar and body inset by marginX and marginY; the
     * bottom bar uses the full width. Nothing is drawn while panelAtlas is null.
     */
    private static void drawLevelSelectMenu(final Graphics g) {
        if (GameCanvas.panelAtlas != null) {
            GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft + GameCanvas.marginX, GameCanvas.screenTop + GameCanvas.marginY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX - GameCanvas.marginX, GameCanvas.screenTop + GameCanvas.marginY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
            PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX + GameCanvas.marginX, GameCanvas.screenTop + GameCanvas.marginY, GameCanvas.titleW - GameCanvas.marginX * 2, GameCanvas.titleH, 0);
            PakLoader.drawString(g, "\u9009\u62e9\u5173\u5361", -1, -65536, GameCanvas.titleX + GameCanvas.marginX, GameCanvas.screenTop + 1 + GameCanvas.marginY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.LEFT);
            GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
            PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX, GameCanvas.bottomY, GameCanvas.titleW, GameCanvas.titleH, 0);
            GameCanvas.panelAtlas.drawPiece(g, 3, GameCanvas.titleX, GameCanvas.bottomY + GameCanvas.buttonOffsetY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvas.panelAtlas.drawPiece(g, 4, GameCanvas.endX - GameCanvas.panelAtlas.widthOf(4), GameCanvas.bottomY + GameCanvas.buttonOffsetY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
            PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[10], GameCanvas.screenLeft + GameCanvas.marginX, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.marginY, GameCanvas.CANVAS_W - GameCanvas.marginX * 2, GameCanvas.bodyH - GameCanvas.marginY * 2, 0);
            PakLoader.drawRect(g, GameCanvas.screenLeft + GameCanvas.marginX + 1, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.marginY + 1, GameCanvas.CANVAS_W - GameCanvas.marginX * 2 - 2, GameCanvas.bodyH - GameCanvas.marginY * 2 - 2, 1, -16711684);
            PakLoader.drawRect(g, GameCanvas.screenLeft + GameCanvas.marginX, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.marginY, GameCanvas.CANVAS_W - GameCanvas.marginX * 2, GameCanvas.bodyH - GameCanvas.marginY * 2, 1, -13933914);
            // Same unlock mapping as the level-select branch of updateMenu, and the two must
            // change together.
            int lastOpenChapter = 0;
            switch (GameCanvas.unlockedLevel) {
                case 0:
                case 1:
                case 2: {
                    lastOpenChapter = 0;
                    break;
                }
                case 3:
                case 4:
                case 5: {
                    lastOpenChapter = 1;
                    break;
                }
                case 6:
                case 7:
                case 8: {
                    lastOpenChapter = 2;
                    break;
                }
                case 9:
                case 10:
                case 11: {
                    lastOpenChapter = 3;
                    break;
                }
                case 12:
                case 13:
                case 14: {
                    lastOpenChapter = 4;
                    break;
                }
            }
            // Up to four entries are shown. Past index 3 the view scrolls so the selected entry is
            // on the last row. A lock image is drawn on entries above lastOpenChapter.
            if (GameCanvas.selectedChapter < 4) {
                for (int i = 0; i < 4; ++i) {
                    // Rows are 25 pixels apart, starting 25 pixels below the top of the inset
                    // body.
                    PakLoader.drawString(g, GameCanvas.chapterNames[i], -1, (GameCanvas.selectedChapter == i) ? -65536 : -16777216, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.marginY + 25 + 25 * i, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.HCENTER);
                    if (lastOpenChapter < i) {
                        GameCanvas.panelAtlas.drawPiece(g, 11, GameCanvas.titleX + GameCanvas.marginX, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.marginY + 25 + 25 * i, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            else {
                for (int i = GameCanvas.selectedChapter - 4 + 1; i < GameCanvas.selectedChapter + 1; ++i) {
                    PakLoader.drawString(g, GameCanvas.chapterNames[i], -1, (GameCanvas.selectedChapter == i) ? -65536 : -16777216, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.marginY + 25 + 25 * (i - (GameCanvas.selectedChapter - 4 + 1)), GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.HCENTER);
                    if (lastOpenChapter < i) {
                        GameCanvas.panelAtlas.drawPiece(g, 11, GameCanvas.titleX + GameCanvas.marginX, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.marginY + 25 + 25 * (i - (GameCanvas.selectedChapter - 4 + 1)), GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    /**
     * The same panel as help, but without the tab row.
     */
    private static void drawAboutMenu(final Graphics g) {
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX, GameCanvas.screenTop, GameCanvas.titleW, GameCanvas.titleH, 0);
        PakLoader.drawString(g, "\u5173\u4e8e", -1, -65536, GameCanvas.titleX, GameCanvas.screenTop + 2, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX, GameCanvas.bottomY, GameCanvas.titleW, GameCanvas.titleH, 0);
        GameCanvas.panelAtlas.drawPiece(g, 3, GameCanvas.titleX, GameCanvas.bottomY + GameCanvas.buttonOffsetY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 4, GameCanvas.endX - GameCanvas.panelAtlas.widthOf(4), GameCanvas.bottomY + GameCanvas.buttonOffsetY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[10], GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.bodyH, 0);
        PakLoader.drawRect(g, GameCanvas.screenLeft + 1, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.panelAtlas.heightOf(1), GameCanvas.CANVAS_W - 2, GameCanvas.bodyH - GameCanvas.panelAtlas.heightOf(1) - 1, 1, -16711684);
        PakLoader.drawRect(g, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.bodyH, 1, -13933914);
    }

    /**
     * The story panel clears the canvas to black first and has no buttons in its bottom bar. The
     * skip prompt is centred on the bottom edge.
     */
    private static void drawStoryMenu(final Graphics g) {
        fillScreen(g, -16777216);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX, GameCanvas.screenTop, GameCanvas.titleW, GameCanvas.titleH, 0);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX, GameCanvas.bottomY, GameCanvas.titleW, GameCanvas.titleH, 0);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[10], GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.bodyH, 0);
        PakLoader.drawRect(g, GameCanvas.screenLeft + 1, GameCanvas.screenTop + GameCanvas.titleH + 1, GameCanvas.CANVAS_W - 2, GameCanvas.bodyH - 2, 1, -16711684);
        PakLoader.drawRect(g, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.bodyH, 1, -13933914);
        GameCanvas.storyText.draw(g, GameCanvas.screenLeft + 4, GameCanvas.screenTop + GameCanvas.panelAtlas.heightOf(5) + GameCanvas.panelAtlas.heightOf(0));
        PakLoader.drawString(g, "\u6309\u786e\u5b9a\u952e\u8df3\u8fc7", -65536, -16777216, GameCanvas.screenLeft, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Must run after panelAtlas is loaded, because every value comes from its frame sizes. Frame 5
     * is the corner piece, which sets the title bar height and the edge inset. marginY centres a
     * 175-pixel box: CANVAS_H 240 gives 32.
     */
    private static void layoutMenu() {
        // endX is where the right corner piece starts. titleX and titleW span the bar between the
        // two corners.
        GameCanvas.endX = GameCanvas.screenLeft + GameCanvas.CANVAS_W - GameCanvas.panelAtlas.widthOf(5);
        GameCanvas.titleX = GameCanvas.screenLeft + GameCanvas.panelAtlas.widthOf(5);
        GameCanvas.titleW = GameCanvas.CANVAS_W - GameCanvas.panelAtlas.widthOf(5) * 2;
        GameCanvas.titleH = GameCanvas.panelAtlas.heightOf(5);
        GameCanvas.bottomY = GameCanvas.screenTop + GameCanvas.CANVAS_H - GameCanvas.panelAtlas.heightOf(5);
        // Centres the button frame vertically in the bar: a 30-pixel bar and a 20-pixel button
        // give 5.
        GameCanvas.buttonOffsetY = (GameCanvas.panelAtlas.heightOf(5) - GameCanvas.panelAtlas.heightOf(3)) / 2;
        // The body fills the space between the two bars: CANVAS_H 240 with 30-pixel bars gives
        // 180.
        GameCanvas.bodyH = GameCanvas.CANVAS_H - GameCanvas.panelAtlas.heightOf(5) * 2;
        GameCanvas.rightTabX = GameCanvas.screenLeft + GameCanvas.CANVAS_W - GameCanvas.panelAtlas.widthOf(2);
        // Centres three tabs between the two side pieces and the 1-pixel borders. CANVAS_W 320
        // with 10-pixel sides and 80-pixel tabs gives (318 - 20 - 240) / 2 = 29.
        GameCanvas.tabOffset = (GameCanvas.CANVAS_W - 2 - GameCanvas.panelAtlas.widthOf(2) * 2 - GameCanvas.panelAtlas.widthOf(0) * 3) / 2;
        GameCanvas.tabBaseX = GameCanvas.screenLeft + 1 + GameCanvas.panelAtlas.widthOf(2);
        GameCanvas.tabW = GameCanvas.panelAtlas.widthOf(0);
        GameCanvas.tabH = GameCanvas.panelAtlas.heightOf(0);
        GameCanvas.marginX = 30;
        GameCanvas.marginY = (GameCanvas.CANVAS_H - 175) / 2;
    }

    /**
     * Draws the help panel. The three tabs sit side by side from tabBaseX + tabOffset, with the
     * selected one drawn from frame 0 and the others from frame 1.
     */
    private static void drawHelpMenu(final Graphics g) {
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX, GameCanvas.screenTop, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX, GameCanvas.screenTop, GameCanvas.titleW, GameCanvas.titleH, 0);
        PakLoader.drawString(g, "\u5e2e\u52a9", -1, -65536, GameCanvas.titleX, GameCanvas.screenTop + 2, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 170, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.screenLeft, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 5, GameCanvas.endX, GameCanvas.bottomY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[6], GameCanvas.titleX, GameCanvas.bottomY, GameCanvas.titleW, GameCanvas.titleH, 0);
        GameCanvas.panelAtlas.drawPiece(g, 3, GameCanvas.titleX, GameCanvas.bottomY + GameCanvas.buttonOffsetY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 4, GameCanvas.endX - GameCanvas.panelAtlas.widthOf(4), GameCanvas.bottomY + GameCanvas.buttonOffsetY, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawTiled(g, GameCanvas.panelAtlas.images[10], GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.bodyH, 0);
        GameCanvas.panelAtlas.drawPiece(g, 2, GameCanvas.screenLeft + 1, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
        GameCanvas.panelAtlas.drawPiece(g, 2, GameCanvas.rightTabX - 1, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawRect(g, GameCanvas.screenLeft + 1, GameCanvas.screenTop + GameCanvas.titleH + GameCanvas.panelAtlas.heightOf(1), GameCanvas.CANVAS_W - 2, GameCanvas.bodyH - GameCanvas.panelAtlas.heightOf(1) - 1, 1, -16711684);
        PakLoader.drawRect(g, GameCanvas.screenLeft, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.bodyH, 1, -13933914);
        final String[] TAB_NAMES = { "\u8bf4\u660e", "\u89c4\u5219", "\u9053\u5177" };
        for (int i = 0; i < 3; ++i) {
            GameCanvas.panelAtlas.drawPiece(g, (GameCanvas.helpTab == i) ? 0 : 1, GameCanvas.tabBaseX + GameCanvas.tabOffset + GameCanvas.tabW * i, GameCanvas.screenTop + GameCanvas.titleH, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
            PakLoader.drawString(g, TAB_NAMES[i], -1, -16777216, GameCanvas.tabBaseX + GameCanvas.tabOffset + GameCanvas.tabW * i, GameCanvas.screenTop + GameCanvas.titleH + 2, GameCanvas.tabW, GameCanvas.tabH, 170, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Empty, because paint draws through the screen field instead.
     */
    public final void drawScreen(final Graphics g) {
    }

}
