/*
 * Buys weapons 1 to 5 in the shop through keys alone. Each weapon is first refused at one less
 * than its price and then bought at exactly its price. The test waits for the screen state each
 * key leads to: 9 for the offer, 11 for a refused purchase, 10 for a completed one, and 8 back at
 * the list. After every result it checks money in memory and in saved int 31 of record 0, and
 * ownership in itemPurchased and saved int 23 + k. A lock pixel painted at the icon's centre
 * becomes the weapon's own icon once it is bought.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class ShopTest {
    @Test
    void shopSellsEachWeaponForItsPriceAndSavesMoneyAndWeapons() throws IOException {
        Phone.start();
        ResultScreen game = Phone.playChapter(0);
        int[][] prices = (int[][]) Phone.get(game, "weaponPrices");
        int[] owned = (int[]) Phone.get(ResultScreen.class, "itemPurchased");

        Phone.key(Phone.SOFT_RIGHT);
        state(8);
        // The cursor starts on row 0, so each DOWN moves to row k, and row 0 is never bought.
        for (int k = 1; k <= 5; k++) {
            Phone.key(Phone.DOWN);
            assertEquals(k, Phone.get(ResultScreen.class, "weaponRow"), "down picks the next weapon");
            int price = prices[k][0];
            assertEquals(lock(), iconPixel(game, k), "weapon " + k + " shown locked");

            // Money is given, not earned in play: one less than the price.
            Phone.set(ResultScreen.class, "money", price - 1);
            Phone.key(Phone.OK);
            state(9);
            assertTrue(Phone.text(Phone.get(game, "weaponOfferText")).contains("售价" + price), Phone.text(Phone.get(game, "weaponOfferText")));
            // Only weapon 1 takes the "no" path: RIGHT then OK returns to the list with nothing
            // bought, and OK reopens the offer.
            if (k == 1) {
                Phone.key(Phone.RIGHT);
                Phone.key(Phone.OK);
                state(8);
                assertEquals(0, owned[k], "answered no");
                Phone.key(Phone.OK);
                state(9);
            }
            Phone.key(Phone.OK);
            state(11);
            assertEquals("金额不足，购买失败。", Phone.text(Phone.get(game, "shopResultText")));
            assertEquals(price - 1, money(), "a refused purchase takes nothing");
            assertEquals(0, owned[k]);
            // Confirming the result returns to the list, where the unchanged money is already
            // stored and the weapon slot is still 0.
            Phone.key(Phone.OK);
            state(8);
            assertEquals(price - 1, Phone.savedInt(0, 31), "money saved");
            assertEquals(0, Phone.savedInt(0, 23 + k), "weapon " + k + " not saved as owned");

            // With exactly the price, a completed purchase leaves money at 0.
            Phone.set(ResultScreen.class, "money", price);
            Phone.key(Phone.OK);
            state(9);
            Phone.key(Phone.OK);
            state(10);
            assertEquals("恭喜你购买武器成功，快去体验这把武器的强大威力吧！", Phone.text(Phone.get(game, "shopResultText")));
            assertEquals(0, money(), "weapon " + k + " costs " + price);
            assertEquals(1, owned[k]);
            assertEquals(1, Phone.savedInt(0, 23 + k), "weapon " + k + " saved as owned");
            Phone.key(Phone.OK);
            state(8);
            assertEquals(0, Phone.savedInt(0, 31), "money saved");
            assertEquals(icon(game, k), iconPixel(game, k), "weapon " + k + " shown unlocked");
        }

        // Row 4 was bought in the loop, so even with 50000 the shop answers with state 10 and
        // keeps the money.
        Phone.key(Phone.UP);
        assertEquals(4, Phone.get(ResultScreen.class, "weaponRow"), "up picks the previous weapon");
        Phone.set(ResultScreen.class, "money", 50000);
        Phone.key(Phone.OK);
        state(10);
        assertEquals("已经购买过此武器", Phone.text(Phone.get(game, "shopResultText")));
        assertEquals(50000, money(), "an owned weapon is not sold again");
        Phone.key(Phone.OK);
        state(8);
        assertEquals(50000, Phone.savedInt(0, 31));

        // SOFT_RIGHT is held until play resumes, then released.
        Phone.display().keyPressed(Phone.SOFT_RIGHT);
        Phone.waitUntil("play", () -> GameCanvas.screenState == 1);
        Phone.display().keyReleased(Phone.SOFT_RIGHT);
    }

    private static void state(int s) {
        Phone.waitUntil("state " + s, () -> GameCanvas.screenState == s);
    }

    private static int money() {
        return (Integer) Phone.get(ResultScreen.class, "money");
    }



    /** Painted colour at the middle of weapon k's icon in the shop list. */
    private static int iconPixel(ResultScreen game, int k) {
        UiAtlas icons = (UiAtlas) Phone.get(game, "weaponIcons");
        // The list is three rows per column: k / 3 picks the column and k % 3 the row, so weapon 4
        // sits one column step right and one row step down.
        int x = (Integer) Phone.get(game, "itemX") + (Integer) Phone.get(game, "itemColumnStep") * (k / 3);
        int y = (Integer) Phone.get(game, "itemY") + (Integer) Phone.get(game, "itemRowStep") * (k % 3);
        return Phone.nextFrame().getRGB(x + icons.widthOf(k) / 2, y + icons.heightOf(k) / 2) & 0xFFFFFF;
    }

    private static int icon(ResultScreen game, int k) {
        return centre(((UiAtlas) Phone.get(game, "weaponIcons")).images[k]);
    }

    private static int lock() {
        return centre(((UiAtlas) Phone.get(Phone.game(), "panelAtlas")).images[11]);
    }

    private static int centre(Image img) {
        int[] px = new int[1];
        // Reads the single pixel at the image's centre, with a scan length of 1. The alpha byte is
        // masked off so it matches the painted frame pixel.
        img.getRGB(px, 0, 1, img.getWidth() / 2, img.getHeight() / 2, 1, 1);
        return px[0] & 0xFFFFFF;
    }
}
