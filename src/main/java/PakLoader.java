import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/** The MIDlet, plus static helpers: pak files, save records, drawing, random numbers and the purchase SMS. */
public class PakLoader extends MIDlet {
    public static PakLoader midlet;
    /** Global frame counter, raised once per main-loop frame by GameCanvas.update. */
    public static int ticks;
    /** Loading-bar target 0..100; the loader thread moves the bar toward it. */
    public static int progress;
    /** Raw entries of the pak opened last; null after close. */
    public static byte[][] entries;
    private static final Random random = new Random();
    private static int fontSize = Font.SIZE_SMALL;
    private static Font font;
    /** One-row image of rowColor used by fillRect for translucent fills. */
    private static Image rowImage;
    private static int rowColor;
    private boolean started;

    /**
     * The first call builds the canvas and starts the main loop on its own thread; the loop
     * blocks until the game ends, then sound is released and the MIDlet destroyed. Later calls
     * (after pauseApp) only show the canvas again.
     */
    protected void startApp() {
        // startApp runs again after every pauseApp; the flag keeps the canvas and the loop from
        // being built twice.
        if (!this.started) {
            this.started = true;
            PakLoader.midlet = this;
            new GameCanvas();
            // The loop runs on its own thread so that startApp returns to the platform at once.
            new Thread(new MainLoop()).start();
        }
        else {
            Display.getDisplay(this).setCurrent(GameCanvas.instance);
        }
    }

