import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PakLoader's pak reader, script splitter and text placement, against the generated data. */
class PakLoaderTest {
    @BeforeAll
    static void phone() {
        Phone.start();
    }

    @Test
    void paksHoldWhatTheGameReads() {
        // Entry counts of data.md §1; image paks decode entry by entry.
        String[] imagePaks = {"/rungameui.pak", "/kuangui.pak", "/menuui.pak"};
        int[] imageCounts = {38, 12, 10};
        for (int p = 0; p < imagePaks.length; p++) {
            PakLoader.open(imagePaks[p]);
            assertEquals(imageCounts[p], PakLoader.entries.length, imagePaks[p]);
            for (int i = 0; i < PakLoader.entries.length; i++) {
                assertNotNull(PakLoader.loadImage(i), imagePaks[p] + " " + i);
            }
        }
        PakLoader.open("/menu.pak");
        assertEquals(6, PakLoader.entries.length);
        PakLoader.open("/sound.pak");
        assertEquals(2, PakLoader.entries.length);

        // Every part image a sprite frame names is in the set's image pak (Sprite.paint draws
        // GameCanvas.spriteFrames[set][image], loaded entry by entry from that pak).
        for (int level = 0; level < 12; level++) {
            Sprite.loadSprites(level);
        }
        for (int set = 0; set < SpriteConfig.spriteNames.length; set++) {
            assertNotNull(Sprite.frameData[set], "set " + set + " loaded");
            int images = 0;
            for (short[] parts : Sprite.frameData[set]) {
                for (int k = 0; k < parts.length; k += 4) {
                    images = Math.max(images, parts[k] + 1);
                }
            }
            PakLoader.open("/sprite/" + SpriteConfig.spriteNamesAlt[set] + ".pak");
            assertTrue(images > 0 && PakLoader.entries.length >= images, "set " + set + " pak has " + images + " images");
            assertNotNull(PakLoader.loadImage(images - 1));
        }

        // Fetching a text entry keeps the pak that is open (ResultScreen loads talk pages mid-level).
        PakLoader.open("/talk.pak");
        assertTrue(PakLoader.entries.length >= 22, "talk.pak entries");
        PakLoader.open("/kuangui.pak");
        byte[][] open = PakLoader.entries;
        assertTrue(PakLoader.loadString("/talk.pak", 17).length() > 0, "ending text");
        assertSame(open, PakLoader.entries);
        PakLoader.close();

        // Talk pages (entry page + 2; 15 is the ending): speaker line 'J'/'P', then a text line.
        for (int page = 0; page <= 22; page++) {
            if (page == 15) {
                continue;
            }
            String[] lines = PakLoader.toArray(PakLoader.loadString("/talk.pak", page + 2), '\n');
            assertTrue(lines.length > 0 && lines.length % 2 == 0, "page " + page + ": " + lines.length + " lines");
            for (int i = 0; i < lines.length; i += 2) {
                assertTrue(lines[i].matches("[JjPp].*"), "page " + page + " speaker " + lines[i]);
                assertTrue(lines[i + 1].length() > 0, "page " + page + " line " + (i + 1));
            }
        }
        assertArrayEquals(new String[] {"J", "", "line"}, PakLoader.toArray("J\r\n\r\nline\r\n", '\n'),
                "a final newline adds no line; '\\r' is dropped");
    }

    @Test
    void drawStringPlacesTextInsideTheRectByAnchor() {
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String s = "游戏暂停";
        int sw = f.stringWidth(s);
        int fh = f.getHeight();
        int x = 10, y = 10, w = 100, h = 40;
        // The anchors the game passes, and where the text's top-left corner then belongs.
        int[][] cases = {
            {Graphics.HCENTER | Graphics.VCENTER, x + (w - sw) / 2, y + (h - fh) / 2},
            {Graphics.HCENTER | Graphics.TOP, x + (w - sw) / 2, y},
            {Graphics.LEFT | Graphics.TOP, x, y},
            {Graphics.RIGHT | Graphics.TOP, x + w - sw, y},
            {Graphics.HCENTER | Graphics.BOTTOM, x + (w - sw) / 2, y + h - fh},
        };
        for (int[] c : cases) {
            Image got = blank();
            PakLoader.drawString(got.getGraphics(), s, 0xFFFFFFFF, 0xFF000000, x, y, w, h, 0, c[0]);
            Image want = blank();
            Graphics g = want.getGraphics();
            g.setFont(f);
            g.setColor(0xFFFFFF);
            g.drawString(s, c[1], c[2], Graphics.TOP | Graphics.LEFT);
            assertArrayEquals(pixels(want), pixels(got), "anchor " + c[0]);
        }

        // Style 170: the same text on top of an outline in the second colour one pixel around it.
        Image plain = blank();
        PakLoader.drawString(plain.getGraphics(), s, 0xFFFFFFFF, 0xFFFF0000, x, y, w, h, 0, 20);
        Image outlined = blank();
        PakLoader.drawString(outlined.getGraphics(), s, 0xFFFFFFFF, 0xFFFF0000, x, y, w, h, 170, 20);
        int[] a = pixels(plain);
        int[] b = pixels(outlined);
        int red = 0;
        for (int i = 0; i < a.length; i++) {
            if ((a[i] & 0xFFFFFF) == 0xFFFFFF) {
                assertEquals(0xFFFFFF, b[i] & 0xFFFFFF, "text on top at " + i);
            }
            red += (b[i] & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
            if ((b[i] & 0xFFFFFF) == 0xFF0000) {
                int px = i % 120, py = i / 120;
                boolean near = false;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int j = (py + dy) * 120 + px + dx;
                        near |= j >= 0 && j < a.length && (a[j] & 0xFFFFFF) != 0;
                    }
                }
                assertTrue(near, "outline pixel " + px + "," + py + " next to the text");
            }
        }
        assertTrue(red > 0, "outline drawn");
    }

    private static Image blank() {
        Image img = Image.createImage(120, 60);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 120, 60);
        return img;
    }

    private static int[] pixels(Image img) {
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }
}
