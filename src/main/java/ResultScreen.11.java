import javax.microedition.lcdui.Graphics;

/**
 * Draws the in-game screen for each GameCanvas.currentLevel: level content, HUD, talk portrait,
 * shop and yes/no panels, plus the game-over and pause overlays.
 */
public final class ResultScreen implements Screen, SpriteConfig, Tickable {
    public static boolean hasLevelUnlock;
    public static boolean hasBoss;
    public static boolean confirmed;
    public static boolean hasLoadedSave;
    public static boolean isGameOver;

    public GameConfig origin;
    public AudioPlayer callback;
    public Sprite player;

    /**
     * Copied once when the class initialises; later changes to the GameCanvas fields are not seen
     * here.
     */
    public static final int keyLeft = GameCanvas.originX;
    public static final int cellWidth = GameCanvas.originY;
    public static final int screenWidth = GameCanvas.canvasWidth;
    public static final int screenHeight = GameCanvas.canvasHeight;

    public boolean cameraFollow = false;
    public int count;

    public UiAtlas bulletSprite;
    public UiAtlas enemySprite;
    public UiAtlas shopPanel;
    public UiAtlas anchor;
    public UiAtlas bossSprite;
    public UiAtlas dialogSprite;
    private Widget cachedSprite;
    public Widget coinSprite;
    public Widget healthBar;
    public Widget messageBox;
    private Widget cachedSprite2;

    public String[] itemNames2;
    private short introStep;
    private int talkPage;
    /**
     * drawHud shows this value as the nine-digit HUD number.
     */
    public static int frameCounter = 0;
    private int currentGunType;                         // 当前装备的武器类型
    public int bonusCount;

    public int[][] bulletOffsets;
    private static boolean canReviveWithItem;
    private int[][] stagePrices;
    private static int choice;
    private static int[] itemPurchased;                 // 各武器是否已购买（0 为未购买）
    private String[] weaponFeatures;
    private static int shopTab;
    private static int selectedWeapon;

    private int margin;
    private int marginY;
    private int bottomY;
    private int bottomHeight;
    private int currentHealth;
    private int currentEnergy;
    private int panelWidth;
    private int shieldValue;
    private int speedValue;
    private int damageValue;
    private int itemButtonSize;
    private int itemGapX;
    private int itemX;
    private int itemY;
    private int hitTimer;
    private int fireTimer;
    private int bestIndex;
    private int buttonGap;
    private static int menuRow;
    private String[][] cheatItems;
    private int buttonSpacing;
    public int hudLeftX;
    public int hudLeftY;
    public int hudLeftWidth;
    public int hudLeftHeight;
    public int enemyX;
    public int enemyY;
    public int hudRightWidth;
    public int hudRightHeight;
    public int hudBarWidth;
    public int frameDelay;
    public int cameraX;
    public int cameraY;
    public int hudMeterY;
    public int hudMeterStep;
    public int dirX;
    public int dirY;
    public int hudAmmoX;
    public int hudAmmoY;
    public int hudBadgeX;
    public int hudRow2Y;
    public int hudRow3Y;
    public int hudRowHeight;
    public int endX;
    public int endY;
    public static int drawFrames;

    private boolean shopOpen;
    private boolean inventoryOpen;
    private boolean showBadgeBlink;
    private boolean showAmmoBlink;
    private int cachedScore;
    private int onesDigit;
    private int ammoPurchased;
    private int healthPurchased;
    private int energyPurchased;
    private int shieldPurchased;
    private int hundredThousandsDigit;
    private int bonusPurchased;
    private int tenMillionsDigit;
    private int hundredMillionsDigit;

    // 由 GameCanvas.getPrimaryInt(14..19) 读入
    public static int lives;
    public static int savedSlot15;
    public static int gems;
    public static int medkitCount;
    public static int energyPurchases;
    public static int credits;


    /**
     * Acts only when flag is set. After origin.updateSprite, level 1 sprites of sets 15 to 18 are
     * kept between the map bounds.
     */
    private final void moveSprite(Sprite sprite, boolean flag) {
        if (flag) {
            origin.updateSprite(sprite);
            if (GameCanvas.currentLevel == 1) {
                if (sprite.spriteSet == 15 || sprite.spriteSet == 16 || sprite.spriteSet == 17 || sprite.spriteSet == 18) {
                    // Tests the position one more velocityY step ahead. On reaching either bound
                    // the sprite is placed on it and its vertical velocity is zeroed.
                    int nextY = sprite.posY + sprite.velocityY;
                    int maxY = GameConfig.mapTop + GameConfig.mapHeight;                    // 地图像上限
                    int minY = GameConfig.mapTop + sprite.getHeight2(1);         // 地图像下限
                    if (nextY <= minY) {
                        sprite.setPosition(sprite.posX, minY);
                        sprite.velocityY = 0;
                    }
                    if (nextY >= maxY) {
                        sprite.setPosition(sprite.posX, maxY);
                        sprite.velocityY = 0;
                    }
                }
            }
        }
    }