    /**
     * Nothing to do: hideNotify on the canvas already stops sound and marks the resume.
     */
    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
        // Sound is released here as well as by the main-loop thread after update returns.
        GameCanvas.stop = true;
        SoundManager.release();
    }

    private final class MainLoop implements Runnable {
        public void run() {
            GameCanvas.instance.update();
            SoundManager.release();
            PakLoader.this.notifyDestroyed();
        }
    }

    /**
     * Sets the font size drawString uses: Font.SIZE_SMALL (8), SIZE_MEDIUM (0) or SIZE_LARGE
     * (16). Other values are ignored.
     */
    public static void setFontSize(final int size) {
        if (size == Font.SIZE_SMALL || size == Font.SIZE_MEDIUM || size == Font.SIZE_LARGE) {
            if (size != PakLoader.fontSize) {
                PakLoader.fontSize = size;
                // Dropped so that getFont builds the font at the new size on its next use.
                PakLoader.font = null;
            }
        }
    }

    static Font getFont() {
        if (PakLoader.font == null) {
            PakLoader.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, PakLoader.fontSize);
        }
        return PakLoader.font;
    }

    /**
     * Offset added to the id of the per-slot save record: value clamped to lo..hi.
     */
    public static int getSaveIndex(final int value, final int lo, final int hi) {
        if (value < lo) {
            return lo;
        }
        if (value > hi) {
            return hi;
        }
        return value;
    }

    /**
     * Uniform random int with both ends included; max below min gives min.
     */
    public static int roll(final int min, final int max) {
        if (max <= min) {
            return min;
        }
        // max - min + 1 is the count of values, e.g. roll(3, 5) gives 3 + 0..2; the check above
        // also keeps nextInt from getting a bound below 1.
        return min + PakLoader.random.nextInt(max - min + 1);
    }

    public static boolean hasFlag(final int value, final int flag) {
        return (value & flag) != 0;
    }

    /**
     * True when (px, py) lies in [x, x + w) x [y, y + h).
     */
    public static boolean collidesWithPoint(final int px, final int py, final int x, final int y, final int w, final int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * Reads every entry of a pak (u16 count, then count times s32 length and the bytes) into
     * entries, replacing the pak open before. A missing or broken pak leaves entries empty.
     */
    public static void open(final String path) {
        // Cleared first so that a failed read never leaves the previous pak in place.
        PakLoader.entries = null;
        InputStream in = null;
        try {
            in = PakLoader.class.getResourceAsStream(path);
            if (in == null) {
                throw new IOException("pak not found: " + path);
            }
            final DataInputStream dis = new DataInputStream(in);
            // The entry count is unsigned 16 bits, 0..65535; a negative length or a short file
            // throws and is caught below, dropping the whole pak.
            final byte[][] data = new byte[dis.readUnsignedShort()][];
            for (int i = 0; i < data.length; ++i) {
                data[i] = new byte[dis.readInt()];
                dis.readFully(data[i]);
            }
            PakLoader.entries = data;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // After a failure, entries is empty, not null.
            PakLoader.entries = new byte[0][];
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ex) {}
            }
        }
    }

    public static void close() {
        PakLoader.entries = null;
    }

    public static Image loadImage(final int index) {
        final byte[] data = PakLoader.entries[index];
        return Image.createImage(data, 0, data.length);
    }

    public static String getString(final int index) {
        return decode(PakLoader.entries[index]);
    }

    /**
     * Entry index of the pak at path as text. The pak open before, if any, stays open.
     */
    public static String loadString(final String path, final int index) {
        return decode(loadEntry(path, index));
    }

    /**
     * Raw entry index of the pak at path. The pak open before, if any, stays open.
     */
    public static byte[] loadEntry(final String path, final int index) {
        // Restored in finally, so the previous pak comes back even when index is out of range and
        // the access throws.
        final byte[][] previous = PakLoader.entries;
        try {
            open(path);
            return PakLoader.entries[index];
        }
        finally {
            PakLoader.entries = previous;
        }
    }

    /**
     * A fetched text entry as a string for Widget.setText.
     */
    public static String decodeText(final byte[] entry) {
        return decode(entry);
    }

    /**
     * UTF-8 text.
     */
    private static String decode(final byte[] data) {
        try {
            return new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            // Falls back to the platform default encoding.
            return new String(data);
        }
    }

    /**
     * Splits s at every sep. Empty pieces at the end are dropped (a final newline adds no line).
     */
    public static String[] split(final String s, final char sep) {
        int count = 1;
        // Counts separators; there is one more piece than separators, e.g. "a\nb\n" gives a, b and
        // an empty piece.
        for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, i + 1)) {
            ++count;
        }
        final String[] parts = new String[count];
        int start = 0;
        for (int n = 0; n < count; ++n) {
            int end = s.indexOf(sep, start);
            if (end < 0) {
                end = s.length();
            }
            parts[n] = s.substring(start, end);
            start = end + 1;
        }
        // Only trailing empty pieces go; empty pieces in the middle stay. An empty s, or one made
        // only of separators, gives an empty array.
        while (count > 0 && parts[count - 1].length() == 0) {
            --count;
        }
        if (count == parts.length) {
            return parts;
        }
        final String[] result = new String[count];
        System.arraycopy(parts, 0, result, 0, count);
        return result;
    }

    /**
     * Save record id: record 1 of RecordStore "save" + id, or null when there is none.
     */
    public static byte[] readRecord(final int id) {
        RecordStore rs = null;
        try {
            // false: reading never creates a store.
            rs = RecordStore.openRecordStore("save" + id, false);
            // RMS record ids start at 1, so record 1 is the first record added to the store.
            if (rs.getNumRecords() == 0) {
                return null;
            }
            return rs.getRecord(1);
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            closeStore(rs);
        }
    }

    /**
     * Stores data as record 1 of RecordStore "save" + id, creating the store or the record when
     * needed. Failures are dropped.
     */
    public static void writeRecord(final int id, final byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("save" + id, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            }
            else {
                try {
                    rs.setRecord(1, data, 0, data.length);
                }
                catch (InvalidRecordIDException ex) {
                    rs.addRecord(data, 0, data.length);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            closeStore(rs);
        }
    }

    private static void closeStore(final RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Fills the rect with an ARGB colour: opaque with fillRect, fully transparent not at all,
     * translucent by drawing a one-row ARGB image once per row. (MicroEmulator's drawRGB writes
     * the pixels without blending and ignores clip and translation; drawImage of an RGB image
     * with alpha blends on the emulator and on phones alike.)
     */
    public static void fillRect(final Graphics g, final int x, final int y, final int w, final int h, final int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The unsigned shift gives alpha 0..255 for any argb.
        final int alpha = argb >>> 24;
        if (alpha == 0xFF) {
            g.setColor(argb & 0xFFFFFF);
            g.fillRect(x, y, w, h);
            return;
        }
        if (alpha == 0) {
            return;
        }
        // The cached row is rebuilt only for a new colour or width; h does not matter, because the
        // row is drawn once per line.
        if (PakLoader.rowImage == null || PakLoader.rowColor != argb || PakLoader.rowImage.getWidth() != w) {
            final int[] row = new int[w];
            for (int i = 0; i < w; ++i) {
                row[i] = argb;
            }
            // true keeps the alpha channel of each pixel.
            PakLoader.rowImage = Image.createRGBImage(row, w, 1, true);
            PakLoader.rowColor = argb;
        }
        for (int j = 0; j < h; ++j) {
            g.drawImage(PakLoader.rowImage, x, y + j, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Outline thickness px wide inside the rect, alpha as fillRect.
     */
    public static void drawRect(final Graphics g, final int x, final int y, final int w, final int h, final int thickness, final int argb) {
        if (w <= 0 || h <= 0 || thickness <= 0) {
            return;
        }
        // Sides that would meet or overlap, e.g. w 10 with thickness 5, give a full fill instead.
        if (thickness * 2 >= w || thickness * 2 >= h) {
            fillRect(g, x, y, w, h, argb);
            return;
        }
        // Top and bottom span the full width; the sides fill only between them, so translucent
        // corners are not blended twice.
        fillRect(g, x, y, w, thickness, argb);
        fillRect(g, x, y + h - thickness, w, thickness, argb);
        fillRect(g, x, y + thickness, thickness, h - thickness * 2, argb);
        fillRect(g, x + w - thickness, y + thickness, thickness, h - thickness * 2, argb);
    }

    /**
     * Repeats img over the rect from its top-left corner, clipped to the rect; the clip is
     * restored afterwards. Mode 0 (the only one used) draws the image untransformed.
     */
    public static void drawTiled(final Graphics g, final Image img, final int x, final int y, final int w, final int h, final int mode) {
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        final int iw = img.getWidth();
        final int ih = img.getHeight();
        if (iw <= 0 || ih <= 0) {
            return;
        }
        // Saved because clipRect only narrows the clip; setClip below puts it back.
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // Tiles at the right and bottom may reach past the rect; the clip cuts them.
        for (int ty = y; ty < y + h; ty += ih) {
            for (int tx = x; tx < x + w; tx += iw) {
                g.drawImage(img, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Left edge of an item itemW wide placed in [x, x + w) by the anchor: HCENTER centres, RIGHT
     * aligns to x + w, anything else to x.
     */
    static int placeX(final int x, final int w, final int itemW, final int anchor) {
        // HCENTER is tested first, so HCENTER | RIGHT centres.
        if ((anchor & Graphics.HCENTER) != 0) {
            // Integer halving, e.g. w 100 and itemW 31 give x + 34; a wider item gets a negative
            // offset and overhangs both sides.
            return x + (w - itemW) / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x + w - itemW;
        }
        return x;
    }

    /**
     * Top edge of an item itemH high placed in [y, y + h) by the anchor: VCENTER centres, BOTTOM
     * aligns to y + h, anything else to y.
     */
    static int placeY(final int y, final int h, final int itemH, final int anchor) {
        // VCENTER is tested first, as in placeX.
        if ((anchor & Graphics.VCENTER) != 0) {
            return y + (h - itemH) / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y + h - itemH;
        }
        return y;
    }

    /**
     * Draws s in the font chosen by setFontSize, placed inside the rect by the MIDP anchor. Style 0
     * draws plain fg; any other style (the game uses 170) first draws s in outlineColor at the
     * 8 neighbouring 1 px offsets, giving an outline, then fg on top.
     */
    public static void drawString(final Graphics g, final String s, final int fg, final int outlineColor, final int x, final int y, final int w, final int h, final int style, final int anchor) {
        if (s == null) {
            return;
        }
        final Font f = getFont();
        g.setFont(f);
        final int tx = placeX(x, w, f.stringWidth(s), anchor);
        final int ty = placeY(y, h, f.getHeight(), anchor);
        if (style != 0) {
            // Only the RGB bits are used; alpha in fg and outlineColor is ignored for text.
            g.setColor(outlineColor & 0xFFFFFF);
            // Eight outline passes plus the fg pass: s is drawn nine times.
            for (int dy = -1; dy <= 1; ++dy) {
                for (int dx = -1; dx <= 1; ++dx) {
                    if (dx != 0 || dy != 0) {
                        g.drawString(s, tx + dx, ty + dy, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        g.setColor(fg & 0xFFFFFF);
        g.drawString(s, tx, ty, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws s with bitmap digits: char c is frame c - first of digitAtlas, each followed by gap px.
     * The whole row is placed inside the rect by the anchor. Chars without a frame are skipped.
     */
    public static void drawDigits(final Graphics g, final UiAtlas digitAtlas, final char first, final int gap, final String s, final int x, final int y, final int w, final int h, final int anchor) {
        if (digitAtlas == null || digitAtlas.images == null || s == null) {
            return;
        }
        int rowW = 0;
        int rowH = 0;
        int count = 0;
        for (int i = 0; i < s.length(); ++i) {
            // Chars below first give a negative frame and are skipped, like those past the end of
            // the atlas.
            final int frame = s.charAt(i) - first;
            if (frame >= 0 && frame < digitAtlas.images.length && digitAtlas.images[frame] != null) {
                rowW += digitAtlas.images[frame].getWidth();
                rowH = Math.max(rowH, digitAtlas.images[frame].getHeight());
                ++count;
            }
        }
        if (count == 0) {
            return;
        }
        // Gaps fall only between drawn digits, e.g. three 8 px digits with gap 2 make 28 px.
        rowW += gap * (count - 1);
        int cx = placeX(x, w, rowW, anchor);
        // Row height is that of the tallest digit; every digit is drawn from the same top.
        final int cy = placeY(y, h, rowH, anchor);
        for (int i = 0; i < s.length(); ++i) {
            final int frame = s.charAt(i) - first;
            if (frame >= 0 && frame < digitAtlas.images.length && digitAtlas.images[frame] != null) {
                g.drawImage(digitAtlas.images[frame], cx, cy, Graphics.TOP | Graphics.LEFT);
                cx += digitAtlas.images[frame].getWidth() + gap;
            }
        }
    }

    /**
     * Sends a text SMS with payload title to "sms://" + code. Returns 1 only when send()
     * completed; 0 for a missing connection or message, any error, or no WMA on the device.
     * The connection is always closed. WMA types are reached only through casts, so this class
     * still loads where javax.wireless.messaging is absent.
     */
    public static int sendMessage(final String title, final String code) {
        Connection conn = null;
        int result = 0;
        try {
            conn = Connector.open("sms://" + code);
            if (conn != null) {
                final MessageConnection mc = (MessageConnection)conn;
                final Message msg = mc.newMessage(MessageConnection.TEXT_MESSAGE);
                if (msg != null) {
                    ((TextMessage)msg).setPayloadText(title);
                    mc.send(msg);
                    // Set only after send returns without throwing.
                    result = 1;
                }
            }
        }
        catch (Throwable ex) {
            result = 0;
        }
        finally {
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (Throwable ex) {}
            }
        }
        return result;
    }
}
