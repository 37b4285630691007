/*
 * Compares PakLoader.drawString with plain MIDP drawing on 120x60 black images. For each anchor,
 * text in the rectangle (10, 10, 100, 40) must match pixel for pixel the string drawn at the
 * top-left corner worked out for that anchor. With style 170, every white text pixel must stay
 * white, at least one red pixel must appear, and each red pixel must lie within one pixel of where
 * the plain text drew.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PakLoader's text placement. */
class PakLoaderTest {
    @BeforeAll
    static void phone() {
        Phone.start();
    }

    @Test
    void drawStringPlacesTextInsideTheRectByAnchor() {
        // The expected images are drawn in this font. If drawString used another font, the pixel
        // comparison would fail.
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String s = "游戏暂停";
        int sw = f.stringWidth(s);
        int fh = f.getHeight();
        // Centring uses integer division. For example, with sw = 48 the text starts at x = 10 +
        // (100 - 48) / 2 = 36, and with fh = 14 it starts at y = 10 + (40 - 14) / 2 = 23.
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
            // White is the first colour and black the second, with style 0 meaning no extra
            // effect; c[0] is the anchor.
            PakLoader.drawString(got.getGraphics(), s, 0xFFFFFFFF, 0xFF000000, x, y, w, h, 0, c[0]);
            Image want = blank();
            Graphics g = want.getGraphics();
            g.setFont(f);
            g.setColor(0xFFFFFF);
            g.drawString(s, c[1], c[2], Graphics.TOP | Graphics.LEFT);
            // The whole image is compared, so a misplaced or stray pixel anywhere fails the case.
            assertArrayEquals(pixels(want), pixels(got), "anchor " + c[0]);
        }

        // Style 170: the same text on top of an outline in the second colour one pixel around it.
        Image plain = blank();
        // Anchor 20 is TOP | LEFT (16 + 4), so the plain and outlined calls place the text alike.
        PakLoader.drawString(plain.getGraphics(), s, 0xFFFFFFFF, 0xFFFF0000, x, y, w, h, 0, 20);
        Image outlined = blank();
        PakLoader.drawString(outlined.getGraphics(), s, 0xFFFFFFFF, 0xFFFF0000, x, y, w, h, 170, 20);
        int[] a = pixels(plain);
        int[] b = pixels(outlined);
        int red = 0;
        for (int i = 0; i < a.length; i++) {
            // Every pixel that is white in the plain render must stay white, which proves the text
            // is drawn over its outline.
            if ((a[i] & 0xFFFFFF) == 0xFFFFFF) {
                assertEquals(0xFFFFFF, b[i] & 0xFFFFFF, "text on top at " + i);
            }
            red += (b[i] & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
            if ((b[i] & 0xFFFFFF) == 0xFF0000) {
                // Index to coordinates on the 120-wide image: i = 250 gives (10, 2).
                int px = i % 120, py = i / 120;
                boolean near = false;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int j = (py + dy) * 120 + px + dx;
                        // Any non-black plain pixel counts, anti-aliased edges included. The
                        // bounds test keeps indices off the ends of the array.
                        near |= j >= 0 && j < a.length && (a[j] & 0xFFFFFF) != 0;
                    }
                }
                assertTrue(near, "outline pixel " + px + "," + py + " next to the text");
            }
        }
        // Without this check the loop would pass when no outline is drawn at all.
        assertTrue(red > 0, "outline drawn");
    }

    private static Image blank() {
        // 120x60 holds the rectangle 10..110 x 10..50 with room for a one-pixel outline.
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
