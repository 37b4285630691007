/*
 * Plays the last chapter's final levels and checks the ending: leaving level 11 shows the ending
 * text scrolling up (screenState 6), and OK leads to a red game-over screen (state 20). Any key
 * then returns to the main menu with the menu music playing. Level hops go through LevelEndTest
 * helpers, and each wait ends only once the phone is idle.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class GameEndTest {
    @Test
    void lastExitShowsTheEndingThenGameOverThenTheMainMenu() {
        Phone.start();
        LevelEndTest.tipsSeen();
        GameCanvas.setSaveGameInt(32, 9); // as if levels 0..8 were cleared: the last chapter is open
        LevelEndTest.startChapter(3);
        LevelEndTest.atTop(9, 160, 44);
        Phone.waitUntil("level 9 plays", () -> GameCanvas.screenState == 1 && Phone.idle());
        LevelEndTest.clearEnemies();
        LevelEndTest.atTop(10, 160, 44);
        Phone.waitUntil("level 10 plays", () -> GameCanvas.screenState == 1 && Phone.idle());
        LevelEndTest.clearEnemies();
        ResultScreen game = LevelEndTest.atTop(11, 160, 44);

        Phone.waitUntil("ending", () -> GameCanvas.screenState == 6 && Phone.idle());
        assertEquals(11, game.level);
        // The widget splits its text into lines at each '\n', so the expected text leaves the line
        // breaks out.
        Widget ending = (Widget) Phone.get(game, "endingText");
        assertEquals(PakLoader.loadString("/talk.pak", 17).replace("\n", ""), Phone.text(ending));
        // scrollY falls by one each update until the text has scrolled out, so three frames must
        // lower it.
        int y = (int) Phone.get(ending, "scrollY");
        Phone.frames(3);
        assertTrue((int) Phone.get(ending, "scrollY") < y, "ending text scrolls up");

        Phone.key(Phone.OK);
        Phone.waitUntil("game over", () -> GameCanvas.screenState == 20 && Phone.idle());
        BufferedImage over = Phone.nextFrame();
        assertTrue(red(over, 0, 320) > 0, "game-over text painted");

        Phone.key(55); // any key
        Phone.waitUntil("main menu", () -> Phone.screen() instanceof GameplayScreen && GameCanvas.menuPage == 0
                && GameCanvas.menu != null && Phone.idle());
        Player[] players = (Player[]) Phone.get(SoundManager.class, "players");
        // On the menu, track 0 must play and track 1 must not.
        Phone.waitUntil("menu music", () -> players[0] != null && players[0].getState() == Player.STARTED);
        assertTrue(players[1] == null || players[1].getState() != Player.STARTED);
    }

    /** Pixels of rows y0..y1-1 in the game-over red (0xFF0000, anti-aliased edges allowed). */
    static int red(BufferedImage img, int y0, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int c = img.getRGB(x, y);
                // A pixel counts when red is over 160 and green and blue are each under 60.
                // 0xFF0000 counts and so does an edge pixel such as 0xC02020, while 0xFF8000
                // (green 128) does not.
                n += ((c >> 16) & 0xFF) > 160 && ((c >> 8) & 0xFF) < 60 && (c & 0xFF) < 60 ? 1 : 0;
            }
        }
        return n;
    }
}
