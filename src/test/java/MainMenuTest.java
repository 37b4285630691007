/*
 * Checks the main menu as a player sees it: RIGHT steps through the five entries and wraps to
 * start, LEFT wraps from start to exit, and after each move the pixel at the menu's icon spot must
 * match the centre pixel of that entry's icon loaded from menuui.pak. Pressing OK on exit must end
 * the thread running the main loop, set GameCanvas.stop, take the MIDlet out of the emulator and
 * leave the frame counter unchanged.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class MainMenuTest {
    /** Main-menu commands in order: start, settings, help, about, exit. */
    private static final byte[] ENTRIES = {3, 7, 5, 6, 2};
    /** The menuui.pak icon drawMenuIcon paints for each entry above. */
    private static final int[] ICONS = {4, 2, 3, 1, 0};

    @Test
    void leftAndRightMoveThroughTheEntriesAndExitEndsTheMidlet() throws Exception {
        Phone.start();
        // Row 0 of the menu holds the command bytes in column order, so column i below means
        // ENTRIES[i] and ICONS[i].
        assertArrayEquals(ENTRIES, GameCanvas.menu[0]);
        assertEquals(0, column());
        assertEquals(iconColour(0), paintedIcon(), "start shown first");
        // i runs 1..5, so the last press goes from exit (4) to 5 % 5 = 0, start, and checks the
        // wrap.
        for (int i = 1; i <= ENTRIES.length; i++) {
            Phone.key(Phone.RIGHT);
            int at = i % ENTRIES.length;
            assertEquals(at, column(), "right moves on and wraps to start");
            assertEquals(iconColour(at), paintedIcon(), "entry " + at + " painted");
        }
        // The loop has left the cursor on start (0), so one LEFT has to wrap it to exit (4).
        Phone.key(Phone.LEFT);
        assertEquals(4, column(), "left from start wraps to exit");
        assertEquals(iconColour(4), paintedIcon(), "exit painted");

        // Found before OK is pressed, because the thread can end at once and then no stack shows
        // the main-loop class.
        Thread loop = mainLoopThread();
        assertNotNull(loop, "main loop runs");
        Phone.key(Phone.OK);
        // join gives up after 20 s, so the isAlive check that follows is what tells a finished
        // loop from a timeout.
        loop.join(20000);
        assertFalse(loop.isAlive(), "main loop ended");
        assertTrue(GameCanvas.stop);
        // Read only once the loop has ended. Any tick after this would mean a frame ran past the
        // stop.
        int ticks = PakLoader.ticks;
        Phone.waitUntil("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet(), "emulator left the game");
        assertEquals(ticks, PakLoader.ticks, "no frame after the loop ended");
    }

    private static int column() {
        return (Byte) Phone.get(GameCanvas.class, "cursorCol");
    }

    private static int paintedIcon() {
        // The alpha byte is masked off so the frame's pixel compares with the icon's RGB. The test
        // relies on the icon's centre colour showing at menuX, menuY.
        return Phone.nextFrame().getRGB(GameCanvas.menuX, GameCanvas.menuY) & 0xFFFFFF;
    }

    private static int iconColour(int entry) {
        byte[] png = PakLoader.loadEntry("/menuui.pak", ICONS[entry]);
        Image icon = Image.createImage(png, 0, png.length);
        int[] px = new int[1];
        // Reads the single pixel at the icon's centre, for example (15, 15) in a 30x30 icon.
        icon.getRGB(px, 0, 1, icon.getWidth() / 2, icon.getHeight() / 2, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    /** The thread running PakLoader's main loop. */
    private static Thread mainLoopThread() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : e.getValue()) {
                // Any frame of any stack counts, so the thread is found even while it is inside a
                // nested call.
                if (f.getClassName().equals("PakLoader$MainLoop")) {
                    return e.getKey();
                }
            }
        }
        // No thread has the main loop on its stack; the assertNotNull in the test then fails.
        return null;
    }
}
