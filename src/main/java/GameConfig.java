import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Level world: map objects from /map/LEVEL.txt, world size, scrolling view with screen shake, background and sprite drawing. */
public final class GameConfig {
    /** Map objects not triggered yet; never null. */
    public static MapObject[] objects = new MapObject[0];
    /** View top-left in world px. */
    public static int originX;
    public static int originY;
    public static int viewWidth;
    public static int viewHeight;
    /** Draw offset: view origin plus the current shake offset. */
    public static int cameraX;
    public static int cameraY;
    /** Only ever cleared by the game; kept for the callers. */
    public static boolean moveActive;
    public static boolean actionActive;

    /** Scene images, filled by ResultScreen after construction; stacked from world y 0 downward. */
    public Image[] mapRes;
    public int worldWidth;
    public int worldHeight;

    private static int shakeAmplitude;
    private static int shakeFrames;
    private static int shakeOffsetY;

    /** One placed object of a level map. */
    public static final class MapObject {
        public String name;
        public int x;
        public int y;
        /** 8 = default facing, anything else mirrored. */
        public int kind;
        public short argA;
        public int argB;
    }

    /**
     * Reads /map/LEVEL.txt (UTF-8). Line 1 "worldWidth worldHeight", then "name x y kind argA argB" per object.
     */
    public GameConfig(final int level) throws Exception {
        // These fields are static and outlive the previous level, so they are reset before the new
        // map is read.
        GameConfig.objects = new MapObject[0];
        GameConfig.originX = 0;
        GameConfig.originY = 0;
        stopShake();
        load(readText("/map/" + level + ".txt"));
        syncCamera();
    }