    private final void notifyKeyPair(byte first, byte second) {
        origin.onKeyPair(first, second);
    }

    private final void updateGroupThree() {
        // Counts down from the last member, so each group is visited last to first and its length
        // is read once.
        for (int i = AudioPlayer.groups[3].length; --i >= 0; ) {
            updatePlayer(AudioPlayer.groups[3][i]);
        }
    }

    private final void updateGroupFour() {
        for (int i = AudioPlayer.groups[4].length; --i >= 0; ) {
            updateGroupFourSprite(AudioPlayer.groups[4][i], i);
        }
    }

    private final void updateGroupFive() {
        for (int i = AudioPlayer.groups[5].length; --i >= 0; ) {
            updateGroupFiveSprite(AudioPlayer.groups[5][i], i);
        }
    }

    private final void updateGroupSix() {
        for (int i = AudioPlayer.groups[6].length; --i >= 0; ) {
            updateGroupSixSprite(AudioPlayer.groups[6][i], i);
        }
    }

    private final void updateGroupNine() {
        for (int i = AudioPlayer.groups[9].length; --i >= 0; ) {
            updateGroupNineSprite(AudioPlayer.groups[9][i], i);
        }
    }

    private final void updateGroupTen() {
        for (int i = AudioPlayer.groups[10].length; --i >= 0; ) {
            updateGroupTenSprite(AudioPlayer.groups[10][i], i);
        }
    }

    public final void paint(Graphics g) {
        GameCanvas.fillScreen(g, 0xFF000000);
        // The screen is cleared to black first. Level 6 shows only cachedSprite, 20 the game-over
        // text, and levels with no case keep just the black fill.
        switch (GameCanvas.currentLevel) {
            case 6:
                this.cachedSprite.paint(g, keyLeft, cellWidth, screenWidth, screenHeight, 3);
                break;
            case 1:
            case 2:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                this.origin.paint(g);
                this.drawHud(g);
                if (GameCanvas.currentLevel == 8) {
                    this.drawShopTabs(g);
                }
                // These levels show the single-button confirm panel while canReviveWithItem,
                // isGameOver or a non-zero shopTab holds, and the yes/no panel otherwise.
                if (GameCanvas.currentLevel == 9 || GameCanvas.currentLevel == 13
                        || GameCanvas.currentLevel == 16 || GameCanvas.currentLevel == 14
                        || GameCanvas.currentLevel == 15 || GameCanvas.currentLevel == 17
                        || GameCanvas.currentLevel == 19) {
                    if (canReviveWithItem || isGameOver || shopTab != 0) {
                        paintConfirm(g);
                    } else {
                        this.drawYesNoMenuWithBox(g);
                    }
                }
                if (GameCanvas.currentLevel == 2) {
                    drawYesNoMenu(g);
                }
                if (GameCanvas.currentLevel == 12) {
                    paintReturn(g);
                }

                if (GameCanvas.currentLevel == 18) {
                    paintReturnAlt(g);
                }
                if (GameCanvas.currentLevel == 10) {
                    drawConfirmMenu(g);
                }
                if (GameCanvas.currentLevel == 11) {
                    drawConfirmMenu(g);
                }
                if (GameCanvas.currentLevel == 7) {
                    drawCharacterPortrait(g);
                }
                break;
            case 20:
                GameCanvas.fillScreen(g, 0xFF000000);
                PakLoader.drawString(g, "游戏结束", 0xFFFF0000, 0xFF000000, keyLeft, (screenHeight >> 1) - 30, screenWidth, screenHeight, 0, 17);
                PakLoader.drawString(g, "谢谢支持", 0xFFFF0000, 0xFF000000, keyLeft, screenHeight >> 1, screenWidth, screenHeight, 0, 17);
                PakLoader.drawString(g, "按任意键跳过", 0xFFFF0000, 0xFF000000, keyLeft, (screenHeight >> 1) + 30, screenWidth, screenHeight, 0, 17);
                break;
        }

        // The menu and pause overlay are drawn after the level content so they sit on top.
        if (GameCanvas.menuCells != null) {
            GameCanvas.drawCurrentMenu(g);
        }
        // Runs on every repaint while paused, so pauseAll is called repeatedly. The bar is 20 px
        // high and centred vertically.
        if (GameCanvas.paused) {
            SoundManager.pauseAll();
            PakLoader.fillRect(g, keyLeft, cellWidth + screenHeight / 2 - 10, screenWidth, 20, 0xFF000000);
            PakLoader.drawString(g, "游戏暂停", 0xFFFFFFFF, 0xFF000000, keyLeft, cellWidth, screenWidth, screenHeight, 0, 3);
        }
    }

