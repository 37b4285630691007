import javax.microedition.lcdui.Graphics;

/** Screen 1: the opening screen, shown before anything is loaded; hands over to screen 2. */
public final class MenuScreen implements Screen {
    /** Frames the screen stays up without a key: 40 frames of 50 ms, 2 s. */
    private static final int SHOW_FRAMES = 40;
    private int frames;
    private boolean leaving;

    public final void onStateChange() {
        this.frames = 0;
    }

    /**
     * Any key or tap, or SHOW_FRAMES frames, switches to screen 2 (the full first load and the
     * main menu). The switch is requested once.
     */
    public final void update() {
        // Once the switch is asked for, later frames do nothing, so switchScreen(2) is not called
        // again.
        if (this.leaving) {
            return;
        }
        ++this.frames;
        if (GameCanvas.isKeyHit(-1) || this.frames >= MenuScreen.SHOW_FRAMES) {
            this.leaving = true;
            GameCanvas.switchScreen(2);
        }
    }

    public final void drawScreen(final Graphics g) {
        GameCanvas.fillScreen(g, 0xFF000000);
        // Style 0 gives plain text centred on the whole canvas; the outline colour is unused.
        PakLoader.drawString(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 0xFFFFFFFF, 0xFF000000, 0, 0, GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.HCENTER | Graphics.VCENTER);
    }
}
