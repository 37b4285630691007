/*
 * Checks that losing the display pauses play: putting another Displayable on screen hides the
 * canvas, which must set GameCanvas.isPaused and isResume and stop the game music. Once the canvas
 * is shown again, the world stays frozen under a pause bar until OK resumes play, after which
 * sprites move and the music starts again. world() gives the sprite snapshot compared across
 * frames.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class HideNotifyTest {
    @Test
    void leavingPausesTheGameAndAKeyResumesIt() {
        Phone.start();
        Phone.playChapter(0);
        Player[] players = (Player[]) Phone.get(SoundManager.class, "players");
        // The wait makes sure the chapter's music on track 1 was running before the display is
        // taken away.
        Phone.waitUntil("game music", () -> players[1] != null && players[1].getState() == Player.STARTED);

        Displayable canvas = Phone.display().getCurrent();
        Phone.display().setCurrent(new Form("away")); // another screen takes the display: hideNotify
        Phone.waitUntil("hidden", () -> Phone.display().getCurrent() != canvas && GameCanvas.isPaused);
        assertTrue(GameCanvas.isResume);
        assertNotEquals(Player.STARTED, players[1].getState(), "music stops");
        Phone.display().setCurrent(canvas);
        Phone.waitUntil("shown", () -> Phone.display().getCurrent() == canvas);

        String world = world();
        Phone.frames(10);
        // Ten frames with no change in any sprite's set, place, sequence or frame show that
        // updates are held while paused.
        assertEquals(world, world(), "play stands still");
        assertTrue(GameCanvas.isPaused);
        BufferedImage frame = Phone.nextFrame();
        int black = 0, white = 0;
        for (int y = 150; y < 170; y++) { // the 20 px bar across the middle with "游戏暂停"
            for (int x = 0; x < 240; x++) {
                int rgb = frame.getRGB(x, y) & 0xFFFFFF;
                black += rgb == 0 ? 1 : 0;
                white += (rgb & 0x808080) == 0x808080 ? 1 : 0; // light grey to white: text
            }
        }
        // More than three quarters of the 240 x 20 band (over 3600 px) must be black, plus at
        // least 21 light pixels of text.
        assertTrue(black > 240 * 20 * 3 / 4 && white > 20, "pause bar painted: " + black + " black, " + white + " white");

        Phone.key(Phone.OK);
        Phone.waitUntil("resumed", () -> !GameCanvas.isPaused && Phone.idle());
        // Resuming clears isResume as well as isPaused and returns to play state 1.
        assertFalse(GameCanvas.isResume);
        assertEquals(1, GameCanvas.screenState);
        // Play going on shows as any change in the sprite snapshot.
        Phone.waitUntil("play goes on", () -> !world.equals(world()));
        Phone.waitUntil("game music again", () -> players[1].getState() == Player.STARTED);
    }

    /** Sets, places and frames of every sprite in play. */
    private static String world() {
        StringBuilder b = new StringBuilder();
        for (Sprite[] group : AudioPlayer.groups) {
            for (Sprite s : group) {
                b.append(s.spriteSet).append('@').append(s.posX).append(',').append(s.posY).append('/')
                        .append(s.sequence).append(':').append(Phone.get(s, "frameIndex")).append(' ');
            }
            // The bar closes each group, so a sprite moving from one group to another also changes
            // the string.
            b.append('|');
        }
        return b.toString();
    }
}
