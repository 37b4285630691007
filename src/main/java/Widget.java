import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text box: type 0 static wrapped text, type 1 typewriter talk line, type 2 text scrolling up (credits). */
public final class Widget {
    /** Frames a fully shown type 1 line stays up before isFinished() turns true. */
    private static final int HOLD_FRAMES = 30;
    /** Reveal clock units per step (type 1); see delay. */
    private static final int CLOCK_PER_STEP = 4;

    /**
     * Type 1 reveal speed: clock units per character, the clock running 4 units per step (frame);
     * 8 shows one character every 2 frames, 0 or less shows the whole line at once.
     */
    public int delay = 8;

    private final int type;
    private final int width;
    private final int height;
    private final int textColor;
    private final int shadowColor;

    private String[] lines = new String[0];
    /** Characters before line i (line breaks not counted). */
    private int[] lineStart = new int[0];
    private int totalChars;
    private int revealed;
    private int clock;
    private int hold;
    /** Type 2: y of the first line relative to the widget top. */
    private int scrollY;
    /** Set by the first update() call; from then on only update() advances. */
    private boolean updateDriven;

    public Widget(final int type, final int w, final int h, final int textColor, final int shadowColor, final int p6, final int p7) {
        this.type = type;
        this.width = w;
        this.height = h;
        this.textColor = textColor;
        this.shadowColor = shadowColor;
    }

    /** Sets the text, wraps it to the widget width and restarts the reveal / scroll. */
    public void setText(final String s) {
        // A null text is treated as empty. Empty text wraps to zero lines, so the widget reports
        // finished and draws nothing.
        this.lines = wrap(s == null ? "" : s, this.width);
        this.lineStart = new int[this.lines.length];
        int n = 0;
        for (int i = 0; i < this.lines.length; i++) {
            this.lineStart[i] = n;
            n += this.lines[i].length();
        }
        this.totalChars = n;
        this.revealed = 0;
        this.clock = 0;
        this.hold = 0;
        // Type 2 starts with its first line at the widget's bottom edge and scrolls up from there.
        this.scrollY = this.height;
    }

    /**
     * Breaks on '\n' and wherever the next character would pass maxWidth (the texts are Chinese,
     * which breaks anywhere); '\r' is dropped and trailing empty lines too.
     */
    private static String[] wrap(final String text, final int maxWidth) {
        final Font f = PakLoader.getFont();
        String[] out = new String[0];
        StringBuffer line = new StringBuffer();
        int lineW = 0;
        // The loop runs one past the end with a made-up '\n', so the last line is flushed like any
        // other.
        for (int i = 0; i <= text.length(); i++) {
            final char c = i < text.length() ? text.charAt(i) : '\n';
            if (c == '\n') {
                out = append(out, line.toString());
                line.setLength(0);
                lineW = 0;
            } else if (c != '\r') {
                final int cw = f.charWidth(c);
                // A maxWidth of 0 or less turns wrapping off. Breaking only a non-empty line means
                // a character wider than maxWidth still gets a line of its own instead of an
                // endless run of empty lines.
                if (maxWidth > 0 && lineW + cw > maxWidth && line.length() > 0) {
                    out = append(out, line.toString());
                    line.setLength(0);
                    lineW = 0;
                }
                line.append(c);
                lineW += cw;
            }
        }
        int n = out.length;
        // Trailing empty lines are cut, so text ending in '\n' adds no blank row. Text that is
        // only newlines ends with no lines at all.
        while (n > 0 && out[n - 1].length() == 0) {
            n--;
        }
        if (n < out.length) {
            String[] cut = new String[n];
            System.arraycopy(out, 0, cut, 0, n);
            out = cut;
        }
        return out;
    }

    private static String[] append(final String[] a, final String s) {
        String[] b = new String[a.length + 1];
        System.arraycopy(a, 0, b, 0, a.length);
        b[a.length] = s;
        return b;
    }

    /** One frame of reveal (type 1) or scrolling (type 2). Once called, paint/draw stop advancing. */
    public void update() {
        this.updateDriven = true;
        advance();
    }

