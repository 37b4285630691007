/*
 * Launches the game from cold and follows it from the opening screen to the main menu. Until OK is
 * pressed, the menu data stays null while non-black pixels are painted. After OK, the first menu
 * entry is 3, the colour at menuX, menuY equals the centre of entry 4 of menuui.pak, and sound
 * player 0 reaches STARTED while player 1 is absent or not started.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void openingScreenHandsOverToTheMainMenuWithMusic() throws Exception {
        Phone.launch();
        // Waiting for more than three ticks gives the opening screen time to paint.
        Phone.waitUntil("opening screen", () -> PakLoader.ticks > 3);
        assertNull(GameCanvas.menu, "nothing is loaded behind the opening screen");
        BufferedImage opening = Phone.nextFrame();
        assertTrue(countLit(opening) > 0, "opening text painted");

        Phone.key(Phone.OK);
        Phone.waitUntil("main menu", () -> GameCanvas.menu != null && Phone.idle());
        assertEquals(3, GameCanvas.menu[0][0], "first entry: start game");

        byte[] png = PakLoader.loadEntry("/menuui.pak", 4);
        Image icon = Image.createImage(png, 0, png.length);
        int[] px = new int[1];
        // The centre pixel of entry 4 is taken as the colour the menu should show at its icon
        // position.
        icon.getRGB(px, 0, 1, icon.getWidth() / 2, icon.getHeight() / 2, 1, 1);
        BufferedImage menu = Phone.nextFrame();
        assertEquals(px[0] & 0xFFFFFF, menu.getRGB(GameCanvas.menuX, GameCanvas.menuY) & 0xFFFFFF, "start icon painted");

        Player[] players = (Player[]) Phone.get(SoundManager.class, "players");
        Phone.waitUntil("menu music", () -> players[0] != null && players[0].getState() == Player.STARTED);
        // Player 1 may never have been created, so null counts as not playing.
        assertTrue(players[1] == null || players[1].getState() != Player.STARTED);
    }

    private static int countLit(BufferedImage img) {
        int lit = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Pixels are counted as lit whenever their RGB, with alpha masked off, is not
                // black.
                lit += (img.getRGB(x, y) & 0xFFFFFF) != 0 ? 1 : 0;
            }
        }
        return lit;
    }
}
