import javax.microedition.lcdui.Graphics;

/** Screen 2: hosts the main menu (start, settings, help, about, exit) and the level select. */
public final class GameplayScreen implements Screen {
    private boolean menuOpen;

    /**
     * Opens the root menu with the loading bar run to 100, then starts the menu music when the
     * music setting (save byte 5) is on.
     */
    public final void onStateChange() {
        GameCanvas.openMenu(0, 0, 100);
        this.menuOpen = true;
        if (GameCanvas.getSaveGameByte(5) == 1) {
            SoundManager.play(0);
        }
    }

    /**
     * Runs the menu; its result needs no handling here (commands act inside updateMenu, -2 at
     * the root is ignored). Every 30 ticks the menu music is kept going while music is on.
     */
    public final void update() {
        // Nothing runs before onStateChange has opened the menu.
        if (!this.menuOpen) {
            return;
        }
        GameCanvas.updateMenu();
        // ticks rises once per frame, so play is called again every 30 frames while the music
        // setting is on.
        if (PakLoader.ticks % 30 == 0 && GameCanvas.getSaveGameByte(5) == 1) {
            SoundManager.play(0);
        }
    }

    public final void drawScreen(final Graphics g) {
        GameCanvas.fillScreen(g, 0xFF000000);
        if (this.menuOpen) {
            GameCanvas.drawCurrentMenu(g);
        }
    }
}
