/*
 * Checks the help and about pages reached from the main menu. open() steps right to a menu column
 * and presses OK, the tests read static GameCanvas fields and sample pixels of the next painted
 * frame, and back() leaves with the right soft key. back() also checks that the main menu is
 * painted again with the same column chosen. Tab and icon colours are fixed colours of the menu
 * images, so one pixel compare tells which tab is drawn as selected.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HelpAboutTest {
    /**
     * Main-menu columns of the two entries, compared against cursorCol.
     */
    private static final int HELP = 2, ABOUT = 3;
    /** menuui.pak colours of the help and about icons on the main menu. */
    private static final int HELP_ICON = 0xA0A030, ABOUT_ICON = 0x3070A0;
    /** kuangui.pak frame 0 (selected tab) and frame 1 (other tabs). */
    private static final int TAB_SELECTED = 0x3A7AD0, TAB_NORMAL = 0x24406A;

    @BeforeAll
    static void start() {
        Phone.start();
    }

    @Test
    void helpTabsSwitchAndWrapAndBackReturns() {
        open(HELP, 1);
        assertEquals(0, GameCanvas.helpTab);
        assertSelectedTab(0);
        // Right from tab 0 visits 1 and 2, then wraps back to 0; left from there wraps to 2, then
        // goes to 1.
        int[] rights = {1, 2, 0};
        for (int tab : rights) {
            Phone.key(Phone.RIGHT);
            assertEquals(tab, GameCanvas.helpTab, "right");
            assertSelectedTab(tab);
        }
        int[] lefts = {2, 1};
        for (int tab : lefts) {
            Phone.key(Phone.LEFT);
            assertEquals(tab, GameCanvas.helpTab, "left");
            assertSelectedTab(tab);
        }
        back(HELP, HELP_ICON);
    }

    @Test
    void aboutShowsItsTextAndBackReturns() throws Exception {
        open(ABOUT, 2);
        Widget about = (Widget) Phone.get(GameCanvas.class, "aboutText");
        String text = new String(PakLoader.loadEntry("/menu.pak", 0), "UTF-8");
        assertEquals(text.replace("\n", ""), Phone.text(about),
                "about widget holds menu.pak entry 0");
        BufferedImage frame = Phone.nextFrame();
        int lit = 0;
        for (int y = GameCanvas.titleH; y < GameCanvas.bottomY; y++) {
            for (int x = 0; x < GameCanvas.CANVAS_W; x++) {
                int rgb = frame.getRGB(x, y);
                // Counts pixels whose red exceeds blue by more than 0x80, as orange text does
                // (0xFF8000: 255 - 0 = 255).
                lit += (rgb >> 16 & 0xFF) - (rgb & 0xFF) > 0x80 ? 1 : 0;
            }
        }
        assertTrue(lit > 100, "orange about text painted in the body, " + lit + " px");
        back(ABOUT, ABOUT_ICON);
    }

    /** From the main menu: right until the entry, OK, wait for sub-screen `screen`. */
    private static void open(int entry, int screen) {
        // At most five presses, so a cursor that never reaches the entry fails the assert below
        // instead of looping forever.
        for (int i = 0; i < 5 && column() != entry; i++) {
            Phone.key(Phone.RIGHT);
        }
        assertEquals(entry, column());
        Phone.key(Phone.OK);
        Phone.waitUntil("screen " + screen, () -> GameCanvas.menuPage == screen && Phone.idle());
    }

    /** Right soft key: back on the main menu with the same entry chosen. */
    private static void back(int entry, int icon) {
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitUntil("main menu", () -> GameCanvas.menuPage == 0 && Phone.idle());
        assertEquals(entry, column());
        // The pixel at the menu origin has the chosen entry's icon colour only once the main menu
        // is painted again.
        assertEquals(icon, Phone.nextFrame().getRGB(GameCanvas.menuX, GameCanvas.menuY) & 0xFFFFFF, "main menu painted");
    }

    private static void assertSelectedTab(int tab) {
        BufferedImage frame = Phone.nextFrame();
        for (int i = 0; i < 3; i++) {
            // One pixel inside each tab's left edge and two above the bottom of the tab row, where
            // the selected and normal tab frames differ in colour.
            int x = GameCanvas.tabBaseX + GameCanvas.tabOffset + GameCanvas.tabW * i + 1;
            int y = GameCanvas.titleH + GameCanvas.tabH - 2;
            assertEquals(i == tab ? TAB_SELECTED : TAB_NORMAL, frame.getRGB(x, y) & 0xFFFFFF, "tab " + i);
        }
    }

    private static int column() {
        // cursorCol holds a byte, so the value read comes back boxed as a Byte.
        return (Byte) Phone.get(GameCanvas.class, "cursorCol");
    }
}