    private static String readText(final String path) throws Exception {
        InputStream in = GameConfig.class.getResourceAsStream(path);
        if (in == null) {
            throw new Exception("missing " + path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Stops at end of stream (-1).
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private void load(final String text) {
        boolean header = true;
        MapObject[] list = new MapObject[0];
        int start = 0;
        final int len = text.length();
        // The <= lets a last line without a newline be read; a trailing newline gives one empty
        // line, which is skipped below.
        while (start <= len) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = len;
            }
            String[] tokens = tokens(text.substring(start, end));
            start = end + 1;
            // Blank lines are skipped anywhere, also before the header.
            if (tokens.length == 0) {
                continue;
            }
            if (header) {
                this.worldWidth = Integer.parseInt(tokens[0]);
                // A header with one number leaves worldHeight 0, which turns off the vertical
                // clamp in updateSprite.
                this.worldHeight = tokens.length > 1 ? Integer.parseInt(tokens[1]) : 0;
                header = false;
                continue;
            }
            MapObject o = new MapObject();
            o.name = tokens[0];
            // Missing trailing fields read as 0; a field that is not a number throws
            // NumberFormatException out of the constructor.
            o.x = intAt(tokens, 1);
            o.y = intAt(tokens, 2);
            o.kind = intAt(tokens, 3);
            // Kept to 16 bits: 70000 becomes 4464.
            o.argA = (short) intAt(tokens, 4);
            o.argB = intAt(tokens, 5);
            // Objects keep the order of the file.
            list = resizeObjectArray(list, list.length, 1);
            list[list.length - 1] = o;
        }
        GameConfig.objects = list;
    }

    private static int intAt(final String[] tokens, final int i) {
        return i < tokens.length ? Integer.parseInt(tokens[i]) : 0;
    }

    /** Splits a line on spaces and tabs. */
    private static String[] tokens(final String line) {
        String[] out = new String[0];
        int i = 0;
        final int len = line.length();
        while (i < len) {
            while (i < len && isBlank(line.charAt(i))) {
                i++;
            }
            int s = i;
            while (i < len && !isBlank(line.charAt(i))) {
                i++;
            }
            if (i > s) {
                String[] grown = new String[out.length + 1];
                System.arraycopy(out, 0, grown, 0, out.length);
                grown[out.length] = line.substring(s, i);
                out = grown;
            }
        }
        return out;
    }

    private static boolean isBlank(final char c) {
        return c == ' ' || c == '\t';
    }

    /** A resized copy of a, like Sprite.resizeSpriteArray: delta &gt; 0 inserts null slots at index, delta &lt; 0 removes. */
    public static MapObject[] resizeObjectArray(final MapObject[] a, final int index, final int delta) {
        MapObject[] b = new MapObject[a.length + delta];
        System.arraycopy(a, 0, b, 0, index);
        if (delta > 0) {
            System.arraycopy(a, index, b, index + delta, a.length - index);
        } else {
            // e.g. length 5, index 1, delta -1: b[0] = a[0], then a[2..4] go to b[1..3].
            System.arraycopy(a, index - delta, b, index, a.length + delta - index);
        }
        return b;
    }

    /** Drops the scene images, the map objects and any shake (old level, before a new one is built). */
    public void reset() {
        this.mapRes = null;
        GameConfig.objects = new MapObject[0];
        stopShake();
        syncCamera();
    }

    public void setSize(final int w, final int h) {
        GameConfig.viewWidth = w;
        GameConfig.viewHeight = h;
        clampView();
        syncCamera();
    }

    /**
     * Moves the view centre toward (tx, ty) by pctX / pctY percent of the gap (100 jumps, 0 keeps),
     * at least 1 px while a gap is left, then keeps the view inside the world.
     */
    public void follow(final int tx, final int ty, final int pctX, final int pctY) {
        // Gap from the target to the view centre, e.g. a view 240 wide at originX 0 with tx 200:
        // gap 80, and at pct 25 a step of 20.
        GameConfig.originX += step(tx - (GameConfig.originX + GameConfig.viewWidth / 2), pctX);
        GameConfig.originY += step(ty - (GameConfig.originY + GameConfig.viewHeight / 2), pctY);
        clampView();
        syncCamera();
    }

    private static int step(final int gap, final int pct) {
        if (gap == 0 || pct <= 0) {
            return 0;
        }
        if (pct >= 100) {
            return gap;
        }
        int d = gap * pct / 100;
        // Integer division truncates toward 0 and would stall short of the target, e.g. gap 3 at
        // 25 percent.
        if (d == 0) {
            d = gap > 0 ? 1 : -1;
        }
        return d;
    }

    /** A world smaller than the view pins the view at 0. */
    private void clampView() {
        // Order matters: the upper limit is negative for a world smaller than the view, and the
        // later 0 check overrides it.
        if (GameConfig.originX > this.worldWidth - GameConfig.viewWidth) {
            GameConfig.originX = this.worldWidth - GameConfig.viewWidth;
        }
        if (GameConfig.originX < 0) {
            GameConfig.originX = 0;
        }
        if (GameConfig.originY > this.worldHeight - GameConfig.viewHeight) {
            GameConfig.originY = this.worldHeight - GameConfig.viewHeight;
        }
        if (GameConfig.originY < 0) {
            GameConfig.originY = 0;
        }
    }

    /** Per playing frame: advances the shake and sets cameraX/cameraY. */
    public void update() {
        if (GameConfig.shakeFrames > 0) {
            // The sign follows the parity of the frames left, so it flips every frame; the offset
            // goes back to 0 on the update after the last shaken frame.
            GameConfig.shakeOffsetY = (GameConfig.shakeFrames & 1) == 0 ? GameConfig.shakeAmplitude : -GameConfig.shakeAmplitude;
            GameConfig.shakeFrames--;
        } else {
            GameConfig.shakeOffsetY = 0;
        }
        syncCamera();
    }

    /**
     * Screen shake: amplitude px vertically, alternating sign, for the given frames. A shake already running keeps
     * the larger amplitude and the longer remaining time.
     */
    public void shake(final byte amplitude, final byte frames) {
        // With no shake running, the new amplitude is taken even when it is smaller.
        if (GameConfig.shakeFrames <= 0 || amplitude > GameConfig.shakeAmplitude) {
            GameConfig.shakeAmplitude = amplitude;
        }
        if (frames > GameConfig.shakeFrames) {
            GameConfig.shakeFrames = frames;
        }
    }

    private static void stopShake() {
        GameConfig.shakeAmplitude = 0;
        GameConfig.shakeFrames = 0;
        GameConfig.shakeOffsetY = 0;
    }

    private static void syncCamera() {
        GameConfig.cameraX = GameConfig.originX;
        // Shake moves the camera only vertically.
        GameConfig.cameraY = GameConfig.originY + GameConfig.shakeOffsetY;
    }

    /** Applies the sprite's velocity (s.move()) and keeps its position inside the world. */
    public void updateSprite(final Sprite s) {
        if (s == null) {
            return;
        }
        s.move();
        // A world size of 0 leaves that axis unclamped; positions may equal the world size.
        if (this.worldWidth > 0) {
            if (s.posX < 0) {
                s.posX = 0;
            } else if (s.posX > this.worldWidth) {
                s.posX = this.worldWidth;
            }
        }
        if (this.worldHeight > 0) {
            if (s.posY < 0) {
                s.posY = 0;
            } else if (s.posY > this.worldHeight) {
                s.posY = this.worldHeight;
            }
        }
    }

    /**
     * Background (mapRes stacked from world y 0 downward, cycling, at x 0; black where nothing is
     * drawn), then every sprite of AudioPlayer.groups, group by group, in array order.
     */
    public void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.viewWidth, GameConfig.viewHeight);
        final Image[] res = this.mapRes;
        if (res != null && res.length > 0) {
            int y = 0;
            int misses = 0;
            // misses counts unusable images in a row; a whole cycle of them ends the loop, which
            // would otherwise never reach worldHeight.
            for (int k = 0; y < this.worldHeight && misses < res.length; k++) {
                Image img = res[k % res.length];
                if (img == null || img.getHeight() <= 0) {
                    misses++;
                    continue;
                }
                misses = 0;
                int h = img.getHeight();
                // Only images that overlap the view vertically are drawn.
                if (y + h > GameConfig.cameraY && y < GameConfig.cameraY + GameConfig.viewHeight) {
                    g.drawImage(img, -GameConfig.cameraX, y - GameConfig.cameraY, Graphics.TOP | Graphics.LEFT);
                }
                y += h;
            }
        }
        final Sprite[][] groups = AudioPlayer.groups;
        for (int gi = 0; gi < groups.length; gi++) {
            final Sprite[] list = groups[gi];
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    list[i].paint(g);
                }
            }
        }
    }
}