    /**
     * The talk script is loaded before the type-53 sprite is added to group 9 and registered with
     * callback.
     */
    private void sendCommand(int x, int y, byte talk) {
        Sprite sprite = Sprite.create(53, x, y, (byte) 1);
        this.loadTalkScript(talk);
        AudioPlayer.addToGroup(9, sprite);
        this.callback.register(9, sprite);
    }


    private void loadTalkScript(int page) {
        this.talkPage = page;
        // Entry talkPage + 2 of /talk.pak is split into lines, so page 0 reads entry 2.
        this.itemNames2 = PakLoader.split(PakLoader.loadString("/talk.pak", this.talkPage + 2), '\n');
        GameCanvas.setPendingArg(7);
    }

    private void advanceTalk() {
        // Nothing moves on until cachedSprite2 reports that its current text has finished.
        if (this.cachedSprite2.isFinished()) {
            // Ends the talk once every pair has been shown: it hands pending argument 1 to
            // GameCanvas and turns off all four HUD blink highlights. Each step reads introStep +
            // 1, so the script needs an even line count; with three lines the second pass would
            // read index 3.
            if (this.introStep >= this.itemNames2.length) {
                GameCanvas.setPendingArg(1);
                this.shopOpen = false;
                this.inventoryOpen = false;
                this.showBadgeBlink = false;
                this.showAmmoBlink = false;
            } else {
                this.cachedSprite2.setText(this.itemNames2[this.introStep + 1]);
                this.introStep += 2;
            }
        }
    }

    private void drawCharacterPortrait(Graphics g) {
        PakLoader.fillRect(g, keyLeft, cellWidth + screenHeight - 50 - this.hudRowHeight,
                screenWidth, 50, 0xFF253150);
        if (this.bossSprite != null) {
            PakLoader.tileImage(g, this.bossSprite.images[6], keyLeft,
                    cellWidth + screenHeight - 50 - this.hudRowHeight - this.bossSprite.getHeight(5),
                    GameCanvas.canvasWidth, this.bossSprite.getHeight(5), 0);
            PakLoader.tileImage(g, this.bossSprite.images[10], keyLeft, cellWidth + screenHeight - 50 - this.hudRowHeight,
                    GameCanvas.canvasWidth, 50, 0);
            PakLoader.drawRect(g, keyLeft, cellWidth + screenHeight - 50 - this.hudRowHeight,
                    GameCanvas.canvasWidth, 50, 1, 0xFF2B62A6);
            PakLoader.drawRect(g, keyLeft + 1, cellWidth + screenHeight - 50 - this.hudRowHeight,
                    GameCanvas.canvasWidth - 2, 50 - 2, 1, 0xFF00FFFC);
            this.bossSprite.drawFrame(g, 5, keyLeft,
                    cellWidth + screenHeight - 50 - this.hudRowHeight - this.bossSprite.getHeight(5),
                    GameCanvas.canvasWidth, GameCanvas.canvasHeight, 0, 20);
            this.bossSprite.drawFrame(g, 5, keyLeft,
                    cellWidth + screenHeight - 50 - this.hudRowHeight - this.bossSprite.getHeight(5),
                    GameCanvas.canvasWidth, GameCanvas.canvasHeight, 2, 24);
        }
        if (this.cachedSprite2 != null) {
            this.cachedSprite2.paint(g, keyLeft + 4, cellWidth + screenHeight - 50 - this.hudRowHeight + 4,
                    screenWidth - 8, 50 - 8, 20);
        }
        UiAtlas atlas;
        // 台词行首字母决定头像
        switch (this.itemNames2[this.introStep - 2].toUpperCase().toCharArray()[0]) {
            case 'J':
                atlas = this.dialogSprite;
                atlas.drawFrame(g, 0, keyLeft, cellWidth, screenWidth,
                        screenHeight - 50 - this.hudRowHeight - this.bossSprite.getHeight(5),
                        0, 40);
                break;
            case 'P':
                atlas = this.dialogSprite;
                atlas.drawFrame(g, 1, keyLeft, cellWidth, screenWidth,
                        screenHeight - 50 - this.hudRowHeight - this.bossSprite.getHeight(5),
                        0, 36);
                break;
        }
    }

