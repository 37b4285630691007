import javax.microedition.lcdui.Graphics;

/** A game screen driven by GameCanvas's main loop. */
public interface Screen {
    /** Once per frame while the screen is current. */
    void update();

    /** When a queued argument has just become GameCanvas.screenState, before that frame's update. */
    void onStateChange();

    /** Draws the screen; called from GameCanvas.paint unless the loading overlay is up. */
    void drawScreen(Graphics g);
}
