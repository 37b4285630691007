import javax.microedition.lcdui.Graphics;

public final class ResultScreen implements Screen, SpriteConfig, Tickable {

    public static boolean confirmed;

    public AudioPlayer callback;
    public UiAtlas shopPanel;
    public UiAtlas enemySprite;
    public UiAtlas bulletSprite;
    public UiAtlas bossSprite;

    public int count;
    public Widget messageBox;
    public static int pendingState;
    private static int choice;
    private int margin;
    private int bottomY;
    private int bottomHeight;
    private int currentHealth;
    private int currentEnergy;
    private int panelWidth;
    private int buttonGap;
    private int buttonSpacing;
    public static String resultItemName;
    public static String resultExtra;
    public static Widget resultPopup;
    private String[] itemNames;

    /**
     * Opens the confirm screen for shop item 0-5. itemNames must hold at least six entries.
     * Counters 14-19 pair with target states 13-17 and then 19; state 18 is never used here.
     */
    private void purchaseItem(int itemId) {
        // Clears the previous popup and strings first, so an unknown id leaves nothing stale for
        // the confirm screen to paint.
        resetState();
        int targetScreen;
        switch (itemId) {
            case 0: {
                String tip = itemNames[0];
                resultItemName = "\u8d2d\u4e70\u91d1\u94b1";
                resultExtra = "123456";
                // Popup width is the screen less both margins and 8 px; for a 240 px screen with
                // margin 10 that is 212.
                resultPopup = new Widget(0, Game.screenWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                // The counter plus one is the ordinal of the message about to go out; a counter of
                // 2 shows 3.
                int sms = Game.getCounter(14) + 1;
                resultPopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 13;
                break;
            }
            case 1: {
                String tip = itemNames[1];
                resultItemName = "\u8d2d\u4e70\u6b66\u5668";
                resultExtra = "123456";
                resultPopup = new Widget(0, Game.screenWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                int sms = Game.getCounter(15) + 1;
                resultPopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 14;
                break;
            }
            case 2: {
                String tip = itemNames[2];
                resultItemName = "\u8d2d\u4e70\u751f\u547d";
                resultExtra = "123456";
                resultPopup = new Widget(0, Game.screenWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                int sms = Game.getCounter(16) + 1;
                resultPopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 15;
                break;
            }
            case 3: {
                String tip = itemNames[3];
                resultItemName = "\u8d2d\u4e70\u5f39\u836f";
                resultExtra = "123456";
                resultPopup = new Widget(0, Game.screenWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                int sms = Game.getCounter(17) + 1;
                resultPopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 16;
                break;
            }
            case 4: {
                String tip = itemNames[4];
                resultItemName = "\u8d2d\u4e70\u80fd\u91cf";
                resultExtra = "123456";
                resultPopup = new Widget(0, Game.screenWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                int sms = Game.getCounter(18) + 1;
                resultPopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 17;
                break;
            }
            case 5: {
                String tip = itemNames[5];
                resultItemName = "\u6fc0\u6d3b\u6e38\u620f";
                resultExtra = "123456";
                resultPopup = new Widget(0, Game.screenWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                int sms = Game.getCounter(19) + 1;
                resultPopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 19;
                break;
            }
            default:
                return;
        }
        // Only a recognised id reaches here; an unknown id returns above with the result fields
        // already cleared by resetState().
        Game.setState(targetScreen);
    }

    private static void resetState() {
        resultPopup = null;
        resultItemName = null;
        resultExtra = null;
    }

    // Returns 1 when the purchase went through, 2 when it was declined, 0 otherwise.
    private static int resolveChoice() {
        int newChoice;
        // Moving past either end wraps the choice only on a later call, because the range checks
        // sit in the else branches; after that choice stays within 0..1.
        if (Game.isKeyPressed(16384)) {
            newChoice = choice - 1;
            choice = newChoice;
        } else if (choice < 0) {
            newChoice = 1;
            choice = newChoice;
        } else if (Game.isKeyPressed(32768)) {
            newChoice = choice + 1;
            choice = newChoice;
        } else if (choice > 1) {
            newChoice = 0;
            choice = newChoice;
        }
        if (choice == 0) {
            if (Game.isKeyPressed(262176)) {
                // Hotspots are cleared while the message is sent. They are put back only when the
                // send does not return 1; on success they stay cleared.
                Hotspot[] savedHotspots = Game.hotspots;
                Game.resetHotspots();
                if (PakLoader.sendMessage(resultItemName, resultExtra) == 1) {
                    return 1;
                }
                Game.hotspots = savedHotspots;
            }
        } else if (Game.isKeyPressed(262176)) {
            return 2;
        }
        return 0;
    }

    /**
     * Draws two stacked panels: the message area, bottomY high, at (currentHealth, currentEnergy),
     * and the button row, bottomHeight high, directly beneath it. Each panel gets an outer border
     * plus an inner border inset 1 px horizontally and 2 px shorter.
     */
    private void paintConfirm(Graphics graphics) {
        PakLoader.drawImageArea(graphics, bossSprite.images[10], currentHealth, currentEnergy, panelWidth, bottomY, 0);
        PakLoader.drawRect(graphics, currentHealth, currentEnergy, panelWidth, bottomY, 1, -13933914);
        PakLoader.drawRect(graphics, currentHealth + 1, currentEnergy, panelWidth - 2, bottomY - 2, 1, -16711684);
        PakLoader.drawImageArea(graphics, bossSprite.images[10], currentHealth, currentEnergy + bottomY, panelWidth, bottomHeight, 0);
        PakLoader.drawRect(graphics, currentHealth, currentEnergy + bottomY, panelWidth, bottomHeight, 1, -13933914);
        PakLoader.drawRect(graphics, currentHealth + 1, currentEnergy + bottomY, panelWidth - 2, bottomHeight - 2, 1, -16711684);
        // The label matching choice gets the highlight colour; the other is drawn in the plain
        // colour.
        PakLoader.drawString(graphics, "\u662f", -1, choice == 0 ? -65536 : -16777216, currentHealth + buttonGap, currentEnergy + bottomY, Game.screenWidth, bottomHeight - 2, 170, 20);
        // The second button sits one extra gap plus buttonSpacing to the right of the first.
        PakLoader.drawString(graphics, "\u5426", -1, choice == 1 ? -65536 : -16777216, currentHealth + buttonGap * 2 + buttonSpacing, currentEnergy + bottomY, Game.screenWidth, bottomHeight - 2, 170, 20);
        if (resultPopup != null) {
            // The popup is inset 4 px on each side inside the top panel.
            resultPopup.paint(graphics, currentHealth + 4, currentEnergy, panelWidth - 8, bottomY, 20);
        }
    }

    /**
     * Same layout as paintConfirm, but with a single button that is highlighted only while choice
     * is 0.
     */
    private void paintReturn(Graphics graphics) {
        PakLoader.drawImageArea(graphics, bossSprite.images[10], currentHealth, currentEnergy, panelWidth, bottomY, 0);
        PakLoader.drawRect(graphics, currentHealth, currentEnergy, panelWidth, bottomY, 1, -13933914);
        PakLoader.drawRect(graphics, currentHealth + 1, currentEnergy, panelWidth - 2, bottomY - 2, 1, -16711684);
        PakLoader.drawImageArea(graphics, bossSprite.images[10], currentHealth, currentEnergy + bottomY, panelWidth, bottomHeight, 0);
        PakLoader.drawRect(graphics, currentHealth, currentEnergy + bottomY, panelWidth, bottomHeight, 1, -13933914);
        PakLoader.drawRect(graphics, currentHealth + 1, currentEnergy + bottomY, panelWidth - 2, bottomHeight - 2, 1, -16711684);
        PakLoader.drawString(graphics, "\u8fd4\u56de", -1, choice == 0 ? -65536 : -16777216, currentHealth + buttonGap, currentEnergy + bottomY, Game.screenWidth, bottomHeight - 2, 170, 20);
        if (resultPopup != null) {
            resultPopup.paint(graphics, currentHealth + 4, currentEnergy, panelWidth - 8, bottomY, 20);
        }
    }

    private void paintReturnAlt(Graphics graphics) {
        PakLoader.drawImageArea(graphics, bossSprite.images[10], currentHealth, currentEnergy, panelWidth, bottomY, 0);
        PakLoader.drawRect(graphics, currentHealth, currentEnergy, panelWidth, bottomY, 1, -13933914);
        PakLoader.drawRect(graphics, currentHealth + 1, currentEnergy, panelWidth - 2, bottomY - 2, 1, -16711684);
        PakLoader.drawImageArea(graphics, bossSprite.images[10], currentHealth, currentEnergy + bottomY, panelWidth, bottomHeight, 0);
        PakLoader.drawRect(graphics, currentHealth, currentEnergy + bottomY, panelWidth, bottomHeight, 1, -13933914);
        PakLoader.drawRect(graphics, currentHealth + 1, currentEnergy + bottomY, panelWidth - 2, bottomHeight - 2, 1, -16711684);
        PakLoader.drawString(graphics, "\u8fd4\u56de", -1, choice == 0 ? -65536 : -16777216, currentHealth + buttonGap, currentEnergy + bottomY, Game.screenWidth, bottomHeight - 2, 170, 20);
        if (resultPopup != null) {
            resultPopup.paint(graphics, currentHealth + 4, currentEnergy, panelWidth - 8, bottomY, 20);
        }
    }

    /**
     * The left edge is 20 px outside the camera and the right edge matches it (x - 20 + width +
     * 20). The top is 10 px above, and the bottom reaches 40 px below (y - 10 + height + 50).
     */
    public static final boolean isInsideArea(Sprite sprite) {
        return PakLoader.contains(sprite.posX, sprite.posY, Camera.x - 20, Camera.y - 10, Camera.width + 20, Camera.height + 50);
    }
}