    /**
     * The upper box, bottomY high, holds the widget text, and the strip below it, bottomHeight
     * high, holds the buttons. choice 0 highlights 是 and 1 highlights 否. Needs layoutMenu to have
     * run and bossSprite loaded.
     */
    private void drawYesNoMenu(Graphics g) {
        PakLoader.tileImage(g, this.bossSprite.images[10], this.currentHealth, this.currentEnergy,
                this.panelWidth, this.bottomY, 0);
        PakLoader.drawRect(g, this.currentHealth, this.currentEnergy,
                this.panelWidth, this.bottomY, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.currentHealth + 1, this.currentEnergy,
                this.panelWidth - 2, this.bottomY - 2, 1, 0xFF00FFFC);
        PakLoader.tileImage(g, this.bossSprite.images[10], this.currentHealth, this.currentEnergy + this.bottomY,
                this.panelWidth, this.bottomHeight, 0);
        PakLoader.drawRect(g, this.currentHealth, this.currentEnergy + this.bottomY,
                this.panelWidth, this.bottomHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.currentHealth + 1, this.currentEnergy + this.bottomY,
                this.panelWidth - 2, this.bottomHeight - 2, 1, 0xFF00FFFC);
        PakLoader.drawString(g, "是", 0xFFFFFFFF, choice == 0 ? 0xFFFF0000 : 0xFF000000,
                this.currentHealth + this.buttonGap, this.currentEnergy + this.bottomY,
                GameCanvas.canvasWidth, this.bottomHeight - 2, 0xAA, 20);
        PakLoader.drawString(g, "否", 0xFFFFFFFF, choice == 1 ? 0xFFFF0000 : 0xFF000000,
                this.currentHealth + this.buttonGap * 2 + this.buttonSpacing,
                this.currentEnergy + this.bottomY, GameCanvas.canvasWidth,
                this.bottomHeight - 2, 0xAA, 20);
        this.messageBox.paint(g, this.currentHealth + 4, this.currentEnergy + 5,
                this.panelWidth - 8, this.bottomY - 10, 20);
    }

    /**
     * Same layout as drawYesNoMenu, with coinSprite supplying the text.
     */
    private void drawYesNoMenuWithBox(Graphics g) {
        PakLoader.tileImage(g, this.bossSprite.images[10], this.currentHealth, this.currentEnergy,
                this.panelWidth, this.bottomY, 0);
        PakLoader.drawRect(g, this.currentHealth, this.currentEnergy,
                this.panelWidth, this.bottomY, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.currentHealth + 1, this.currentEnergy,
                this.panelWidth - 2, this.bottomY - 2, 1, 0xFF00FFFC);
        PakLoader.tileImage(g, this.bossSprite.images[10], this.currentHealth, this.currentEnergy + this.bottomY,
                this.panelWidth, this.bottomHeight, 0);
        PakLoader.drawRect(g, this.currentHealth, this.currentEnergy + this.bottomY,
                this.panelWidth, this.bottomHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.currentHealth + 1, this.currentEnergy + this.bottomY,
                this.panelWidth - 2, this.bottomHeight - 2, 1, 0xFF00FFFC);
        PakLoader.drawString(g, "是", 0xFFFFFFFF, choice == 0 ? 0xFFFF0000 : 0xFF000000,
                this.currentHealth + this.buttonGap, this.currentEnergy + this.bottomY,
                GameCanvas.canvasWidth, this.bottomHeight - 2, 0xAA, 20);
        PakLoader.drawString(g, "否", 0xFFFFFFFF, choice == 1 ? 0xFFFF0000 : 0xFF000000,
                this.currentHealth + this.buttonGap * 2 + this.buttonSpacing,
                this.currentEnergy + this.bottomY, GameCanvas.canvasWidth,
                this.bottomHeight - 2, 0xAA, 20);
        this.coinSprite.paint(g, this.currentHealth + 4, this.currentEnergy + 5,
                this.panelWidth - 8, this.bottomY - 10, 20);
    }

