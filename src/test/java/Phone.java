import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Test helper: the game's MIDlet in MicroEmulator inside the test JVM, driven by key codes. */
final class Phone {
    /**
     * Negative codes as the emulated device sends them for the arrows, fire and soft keys; digit
     * keys use their character codes (55 for '7').
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static Common common;
    static PakLoader midlet;
    /**
     * Written by the emulator's repaint listener and read by test threads, so it must be volatile.
     */
    static volatile BufferedImage frame;

    private Phone() {
    }

    /** Starts the MIDlet and waits for the main menu. */
    static PakLoader start() {
        launch();
        // menu is non-null only once the main menu is built; idle() also waits out the opening
        // transition.
        waitUntil("main menu", () -> GameCanvas.menuPage == 0 && GameCanvas.menu != null && idle());
        return midlet;
    }

    /** Starts the MIDlet at 240x320 with records kept in memory; the opening screen comes up. */
    static PakLoader launch() {
        NoUiDisplayComponent display = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come through the MIDlet's own class, so the game's paks load from the
                // test classpath.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            // No URL is ever opened; the request is reported as not handled.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        display.addDisplayRepaintListener(image -> {
            java.awt.Image awt = ((J2SEMutableImage) image).getImage();
            // Each repaint is copied into its own image, so a frame a test holds no longer changes
            // when the display is painted again.
            BufferedImage copy = new BufferedImage(awt.getWidth(null), awt.getHeight(null), BufferedImage.TYPE_INT_RGB);
            copy.getGraphics().drawImage(awt, 0, 0, null);
            frame = copy;
        });
        common = new Common(context);
        // With --rms memory, records live only in this JVM. The system class loader puts the
        // game's classes on the test's class path, so tests can read their statics directly. The
        // display is fixed at 240x320, which the tests' pixel positions assume.
        List<String> params = new ArrayList<>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                "--resizableDevice", "240", "320", "PakLoader"));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
        midlet = (PakLoader) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** No loading overlay and no screen transition: the game takes keys. */
    static boolean idle() {
        return !GameCanvas.showLoading && GameCanvas.transitionPhase == 0;
    }

    /** Waits until the game has run n more frames of its main loop. */
    static void frames(int n) {
        // The target is fixed before waiting, so n counts from this call.
        int target = PakLoader.ticks + n;
        waitUntil(n + " frames", () -> PakLoader.ticks >= target);
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        // Every wait gives up after 60 s with the reason named, rather than hanging the build.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses and releases a key once the game takes keys, then lets two frames pass. */
    static void key(int code) {
        // A key pressed during loading or a transition would not be taken, so the press waits
        // until the game is idle.
        waitUntil("input", Phone::idle);
        display().keyPressed(code);
        // The key is held two frames, so at least one full update sees it down.
        frames(2);
        display().keyReleased(code);
        // One frame after release lets the game see the key up before the next press.
        frames(1);
    }

    /** Holds a key for n frames. */
    static void hold(int code, int n) {
        waitUntil("input", Phone::idle);
        display().keyPressed(code);
        frames(n);
        display().keyReleased(code);
        frames(1);
    }

    /** The screen GameCanvas runs now (MenuScreen, GameplayScreen or ResultScreen). */
    static Screen screen() {
        return (Screen) get(GameCanvas.class, "screen");
    }

    static ResultScreen game() {
        return (ResultScreen) screen();
    }

    /** Field name of target (an instance, or a Class for a static field), private ones too. */
    static Object get(Object target, String name) {
        try {
            // For a static field the receiver must be null.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static java.lang.reflect.Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // getDeclaredField finds only fields declared on the class itself, not inherited ones; a
        // missing name fails the test.
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * From the main menu as a player: start game, skip the story, pick chapter (0..3) in level
     * select, and wait until the level plays (state 1, no overlay).
     */
    static ResultScreen playChapter(int chapter) {
        key(OK);
        waitUntil("story", () -> GameCanvas.menuPage == 7 && idle());
        key(OK);
        waitUntil("level select", () -> GameCanvas.menuPage == 6 && idle());
        for (int i = 0; i < chapter; i++) {
            key(DOWN);
        }
        key(OK);
        waitUntil("level", () -> screen() instanceof ResultScreen && GameCanvas.screenState == 1 && idle());
        return game();
    }

    /** Ints from..from+n-1 of save record (0, or 1 = the level record) as stored in the record store. */
    static int[] savedInts(int record, int from, int n) {
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(PakLoader.readRecord(record)))) {
            // Ints are 4 bytes each and read big-endian, the layout DataInputStream expects.
            in.skipBytes(4 * from);
            int[] out = new int[n];
            for (int i = 0; i < n; i++) {
                out[i] = in.readInt();
            }
            return out;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static int savedInt(int record, int index) {
        return savedInts(record, index, 1)[0];
    }

    /** The text a game Widget holds. */
    static String text(Object widget) {
        return String.join("", (String[]) get(widget, "lines"));
    }

    /** The next complete frame painted after this call. */
    static BufferedImage nextFrame() {
        // Clearing the frame first means only a frame painted after this call ends the wait.
        frame = null;
        waitUntil("a frame", () -> frame != null);
        return frame;
    }
}
