import javax.microedition.lcdui.Graphics;

/** A touch area on the menus: a rect of kind index (CONFIRM, CANCEL or SKIP) that a tap can hit. */
public class Hotspot {
    /** Paired with the left soft key and fire. */
    public static final int CONFIRM = 0;
    /** Paired with the right soft key. */
    public static final int CANCEL = 1;
    /** Skips the story. */
    public static final int SKIP = 2;
    /** Top-left corner. */
    public int px;
    public int py;
    /** Width (GameCanvas passes it as the width of the tap test). */
    public int h;
    /** Height. */
    public int size;
    /** Kind: CONFIRM, CANCEL or SKIP. */
    public int index;

    /**
     * A translucent box with a white frame.
     */
    public void draw(final Graphics g) {
        PakLoader.fillRect(g, this.px, this.py, this.h, this.size, 0x80000000);
        PakLoader.drawRect(g, this.px, this.py, this.h, this.size, 1, 0xFFFFFFFF);
    }
}