    /**
     * Same panel with a single 确定 button and healthBar text.
     */
    private void drawConfirmMenu(Graphics g) {
        PakLoader.tileImage(g, this.bossSprite.images[10], this.currentHealth, this.currentEnergy,
                this.panelWidth, this.bottomY, 0);
        PakLoader.drawRect(g, this.currentHealth, this.currentEnergy,
                this.panelWidth, this.bottomY, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.currentHealth + 1, this.currentEnergy,
                this.panelWidth - 2, this.bottomY - 2, 1, 0xFF00FFFC);
        PakLoader.tileImage(g, this.bossSprite.images[10], this.currentHealth, this.currentEnergy + this.bottomY,
                this.panelWidth, this.bottomHeight, 0);
        PakLoader.drawRect(g, this.currentHealth, this.currentEnergy + this.bottomY,
                this.panelWidth, this.bottomHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.currentHealth + 1, this.currentEnergy + this.bottomY,
                this.panelWidth - 2, this.bottomHeight - 2, 1, 0xFF00FFFC);
        PakLoader.drawString(g, "确定", 0xFFFFFFFF, 0xFFFF0000,
                this.currentHealth + this.buttonGap, this.currentEnergy + this.bottomY,
                GameCanvas.canvasWidth, this.bottomHeight - 2, 0xAA, 20);
        this.healthBar.paint(g, this.currentHealth + 4, this.currentEnergy + 5,
                this.panelWidth - 8, this.bottomY - 10, 20);
    }

    /**
     * Must run after margin, marginY, bottomY, buttonSpacing, anchor and bossSprite are set, since
     * the panel and shop draw methods read every field computed here. currentHealth and
     * currentEnergy hold the panel's left and top.
     */
    private void layoutMenu() {
        this.currentHealth = keyLeft + this.margin;
        this.currentEnergy = cellWidth + this.marginY + this.bossSprite.getHeight(1);
        this.panelWidth = GameCanvas.canvasWidth - this.margin * 2;
        this.shieldValue = this.bossSprite.getWidth(0);
        this.speedValue = this.bossSprite.getHeight(0);
        // Fits three item rows with four equal vertical gaps into the panel. bottomY 160 and a
        // frame height of 40 give (160 - 120) / 4 = 10, so the row pitch fireTimer is 50.
        this.damageValue = (this.bottomY - this.anchor.getHeight(0) * 3) / 4;
        this.itemButtonSize = 20;
        // Two columns: the 20 px left inset and two frame widths are taken out and the rest is
        // split in two. hitTimer is the column pitch.
        this.itemGapX = (GameCanvas.canvasWidth - this.margin * 2 - this.itemButtonSize - this.anchor.getWidth(0) * 2) / 2;
        this.itemX = this.currentHealth + this.itemButtonSize;
        this.itemY = this.currentEnergy + this.damageValue;
        this.hitTimer = this.itemGapX + this.anchor.getWidth(0);
        this.fireTimer = this.damageValue + this.anchor.getHeight(0);
        this.bestIndex = this.anchor.getWidth(0);
        // Two buttons, each buttonSpacing wide, with three equal gaps. Canvas 240, margin 10 and
        // spacing 40 give (240 - 20 - 80) / 3 = 46. 否 sits at 2 * buttonGap + buttonSpacing.
        this.buttonGap = (GameCanvas.canvasWidth - this.margin * 2 - this.buttonSpacing * 2) / 3;
    }

    private void drawShopTabs(Graphics g) {
        PakLoader.tileImage(g, this.bossSprite.images[10], this.currentHealth, this.currentEnergy,
                this.panelWidth, this.bottomY, 0);
        PakLoader.drawRect(g, this.currentHealth, this.currentEnergy,
                this.panelWidth, this.bottomY, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.currentHealth + 1, this.currentEnergy,
                this.panelWidth - 2, this.bottomY - 2, 1, 0xFF00FFFC);
        String[] tabs = new String[]{"武器", "增值服务"};
        // With cameraFollow set, both tabs are drawn side by side, each shieldValue wide, and the
        // one at shopTab is highlighted; otherwise only the first tab is drawn. The list below
        // follows shopTab either way.
        if (this.cameraFollow) {
            for (int tab = 0; tab < 2; ++tab) {
                this.bossSprite.drawFrame(g, shopTab == tab ? 0 : 1,
                        this.currentHealth + this.shieldValue * tab,
                        cellWidth + this.marginY, GameCanvas.canvasWidth,
                        GameCanvas.canvasHeight, 2, 20);
                PakLoader.drawString(g, tabs[tab], 0xFFFFFFFF, 0xFFFF0000,
                        this.currentHealth + this.shieldValue * tab,
                        cellWidth + this.marginY + 2, this.shieldValue, this.speedValue, 0xAA, 17);
            }
        } else {
            this.bossSprite.drawFrame(g, 0,
                    this.currentHealth,
                    cellWidth + this.marginY,
                    GameCanvas.canvasWidth, GameCanvas.canvasHeight, 2, 20);
            PakLoader.drawString(g, tabs[0], 0xFFFFFFFF, 0xFFFF0000,
                    this.currentHealth,
                    cellWidth + this.marginY + 2, this.shieldValue, this.speedValue, 0xAA, 17);
        }
        PakLoader.tileImage(g, this.bossSprite.images[10], this.currentHealth, this.currentEnergy + this.bottomY,
                this.panelWidth, this.bottomHeight, 0);
        PakLoader.drawRect(g, this.currentHealth, this.currentEnergy + this.bottomY,
                this.panelWidth, this.bottomHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.currentHealth + 1, this.currentEnergy + this.bottomY,
                this.panelWidth - 2, this.bottomHeight - 2, 1, 0xFF00FFFC);
        if (shopTab == 0) {
            this.drawWeaponList(g);
        } else {
            this.drawOptionList(g);
        }
    }

