import javax.microedition.lcdui.Graphics;

/** A touch area on the menus: a rect of a kind (CONFIRM, CANCEL or SKIP) that a tap can hit. */
public class Hotspot {
    /** Paired with the left soft key and fire. */
    public static final int CONFIRM = 0;
    /** Paired with the right soft key. */
    public static final int CANCEL = 1;
    /** Skips the story. */
    public static final int SKIP = 2;
    /** Top-left corner. */
    public int x;
    public int y;
    public int width;
    public int height;
    /** Kind: CONFIRM, CANCEL or SKIP. */
    public int kind;

    /**
     * A translucent box with a white frame.
     */
    public void draw(final Graphics g) {
        // 0x80000000 is black at alpha 128, drawn row by row through PakLoader.fillRect; the 1 px
        // white frame lies inside the rect.
        PakLoader.fillRect(g, this.x, this.y, this.width, this.height, 0x80000000);
        PakLoader.drawRect(g, this.x, this.y, this.width, this.height, 1, 0xFFFFFFFF);
    }
}
