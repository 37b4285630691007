import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The text box (Widget) checked through what it paints on an emulator Image. */
class WidgetTest {
    private static Font font;

    @BeforeAll
    static void phone() {
        Phone.start();
        // Every size below is in this font's character width and line height.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    @Test
    void staticTextWrapsToTheWidgetWidth() {
        int cw = font.charWidth('中');
        int lineH = font.getHeight();
        // Room for 5 CJK characters: 13 of them take rows of 5, 5, 3; '\n' opens row 4.
        Widget w = new Widget(0, 5 * cw + cw / 2, 10 * lineH, -1, -1, 0, 0);
        w.setText("中".repeat(13) + "\n中");
        // The image is 8 characters wide, wider than the widget, so anything drawn past the
        // widget's width shows in inkRight.
        Image img = paint(w, 8 * cw, 10 * lineH);
        int[] right = new int[6];
        for (int row = 0; row < right.length; row++) {
            // Rows are sampled at a pitch of lineH from the top, which assumes the widget spaces
            // lines by the font height.
            right[row] = inkRight(img, row * lineH, lineH);
        }
        assertTrue(right[0] > 4 * cw && right[1] > 4 * cw, "full rows hold 5 characters");
        assertTrue(right[2] > 2 * cw && right[2] <= 3 * cw, "3 left for row 3");
        assertTrue(right[3] >= 0 && right[3] <= cw, "'\\n' starts a row");
        assertEquals(-1, right[4]);

        // Real text at the help pages' width: nothing is cut off at the widget's edge, i.e. every
        // wrapped line fits and no character is lost or doubled.
        String help = PakLoader.loadString("/menu.pak", 2);
        w = new Widget(0, GameCanvas.CANVAS_W - 8, 40 * lineH, -1, -1, 0, 0);
        w.setText(help);
        int expected = 0;
        // Newlines draw nothing, so the expected ink is the sum of each character's ink drawn
        // alone.
        for (String line : help.split("\n")) {
            for (int i = 0; i < line.length(); i++) {
                expected += ink(text(String.valueOf(line.charAt(i))));
            }
        }
        Image wrapped = paint(w, GameCanvas.CANVAS_W, 40 * lineH);
        // Equal totals need glyph ink that does not depend on neighbours and does not overlap. A
        // clipped glyph lowers the total; a doubled one raises it.
        assertEquals(expected, ink(wrapped));
    }

    /** The widget drawn at (0, 0) on a black w x h image, the way the game draws it. */
    private static Image paint(Widget widget, int w, int h) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        widget.paint(g, 0, 0, w, h, Graphics.TOP | Graphics.LEFT);
        return img;
    }

    /** s in white on black, drawn alone. */
    private static Image text(String s) {
        // Two pixels of margin on each side, so no glyph edge is clipped.
        Image img = Image.createImage(font.stringWidth(s) + 4, font.getHeight());
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(s, 2, 0, Graphics.TOP | Graphics.LEFT);
        return img;
    }

    private static int[] pixels(Image img) {
        int[] px = new int[img.getWidth() * img.getHeight()];
        // The scan length equals the width, so pixel (x, y) is px[y * w + x].
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }

    /** Count of lit pixels. */
    private static int ink(Image img) {
        int n = 0;
        for (int p : pixels(img)) {
            n += (p & 0xFFFFFF) != 0 ? 1 : 0;
        }
        return n;
    }

    /** Rightmost lit column in rows y..y+h-1, or -1. */
    private static int inkRight(Image img, int y, int h) {
        int w = img.getWidth();
        int[] px = pixels(img);
        int right = -1;
        // Rows past the image's bottom are skipped.
        for (int row = y; row < Math.min(y + h, img.getHeight()); row++) {
            // From the right, the first lit pixel ends a row's scan, since x > right then fails.
            // Later rows look only right of the best so far.
            for (int x = w - 1; x > right; x--) {
                if ((px[row * w + x] & 0xFFFFFF) != 0) {
                    right = x;
                }
            }
        }
        return right;
    }
}