    private void drawWeaponList(Graphics g) {
        String[] names = new String[]{"沙鹰", "散射枪", "火神炮", "火箭筒", "镭射枪", "喷火器"};
        // 两列三行排布
        for (int slot = 0; slot < 6; ++slot) {
            // slot / 3 picks the column and slot % 3 the row, so slot 4 lands in column 1, row 1.
            this.anchor.drawFrame(g, slot,
                    this.itemX + this.hitTimer * (slot / 3),
                    this.itemY + this.fireTimer * (slot % 3),
                    GameCanvas.canvasWidth, GameCanvas.canvasHeight, 2, 20);
            PakLoader.drawString(g, names[slot], 0xFFFFFFFF, selectedWeapon == slot ? 0xFFFF0000 : 0xFF000000,
                    this.itemX + this.bestIndex + this.hitTimer * (slot / 3),
                    this.itemY + this.fireTimer * (slot % 3),
                    GameCanvas.canvasWidth, GameCanvas.canvasHeight, 0xAA, 20);
            // Slot 0 never shows a price or the frame-11 overlay; other slots show both only while
            // itemPurchased is 0. itemPurchased and stagePrices need at least six entries.
            if (slot > 0) {
                if (itemPurchased[slot] == 0) {
                    PakLoader.drawString(g,
                            new StringBuffer().append(stagePrices[slot][0]).toString(),
                            0xFFFFFFFF, 0xFF000000,
                            this.itemX + this.bestIndex + this.hitTimer * (slot / 3),
                            this.itemY + this.fireTimer * (slot % 3) + this.buttonSpacing,
                            GameCanvas.canvasWidth, GameCanvas.canvasHeight, 0xAA, 20);
                }
                if (itemPurchased[slot] == 0) {
                    this.bossSprite.drawFrame(g, 11,
                            this.itemX + this.hitTimer * (slot / 3),
                            this.itemY + this.fireTimer * (slot % 3),
                            GameCanvas.canvasWidth, GameCanvas.canvasHeight, 2, 20);
                }
            }
        }
        // selectedWeapon indexes both the highlight and weaponFeatures, so it must stay within
        // 0..5 and within weaponFeatures.
        PakLoader.drawString(g, weaponFeatures[selectedWeapon],
                0xFFFFFFFF, 0xFFFF0000,
                this.currentHealth + 1, this.currentEnergy + this.bottomY,
                this.panelWidth - 2, this.bottomHeight - 2, 0xAA, 17);
    }

    /**
     * Each cheatItems row holds a label at [0] and a description at [1]. Row n sits buttonSpacing
     * * (n + 1) below the panel top, and menuRow must be a valid row.
     */
    private void drawOptionList(Graphics g) {
        for (int row = 0; row < cheatItems.length; ++row) {
            PakLoader.drawString(g, this.cheatItems[row][0],
                    0xFFFFFFFF, menuRow == row ? 0xFF0000FF : 0xFF000000,
                    this.currentHealth,
                    this.currentEnergy + this.buttonSpacing + this.buttonSpacing * row,
                    this.panelWidth, GameCanvas.canvasHeight, 0xAA, 17);
        }
        PakLoader.drawString(g, this.cheatItems[menuRow][1],
                0xFFFFFFFF, 0xFFFF0000,
                this.currentHealth + 1, this.currentEnergy + this.bottomY,
                this.panelWidth - 2, this.bottomHeight - 2, 0xAA, 17);
    }

