/*
 * Drives chapter 0's shop through the Phone harness and checks that no SMS offer pays out. With
 * billing off, the shop keeps to the weapon tab. With billing on, each of the five offers is
 * opened (states 13 to 17) and confirmed, and then the level-1 activation prompt (state 19) is
 * confirmed. Since no message goes out, every prompt stays up until it is backed out of. After
 * each step, unpaid compares money, owned weapons, both flags and saved ints 14 to 19 against a
 * snapshot taken before any offer is opened.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class SmsTest {
    @Test
    void billingIsOffAndSwitchedOnNoPurchaseIsPaid() throws IOException {
        Phone.start();
        ResultScreen game = Phone.playChapter(0);
        Phone.key(Phone.SOFT_RIGHT);
        // State 8 is the shop screen that the right soft key opens.
        state(8);
        Phone.key(Phone.RIGHT);
        assertEquals(0, Phone.get(ResultScreen.class, "shopTab"), "billing off: right stays on the weapon tab");
        Phone.key(Phone.LEFT);
        assertEquals(0, Phone.get(ResultScreen.class, "shopTab"), "billing off: left stays on the weapon tab");
        // The slot where a second tab would be painted matches neither tab frame colour, so no
        // second tab is drawn.
        assertNotEquals(tab(game, 0), secondTabPixel(game), "billing off: only the weapon tab");
        assertNotEquals(tab(game, 1), secondTabPixel(game), "billing off: only the weapon tab");

        // The test switches billing on; the game never does.
        game.cameraFollow = true;
        Phone.key(Phone.RIGHT);
        assertEquals(1, Phone.get(ResultScreen.class, "shopTab"), "billing on: right opens the SMS tab");
        // The tab pixel now matches frame 0, the selected tab, so the SMS tab is both painted and
        // selected.
        assertEquals(tab(game, 0), secondTabPixel(game), "SMS tab shown, selected");

        int money = 1234;
        Phone.set(ResultScreen.class, "money", money);
        // The array is cloned because the live array would change along with any purchase and then
        // always equal itself.
        int[] owned = ((int[]) Phone.get(ResultScreen.class, "itemPurchased")).clone();
        // These are the stored save ints as they stand before any offer; unpaid checks indices 14
        // to 19 of them.
        int[] counters = Phone.savedInts(0, 0, 33);
        String[] offers = (String[]) Phone.get(game, "itemNames");
        for (int row = 0; row <= 4; row++) {
            // The menu row tracks the loop, because the DOWN key at the end of each pass moves to
            // the next offer.
            assertEquals(row, Phone.get(ResultScreen.class, "menuRow"));
            Phone.key(Phone.OK);
            state(13 + row);
            assertTrue(Phone.text(Phone.get(ResultScreen.class, "messagePopup")).startsWith(offers[row]));
            Phone.key(Phone.OK);
            Phone.frames(3);
            // Three frames after confirming, the screen is still on the offer.
            assertEquals(13 + row, GameCanvas.screenState, "no message went out: the offer stays");
            unpaid(money, owned, counters);
            // RIGHT then OK backs out of the prompt to the shop list, state 8.
            Phone.key(Phone.RIGHT);
            Phone.key(Phone.OK);
            state(8);
            unpaid(money, owned, counters);
            Phone.key(Phone.DOWN);
        }
        // A return of 0 from sendMessage is taken here as nothing sent.
        assertEquals(0, PakLoader.sendMessage((String) Phone.get(ResultScreen.class, "itemName"), "123456"),
                "the emulator's SMS connection sends nothing");

        // Activation is asked for on level 1; the level index is set instead of playing level 0 through.
        Phone.key(Phone.SOFT_RIGHT);
        // The level is set after leaving the shop, so the prompt for level 1 comes up as state 19.
        Phone.set(game, "level", 1);
        state(19);
        assertTrue(Phone.text(Phone.get(ResultScreen.class, "messagePopup")).startsWith(offers[5]));
        Phone.key(Phone.OK);
        Phone.frames(3);
        assertEquals(19, GameCanvas.screenState, "no message went out: the activation stays");
        unpaid(money, owned, counters);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.OK);
        // Backing out of the activation prompt ends on the main menu instead of going on to play.
        Phone.waitUntil("main menu", () -> GameCanvas.menu != null && !(Phone.screen() instanceof ResultScreen));
        unpaid(money, owned, counters);
    }

    /**
     * Each value is checked both live and in storage, so a purchase that was granted but not yet
     * saved also fails.
     */
    private static void unpaid(int money, int[] owned, int[] counters) throws IOException {
        assertEquals(money, Phone.get(ResultScreen.class, "money"), "no money granted");
        assertArrayEquals(owned, (int[]) Phone.get(ResultScreen.class, "itemPurchased"), "no weapon granted");
        assertFalse((Boolean) Phone.get(ResultScreen.class, "hasLoadedSave"), "no infinite life");
        assertFalse((Boolean) Phone.get(ResultScreen.class, "hasLevelUnlock"), "no unlimited energy");
        int[] now = Phone.savedInts(0, 0, 33);
        for (int i = 14; i <= 19; i++) {
            assertEquals(counters[i], GameCanvas.getSaveGameInt(i), "save int " + i);
            assertEquals(counters[i], now[i], "stored int " + i);
        }
    }

    private static void state(int s) {
        Phone.waitUntil("state " + s, () -> GameCanvas.screenState == s);
    }



    /** Painted colour at the second tab's place above the shop panel, left of its label. */
    private static int secondTabPixel(ResultScreen game) {
        UiAtlas frames = (UiAtlas) Phone.get(game, "panelAtlas");
        // This is two pixels past the first tab frame's width, which falls inside the second tab's
        // slot.
        int x = (Integer) Phone.get(game, "panelX") + frames.widthOf(0) + 2;
        int y = (Integer) Phone.get(game, "marginY") + frames.heightOf(0) / 2;
        // The mask drops alpha so that painted and atlas colours compare as plain RGB.
        return Phone.nextFrame().getRGB(x, y) & 0xFFFFFF;
    }

    /** Colour of the tab frame: 0 selected, 1 not selected. */
    private static int tab(ResultScreen game, int i) {
        Image img = ((UiAtlas) Phone.get(game, "panelAtlas")).images[i];
        int[] px = new int[1];
        // Reads the single pixel at the image centre as this tab's colour.
        img.getRGB(px, 0, 1, img.getWidth() / 2, img.getHeight() / 2, 1, 1);
        return px[0] & 0xFFFFFF;
    }
}
