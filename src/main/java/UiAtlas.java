import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Ordered list of UI images (frames), drawn whole inside a rectangle by MIDP anchor. */
public final class UiAtlas {
    /** The frames in add order. */
    public Image[] images = new Image[0];

    public UiAtlas() {
    }

    public void addFrame(final Image img) {
        // Each add copies the whole array to grow it by one slot; the order of adds gives the
        // frame indices.
        Image[] grown = new Image[this.images.length + 1];
        System.arraycopy(this.images, 0, grown, 0, this.images.length);
        grown[this.images.length] = img;
        this.images = grown;
    }

    public void release() {
        // After release every index is out of range, so widthOf and heightOf return 0 and
        // drawPiece draws nothing.
        this.images = new Image[0];
    }

    private Image at(final int i) {
        // An out-of-range index gives null instead of throwing, which is how callers get 0 sizes
        // and no drawing.
        return i >= 0 && i < this.images.length ? this.images[i] : null;
    }

    /** Width of image i; 0 when there is none. */
    public int widthOf(final int i) {
        Image img = at(i);
        return img == null ? 0 : img.getWidth();
    }

    /** Height of image i; 0 when there is none. */
    public int heightOf(final int i) {
        Image img = at(i);
        return img == null ? 0 : img.getHeight();
    }

    /**
     * Draws image i with the given transform (0, or 2 = mirror) placed inside the rect (x, y, w, h)
     * by anchor, as PakLoader places text.
     * A missing image draws nothing.
     */
    public void drawPiece(final Graphics g, final int i, final int x, final int y, final int w, final int h,
            final int transform, final int anchor) {
        Image img = at(i);
        if (img == null) {
            return;
        }
        int iw = img.getWidth();
        int ih = img.getHeight();
        // Transforms 4..7 swap the drawn width and height (rotations); 0..3 keep them.
        int dw = (transform & 4) != 0 ? ih : iw;
        int dh = (transform & 4) != 0 ? iw : ih;
        // Placement uses the drawn size (dw, dh), not the stored size, so rotated images are
        // anchored correctly.
        int px = PakLoader.placeX(x, w, dw, anchor);
        int py = PakLoader.placeY(y, h, dh, anchor);
        // Transform 0 uses plain drawImage; any other transform draws the full image through
        // drawRegion.
        if (transform == 0) {
            g.drawImage(img, px, py, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(img, 0, 0, iw, ih, transform, px, py, Graphics.TOP | Graphics.LEFT);
        }
    }
}