    /**
     * Must run after bulletSprite and the hudLeft and enemy offsets are set. cameraX holds the HUD
     * bar top and cameraY the meter's left. Rows 2 and 3 sit 13 and 38 px below the bar top, the
     * ammo frame is aligned to the bottom right, and frame 10 is centred horizontally.
     */
    private void layoutHud() {
        UiAtlas atlas = this.bulletSprite;
        this.hudRowHeight = atlas.getHeight(0);
        this.cameraX = cellWidth + screenHeight - atlas.getHeight(0);
        // Spreads 12 meter icons over hudLeftWidth with 11 equal gaps. For a width of 120 and
        // icons 8 wide the gap is (120 - 96) / 11 = 2 and the step is 10. Integer division drops
        // leftover pixels, and a width narrower than 12 icons gives a negative gap, so the icons
        // overlap.
        int gap = (this.hudLeftWidth - atlas.getWidth(2) * 12) / 11;
        this.cameraY = keyLeft + this.hudLeftX;
        this.hudMeterStep = gap + atlas.getWidth(2);
        this.hudMeterY = cellWidth + screenHeight - atlas.getHeight(0) + this.hudLeftY;
        this.hudRow2Y = cellWidth + screenHeight - atlas.getHeight(0) + 13;
        this.hudRow3Y = cellWidth + screenHeight - atlas.getHeight(0) + 38;
        this.dirX = keyLeft + this.enemyX;
        this.dirY = cellWidth + screenHeight - atlas.getHeight(0) + this.enemyY;
        this.hudAmmoX = keyLeft + screenWidth - atlas.getWidth(1);
        this.hudAmmoY = cellWidth + screenHeight - atlas.getHeight(1);
        this.hudBadgeX = keyLeft + (screenWidth - atlas.getWidth(10)) / 2;
    }

    private void drawHud(Graphics g) {
        if (this.bulletSprite == null) return;
        UiAtlas atlas = this.bulletSprite;
        atlas.drawFrame(g, 0, keyLeft, this.cameraX, screenWidth, screenHeight, 0, 20);
        if (this.shopOpen) {
            // Blink highlights show on one frame in five, when frameCount % 5 == 1.
            if (PakLoader.frameCount % 5 == 1) {
                PakLoader.drawRect(g, this.cameraY - 4, this.hudMeterY - 2,
                        this.hudLeftWidth + 8, this.hudLeftHeight,
                        1, 0xFFFF0000);
            }
        }
        // One meter icon per two points, rounded up: 5 gives 3 icons, and 0 gives none.
        for (int i = 0; i < (player.extraData[1] + 1) / 2; ++i) {
            atlas.drawFrame(g, 2, this.cameraY + this.hudMeterStep * i,
                    this.hudMeterY, screenWidth, screenHeight, 0, 20);
        }
        // Cycles frames 4 to 7 with the frame count.
        atlas.drawFrame(g, 4 + (PakLoader.frameCount % 4), 14, this.hudRow2Y, screenWidth, screenHeight, 0, 20);
        atlas.drawFrame(g, 8, 14, this.hudRow3Y, screenWidth, screenHeight, 0, 20);
        if (this.inventoryOpen) {
            if (PakLoader.frameCount % 5 == 1) {
                PakLoader.drawRect(g, this.dirX - 4, this.dirY - 2,
                        this.hudRightWidth + 8, this.hudRightHeight,
                        2, 0xFFFFFF00);
            }
        }
        // extraData[2] is written back clamped to endY, so the player's value does not stay above
        // it after a draw. endX follows it only while at the cap. At the cap frame 9 is hidden on
        // frames where frameCount % 4 == 1, giving a blink.
        if (player.extraData[2] >= this.endY) {
            player.extraData[2] = (short) this.endY;
            this.endX = player.extraData[2];
            if (PakLoader.frameCount % 4 != 1) {
                atlas.drawFrame(g, 9, this.dirX, this.dirY, screenWidth, screenHeight, 0, 20);
            }
        } else {
            // endY divided by the frame-9 width is computed first and truncates. endY 64 and width
            // 32 give a factor of 2, so a value of 40 fills 40 * 2 / 16 = 5 px. If endY is smaller
            // than that width the factor is 0, and nothing shows until the cap.
            PakLoader.tileImage(g, atlas.images[3], this.dirX, this.dirY,
                    player.extraData[2] * (this.endY / atlas.getWidth(9)) / 16,
                    atlas.getHeight(3), 0);
        }
        atlas.drawFrame(g, 1, this.hudAmmoX, this.hudAmmoY, screenWidth, screenHeight, 0, 20);
        UiAtlas weapon = this.anchor;
        int weaponW = weapon.getWidth(this.currentGunType);
        int weaponH = weapon.getHeight(this.currentGunType);
        if (this.showAmmoBlink) {
            if (PakLoader.frameCount % 5 == 1) {
                PakLoader.drawRect(g, this.hudAmmoX + 10 - 2, this.hudAmmoY + 9 - 2,
                        weaponW + 4, weaponH + 4, 2, 0xFFFF0000);
            }
        }
        // drawFrames is static and goes up on every drawHud call that gets past the null check.
        // The first two calls draw a white block the size of the weapon frame instead of the icon.
        if (drawFrames > 1) {
            weapon.drawFrame(g, this.currentGunType, this.hudAmmoX + 10, this.hudAmmoY + 9,
                    screenWidth, screenHeight, 0, 20);
        } else {
            PakLoader.fillRect(g, this.hudAmmoX + 10, this.hudAmmoY + 9, weaponW, weaponH, 0xFFFFFFFF);
        }
        atlas.drawFrame(g, 10, this.hudBadgeX, cellWidth, screenWidth, screenHeight, 0, 20);
        if (this.showBadgeBlink) {
            if (PakLoader.frameCount % 5 == 1) {
                PakLoader.drawRect(g, this.hudBadgeX - 2, cellWidth,
                        this.hudBarWidth + 4, this.frameDelay, 1, 0xFFFF0000);
            }
        }
        this.drawScore(g, frameCounter);
        ++drawFrames;
    }

