import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class TalkTest {
    /** The talk widget of the talk followed last. */
    private static Object lastBox;

    @Test
    void openingTalkAndEachTipShowTheirLinesPairByPairOnce() throws IOException {
        Phone.start();
        Phone.key(Phone.OK);
        // The first OK shows the story (menu page 7), the second level select (page 6), and the
        // third starts level 0.
        Phone.waitUntil("story", () -> GameCanvas.menuPage == 7 && Phone.idle());
        Phone.key(Phone.OK);
        Phone.waitUntil("level select", () -> GameCanvas.menuPage == 6 && Phone.idle());
        Phone.key(Phone.OK);

        // Level 0's "dailog" object stands by the player's start: its talk (page 0) opens the level.
        ResultScreen game = talk(0);
        // The player is hurt (set, instead of waiting for the enemies' fire to hit).
        player(game).extraData[1] = 22;
        // Each tip page appears once its condition is set: 16 hurt, 17 energy, 18 money, 19 a new
        // weapon.
        talk(16);
        // Energy and money are given, not earned in play.
        player(game).extraData[2] = 240;
        talk(17);
        Phone.set(ResultScreen.class, "money", 4000);
        talk(18);
        // With that money the player buys a second weapon (火神炮, 2000) in the shop.
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitUntil("shop", () -> GameCanvas.screenState == 8);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.OK);
        Phone.key(Phone.OK);
        Phone.waitUntil("bought", () -> GameCanvas.screenState == 10);
        Phone.key(Phone.OK);
        Phone.key(Phone.SOFT_RIGHT);
        talk(19);

        // Tips 16..19 mark save ints 20..23 as shown.
        for (int i = 20; i <= 23; i++) {
            assertEquals(1, Phone.savedInt(0, i), "tip shown, saved");
        }
        player(game).extraData[2] = 240;
        // Buying spent 2000 of 4000, so the money left still meets tip 18's 2000.
        assertTrue(player(game).extraData[1] < 24 && money() >= 2000, "every tip's condition holds again");
        int end = PakLoader.ticks + 40;
        // For 40 ticks, no tip may interrupt play again.
        while (PakLoader.ticks < end) {
            Phone.frames(1);
            assertEquals(1, GameCanvas.screenState, "no tip comes twice");
        }
    }

    /**
     * Follows the talk of a page from its first pair to its end: each pair's text line in the
     * type-1 talk widget, revealed step by step and then held, under the portrait its speaker line
     * names; then play goes on.
     */
    private static ResultScreen talk(int page) {
        Phone.waitUntil("talk " + page, () -> GameCanvas.screenState == 7
                && Phone.get(Phone.game(), "talkText") != lastBox);
        ResultScreen game = Phone.game();
        assertEquals(page, Phone.get(game, "talkPage"));
        String[] script = (String[]) Phone.get(game, "talkLines");
        Object box = Phone.get(game, "talkText");
        lastBox = box;
        // Pages alternate speaker and text lines, so n lines make n/2 pairs. Page 0 has 8 lines
        // and steps 2, 4, 6, 8.
        for (int pair = 0; pair < script.length / 2; pair++) {
            // While a pair is shown, introStep is pair*2+2: the text is at step-1, the speaker at
            // step-2.
            int step = pair * 2 + 2;
            Phone.waitUntil("pair " + pair, () -> introStep(game) == step);
            assertEquals(script[step - 1], Phone.text(box));
            int total = (Integer) Phone.get(box, "totalChars");
            // Caught while still revealing, which shows the reveal is gradual, not all at once.
            assertTrue((Integer) Phone.get(box, "revealed") < total, "the line is revealed step by step");
            Phone.waitUntil("line shown", () -> (Integer) Phone.get(box, "revealed") == total);
            int shown = PakLoader.ticks;
            assertEquals(step, introStep(game), "a shown line holds");
            BufferedImage frame = Phone.nextFrame();
            // The step is checked on both sides of the frame, so the frame belongs to this pair.
            assertEquals(step, introStep(game));
            String speaker = script[step - 2];
            assertTrue(speaker.equals("J") || speaker.equals("P"), speaker);
            assertEquals(portrait(game, speaker.equals("J") ? 0 : 1), portraitPixel(frame, speaker.equals("J")),
                    "portrait of " + speaker);
            assertNotEquals(portrait(game, speaker.equals("J") ? 1 : 0), portraitPixel(frame, !speaker.equals("J")),
                    "no other portrait");
            Phone.waitUntil("next pair", () -> introStep(game) != step || GameCanvas.screenState != 7);
            // Each fully shown line stays at least 20 ticks before the next pair or play.
            assertTrue(PakLoader.ticks - shown >= 20, "held for " + (PakLoader.ticks - shown) + " frames");
        }
        Phone.waitUntil("play after talk " + page, () -> GameCanvas.screenState == 1);
        // After the last pair, introStep equals the line count.
        assertEquals(script.length, introStep(game));
        return game;
    }

    private static int introStep(ResultScreen game) {
        return (Short) Phone.get(game, "introStep");
    }

    private static Sprite player(ResultScreen game) {
        return (Sprite) Phone.get(game, "player");
    }

    private static int money() {
        return (Integer) Phone.get(ResultScreen.class, "money");
    }

    /** Colour of portrait i (0 'J', 1 'P'). */
    private static int portrait(ResultScreen game, int i) {
        Image img = ((UiAtlas) Phone.get(game, "portraitAtlas")).images[i];
        int[] px = new int[1];
        img.getRGB(px, 0, 1, img.getWidth() / 2, img.getHeight() / 2, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    /** Painted colour in the middle of the J portrait (above the talk panel, right) or P's (left). */
    private static int portraitPixel(BufferedImage frame, boolean j) {
        ResultScreen game = Phone.game();
        Image img = ((UiAtlas) Phone.get(game, "portraitAtlas")).images[j ? 0 : 1];
        // With DataGen's sizes (HUD bar 44 high, corner piece 20, portrait 60x80), bottom is 206
        // and the sample is at y 166: x 210 for J, 30 for P.
        int bottom = 320 - 50 - (Integer) Phone.get(game, "hudRowHeight")
                - ((UiAtlas) Phone.get(game, "panelAtlas")).heightOf(5);
        int x = j ? 240 - img.getWidth() / 2 : img.getWidth() / 2;
        return frame.getRGB(x, bottom - img.getHeight() / 2) & 0xFFFFFF;
    }

}
