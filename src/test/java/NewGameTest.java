/*
 * Checks a new game with the furthest level saved as 3. The story page must show menu.pak string 5
 * and scroll it upwards, OK skips to level select, and chapter 2 must refuse to start while
 * chapter 1 starts level 3. During that level's loading, a frame must show the chapter name and
 * the stage text. Text in a frame is compared by the shape of its red pixels cut to their bounding
 * box, against the same strings drawn by text() in the game's small system font. Finally the level
 * record must hold level 3.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

class NewGameTest {
    @Test
    void storyIsSkippedAndLevelSelectStartsOnlyAnUnlockedChapterUnderItsTitle() throws Exception {
        Phone.start();
        // With levels 0..2 counted as cleared, chapter 1 (which starts at level 3) opens while
        // chapter 2 stays locked.
        GameCanvas.setSaveGameInt(32, 3); // as if levels 0..2 were cleared: chapters 0 and 1 are open

        Phone.key(Phone.OK); // start game
        Phone.waitUntil("story", () -> GameCanvas.menuPage == 7 && Phone.idle());
        Widget story = (Widget) Phone.get(GameCanvas.class, "storyText");
        // Phone.text joins the widget's lines with nothing between them, so the pak string has its
        // line breaks removed before the comparison.
        assertEquals(PakLoader.loadString("/menu.pak", 5).replace("\n", ""), Phone.text(story));
        int y = (int) Phone.get(story, "scrollY");
        // Three frames are enough for scrollY to fall at least once.
        Phone.frames(3);
        assertTrue((int) Phone.get(story, "scrollY") < y, "story scrolls up");

        Phone.key(Phone.OK);
        Phone.waitUntil("level select", () -> GameCanvas.menuPage == 6 && Phone.idle());
        assertEquals(0, GameCanvas.selectedChapter);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(2, GameCanvas.selectedChapter);
        // Refusal shows as nothing queued: three frames later the page is still 6, pendingScreen
        // is -1 and no transition has begun.
        Phone.key(Phone.OK); // locked
        Phone.frames(3);
        assertEquals(6, GameCanvas.menuPage);
        assertEquals(-1, (int) Phone.get(GameCanvas.class, "pendingScreen"));
        assertEquals(0, GameCanvas.transitionPhase);

        Phone.key(Phone.UP);
        assertEquals(1, GameCanvas.selectedChapter);
        Phone.key(Phone.OK);
        // Called straight after OK, because the title is on for only a frame or two of the
        // loading.
        BufferedImage loading = frameWhileTitled();
        // Chapter 1 starts at level 3, right after the three cleared levels.
        assertEquals(3, ResultScreen.lastStage);
        // The frame's band at y 5 holds the chapter title and the band at y 35 holds the stage
        // number. Each band is 30 rows high, so the two bands do not overlap.
        assertEquals(redShape(text(GameCanvas.chapterNames[1])), redShape(band(loading, 5)), "chapter title");
        assertEquals(redShape(text("关卡1")), redShape(band(loading, 35)), "stage number");

        Phone.waitUntil("level 3", () -> Phone.screen() instanceof ResultScreen && Phone.game().level == 3 && !GameCanvas.showLoading);
        // Int 1 of record 1 holds the level that was started, and it is written before play
        // begins.
        assertEquals(3, Phone.savedInt(1, 1));
    }

    /**
     * A loading frame painted with the title on. The title is on only while the level really
     * loads, a frame or two, so the wait spins instead of polling.
     */
    private static BufferedImage frameWhileTitled() {
        // Same 60 s limit as Phone.waitUntil, but this loop spins instead of sleeping 5 ms, so a
        // window of one or two frames is not slept through.
        long end = System.currentTimeMillis() + 60000;
        while (!(GameCanvas.showLoading && ResultScreen.showStageTitle)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for loading with the title");
            }
            Thread.onSpinWait();
        }
        // Starting from the frame already painted means only frames delivered after the title went
        // on are checked.
        BufferedImage seen = Phone.frame;
        while (GameCanvas.showLoading && ResultScreen.showStageTitle) {
            BufferedImage f = Phone.frame;
            // Each repaint stores a new BufferedImage, so an identity test is enough to spot a new
            // frame.
            if (f != null && f != seen) {
                seen = f;
                // A frame begun before the title went on, or finished after it went off, lacks it.
                if (!redShape(band(f, 5)).isEmpty()) {
                    return f;
                }
            }
            Thread.onSpinWait();
        }
        // Loading or the title ended before any new frame showed red in the title band.
        throw new AssertionError("no loading frame painted with the title on");
    }

    /** Rows y..y+29 of img. */
    private static int[][] band(BufferedImage img, int y) {
        // Thirty rows matches the height text() draws. y + 29 must lie inside the image, or getRGB
        // throws.
        int[][] rows = new int[30][img.getWidth()];
        for (int r = 0; r < rows.length; r++) {
            img.getRGB(0, y + r, img.getWidth(), 1, rows[r], 0, img.getWidth());
        }
        return rows;
    }

    /** s in red in the font the game draws with, on black. */
    private static int[][] text(String s) {
        // The 240x30 black canvas matches the band width. The text's place on it does not matter,
        // since redShape crops to the red pixels.
        Image img = Image.createImage(240, 30);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 30);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFF0000);
        g.drawString(s, 10, 5, Graphics.TOP | Graphics.LEFT);
        int[][] rows = new int[30][240];
        for (int r = 0; r < rows.length; r++) {
            // MIDP getRGB takes the array, offset, scan length, x, y, width and height, so each
            // call copies row r into rows[r].
            img.getRGB(rows[r], 0, 240, 0, r, 240, 1);
        }
        return rows;
    }

    /** The red pixels as '#' rows, cut to their bounding box, so the same text compares equal wherever it is. */
    private static String redShape(int[][] rows) {
        // top = -1 means no red found yet. left starts at MAX_VALUE so the first red x replaces
        // it.
        int top = -1, bottom = -1, left = Integer.MAX_VALUE, right = -1;
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                if (red(rows[y][x])) {
                    top = top < 0 ? y : top;
                    bottom = y;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        // With no red pixel, top stays -1 and the y >= 0 test runs no rows, so the result is "".
        // frameWhileTitled uses that empty result to mean the title is absent.
        for (int y = top; y >= 0 && y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                sb.append(red(rows[y][x]) ? '#' : '.');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static boolean red(int c) {
        // Pure red (255, 0, 0) passes. Anti-aliased edges with red at 160 or below, or with green
        // or blue at 60 or above, drop out, so both renders count only their core pixels.
        return ((c >> 16) & 0xFF) > 160 && ((c >> 8) & 0xFF) < 60 && (c & 0xFF) < 60;
    }
}