    private void drawScore(Graphics g, int score) {
        // 数值变化时才重新拆成九位数字
        if (this.cachedScore != score) {
            if (score > 999999999) score = 999999999;
            if (score < 0) score = 0;
            // Each field holds one decimal digit whatever its name says. For 123456789 the fields
            // from hundredMillionsDigit down to onesDigit get 1 through 9. ammoPurchased is the
            // tens digit, healthPurchased hundreds, energyPurchased thousands, shieldPurchased
            // ten-thousands and bonusPurchased millions.
            this.onesDigit = score % 100000000 % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
            this.ammoPurchased = score % 100000000 % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
            this.healthPurchased = score % 100000000 % 10000000 % 1000000 % 100000 % 10000 % 1000 / 100;
            this.energyPurchased = score % 100000000 % 10000000 % 1000000 % 100000 % 10000 / 1000;
            this.shieldPurchased = score % 100000000 % 10000000 % 1000000 % 100000 / 10000;
            this.hundredThousandsDigit = score % 100000000 % 10000000 % 1000000 / 100000;
            this.bonusPurchased = score % 100000000 % 10000000 / 1000000;
            this.tenMillionsDigit = score % 100000000 / 10000000;
            this.hundredMillionsDigit = score / 100000000;
            this.cachedScore = score;
        }
        // Always nine characters with leading zeros, so a score of 42 is drawn as 000000042. The
        // digits start 5 px right of the badge's left edge.
        PakLoader.drawDigits(g, this.shopPanel, '0', 1,
                new StringBuffer()
                        .append(this.hundredMillionsDigit)
                        .append(this.tenMillionsDigit)
                        .append(this.bonusPurchased)
                        .append(this.hundredThousandsDigit)
                        .append(this.shieldPurchased)
                        .append(this.energyPurchased)
                        .append(this.healthPurchased)
                        .append(this.ammoPurchased)
                        .append(this.onesDigit)
                        .toString(),
                keyLeft + (screenWidth - this.bulletSprite.getWidth(10)) / 2 + 5,
                cellWidth, screenWidth, screenHeight, 20);
    }

    /**
     * This method only sets the flags to true and does not clear them, so a stored value that no
     * longer matches leaves an earlier true in place. Slot 15 equal to 2 marks every weapon
     * purchased, which needs itemPurchased allocated first. Slot 18 equal to 2 fills extraData[2]
     * to the frame-9 width when a player exists.
     */
    private void loadSettings() {
        if (GameCanvas.getPrimaryInt(15) == 2) {
            for (int i = 0; i < itemPurchased.length; i++) itemPurchased[i] = 1;
        }
        if (GameCanvas.getPrimaryInt(16) == 1) {
            hasLoadedSave = true;
        }
        if (GameCanvas.getPrimaryInt(18) == 2) {
            if (this.player != null) {
                this.player.extraData[2] = (short) this.bulletSprite.getWidth(9);
            }
            hasLevelUnlock = true;
        }
        lives = GameCanvas.getPrimaryInt(14);
        savedSlot15 = GameCanvas.getPrimaryInt(15);
        gems = GameCanvas.getPrimaryInt(16);
        medkitCount = GameCanvas.getPrimaryInt(17);
        energyPurchases = GameCanvas.getPrimaryInt(18);
        credits = GameCanvas.getPrimaryInt(19);
    }

}