    private void advance() {
        if (this.lines.length == 0) {
            return;
        }
        if (this.type == 1) {
            if (this.revealed < this.totalChars) {
                if (this.delay <= 0) {
                    this.revealed = this.totalChars;
                } else {
                    // Worked example with delay 8: step 1 gives clock 4 and no character; step 2
                    // gives clock 8, one character is revealed and clock returns to 0. With delay
                    // 2, each step reveals 2 characters.
                    this.clock += CLOCK_PER_STEP;
                    while (this.clock >= this.delay && this.revealed < this.totalChars) {
                        this.clock -= this.delay;
                        this.revealed++;
                    }
                }
            } else if (this.hold < HOLD_FRAMES) {
                // The hold only counts once every character is shown, so the full line stays up
                // for HOLD_FRAMES steps.
                this.hold++;
            }
        } else if (this.type == 2) {
            if (!isFinished()) {
                // Scrolls one pixel per step and stops once the last line has passed the top.
                this.scrollY--;
            }
        }
    }

    /** Type 0: always; type 1: whole line shown and held HOLD_FRAMES; type 2: scrolled out. True without text. */
    public boolean isFinished() {
        if (this.lines.length == 0) {
            return true;
        }
        if (this.type == 1) {
            return this.revealed >= this.totalChars && this.hold >= HOLD_FRAMES;
        }
        if (this.type == 2) {
            // Example: 10 lines with a font height of 16 are finished once scrollY is -160 or
            // less.
            return this.scrollY + this.lines.length * PakLoader.getFont().getHeight() <= 0;
        }
        return true;
    }

    /** Draws at (x, y) with the widget's own size. */
    public void draw(final Graphics g, final int x, final int y) {
        // After the first update() call, drawing no longer advances the widget, so one driven by
        // update() is not advanced twice in a frame.
        if (!this.updateDriven) {
            advance();
        }
        render(g, x, y);
    }

    /** Draws the widget (own size) placed inside the rect (x, y, w, h) by anchor. */
    public void paint(final Graphics g, final int x, final int y, final int w, final int h, final int anchor) {
        draw(g, PakLoader.placeX(x, w, this.width, anchor), PakLoader.placeY(y, h, this.height, anchor));
    }

    private void render(final Graphics g, final int x, final int y) {
        if (this.lines.length == 0) {
            return;
        }
        // The clip is saved here and restored at the end, because clipRect can only narrow it.
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();
        final Font f = PakLoader.getFont();
        final int lineH = f.getHeight();
        g.clipRect(x, y, this.width, this.height);
        g.setFont(f);
        if (this.type == 1) {
            int cursor = 0;
            for (int i = 0; i < this.lines.length; i++) {
                // The cursor is the last line that has at least one revealed character.
                if (this.lineStart[i] < this.revealed) {
                    cursor = i;
                }
            }
            int rows = lineH > 0 ? this.height / lineH : 1;
            if (rows < 1) {
                rows = 1;
            }
            int first = cursor - rows + 1;
            if (first < 0) {
                first = 0;
            }
            for (int i = first; i <= cursor; i++) {
                int shown = this.revealed - this.lineStart[i];
                String s = this.lines[i];
                if (shown < s.length()) {
                    // shown is 0 before the first character is revealed, so that line is drawn as
                    // an empty string.
                    s = s.substring(0, shown < 0 ? 0 : shown);
                }
                drawLine(g, s, x, y + (i - first) * lineH, true);
            }
        } else if (this.type == 2) {
            for (int i = 0; i < this.lines.length; i++) {
                int ly = y + this.scrollY + i * lineH;
                // Lines lying wholly above or below the box are skipped.
                if (ly + lineH <= y || ly >= y + this.height) {
                    continue;
                }
                // Each credit line is centred across the widget width.
                drawLine(g, this.lines[i], x + (this.width - f.stringWidth(this.lines[i])) / 2, ly, true);
            }
        } else {
            // Type 0 stops at the first line that starts below the box and draws no shadow.
            for (int i = 0; i < this.lines.length && i * lineH < this.height; i++) {
                drawLine(g, this.lines[i], x, y + i * lineH, false);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Colour A text; with shadow, a 1 px colour B copy underneath (offset +1, +1). */
    private void drawLine(final Graphics g, final String s, final int x, final int y, final boolean shadow) {
        if (s.length() == 0) {
            return;
        }
        // The shadow is skipped when it has the same colour as the text. Only the low 24 bits are
        // compared, so the alpha byte is ignored.
        if (shadow && (this.shadowColor & 0xFFFFFF) != (this.textColor & 0xFFFFFF)) {
            g.setColor(this.shadowColor & 0xFFFFFF);
            g.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(this.textColor & 0xFFFFFF);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Drops the text; the widget then reports finished and draws nothing. */
    public void dispose() {
        // scrollY and clock are left as they are; setText resets them along with everything else.
        this.lines = new String[0];
        this.lineStart = new int[0];
        this.totalChars = 0;
        this.revealed = 0;
        this.hold = 0;
    }
}
