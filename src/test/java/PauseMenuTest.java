/*
 * Plays chapter 0 after granting money and gun 2, switches to that gun, and opens the pause menu
 * to check that play is held while it is open. It then turns auto-fire off in settings, visits
 * help, continues, and checks that the setting and the gun stance took effect. Leaving for the
 * main menu must save the money and the current gun in record 0. The cursor moves by column:
 * continue 0, main menu 1, settings 2, help 3.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class PauseMenuTest {
    @Test
    void pauseMenuContinuesOpensSettingsAndHelpAndSavesOnReturnToMainMenu() throws IOException {
        Phone.start();
        ResultScreen game = Phone.playChapter(0);
        ResultScreen.money = 1500; // money and a second gun given instead of earned
        ((int[]) Phone.get(ResultScreen.class, "itemPurchased"))[2] = 1;
        playOn();
        // 55 is the character code of '7'.
        Phone.key(55); // '7': next owned gun
        assertEquals(2, Phone.get(game, "currentGunType"));
        Sprite player = (Sprite) Phone.get(game, "player");

        Phone.key(Phone.SOFT_LEFT);
        assertNotNull(GameCanvas.menu, "pause menu open");
        assertArrayEquals(new byte[] {0, 1, 7, 5}, GameCanvas.menu[posY()]);
        int y = player.posY;
        // If updates ran under the menu, five frames of UP would change posY.
        Phone.hold(Phone.UP, 5);
        assertEquals(y, player.posY, "play stands still under the menu");

        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.OK); // settings
        Phone.waitUntil("settings", () -> GameCanvas.menuPage == 5 && Phone.idle());
        Phone.key(Phone.OK); // row 0: auto-fire off
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitUntil("pause menu", () -> GameCanvas.menuPage == 0 && Phone.idle());
        // Byte 4 of the settings block stored after the first 33 ints of record 0. It is written
        // by the time the pause menu is back.
        assertEquals(1, savedByte(4), "auto-fire off saved");
        assertArrayEquals(new byte[] {0, 1, 7, 5}, GameCanvas.menu[posY()], "back in the pause menu");

        Phone.key(Phone.RIGHT);
        Phone.key(Phone.OK); // help
        Phone.waitUntil("help", () -> GameCanvas.menuPage == 1 && Phone.idle());
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitUntil("pause menu", () -> GameCanvas.menuPage == 0 && Phone.idle());

        // The cursor is left on help (column 3), so three LEFT presses reach continue (column 0).
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.OK); // continue
        assertNull(GameCanvas.menu);
        assertFalse(ResultScreen.autoFireOn, "auto-fire setting applied");
        // The stance is sequence = gun * 12 + stance, so gun 2 in stance 0 gives 24.
        assertEquals(24, player.sequence, "gun 2, stance 0");
        Phone.hold(Phone.UP, 5);
        // UP lowers posY, so a smaller value shows that updates run again.
        assertTrue(player.posY < y, "play goes on");

        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.OK); // main menu
        Phone.waitUntil("main menu", () -> Phone.screen() instanceof GameplayScreen && Phone.idle());
        // Ints 31 and 30 of record 0 hold the money and the current gun.
        assertEquals(1500, Phone.savedInt(0, 31), "money saved");
        assertEquals(2, Phone.savedInt(0, 30), "gun saved");
    }

    /** Waits through the tip the game shows for the gift, until play goes on. */
    private static void playOn() {
        // Two frames let the tip start first. Otherwise the wait below could pass on a frame
        // before the tip takes over.
        Phone.frames(2);
        Phone.waitUntil("play", () -> GameCanvas.screenState == 1 && Phone.idle());
    }

    private static int posY() {
        return (byte) Phone.get(GameCanvas.class, "cursorRow");
    }

    private static int savedByte(int index) {
        // 33 * 4 = 132 skips the first 33 ints of the record, and index picks a byte after them.
        return PakLoader.readRecord(0)[33 * 4 + index];
    }
}
