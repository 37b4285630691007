import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two instance initializer blocks fill every lookup table and layout value, in the order they
 * appear, before the constructor body runs.
 */
public final class ResultScreen implements Screen, SpriteConfig, Tickable {
    public GameConfig world;
    public AudioPlayer spriteGroups;
    public Sprite player;
    /**
     * These take the GameCanvas values once, when this class is initialised.
     */
    public static final int screenLeft = GameCanvas.screenLeft;
    public static final int screenTop = GameCanvas.screenTop;
    public static final int screenWidth = GameCanvas.CANVAS_W;
    public static final int screenHeight = GameCanvas.CANVAS_H;
    public boolean cameraFollow = false;
    public int level;
    public int bestLevel;
    public UiAtlas hudAtlas;
    public UiAtlas enemySprite;
    public UiAtlas digitAtlas;
    public UiAtlas weaponIcons;
    public UiAtlas panelAtlas;
    public UiAtlas portraitAtlas;
    private Widget endingText;
    public Widget weaponOfferText;
    public Widget shopResultText;
    public Widget messageBox;
    private Widget talkText;
    public String[] talkLines;
    private short introStep;
    private int talkPage;
    public static boolean showStageTitle;
    public static int lastStage;
    public static boolean scrollLocked;

    public int[][][] actionTable;
    /**
     * Because it is final, it must be assigned exactly once, in the initializer below, and nothing
     * else may reassign it. Its rows can still be written.
     */
    public final int[][][] stateTable;
    private boolean stageCleared;
    private int unlockedLevel;
    public static int money = 0;
    public static int lastMoveX;
    public static boolean paused;
    private boolean playerHurt;
    private static boolean bombActive;
    private int currentGunType;
    public int boundLeft;
    public int boundTop;
    public int boundRight;
    public int boundBottom;
    public int boundHalfWidth;
    public int hitOffsetY;
    public static boolean autoFireOn;
    public int stepDistX;
    public int stepDistY;

    public int[][] bulletOffsets;
    public int[][][] enemyPaths;
    public int[][] pathTable;
    public int[][] fallTable;
    public static int bossShotQuadrant;
    public static boolean edgeClamped;
    public static int burstStep;
    private static int reviveCount;
    private static boolean canReviveWithItem;

    // 每把武器：{武器售价, 子弹单价}
    private int[][] weaponPrices;
    private String[][] weaponDescriptions;

    private static int choice;
    private String[] menuTexts;
    private static int dialogState;

    /**
     * This is static, so every instance shares it and a new ResultScreen does not reset it. Entry
     * 0 starts at 1, which marks the first weapon as owned from the start.
     */
    private static int[] itemPurchased = {1, 0, 0, 0, 0, 0};
    private String[] weaponFeatures;
    private static int shopTab;
    private static int weaponRow;

    private int margin;
    private int marginY;
    private int panelHeight;
    private int bottomHeight;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int tabWidth;
    private int tabHeight;
    private int itemGapY;
    private int itemInsetX;
    private int itemGapX;

    private int itemX;
    private int itemY;

    private int itemColumnStep;
    private int itemRowStep;
    private int itemIconWidth;
    private int buttonGap;
    private static int menuRow;

    private String[][] cheatItems;
    private int buttonSpacing;
    public int hudLeftX;
    public int hudLeftY;
    public int hudLeftWidth;
    public int hudLeftHeight;
    public int hudRightX;
    public int hudRightY;
    public int hudRightWidth;
    public int hudRightHeight;
    public int hudBadgeWidth;
    public int hudBadgeHeight;
    public int hudTop;
    public int hudMeterX;
    public int hudMeterY;
    public int hudMeterStep;
    public int hudEnergyX;
    public int hudEnergyY;
    public int hudAmmoX;
    public int hudAmmoY;

    public int hudBadgeX;
    public int hudRow2Y;
    public int hudRow3Y;
    public int hudRowHeight;
    public int fullEnergy;
    public int maxEnergy;
    public static int drawFrames;

    private boolean showHealthBlink;
    private boolean showEnergyBlink;
    private boolean showBadgeBlink;
    private boolean showAmmoBlink;
    private int cachedScore;

    private int onesDigit;
    private int tensDigit;
    private int hundredsDigit;
    private int thousandsDigit;
    private int tenThousandsDigit;
    private int hundredThousandsDigit;
    private int millionsDigit;
    private int tenMillionsDigit;
    private int hundredMillionsDigit;
    public static boolean hasLoadedSave;
    public static boolean hasLevelUnlock;
    public static int lives;
    public static int savedSlot15;
    public static int gems;
    public static int keys;
    public static int energyPurchases;
    public static int credits;
    public static String itemName;
    public static String payPassword;
    public static Widget messagePopup;
    public static boolean isGameOver;
    private String[] itemNames;

    {
        // Only slots 12 to 18 of the 55 are filled, and each of their rows holds three ints. Every
        // other slot stays null, so a lookup outside 12 to 18 must be guarded or it throws.
        int[][][] actions = new int[spriteNames.length][][];

        int[][] actions12 = new int[12][];
        actions12[0] = new int[]{13, 0, 0};
        actions12[1] = new int[]{13, 0, 0};
        actions12[2] = new int[]{13, 0, 0};
        actions12[3] = new int[]{13, 0, 0};
        actions12[4] = new int[]{12, 0, 0};
        actions12[5] = new int[]{12, 0, 0};
        actions12[6] = new int[]{12, 0, 0};
        actions12[7] = new int[]{12, 0, 0};
        actions12[8] = new int[]{13, 0, 0};
        actions12[9] = new int[]{12, 0, 0};
        actions12[10] = new int[]{12, 0, 0};
        actions12[11] = new int[]{12, 0, 0};
        actions[12] = actions12;

        int[][] actions13 = new int[6][];
        actions13[0] = new int[]{13, 0, 0};
        actions13[1] = new int[]{13, 0, 0};
        actions13[2] = new int[]{12, 0, 0};
        actions13[3] = new int[]{12, 0, 0};
        actions13[4] = new int[]{12, 0, 0};
        actions13[5] = new int[]{13, 0, 0};
        actions[13] = actions13;

        int[][] actions14 = new int[4][];
        actions14[0] = new int[]{13, 0, 0};
        actions14[1] = new int[]{12, 0, 0};
        actions14[2] = new int[]{12, 0, 0};
        actions14[3] = new int[]{13, 0, 0};
        actions[14] = actions14;

        int[][] actions15 = new int[6][];
        actions15[0] = new int[]{13, 0, 0};
        actions15[1] = new int[]{13, 0, 0};
        actions15[2] = new int[]{13, 0, 0};
        actions15[3] = new int[]{12, 0, 0};
        actions15[4] = new int[]{12, 0, 0};
        actions15[5] = new int[]{13, 0, 0};
        actions[15] = actions15;

        int[][] actions16 = new int[6][];
        actions16[0] = new int[]{13, 0, 0};
        actions16[1] = new int[]{13, 0, 0};
        actions16[2] = new int[]{12, 0, 0};
        actions16[3] = new int[]{12, 0, 0};
        actions16[4] = new int[]{12, 0, 0};
        actions16[5] = new int[]{13, 0, 0};
        actions[16] = actions16;

        int[][] actions17 = new int[6][];
        actions17[0] = new int[]{13, 0, 0};
        actions17[1] = new int[]{13, 0, 0};
        actions17[2] = new int[]{12, 0, 0};
        actions17[3] = new int[]{12, 0, 0};
        actions17[4] = new int[]{12, 0, 0};
        actions17[5] = new int[]{13, 0, 0};
        actions[17] = actions17;

        int[][] actions18 = new int[4][];
        actions18[0] = new int[]{13, 0, 0};
        actions18[1] = new int[]{12, 0, 0};
        actions18[2] = new int[]{12, 0, 0};
        actions18[3] = new int[]{13, 0, 0};
        actions[18] = actions18;
        actionTable = actions;

        // This runs parallel to actionTable. The same slots 12 to 18 are filled, with the same row
        // counts (12, 6, 4, 6, 6, 6, 4), so one pair of indices addresses both tables. Each row is
        // either {4} or {3, n} with n from 0 to 3.
        int[][][] states = new int[spriteNames.length][][];

        int[][] states12 = new int[12][];
        states12[0] = new int[]{4};
        states12[1] = new int[]{4};
        states12[2] = new int[]{4};
        states12[3] = new int[]{4};
        states12[4] = new int[]{3, 1};
        states12[5] = new int[]{3, 2};
        states12[6] = new int[]{3, 3};
        states12[7] = new int[]{3, 0};
        states12[8] = new int[]{4};
        states12[9] = new int[]{3, 0};
        states12[10] = new int[]{3, 0};
        states12[11] = new int[]{4};
        states[12] = states12;

        int[][] states13 = new int[6][];
        states13[0] = new int[]{4};
        states13[1] = new int[]{4};
        states13[2] = new int[]{4};
        states13[3] = new int[]{4};
        states13[4] = new int[]{4};
        states13[5] = new int[]{4};
        states[13] = states13;

        int[][] states14 = new int[4][];
        states14[0] = new int[]{4};
        states14[1] = new int[]{3, 0};
        states14[2] = new int[]{3, 0};
        states14[3] = new int[]{4};
        states[14] = states14;

        int[][] states15 = new int[6][];
        states15[0] = new int[]{4};
        states15[1] = new int[]{4};
        states15[2] = new int[]{3, 1};
        states15[3] = new int[]{3, 1};
        states15[4] = new int[]{3, 1};
        states15[5] = new int[]{4};
        states[15] = states15;

        int[][] states16 = new int[6][];
        states16[0] = new int[]{4};
        states16[1] = new int[]{4};
        states16[2] = new int[]{3, 1};
        states16[3] = new int[]{3, 1};
        states16[4] = new int[]{3, 1};
        states16[5] = new int[]{4};
        states[16] = states16;

        int[][] states17 = new int[6][];
        states17[0] = new int[]{4};
        states17[1] = new int[]{4};
        states17[2] = new int[]{3, 1};
        states17[3] = new int[]{3, 1};
        states17[4] = new int[]{3, 1};
        states17[5] = new int[]{4};
        states[17] = states17;

        int[][] states18 = new int[4][];
        states18[0] = new int[]{4};
        states18[1] = new int[]{3, 0};
        states18[2] = new int[]{3, 0};
        states18[3] = new int[]{4};
        states[18] = states18;

        stateTable = states;
        boundLeft = 0;
        boundTop = 0;
        boundRight = 0;
        boundBottom = 0;
        boundHalfWidth = 0;
        hitOffsetY = 0;
    }

    {
        // Entries 0 to 6 sweep a half circle from (-6,0) through (0,6) to (6,0), each step about 6
        // long; for example (-5,3) has a length near 5.8. Entries 7 to 13 repeat 0 to 6, and 14 to
        // 16 repeat 2 to 4.
        int[][] offsets = new int[17][];
        offsets[0] = new int[]{-6, 0};
        offsets[1] = new int[]{-5, 3};
        offsets[2] = new int[]{-3, 5};
        offsets[3] = new int[]{0, 6};
        offsets[4] = new int[]{3, 5};
        offsets[5] = new int[]{5, 3};
        offsets[6] = new int[]{6, 0};
        offsets[7] = new int[]{-6, 0};
        offsets[8] = new int[]{-5, 3};
        offsets[9] = new int[]{-3, 5};
        offsets[10] = new int[]{0, 6};
        offsets[11] = new int[]{3, 5};
        offsets[12] = new int[]{5, 3};
        offsets[13] = new int[]{6, 0};
        offsets[14] = new int[]{-3, 5};
        offsets[15] = new int[]{0, 6};
        offsets[16] = new int[]{3, 5};
        bulletOffsets = offsets;

        // These are four quarter arcs. Each path ends on the vector the next one starts with, and
        // path 3 ends where path 0 starts, so taking them in order 0, 1, 2, 3 closes a loop.
        int[][][] paths = new int[4][][];

        int[][] path0 = new int[4][];
        path0[0] = new int[]{-6, 0};
        path0[1] = new int[]{-5, 3};
        path0[2] = new int[]{-3, 5};
        path0[3] = new int[]{0, 6};
        paths[0] = path0;

        int[][] path1 = new int[4][];
        path1[0] = new int[]{0, 6};
        path1[1] = new int[]{3, 5};
        path1[2] = new int[]{5, 3};
        path1[3] = new int[]{6, 0};
        paths[1] = path1;

        int[][] path2 = new int[4][];
        path2[0] = new int[]{6, 0};
        path2[1] = new int[]{5, -3};
        path2[2] = new int[]{3, -5};
        path2[3] = new int[]{0, -6};
        paths[2] = path2;

        int[][] path3 = new int[4][];
        path3[0] = new int[]{0, -6};
        path3[1] = new int[]{-3, -5};
        path3[2] = new int[]{-5, -3};
        path3[3] = new int[]{-6, 0};
        paths[3] = path3;
        enemyPaths = paths;

        // Rows 6 to 8 mirror rows 0 to 2 in x. Rows 3 to 5 are the middle three of the fan.
        int[][] pathRows = new int[9][];
        pathRows[0] = new int[]{-5, 2};
        pathRows[1] = new int[]{-4, 4};
        pathRows[2] = new int[]{-2, 5};
        pathRows[3] = new int[]{-3, 5};
        pathRows[4] = new int[]{0, 6};
        pathRows[5] = new int[]{3, 5};
        pathRows[6] = new int[]{5, 2};
        pathRows[7] = new int[]{4, 4};
        pathRows[8] = new int[]{2, 5};
        pathTable = pathRows;

        // This is a five-way fan, symmetric in x, and every row has a positive y.
        int[][] fallRows = new int[5][];
        fallRows[0] = new int[]{-6, 4};
        fallRows[1] = new int[]{-3, 5};
        fallRows[2] = new int[]{0, 6};
        fallRows[3] = new int[]{3, 5};
        fallRows[4] = new int[]{6, 4};
        fallTable = fallRows;

        // The row index is the weapon index shared with weaponDescriptions, weaponFeatures and
        // itemPurchased. All four must keep six entries in the same order.
        weaponPrices = new int[][]{{1000, 10}, {4000, 20}, {2000, 30}, {18000, 40}, {11000, 50}, {9000, 60}};

        // This text is built from weaponPrices when this block runs, so weaponPrices must be
        // assigned first. Later price changes do not reach it. Row 0 writes its bullet price as a
        // literal, and the 2000 maximum is a literal in every row.
        weaponDescriptions = new String[][]{{"沙鹰", "沙鹰：子弹价格10"}, {"散射枪:范围大，但威力低。售价" + weaponPrices[1][0] + "，快来拥有这支强大的武器吧。", "散射枪：子弹价格" + weaponPrices[1][1] + "每发，最大购买数量" + 2000 + ""}, {"火神炮:射速高，火力强劲。售价" + weaponPrices[2][0] + "，快来拥有这支强大的武器吧。", "火神炮：子弹价格" + weaponPrices[2][1] + "每发，最大购买数量" + 2000 + ""}, {"火箭筒:威力大，范围远。售价" + weaponPrices[3][0] + "，快来拥有这支强大的武器吧。", "火箭筒：子弹价格" + weaponPrices[3][1] + "每发，最大购买数量" + 2000 + ""}, {"镭射枪:威力大，有穿透力。售价" + weaponPrices[4][0] + "，快来拥有这支强大的武器吧。", "镭射枪：子弹价格" + weaponPrices[4][1] + "每发，最大购买数量" + 2000 + ""}, {"喷火器:持续的火焰攻击。售价" + weaponPrices[5][0] + "，快来拥有这支强大的武器吧。", "喷火器：子弹价格" + weaponPrices[5][1] + "每发，最大购买数量" + 2000 + ""}};

        // The index order is fixed: 0 weapon bought, 1 bullets bought, 2 not enough money, 3
        // bullets already full, 4 weapon already owned.
        menuTexts = new String[]{"恭喜你购买武器成功，快去体验这把武器的强大威力吧！", "恭喜你购买子弹成功", "金额不足，购买失败。", "子弹数量已满，不需要购买。", "已经购买过此武器"};

        weaponFeatures = new String[]{"无限子弹，威力小", "范围大，但威力低", "射速高，火力强劲", "威力大，范围远", "威力大，有穿透力", "持续的火焰攻击"};

        margin = 15;
        marginY = 30;
        panelHeight = 180;
        bottomHeight = 30;

        // These five entries follow the order of the first five in itemNames.
        cheatItems = new String[][]{{"获得金钱", "点击获得100000金钱"}, {"获得所有武器", "开启所有武器"}, {"不死之身", "成为无敌战士"}, {"无限弹药", "点击获得无限弹药"}, {"无限能量", "点击获得无限能量"}};

        buttonSpacing = 25;

        hudLeftX = 27;
        hudLeftY = 18;
        hudLeftWidth = 46;
        hudLeftHeight = 11;
        hudRightX = 22;
        hudRightY = 38;
        hudRightWidth = 60;
        hudRightHeight = 8;
        hudBadgeWidth = 101;
        hudBadgeHeight = 13;

        // Only maxEnergy is set here; fullEnergy keeps its default of 0.
        maxEnergy = 240;

        onesDigit = 0;
        tensDigit = 0;
        hundredsDigit = 0;
        thousandsDigit = 0;
        tenThousandsDigit = 0;
        hundredThousandsDigit = 0;
        millionsDigit = 0;
        tenMillionsDigit = 0;
        hundredMillionsDigit = 0;

        // There are six entries; the first five follow the same order as cheatItems, and the sixth
        // has no counterpart there.
        itemNames = new String[]{"获赠10000游戏币，资费2元，需发送短信1条，2元/条（不含通信费）。", "获赠所有武器，资费4元，需发送短信2条，2元/条（不含通信费）", "开通无限生命，资费2元，需发送短信1条，2元/条（不含通信费）。", "开通无限弹药，资费2元，需发送短信1条，2元/条（不含通信费）。", "开通无限能量，资费4元，需发送短信2条，2元/条（不含通信费）。", "激活正版，更多精彩等你体验。资费4元，需发送短信2条，2元/条（不含通信费）。"};
    }

    /**
     * The body is empty because all setup happens in the instance initializers above, which run
     * first.
     */
    public ResultScreen() {
    }

    /**
     * Returns true when the object lies in the view widened by 15 horizontally and 5 vertically,
     * whether or not it fired. Spawning and removal happen only when active is true.
     */
    private boolean handleObjectTrigger(int idx, boolean active) {
		//对象位于视野范围（含边距）内时才触发
        if (GameConfig.objects[idx].x >= GameConfig.originX - 15
                && GameConfig.objects[idx].x <= GameConfig.originX + GameConfig.viewWidth + 15
                && GameConfig.objects[idx].y >= GameConfig.originY - 5
                && GameConfig.objects[idx].y <= GameConfig.originY + GameConfig.viewHeight + 5) {
            if (active) {
                if (GameConfig.objects[idx].name.equals("wuzhuangzhanshi")) {
                    // For these actors, kind 8 maps to 0 and the value comes from argA. The props
                    // further down invert this (kind 8 gives 1) and pass argB.
                    spawnEnemy(12, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);
                } else if (GameConfig.objects[idx].name.equals("jeep")) {
                    spawnEnemy(13, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("boss1")) {
                    spawnEnemy(15, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("boss2")) {
                    spawnEnemy(16, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("boss3")) {
                    spawnEnemy(17, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("boss4")) {
                    spawnEnemy(18, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("spider")) {
                    spawnEnemy(14, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);
                } else if (GameConfig.objects[idx].name.equals("tong")) {
                    spawnProp(19, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan1")) {
                    spawnProp(20, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan2")) {
                    spawnProp(21, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan3")) {
                    spawnProp(22, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan4")) {
                    spawnProp(23, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan5")) {
                    spawnProp(24, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan6")) {
                    spawnProp(25, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan7")) {
                    spawnProp(26, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan8")) {
                    spawnProp(27, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan9")) {
                    spawnProp(28, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan10")) {
                    spawnProp(29, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan11")) {
                    spawnProp(30, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan12")) {
                    spawnProp(31, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("house")) {
                    spawnProp(32, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("stop")) {
                    spawnObject(49, GameConfig.objects[idx].x, GameConfig.objects[idx].y, (byte) 2, GameConfig.objects[idx].argB);
                } else if (GameConfig.objects[idx].name.equals("stopscreen")) {
                    spawnObject(50, GameConfig.objects[idx].x, GameConfig.objects[idx].y, (byte) 2, GameConfig.objects[idx].argB);
                } else if (GameConfig.objects[idx].name.equals("stage")) {
                    spawnObject(51, GameConfig.objects[idx].x, GameConfig.objects[idx].y, (byte) 2, GameConfig.objects[idx].argB);
				}
                else if (GameConfig.objects[idx].name.equals("dailog")) {
                    startTalk(GameConfig.objects[idx].x, GameConfig.objects[idx].y, (byte) GameConfig.objects[idx].argA);
                }
                // Removal happens whenever active is true, even if the name matched none of the
                // branches above, so each map object fires at most once.
                GameConfig.objects = GameConfig.resizeObjectArray(GameConfig.objects, idx, -1);
            }
            return true;
        }
        return false;
    }


    private void processAllObjects() {
        // Walks from the end because handleObjectTrigger removes the entry it visits; going
        // downward keeps every lower, still unvisited index in place.
        for (int idx = GameConfig.objects.length - 1; idx >= 0; idx--) {
            handleObjectTrigger(idx, true);
        }
    }//遍历所有地图对象，触发视野内的对象并将其从数组中移除


    /**
     * Clears hotspots and unpauses, then builds what the current GameCanvas.screenState needs.
     */
    public final void onStateChange() {
        GameCanvas.clearHotspots();
        GameCanvas.isPaused = false;

        switch (GameCanvas.screenState) {
			case 0:
                 // Only state 0 drops GameCanvas.panelAtlas; state 3 rebuilds the game screen and
                 // keeps it.
                 if (GameCanvas.panelAtlas != null) {
                    GameCanvas.panelAtlas.release();
                    GameCanvas.panelAtlas = null;
                }
                releaseUiPanels();
                
                initGameScreen();

                break;

            case 1:

                break;
			case 2:
                // Width is CANVAS_W minus both margins and 8; with CANVAS_W 240 and margin
                // 10 it is 212.
                messageBox = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight - 10, -44032, -1, 0, 0);
            	break;

            case 3:

            	releaseUiPanels();
                initGameScreen();
                break;
			case 4:
            	break;
			case 5:
            	break;
            case 6:
            	releaseUiPanels();
                endingText = new Widget(2, screenWidth, screenHeight, 0xffffffff, 0xffff0000, 0, 0);
                endingText.setText(PakLoader.decodeText(PakLoader.loadEntry("/talk.pak",17)));
            	break;
			case 7:

            	GameConfig.moveActive = false;
                GameConfig.actionActive = false;
                // Restarts introStep whenever state 7 is entered.
                introStep = 0;
                talkText = new Widget(1, screenWidth-8, 42, -1, 0xffff0000, 0, 0);
                talkText.delay=8;

            	break;
            case 9:
                weaponOfferText = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight - 10, -44032, -1, 0, 0);
            	break;
            case 10:
                shopResultText = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight - 10, -44032, -1, 0, 0);
            	break;
			case 11:
                shopResultText = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight - 10, -44032, -1, 0, 0);
            	break;

            case 19:
            	break;
            default:
                break;
        }

    }//状态机，按当前游戏状态加载资源


    private final void loadSceneResources(int levelIndex) {
        Sprite.loadSprites(levelIndex);
        try {

            // The current loadingSpriteSet's images are kept; every other slot is cleared before the
            // level's sets are loaded.
            for (int j = GameCanvas.spriteFrames.length - 1; j >= 0; j--) {
                if (j == GameCanvas.loadingSpriteSet) {
                    continue;
                }

                GameCanvas.spriteFrames[j] = null;
            }//保留主角精灵，其余清空

            for (int k = 0; k < SpriteConfig.levelSpriteIndices[levelIndex].length; k++) {
                // The kept set is skipped so it is not loaded twice.
                if (SpriteConfig.levelSpriteIndices[levelIndex][k] != GameCanvas.loadingSpriteSet) {
                    PakLoader.open(new StringBuffer("/sprite/").append(SpriteConfig.spritePakNames[SpriteConfig.levelSpriteIndices[levelIndex][k]]).append(".pak").toString());
                    // Sized from the entries of the pak just opened; each pak is closed before the
                    // next one is opened.
                    GameCanvas.spriteFrames[SpriteConfig.levelSpriteIndices[levelIndex][k]] = new Image[PakLoader.entries.length];
                    new StringBuffer("\u8bfb\u53d6\u9700\u8981\u7cbe\u7075 :   /").append(SpriteConfig.spritePakNames[SpriteConfig.levelSpriteIndices[levelIndex][k]])
                            .append(".pak").toString();
                    
                    for (int n = 0; n < PakLoader.entries.length; n++) {
                        GameCanvas.spriteFrames[SpriteConfig.levelSpriteIndices[levelIndex][k]][n] = PakLoader.loadImage(n);
                    }
                    
                    PakLoader.close();
                }
            }
            PakLoader.progress += 10;
            PakLoader.open(new StringBuffer("/scene/").append(Tickable.sceneNames[levelIndex]).toString());
            world.mapRes = new Image[PakLoader.entries.length];
            for (int l = 0; l < world.mapRes.length; l++) {
                world.mapRes[l] = PakLoader.loadImage(l);
            }
            PakLoader.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.gc();

    }//加载关卡所需精灵与地图图片


    private final void initGameScreen() {
        if (this.world != null) {
            this.world.reset();
        }
        PakLoader.progress += 2;

        this.stageCleared = false;

        // Secondary slot 1 is the level index used to build GameConfig and to pick sprites and
        // scene; slot 0 goes to bestLevel.
        level = GameCanvas.getLevelInt(1);
        bestLevel = GameCanvas.getLevelInt(0);
        showStageTitle = true;
        lastStage = level;
        PakLoader.progress += 10;


        // Atlases load only when null, so releaseUiPanels must run first to force a reload. All
        // four come from one open rungameui.pak by fixed entry ranges 0-10, 11-21, 22-31 and
        // 32-37, and the pak is closed only after the last.
        if (hudAtlas == null) {
            PakLoader.open("/rungameui.pak");
            hudAtlas = new UiAtlas();
            for (int i = 0; i <= 10; i++) {
                hudAtlas.addFrame(PakLoader.loadImage(i));
            }

            enemySprite = new UiAtlas();
            for (int i = 11; i <= 21; i++) {
                enemySprite.addFrame(PakLoader.loadImage(i));
            }

            PakLoader.progress += 20;
            GameCanvas.beginLoading();

            digitAtlas = new UiAtlas();
            for (int i = 22; i <= 31; i++) {
                digitAtlas.addFrame(PakLoader.loadImage(i));
            }
            weaponIcons = new UiAtlas();
            for (int i = 32; i <= 37; i++) {
                weaponIcons.addFrame(PakLoader.loadImage(i));
            }
            PakLoader.close();
        }

        if (portraitAtlas == null) {
            PakLoader.open("/talk.pak");
            portraitAtlas = new UiAtlas();
            for (int i = 0; i <= 1; i++) {
            	portraitAtlas.addFrame(PakLoader.loadImage(i));
            }
            PakLoader.close();
        }

        PakLoader.progress += 20;

        if (panelAtlas == null) {

            PakLoader.open("/kuangui.pak");

            panelAtlas = new UiAtlas();
            for (int i = 0; i <= 11; i++) {

            	panelAtlas.addFrame(PakLoader.loadImage(i));

            }
            PakLoader.close();
		}

        if (this.world != null) {
            this.world = null;
        }
        try {
            this.world = new GameConfig(level);

        } catch (Exception exception1) {

        }
        loadSceneResources(level);
        PakLoader.progress += 10;
        this.spriteGroups = new AudioPlayer();
        this.world.setSize(GameCanvas.CANVAS_W, GameCanvas.CANVAS_H);


        for (int k = GameConfig.objects.length - 1; k >= 0; k--) {
            if (GameConfig.objects[k].name.equals("player")) {
                spawnPlayer(0, GameConfig.objects[k].x, GameConfig.objects[k].y, (byte) 2);//按玩家初始位置创建玩家

                if (this.player != null) {

                    if (GameCanvas.getSaveGameByte(4) == 0) {
                        autoFireOn = true;
                        currentGunType = GameCanvas.getSaveGameInt(30);
                        this.player.auxValue += 3;
                        // Sequences come in blocks of 12 per gun type; gun type 2 with auxValue 3
                        // gives sequence 27.
                        this.player.setSequence((this.currentGunType * 12) + this.player.auxValue, 0);
                    } else {
                        autoFireOn = false;
                        this.currentGunType = GameCanvas.getSaveGameInt(30);
                        this.player.setSequence(this.currentGunType * 12, 0);
                    }
                }
            }
        }
        loadProgress();
        loadSettings();
        prepareLevel();
        PakLoader.progress += 5;

        reviveCount = 0;

        // Needs player to be non-null here, which spawnPlayer above provides when the map has a
        // "player" object.
        this.world.follow(this.player.posX, this.player.posY, 100,100);
        // Progress is forced to 100 here whatever the earlier increments added up to.
        PakLoader.progress = 100;
    }


    private void prepareLevel() {
        layoutHud();
        layoutMenu();
    }


    /**
     * Nulls each atlas so that initGameScreen reloads it next time.
     */
    private final void releaseUiPanels() {
        if (hudAtlas != null) {
            hudAtlas.release();
            hudAtlas = null;
        }
        if (enemySprite != null) {
            enemySprite.release();
            enemySprite = null;
        }
        if (digitAtlas != null) {
            digitAtlas.release();
            digitAtlas = null;
        }
        if (weaponIcons != null) {
            weaponIcons.release();
            weaponIcons = null;
        }
        if (panelAtlas != null) {
            panelAtlas.release();
            panelAtlas = null;
        }

        if (portraitAtlas != null) {
        	portraitAtlas.release();
        	portraitAtlas = null;
        }
        if(talkText!=null){
        talkText.dispose();}

        System.gc();
    }


    private final void updateCamera() {
        if (this.player != null) {
            if (ResultScreen.scrollLocked) {
                // While a boss is present, the vertical target stays at the view centre, so only x
                // follows the player.
                this.world.follow(this.player.posX, GameConfig.originY + (GameConfig.viewHeight / 2), 25, 100);


                // Leaves scrollLocked true only if some sprite in layer 5 has spriteSet 13. Each
                // non-matching sprite sets it false, but the first match sets it true and stops
                // the scan.
                int n = AudioPlayer.groups[5].length;
                while (--n >= 0) {
                    if (AudioPlayer.groups[5][n].spriteSet == 13) {
                        ResultScreen.scrollLocked = true;
                        break;
                    }
                    ResultScreen.scrollLocked = false;
                }
                // An empty layer skips the loop entirely, so the flag is cleared here instead.
                if (AudioPlayer.groups[5].length <= 0) {
                    ResultScreen.scrollLocked = false;
                }
            } else if (this.player.posY - GameConfig.originY < (GameConfig.viewHeight * 7) / 8) {
                this.world.follow(this.player.posX, this.player.posY - ((GameConfig.viewHeight * 3) / 8), 25, 25);
            } else {
                this.world.follow(this.player.posX, GameConfig.originY + (GameConfig.viewHeight / 2), 25, 100);
            }
          // Object triggers run after the follow call on each update, and only while a player
          // exists.
          processAllObjects();
       }
    }//镜头跟随玩家


    /**
     * Starts action actionId on obj from frame 0 and applies that action's movement row; always
     * returns true.
     */
    private final boolean applyActionFlags(Sprite obj, int actionId, int dir, int dirY) {
        obj.frameIndex = 0;
        obj.setSequence(actionId, 0);

        int[] segments;
        int n = 1;
        // The action row holds flags at [0], then one value per set flag among 2/4 and 8, read in
        // order through n. With flags 2|8 and row {10, 3, 5}, deltaX is ±3 by facing and
        // deltaY is dirY*5.
        if (PakLoader.hasFlag((segments = this.actionTable[obj.spriteSet][actionId])[0], 1)) {
            this.bounceOffWall(obj, dir);
        }
        if (PakLoader.hasFlag(segments[0], 2)) {
            obj.deltaX = (obj.flipState == 0 ? 1 : -1) * segments[n++];
        } else if (PakLoader.hasFlag(segments[0], 4)) {
            obj.deltaX = dir * segments[n++];
        }

        if (PakLoader.hasFlag(segments[0], 8)) {
            obj.deltaY = dirY * segments[n++];
        }
        // Flag 16 reads segments[n] without advancing n and overwrites any deltaY set by flag
        // 8.
        if (PakLoader.hasFlag(segments[0], 16)) {
            obj.deltaY = segments[n];
        }
        return true;
    }

    /**
     * Runs obj's state row: it may chain to a new action, then steps frames.
     */
    private final void applySpriteFlags(Sprite obj, int dir, int dirY) {
        int[] segments;
        // The state row holds flags at [0] and the next action id at [1]. Flag 1 chains to that
        // action on the last frame. Flag 16 chains on frame 0 and is checked only when flag 1 is
        // absent.
        if (PakLoader.hasFlag((segments = this.stateTable[obj.spriteSet][obj.sequence])[0], 1)) {
            if (obj.frameIndex == obj.frames.length - 1) {
                this.applyActionFlags(obj, segments[1], dir, dirY);
            }
        } else if (PakLoader.hasFlag(segments[0], 16) && obj.frameIndex == 0) {
            this.applyActionFlags(obj, segments[1], dir, dirY);
        }

        // These frame steps use the row fetched before any chain above. After applyActionFlags
        // resets frameIndex to 0, they move the new sequence by the old row's flags.
        if (PakLoader.hasFlag(segments[0], 2)) {
            obj.advanceFrame();
        }
        if (PakLoader.hasFlag(segments[0], 4)) {
            obj.cycleFrame();
        }
    }

    /**
     * 游戏逻辑更新入口
     */
    public final void update() {
        if ((GameCanvas.screenState == 0 || GameCanvas.screenState == 3) && !GameCanvas.isResume) {
            SoundManager.stop();
            SoundManager.play(1);
            showStageTitle = false;
            GameCanvas.setPendingArgAndSwitch(1);
        }
        if (!GameCanvas.isPaused) {
            if (GameCanvas.menu == null) {
                if (PakLoader.ticks % 30 == 0 && GameCanvas.getSaveGameByte(5) == 1) {
                    SoundManager.play(1);
                }
                switch (GameCanvas.screenState) {
                    case 1:
                        // 菜单键：打开暂停菜单
                        if (GameCanvas.isKeyHit(65536) || GameCanvas.hasHotspotOfKind(Hotspot.CONFIRM)) {
                            GameCanvas.openMenu(2, 0, 0);
                            // 保存当前武器数据
                            GameCanvas.setSaveGameInt(30, currentGunType);
                            GameConfig.moveActive = false;
                            GameConfig.actionActive = false;
                            return;
                        } else if (GameCanvas.isKeyHit(131072) || GameCanvas.hasHotspotOfKind(Hotspot.CANCEL)) {
                            // 进入商店
                            GameCanvas.setPendingArg(8);
                        }
                        if (!paused) {
                            updateCamera();
                        }
                        if (cameraFollow && level == 1 && GameCanvas.getSaveGameInt(19) < 2) {
                            messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                            isGameOver = true;
                            purchaseItem(5);
                        }
                        // 检查关卡结束
                        checkStageEnd();
                        updateScene();
                        break;
                    case 2:
                        if (money < (reviveCount + 1) * 1000 && reviveCount <= 9) {
                            if (cameraFollow) {
                                messageBox.setText("金钱不足，不能复活。是否要购买金钱");
                                if (choice == 0) {
                                    if (GameCanvas.isKeyHit(262176)) {
                                        messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                                        canReviveWithItem = true;
                                        purchaseItem(0);
                                    }
                                } else if (GameCanvas.isKeyHit(262176)) {
                                    GameCanvas.switchScreen(2);
                                    SoundManager.stop();
                                    SoundManager.play(0);
                                }
                            } else {
                                messageBox.setText("金钱不足，不能复活。");
                                if (GameCanvas.isKeyHit(262176)) {
                                    GameCanvas.switchScreen(2);
                                    SoundManager.stop();
                                    SoundManager.play(0);
                                }
                            }
                        } else if (reviveCount > 9) {
                            messageBox.setText("已经到达最大复活次数，不能复活。");
                            if (GameCanvas.isKeyHit(262176)) {
                                GameCanvas.switchScreen(2);
                                SoundManager.stop();
                                SoundManager.play(0);
                            }
                        } else {
                            messageBox.setText(new StringBuffer("复活人物，扣除").append((reviveCount + 1) * 1000).append("金钱。").toString());
                            if (choice == 0) {
                                if (GameCanvas.isKeyHit(262176)) {
                                    money -= (reviveCount + 1) * 1000;
                                    reviveCount++;
                                    GameCanvas.setPendingArg(1);
                                    GameCanvas.setSaveGameInt(31, money);
                                    GameCanvas.saveData(0);
                                    spawnPlayer(0, player.posX, player.posY, (byte) 2);
                                    currentGunType = GameCanvas.getSaveGameInt(30);
                                    player.auxValue += 3;
                                    player.setSequence(currentGunType * 12 + player.auxValue, 0);
                                }
                            } else if (GameCanvas.isKeyHit(262176)) {
                                GameCanvas.switchScreen(2);
                                SoundManager.stop();
                                SoundManager.play(0);
                                GameCanvas.setSaveGameInt(31, money);
                                GameCanvas.saveData(0);
                            }
                        }
                        if (GameCanvas.isKeyHit(16384)) {
                            choice--;
                        }
                        if (choice < 0) {
                            choice = 1;
                        }
                        if (GameCanvas.isKeyHit(32768)) {
                            choice++;
                        }
                        if (choice > 1) {
                            choice = 0;
                            return;
                        }
                        break;
                    case 5:
                        return;
                    case 6:
                        if (!endingText.isFinished() && !GameCanvas.isKeyHit(262176) && !GameCanvas.isKeyHit(131072) && !GameCanvas.isKeyHit(65536)) {
                            break;
                        }
                        GameCanvas.setPendingArgAndSwitch(20);
                        return;
                    case 7:
                        advanceTalk();
                        break;
                    case 8:
                        if (GameCanvas.isKeyHit(131072) || GameCanvas.hasHotspotOfKind(Hotspot.CANCEL)) {
                            GameCanvas.setPaused(false);

                            GameCanvas.setPendingArg(1);

                        }

                        if (cameraFollow) {
                            if (GameCanvas.isKeyHit(16384)) {
                                shopTab--;
                            }

                            if (shopTab < 0) {
                                shopTab = 1;
                            }

                            if (GameCanvas.isKeyHit(32768)) {
                                shopTab++;
                            }

                            if (shopTab > 1) {
                                shopTab = 0;
                            }
                        } else {
                            shopTab = 0;
                        }

                        if (shopTab == 0) {
                            if (GameCanvas.isKeyHit(4096)) {
                                weaponRow--;
                            }

                            if (weaponRow < 0) {
                                weaponRow = 5;
                            }

                            if (GameCanvas.isKeyHit(8192)) {
                                weaponRow++;
                            }

                            if (weaponRow > 5) {
                                weaponRow = 0;
                            }

                            if (GameCanvas.isKeyHit(262176) && weaponRow != 0) {
                                if (itemPurchased[weaponRow] == 0) {
                                    GameCanvas.setPendingArg(9);
                                } else {
                                    dialogState = 4;
                                    GameCanvas.setPendingArg(10);
                                }
                                return;
                            }
                        } else {
                            if (GameCanvas.isKeyHit(4096)) {
                                menuRow--;
                            }

                            if (menuRow < 0) {
                                menuRow = 4;
                            }

                            if (GameCanvas.isKeyHit(8192)) {
                                menuRow++;
                            }

                            if (menuRow > 4) {
                                menuRow = 0;
                            }

                            if (GameCanvas.isKeyHit(262176)) {
                                // 已购买过的服务只提示，不再购买
                                ownedCheck:
                                {
                                    if (menuRow == 1) {
                                        if (GameCanvas.getSaveGameInt(15) == 2) {
                                            GameCanvas.setPendingArg(18);
                                            messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                                            return;
                                        }
                                    } else if (menuRow == 2) {
                                        if (GameCanvas.getSaveGameInt(16) == 1) {
                                            GameCanvas.setPendingArg(18);
                                            messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                                            return;
                                        }
                                    } else if (menuRow == 3) {
                                        if (GameCanvas.getSaveGameInt(17) == 1) {
                                            GameCanvas.setPendingArg(18);
                                            messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                                            return;
                                        }
                                    } else if (menuRow == 4) {
                                        if (GameCanvas.getSaveGameInt(18) == 2) {
                                            GameCanvas.setPendingArg(18);
                                            messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                                            return;
                                        }
                                    } else {
                                        break ownedCheck;
                                    }
                                }

                                choice = 0;
                                purchaseItem(menuRow);
                            }
                        }
                        break;
                    case 9:
                        if (shopTab == 0) {
                            weaponOfferText.setText(weaponDescriptions[weaponRow][0]);

                            if (GameCanvas.isKeyHit(131072) || GameCanvas.hasHotspotOfKind(Hotspot.CANCEL)) {
                                GameCanvas.setPendingArg(8);
                            }

                            if (GameCanvas.isKeyHit(16384)) {
                                choice--;
                            }

                            if (choice < 0) {
                                choice = 1;
                            }

                            if (GameCanvas.isKeyHit(32768)) {
                                choice++;
                            }

                            if (choice > 1) {
                                choice = 0;
                            }

                            if (choice == 0) {
                                if (GameCanvas.isKeyHit(262176)) {
                                    if (itemPurchased[weaponRow] == 0) {
                                        if (money >= weaponPrices[weaponRow][0]) {
                                            money -= weaponPrices[weaponRow][0];

                                            itemPurchased[weaponRow] = 1;
                                            switch (weaponRow) {
                                                case 1:
                                                    GameCanvas.setSaveGameInt(24, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                case 2:
                                                    GameCanvas.setSaveGameInt(25, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                case 3:
                                                    GameCanvas.setSaveGameInt(26, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                case 4:
                                                    GameCanvas.setSaveGameInt(27, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                case 5:
                                                    GameCanvas.setSaveGameInt(28, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                default:
                                                    break;
                                            }

                                            dialogState = 0;
                                            GameCanvas.setPendingArg(10);
                                        } else {
                                            dialogState = 2;
                                            GameCanvas.setPendingArg(11);
                                        }
                                    } else {
                                        dialogState = 4;
                                        GameCanvas.setPendingArg(10);
                                    }
                                    return;
                                }
                            } else if (GameCanvas.isKeyHit(262176)) {
                                choice = 0;
                                GameCanvas.setPendingArg(8);
                                return;
                            }
                        }

                        return;
                    case 10:
                        shopResultText.setText(menuTexts[dialogState]);

                        if (GameCanvas.isKeyHit(262176) || GameCanvas.isKeyHit(131072) || GameCanvas.hasHotspotOfKind(Hotspot.CANCEL) || GameCanvas.isKeyHit(65536) || GameCanvas.hasHotspotOfKind(Hotspot.CONFIRM)) {
                            GameCanvas.setSaveGameInt(31, money);
                            GameCanvas.saveData(0);
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 11:
                        shopResultText.setText(menuTexts[dialogState]);

                        if (GameCanvas.isKeyHit(262176) || GameCanvas.isKeyHit(131072) || GameCanvas.hasHotspotOfKind(Hotspot.CANCEL) || GameCanvas.isKeyHit(65536) || GameCanvas.hasHotspotOfKind(Hotspot.CONFIRM)) {
                            GameCanvas.setSaveGameInt(31, money);
                            GameCanvas.saveData(0);
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 12:
                        messagePopup.setText("购买成功");
                        if (GameCanvas.isKeyHit(458784)) {
                            if (canReviveWithItem) {
                                canReviveWithItem = false;
                                GameCanvas.setPendingArg(2);
                            } else if (isGameOver) {
                                isGameOver = false;
                                GameCanvas.setPendingArg(1);
                            } else {
                                GameCanvas.setPendingArg(8);
                            }
                        }
                        return;
                    case 13:
                        int response;
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买金钱成功");
                            GameCanvas.isPaused = false;
                            lives++;
                            GameCanvas.setSaveGameInt(14, lives);
                            if (lives < 1) {
                                purchaseItem(0);
                            } else {
                                lives = 0;
                                money += 10000;
                                if (money > 999999999) {
                                    money = 999999999;
                                }
                                GameCanvas.setSaveGameInt(14, lives);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            if (canReviveWithItem) {
                                canReviveWithItem = false;
                                GameCanvas.switchScreen(2);
                            } else {
                                GameCanvas.setPendingArg(8);
                            }
                        }
                        return;
                    case 14:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买武器成功");
                            GameCanvas.isPaused = false;
                            savedSlot15++;
                            GameCanvas.setSaveGameInt(15, savedSlot15);
                            GameCanvas.saveData(0);
                            if (savedSlot15 < 2) {
                                purchaseItem(1);
                            } else {
                                for (int i = 0; i < itemPurchased.length; ++i) {
                                    itemPurchased[i] = 1;
                                }

                                GameCanvas.setSaveGameInt(15, savedSlot15);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 15:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买生命成功");
                            GameCanvas.isPaused = false;
                            gems++;
                            GameCanvas.setSaveGameInt(16, gems);
                            GameCanvas.saveData(0);
                            if (gems < 1) {
                                purchaseItem(2);
                            } else {
                                hasLoadedSave = true;
                                GameCanvas.setSaveGameInt(16, gems);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 16:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买弹药成功");
                            GameCanvas.isPaused = false;
                            keys++;
                            GameCanvas.setSaveGameInt(17, keys);
                            GameCanvas.saveData(0);
                            if (keys < 1) {
                                purchaseItem(3);
                            } else {
                                GameCanvas.setSaveGameInt(17, keys);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 17:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买能量成功");
                            GameCanvas.isPaused = false;
                            energyPurchases++;
                            GameCanvas.setSaveGameInt(18, energyPurchases);
                            GameCanvas.saveData(0);
                            if (energyPurchases < 2) {
                                purchaseItem(4);
                            } else {
                                player.extraData[2] = (short) maxEnergy;
                                hasLevelUnlock = true;
                                GameCanvas.setSaveGameInt(18, energyPurchases);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 18:
                        messagePopup.setText("已经购买过此项服务");
                        if (GameCanvas.isKeyHit(458784)) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 19:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信激活游戏成功");
                            GameCanvas.isPaused = false;
                            credits++;
                            GameCanvas.setSaveGameInt(19, credits);
                            GameCanvas.saveData(0);
                            if (credits < 2) {
                                purchaseItem(5);
                            } else {
                                GameCanvas.setSaveGameInt(19, credits);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            isGameOver = false;
                            GameCanvas.switchScreen(2);
                        }
                        return;
                    case 20:
                        // 任意键返回主界面
                        if (GameCanvas.isKeyHit(-1)) {
                            GameCanvas.queueScreen(2);
                            SoundManager.stop();
                            SoundManager.play(0);
                        }
                        return;
                    default:
                        return;
                }
            } else {
                if (PakLoader.ticks % 30 == 0 && GameCanvas.getSaveGameByte(5) == 1) {
                    SoundManager.play(0);
                }
                switch (GameCanvas.updateMenu()) {
                    case -2:
                        GameCanvas.clearMenu();
                        autoFireOn = GameCanvas.getSaveGameByte(4) == 0;
                        if (player != null) {
                            if (autoFireOn) {
                                currentGunType = GameCanvas.getSaveGameInt(30);
                            } else {
                                player.auxValue = 0;
                            }

                            player.setSequence(currentGunType * 12 + player.auxValue, 0);
                        }

                        SoundManager.stop();
                        SoundManager.play(1);
                        break;
                    case -1:
                    default:
                        break;
                    case 0:
                        GameCanvas.clearMenu();
                        if (GameCanvas.panelAtlas != null) {
                            GameCanvas.panelAtlas.release();
                            GameCanvas.panelAtlas = null;
                            System.gc();
                        }

                        GameCanvas.menu = null;
                        break;
                    case 1:
                        saveProgress();
                        GameCanvas.switchScreen(2);
                        SoundManager.stop();
                        SoundManager.play(0);
                }

            }
        }
    }

    /**
     * 检查关卡结束
     * 第5层没有剩余对象时，进入下一阶段
     */
    private final void checkStageEnd() {
        if (AudioPlayer.groups[5].length <= 0 && stageCleared) {
            if (level++ >= 11) {
                GameCanvas.setPendingArgAndSwitch(6);
                level = 11;
            } else {
                GameCanvas.setPendingArgAndSwitch(3);
            }
            stageCleared = false;
            SoundManager.stop();
            GameConfig.moveActive = false;
            GameConfig.actionActive = false;
            GameCanvas.setLevelInt(1, level);
            saveProgress();
            stageCleared = false;
            currentGunType = 0;
            bombActive = false;
        }
    }

    private final void saveProgress() {
        // ========== 保存关卡信息和角色状态 ==========
        GameCanvas.setLevelInt(1, level);  // 保存当前关卡号


        if (level >= bestLevel) {
            bestLevel = level;  // 更新最远到达的关卡
            GameCanvas.setLevelInt(0, bestLevel);
            GameCanvas.setLevelInt(2, player.extraData[1]);  // 保存血量
            GameCanvas.setLevelInt(4, player.extraData[2]);  // 保存能量
        }

        GameCanvas.saveData(1);

        unlockedLevel = GameCanvas.getSaveGameInt(32);

        if (level >= unlockedLevel) {
            unlockedLevel = level;
            GameCanvas.setSaveGameInt(32, unlockedLevel);
        }
        GameCanvas.setSaveGameInt(31, money);     // 保存金钱
        GameCanvas.setSaveGameInt(30, currentGunType);   // 保存当前GunType索引

        GameCanvas.saveData(0);
    }


    private final void updateScene() {
        world.update();
        updateGroupThree();
        updateGroupTen();
        updateGroupFour();
        if (!paused) {
            updateGroupFive();
        }

        updateGroupSix();
        updateGroupNine();
    }

    private final void loadProgress() {
        if (GameCanvas.getLevelInt(2) != 0 && level != 0 && level != 3 && level != 6 && level != 9 && level != 12) {
            player.extraData[1] = (short) GameCanvas.getLevelInt(2);
        }

        player.extraData[2] = (short) GameCanvas.getLevelInt(4);

        money = GameCanvas.getSaveGameInt(31);// 恢复金钱
        itemPurchased[1] = GameCanvas.getSaveGameInt(24);
        itemPurchased[2] = GameCanvas.getSaveGameInt(25);
        itemPurchased[3] = GameCanvas.getSaveGameInt(26);
        itemPurchased[4] = GameCanvas.getSaveGameInt(27);
        itemPurchased[5] = GameCanvas.getSaveGameInt(28);
    }

    private final void spawnPlayer(int type, int posX, int posY, byte layer) {
        Sprite sprite = Sprite.create(type, posX, posY, layer);
        sprite.extraData = new short[4];
        sprite.extraData[1] = 24;
        sprite.extraData[2] = 0;
        sprite.extraData[3] = -1;
        player = sprite;
        AudioPlayer.addSprite(3, sprite);
    }

    private final void updatePlayer(Sprite sprite) {
        // 无敌时间内闪烁
        if (--sprite.extraData[3] > 0) {
            sprite.visible = PakLoader.ticks % 2 == 0;
        } else {
            sprite.extraData[3] = 0;
            sprite.visible = true;
        }

        playerHurt = sprite.sequence == 75 || sprite.sequence == 74 || sprite.sequence == 73;
        if (hasLoadedSave) {
            sprite.extraData[1] = 24;
        }

        if (!playerHurt) {
            if (GameCanvas.isKeyHit(1) && player.extraData[2] == fullEnergy) {
                bombActive = true;
                sprite.extraData[3] = 60;
            }
        }
        if (bombActive) {
            player.extraData[2] -= 4;
            if (player.extraData[2] < 0) {
                player.extraData[2] = (short) (hasLevelUnlock ? fullEnergy : 0);
                bombActive = false;
            }
            // 能量递减到固定刻度时触发对应效果
            if (player.extraData[2] == 232) {
                spawnBombRow(4);
            }
            if (player.extraData[2] == 208) {
                spawnBombRow(3);
            }
            if (player.extraData[2] == 184) {
                spawnBombRow(2);
            }
            if (player.extraData[2] == 160) {
                spawnBombRow(1);
            }
            if (player.extraData[2] == 136) {
                spawnBombRow(0);
            }
            if (player.extraData[2] == 112) {
                spawnBombRow(4);
            }
            if (player.extraData[2] == 88) {
                spawnBombRow(3);
            }
            if (player.extraData[2] == 64) {
                spawnBombRow(2);
            }
            if (player.extraData[2] == 40) {
                spawnBombRow(1);
            }
            if (player.extraData[2] == 16) {
                spawnBombRow(0);
            }
        }
        int inputX = (GameCanvas.isKeyHitOrDown(16400) ? -1 : 0) + (GameCanvas.isKeyHitOrDown(32832) ? 1 : 0);
        int inputY = (GameCanvas.isKeyHitOrDown(4100) ? -1 : 0) + (GameCanvas.isKeyHitOrDown(8448) ? 1 : 0);
        try {
            handleFireKeys(sprite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updatePlayer(sprite, inputX, inputY);
        showHealthBlink = sprite.extraData[1] <= 12;
        if (sprite.extraData[1] != 24 && GameCanvas.getSaveGameInt(20) == 0 && level == 0) {
            startTalk(player.posX, player.posY - 10, (byte) 16);
            GameCanvas.setSaveGameInt(20, 1);
            GameCanvas.saveData(0);
            showHealthBlink = true;
        } else if (sprite.extraData[2] == maxEnergy && GameCanvas.getSaveGameInt(21) == 0 && level == 0) {
            startTalk(player.posX, player.posY - 10, (byte) 17);
            GameCanvas.setSaveGameInt(21, 1);
            GameCanvas.saveData(0);
            showEnergyBlink = true;
        } else if (GameCanvas.getSaveGameInt(22) == 0 && (itemPurchased[1] != 0 || itemPurchased[2] != 0 || itemPurchased[3] != 0 || itemPurchased[4] != 0 || itemPurchased[5] != 0)) {
            startTalk(player.posX, player.posY - 10, (byte) 19);
            GameCanvas.setSaveGameInt(22, 1);
            GameCanvas.saveData(0);
            showAmmoBlink = true;
        } else if (money >= 2000 && GameCanvas.getSaveGameInt(23) == 0) {
            startTalk(player.posX, player.posY - 10, (byte) 18);
            GameCanvas.setSaveGameInt(23, 1);
            GameCanvas.saveData(0);
            showBadgeBlink = true;
        }
    }

    // Spawns four marks across the given row, each jittered by a random offset.
    private void spawnBombRow(int row) {
        // Passes the pair (4, 8) on to world.shake before the marks are spawned.
        shakeScreen((byte)4, (byte)8);
        // Each offset is drawn once, between minus and plus a tenth of the canvas size. Mark n
        // gets offXn/offYn whichever row is chosen. With a 240-wide canvas, x shifts by up to 24.
        int offX1 = PakLoader.roll(-GameCanvas.CANVAS_W / 10, GameCanvas.CANVAS_W / 10);
        int offX2 = PakLoader.roll(-GameCanvas.CANVAS_W / 10, GameCanvas.CANVAS_W / 10);
        int offX3 = PakLoader.roll(-GameCanvas.CANVAS_W / 10, GameCanvas.CANVAS_W / 10);
        int offX4 = PakLoader.roll(-GameCanvas.CANVAS_W / 10, GameCanvas.CANVAS_W / 10);
        int offY1 = PakLoader.roll(-GameCanvas.CANVAS_H / 10, GameCanvas.CANVAS_H / 10);
        int offY2 = PakLoader.roll(-GameCanvas.CANVAS_H / 10, GameCanvas.CANVAS_H / 10);
        int offY3 = PakLoader.roll(-GameCanvas.CANVAS_H / 10, GameCanvas.CANVAS_H / 10);
        int offY4 = PakLoader.roll(-GameCanvas.CANVAS_H / 10, GameCanvas.CANVAS_H / 10);

        // The columns sit at 1/5 to 4/5 of the width, and row r sits at (r+1)/6 of the height.
        // With 240x320 that gives columns 48, 96, 144, 192 and row 0 at y 53. Any row outside
        // 0..3, negatives included, falls to the 5/6 line.
        if (row == 0) {
            spawnObject(35, GameConfig.originX + GameCanvas.CANVAS_W / 5 + offX1, GameConfig.originY + GameCanvas.CANVAS_H / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 2) / 5 + offX2, GameConfig.originY + GameCanvas.CANVAS_H / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 3) / 5 + offX3, GameConfig.originY + GameCanvas.CANVAS_H / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 4) / 5 + offX4, GameConfig.originY + GameCanvas.CANVAS_H / 6 + offY4, (byte)3, 1);
        } else if (row == 1) {
            spawnObject(35, GameConfig.originX + GameCanvas.CANVAS_W / 5 + offX1, GameConfig.originY + (GameCanvas.CANVAS_H * 2) / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 2) / 5 + offX2, GameConfig.originY + (GameCanvas.CANVAS_H * 2) / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 3) / 5 + offX3, GameConfig.originY + (GameCanvas.CANVAS_H * 2) / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 4) / 5 + offX4, GameConfig.originY + (GameCanvas.CANVAS_H * 2) / 6 + offY4, (byte)3, 1);
        } else if (row == 2) {
            spawnObject(35, GameConfig.originX + GameCanvas.CANVAS_W / 5 + offX1, GameConfig.originY + (GameCanvas.CANVAS_H * 3) / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 2) / 5 + offX2, GameConfig.originY + (GameCanvas.CANVAS_H * 3) / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 3) / 5 + offX3, GameConfig.originY + (GameCanvas.CANVAS_H * 3) / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 4) / 5 + offX4, GameConfig.originY + (GameCanvas.CANVAS_H * 3) / 6 + offY4, (byte)3, 1);
        } else if (row == 3) {
            spawnObject(35, GameConfig.originX + GameCanvas.CANVAS_W / 5 + offX1, GameConfig.originY + (GameCanvas.CANVAS_H * 4) / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 2) / 5 + offX2, GameConfig.originY + (GameCanvas.CANVAS_H * 4) / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 3) / 5 + offX3, GameConfig.originY + (GameCanvas.CANVAS_H * 4) / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 4) / 5 + offX4, GameConfig.originY + (GameCanvas.CANVAS_H * 4) / 6 + offY4, (byte)3, 1);
        } else {
            spawnObject(35, GameConfig.originX + GameCanvas.CANVAS_W / 5 + offX1, GameConfig.originY + (GameCanvas.CANVAS_H * 5) / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 2) / 5 + offX2, GameConfig.originY + (GameCanvas.CANVAS_H * 5) / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 3) / 5 + offX3, GameConfig.originY + (GameCanvas.CANVAS_H * 5) / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.CANVAS_W * 4) / 5 + offX4, GameConfig.originY + (GameCanvas.CANVAS_H * 5) / 6 + offY4, (byte)3, 1);
        }

    }

    /**
     * auxValue 0..2 are base states and 3..5 their alternates. Each slot owns 12 consecutive
     * sequences, so the sequence is currentGunType * 12 + auxValue. For example, slot 2 with
     * auxValue 4 plays sequence 28. The highest of these is 5 * 12 + 5 = 65, so sequence 72 never
     * collides with a slot sequence.
     */
    private final void handleFireKeys(Sprite sprite) {
        switch (sprite.auxValue) {
            case 0:
            case 1:
            case 2:
                // While autoFireOn is set, a base state is shifted to its alternate without reading
                // any key. Without autoFireOn, a sprite already in 3..5 ignores keys 2, 8 and 262176.
                if (autoFireOn) {
                    sprite.auxValue += 3;
                    sprite.setSequence(this.currentGunType * 12 + sprite.auxValue, 0);
                } else if (GameCanvas.isKeyHit(2)) {
                    sprite.setSequence(this.currentGunType * 12 + 4, 0);
                    sprite.auxValue = 4;
                } else if (GameCanvas.isKeyHit(8)) {
                    sprite.setSequence(this.currentGunType * 12 + 5, 0);
                    sprite.auxValue = 5;
                } else if (GameCanvas.isKeyHit(262176)) {
                    sprite.setSequence(this.currentGunType * 12 + 3, 0);
                    sprite.auxValue = 3;
                }
                break;
            case 3:
            case 4:
            case 5:
                if (autoFireOn) {
                    // The != checks stop a held key from calling setSequence again on a sequence
                    // that is already playing.
                    if (GameCanvas.isKeyHit(2) && sprite.auxValue != 4) {
                        sprite.setSequence(this.currentGunType * 12 + 4, 0);
                        sprite.auxValue = 4;
                    } else if (GameCanvas.isKeyHit(8) && sprite.auxValue != 5) {
                        sprite.setSequence(this.currentGunType * 12 + 5, 0);
                        sprite.auxValue = 5;
                    } else if (GameCanvas.isKeyHit(262176) && sprite.auxValue != 3) {
                        sprite.setSequence(this.currentGunType * 12 + 3, 0);
                        sprite.auxValue = 3;
                    }
                }
                break;
        }
        // Key 128 steps forward only when sequence 72 is not already showing. Key 512 has no such
        // check, so every press sets 72 again. Both keys set drawFrames back to 0.
        if (GameCanvas.isKeyHit(128) && sprite.sequence != 72) {
            this.chooseSlot(this.currentGunType, 0);
            drawFrames = 0;
            sprite.setSequence(72, 0);
        }
        if (GameCanvas.isKeyHit(512)) {
            this.chooseSlot(this.currentGunType, 1);
            drawFrames = 0;
            sprite.setSequence(72, 0);
        }
    }

    // Moves to the next (dir 0) or previous purchased slot, falling back to slot 0.
    private void chooseSlot(int gunType, int dir) {
        switch (gunType) {
            case 0:
                // The forward search only looks above gunType and then wraps straight to 0, never
                // to a lower purchased slot. From slot 5, forward always gives 0.
                if (dir == 0) {
                    if (itemPurchased[1] == 1) {
                        this.currentGunType = 1;
                    } else if (itemPurchased[2] == 1) {
                        this.currentGunType = 2;
                    } else if (itemPurchased[3] == 1) {
                        this.currentGunType = 3;
                    } else if (itemPurchased[4] == 1) {
                        this.currentGunType = 4;
                    } else if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else if (itemPurchased[5] == 1) {
                    this.currentGunType = 5;
                } else if (itemPurchased[4] == 1) {
                    this.currentGunType = 4;
                } else if (itemPurchased[3] == 1) {
                    this.currentGunType = 3;
                } else if (itemPurchased[2] == 1) {
                    this.currentGunType = 2;
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
                break;
            case 1:
                if (dir == 0) {
                    if (itemPurchased[2] == 1) {
                        this.currentGunType = 2;
                    } else if (itemPurchased[3] == 1) {
                        this.currentGunType = 3;
                    } else if (itemPurchased[4] == 1) {
                        this.currentGunType = 4;
                    } else if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else {
                    // Slot 0 needs no purchase check, so from slot 1 backward always lands on it.
                    this.currentGunType = 0;
                }
                break;
            case 2:
                if (dir == 0) {
                    if (itemPurchased[3] == 1) {
                        this.currentGunType = 3;
                    } else if (itemPurchased[4] == 1) {
                        this.currentGunType = 4;
                    } else if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
                break;
            case 3:
                if (dir == 0) {
                    if (itemPurchased[4] == 1) {
                        this.currentGunType = 4;
                    } else if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else if (itemPurchased[2] == 1) {
                    this.currentGunType = 2;
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
                break;
            case 4:
                if (dir == 0) {
                    if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else if (itemPurchased[3] == 1) {
                    this.currentGunType = 3;
                } else if (itemPurchased[2] == 1) {
                    this.currentGunType = 2;
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
                break;
            case 5:
                if (dir == 0) {
                    this.currentGunType = 0;
                } else if (itemPurchased[4] == 1) {
                    this.currentGunType = 4;
                } else if (itemPurchased[3] == 1) {
                    this.currentGunType = 3;
                } else if (itemPurchased[2] == 1) {
                    this.currentGunType = 2;
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
        }

    }

    // Per-frame player update: hit/death animations, movement and the hit boxes of the current gun.
    private final void updatePlayer(Sprite p, int dx, int dy) {
        if (p.sequence == 72) {
            p.deltaX = 0;
            p.deltaY = 0;
            if (p.advanceFrame()) {
                // The autoFireOn flag decides the stance this sequence returns to: 3 when set, 0
                // when not.
                p.auxValue = autoFireOn ? 3 : 0;
                // Sequence ids are currentGunType * 12 + auxValue, with auxValue in 0..11. For
                // example, gun 2 in stance 3 gives 27. Gun types 0 to 5 use ids 0..71, which sit
                // just below the special sequences 72 to 75 tested above. A larger gun type or
                // stance would reach into those ids.
                p.setSequence(currentGunType * 12 + p.auxValue, 0);
            }
            // Returning here skips the bounds refresh, lastMoveX and clampSprite. The bound
            // fields keep their values from the last frame that reached them.
            return;
        }
        if (p.sequence == 73) {
            p.deltaX = 6 * dx;
            p.deltaY = 6 * dy;
            // This check runs before advanceFrame, so the frame step below already applies to the new
            // sequence. The 6 * dx, 6 * dy velocity set above still stands for this frame.
            if (p.extraData[1] <= 0) {
                p.setSequence(74, 0);
            }
            if (p.advanceFrame()) {
                p.setSequence(currentGunType * 12 + p.auxValue, 0);
                // extraData[3] is only filled when it has already run out. A running count is never
                // extended by a second pass through here.
                if (p.extraData[3] <= 0) {
                    p.extraData[3] = 20;
                }
                // Like the return for sequence 72, this skips the bounds, lastMoveX and
                // clampSprite on the frame the sequence ends. If the sequence has not ended,
                // control falls through to the stance switch.
                return;
            }
        } else if (p.sequence == 74) {
            p.deltaX = 0;
            // The sprite moves down 4 px per frame except on the last two frames. For example,
            // with 6 frames it moves on frames 0 to 3 and holds still on frames 4 and 5.
            p.deltaY = p.frameIndex > p.frames.length - 3
                    ? 0
                    : 4;
            if (p.advanceFrame()) {
                // With extraData[1] used up, the drop goes on to sequence 75. Otherwise the player
                // goes back to the gun sequence for the stance held in auxValue.
                p.setSequence(p.extraData[1] <= 0 ? 75 : currentGunType * 12 + p.auxValue, 0);
                return;
            }
        } else if (p.sequence == 75) {
            // Sequence 75 has no return, so on every frame, including the last one, control
            // continues into the bounds refresh and the stance switch below.
            if (p.advanceFrame()) {
                // This runs when advanceFrame reports the end of sequence 75. The current gun type is
                // stored before the player is taken out of group 3.
                GameCanvas.setSaveGameInt(30, currentGunType);
                spriteGroups.remove(p);
                choice = 0;
                GameCanvas.setPendingArg(2);
            } else {
                // The sprite blinks by being visible only on even values of PakLoader.ticks,
                // for example frames 0, 2 and 4.
                p.visible = PakLoader.ticks % 2 == 0;
            }
        }

        // The bounds are refreshed every frame that reaches this point and are read by every
        // hit-box call below, so they must be set before the switch.
        this.boundLeft = p.computeLeft(2);
        this.boundRight = p.computeRight(2);
        this.boundTop = p.computeTop(2);
        this.boundBottom = p.computeBottom(2);
        this.boundHalfWidth = p.getBoxWidth(2) >> 1;
        this.hitOffsetY = player.getBoxHeight(2) << 1;
        // The sign comes from the input and the size from the current speed. For example, dx -1
        // with deltaX 6 or -6 gives -6. A zero velocity gives 0, so the hit boxes are not
        // stretched.
        int moveX = dx * Math.abs(p.deltaX);
        int moveY = dy * Math.abs(p.deltaY);
        // stanceMask and gunMask are taken before the switch, so auxValue changes made in the
        // cases below do not change which hit-box block runs this frame. The stance masks 8, 16
        // and 32 are 1 << 3, 1 << 4 and 1 << 5, matching stance values 3 to 5. The masks 512, 1024
        // and 2048 are 1 << 9 to 1 << 11, matching 9 to 11. The gun masks 1 to 32 cover gun types
        // 0 to 5.
        int stanceMask = 1 << this.player.auxValue;
        int gunMask = 1 << this.currentGunType;
        switch (p.auxValue) {
            case 0:
            case 1:
            case 2:
                // While playerHurt is true, each stance case breaks before touching velocity or
                // animation. The sprite keeps the velocity left by the sequence branches above or
                // by the previous frame.
                if (this.playerHurt) {
                    break;
                }
                p.deltaX = 0;
                p.deltaY = 0;
                if (dx != 0 || dy != 0) {
                    // This maps an idle stance to its moving variant, for example 1 to 7. Velocity
                    // stays 0 for this frame and is set by case 6..8 on the next one.
                    p.auxValue += 6;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }
                break;
            case 3:
            case 4:
            case 5:
                if (this.playerHurt) {
                    break;
                }
                p.deltaX = 0;
                p.deltaY = 0;
                // When autoFireOn is true, the shot sequence is played through cycleFrame() and
                // auxValue is not reduced here. The player stays in the shot stance until the
                // input changes it.
                if (autoFireOn) {
                    p.cycleFrame();
                } else if (p.advanceFrame()) {
                    // The modulo maps a shot stance back to its idle stance, for example 4 to 1
                    // and 10 to 1. This works because the idle, shot and move groups are each 3
                    // values wide.
                    p.auxValue %= 3;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }

                if (dx != 0 || dy != 0) {
                    // If the shot sequence ended earlier in this same frame and autoFireOn is
                    // false, auxValue is already 0..2. In that case adding 3 lands back on 3..5,
                    // not 6..8. Otherwise 4 becomes 10 when autoFireOn and 7 when not.
                    p.auxValue = autoFireOn ? p.auxValue + 6 : p.auxValue + 3;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }

                // Only one of the three stance blocks can run, chosen by the stance held before
                // the switch. Gun flags are tested one by one within that block.
                if (PakLoader.hasFlag(stanceMask, 8)) {
                    if (PakLoader.hasFlag(gunMask, 1)) {
                        this.spawnDamageZones(p, new int[]{10, 1}, new int[]{this.boundRight, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundBottom + moveY},
                                new int[]{0, 0, 99, 0, 0}, 0, 0);
                    }

                    if (PakLoader.hasFlag(gunMask, 2)) {
                        // The beam boxes for gun mask 2 are placed only on the last frame. The
                        // five-value array here uses 0..4, while the other stance blocks use 5..9
                        // and 10..14.
                        this.spawnDamageZones(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{0, 1, 2, 3, 4}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 4)) {
                        // The two type 4 boxes start at boundLeft on frames 0 and 2. The two type
                        // 5 boxes start at boundRight on frames 1 and 3. The two sides therefore
                        // alternate frame by frame.
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 0, 0);
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 2, 2);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 1, 1);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 3, 3);
                    }

                    if (PakLoader.hasFlag(gunMask, 8)) {
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, 1, 1);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    // This spawns only when frameTicks is 0 on the last frame, so the beam is laid
                    // down once per shot and not on every tick of that frame.
                    if (PakLoader.hasFlag(gunMask, 16) && p.frameTicks == 0 && p.frameIndex == p.frames.length - 1) {
                        // This is one spawn every 8 px upward from boundTop. For example, a
                        // CANVAS_H of 320 gives 40 spawns, from 0 to 312 px above boundTop.
                        // The trailing 0, 1 or 2 in these spawnSpriteAt calls matches the stance block
                        // it sits in.
                        for (int i = 0; i < GameCanvas.CANVAS_H / 8; ++i) {
                            spawnSpriteAt(8, this.boundLeft + (p.getBoxWidth(2) >> 1), this.boundTop - i * 8, (byte) 3, 0);
                        }

                        // The type 3 spawn marks the base of the column at boundBottom and uses
                        // the same trailing value as the column above it.
                        spawnSpriteAt(3, this.boundLeft + (p.getBoxWidth(2) >> 1), this.boundBottom, (byte) 3, 0);
                    }

                    if (PakLoader.hasFlag(gunMask, 32)) {
                        this.spawnDamageZones(p, new int[]{9}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, 1, 1);
                    }
                } else if (PakLoader.hasFlag(stanceMask, 16)) {
                    if (PakLoader.hasFlag(gunMask, 1)) {
                        this.spawnDamageZones(p, new int[]{10, 1},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{1, 2, 99, 1, 1}, 0, 0);
                    }

                    if (PakLoader.hasFlag(gunMask, 2)) {
                        this.spawnDamageZones(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{5, 6, 7, 8, 9}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 4)) {
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 0, 0);
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 2, 2);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 1, 1);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 3, 3);
                    }

                    if (PakLoader.hasFlag(gunMask, 8)) {
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, 1, 1);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 16) && p.frameTicks == 0 && p.frameIndex == p.frames.length - 1) {
                        // This is a diagonal line stepping 6 px toward smaller x and smaller y per
                        // spawn. For example, a CANVAS_W of 240 gives 40 spawns, the last one
                        // 234 px off on each axis.
                        for (int i = 0; i < GameCanvas.CANVAS_W / 6; ++i) {
                            spawnSpriteAt(8, this.boundLeft - i * 6, this.boundTop - i * 6, (byte) 3, 1);
                        }

                        spawnSpriteAt(3, this.boundRight, this.boundTop + (p.getBoxHeight(2) << 1), (byte) 3, 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 32)) {
                        this.spawnDamageZones(p, new int[]{9}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{1, 99, 99, 99, 99}, 1, 1);
                    }
                } else if (PakLoader.hasFlag(stanceMask, 32)) {
                    if (PakLoader.hasFlag(gunMask, 1)) {
                        this.spawnDamageZones(p, new int[]{10, 1},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{4, 3, 99, 2, 2}, 0, 0);
                    }

                    if (PakLoader.hasFlag(gunMask, 2)) {
                        this.spawnDamageZones(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{10, 11, 12, 13, 14}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 4)) {
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 0, 0);
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 2, 2);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight},
                                new int[]{this.boundBottom},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 1, 1);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight},
                                new int[]{this.boundBottom},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 3, 3);
                    }

                    if (PakLoader.hasFlag(gunMask, 8)) {
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, 1, 1);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 16) && p.frameTicks == 0 && p.frameIndex == p.frames.length - 1) {
                        for (int i = 0; i < GameCanvas.CANVAS_W / 6; ++i) {
                            // This mirrors the line from the top-left corner above, stepping 6 px
                            // toward larger x and smaller y from the bottom-right corner.
                            spawnSpriteAt(8, this.boundRight + i * 6, this.boundBottom - i * 6, (byte) 3, 2);
                        }

                        spawnSpriteAt(3, this.boundLeft + (p.getBoxWidth(2) >> 1), this.boundTop + (p.getBoxHeight(2) << 1), (byte) 3, 2);
                    }

                    if (PakLoader.hasFlag(gunMask, 32)) {
                        this.spawnDamageZones(p, new int[]{9}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, 1, 1);
                    }
                }
                break;
            case 6:
            case 7:
            case 8:
                if (this.playerHurt) {
                    break;
                }
                // Walking speed is a fixed 6 px per unit of input on each axis. It is the same
                // speed set for sequence 73 above.
                p.deltaX = dx * 6;
                p.deltaY = dy * 6;
                p.cycleFrame();
                if (dx == 0 && dy == 0) {
                    // This reverses the idle-to-moving step above, for example 7 to 1, taken as
                    // soon as both inputs are zero.
                    p.auxValue -= 6;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }
                break;
            case 9:
            case 10:
            case 11:
                if (this.playerHurt) {
                    break;
                }
                p.deltaX = dx * 6;
                p.deltaY = dy * 6;
                if (autoFireOn) {
                    p.cycleFrame();
                } else if (p.advanceFrame()) {
                    p.auxValue %= 3;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }

                // This moves stance 9..11 back to the shot stances 3..5 when input stops, for
                // example 10 to 4.
                if (dx == 0 && dy == 0) {
                    p.auxValue -= 6;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }

                // These hit boxes repeat the standing shot blocks for stances 3 to 5. The only
                // difference is that gun mask 8 places its first box on frame 4 instead of frame
                // 1.
                if (PakLoader.hasFlag(stanceMask, 512)) {
                    if (PakLoader.hasFlag(gunMask, 1)) {
                        this.spawnDamageZones(p, new int[]{10, 1}, new int[]{this.boundRight, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundBottom + moveY},
                                new int[]{0, 0, 99, 0, 0}, 0, 0);
                    }

                    if (PakLoader.hasFlag(gunMask, 2)) {
                        this.spawnDamageZones(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{0, 1, 2, 3, 4}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 4)) {
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 0, 0);
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 2, 2);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 1, 1);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 3, 3);
                    }

                    if (PakLoader.hasFlag(gunMask, 8)) {
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, 4, 4);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 16) && p.frameTicks == 0 && p.frameIndex == p.frames.length - 1) {
                        for (int i = 0; i < GameCanvas.CANVAS_H / 8; ++i) {
                            spawnSpriteAt(8, this.boundLeft + (p.getBoxWidth(2) >> 1), this.boundTop - i * 8, (byte) 3, 0);
                        }

                        spawnSpriteAt(3, this.boundLeft + (p.getBoxWidth(2) >> 1), this.boundBottom, (byte) 3, 0);
                    }

                    if (PakLoader.hasFlag(gunMask, 32)) {
                        this.spawnDamageZones(p, new int[]{9}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, 1, 1);
                    }
                } else if (PakLoader.hasFlag(stanceMask, 1024)) {
                    if (PakLoader.hasFlag(gunMask, 1)) {
                        this.spawnDamageZones(p, new int[]{10, 1},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{1, 2, 99, 1, 1}, 0, 0);
                    }

                    if (PakLoader.hasFlag(gunMask, 2)) {
                        this.spawnDamageZones(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{5, 6, 7, 8, 9}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 4)) {
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 0, 0);
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 2, 2);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 1, 1);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 3, 3);
                    }

                    if (PakLoader.hasFlag(gunMask, 8)) {
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, 4, 4);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 16) && p.frameTicks == 0 && p.frameIndex == p.frames.length - 1) {
                        for (int i = 0; i < GameCanvas.CANVAS_W / 6; ++i) {
                            spawnSpriteAt(8, this.boundLeft - i * 6, this.boundTop - i * 6, (byte) 3, 1);
                        }

                        spawnSpriteAt(3, this.boundRight, this.boundTop + (p.getBoxHeight(2) << 1), (byte) 3, 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 32)) {
                        this.spawnDamageZones(p, new int[]{9}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{1, 99, 99, 99, 99}, 1, 1);
                    }
                } else if (PakLoader.hasFlag(stanceMask, 2048)) {
                    if (PakLoader.hasFlag(gunMask, 1)) {
                        this.spawnDamageZones(p, new int[]{10, 1},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{4, 3, 99, 2, 2}, 0, 0);
                    }

                    if (PakLoader.hasFlag(gunMask, 2)) {
                        this.spawnDamageZones(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{10, 11, 12, 13, 14}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 4)) {
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 0, 0);
                        this.spawnDamageZones(p, new int[]{4, 2}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 2, 2);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight},
                                new int[]{this.boundBottom},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 1, 1);
                        this.spawnDamageZones(p, new int[]{5, 2}, new int[]{this.boundRight},
                                new int[]{this.boundBottom},
                                new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getBoxHeight(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 3, 3);
                    }

                    if (PakLoader.hasFlag(gunMask, 8)) {
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, 4, 4);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnDamageZones(p, new int[]{6}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (PakLoader.hasFlag(gunMask, 16) && p.frameTicks == 0 && p.frameIndex == p.frames.length - 1) {
                        for (int i = 0; i < GameCanvas.CANVAS_W / 6; ++i) {
                            spawnSpriteAt(8, this.boundRight + i * 6, this.boundBottom - i * 6, (byte) 3, 2);
                        }

                        spawnSpriteAt(3, this.boundLeft + (p.getBoxWidth(2) >> 1), this.boundTop + (p.getBoxHeight(2) << 1), (byte) 3, 2);
                    }

                    if (PakLoader.hasFlag(gunMask, 32)) {
                        this.spawnDamageZones(p, new int[]{9}, new int[]{this.boundLeft + (p.getBoxWidth(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, 1, 1);
                    }
                }
                break;
            // An auxValue outside 0..11 leaves velocity, animation and hit boxes untouched for
            // this frame.
            default:
                break;
        }

        // lastMoveX is static, so it is shared by all instances. It is written only on frames that
        // get past the early returns above.
        lastMoveX = p.deltaX;
        this.clampSprite(p, dx, dy, true);
    }

    // Spawns up to five sprites while the given sprite is on a frame in [firstFrame, lastFrame];
    // a sequence value of 99 marks an unused slot.
    private final void spawnDamageZones(final Sprite sprite, final int[] spriteSets, final int[] xs, final int[] ys, final int[] extraXs, final int[] extraYs, final int[] sequences, final int firstFrame, final int lastFrame) {
        // Spawning happens only on a tick where frameTicks is 0. Example: with firstFrame 2 and
        // lastFrame 4, frames 2, 3 and 4 each spawn; frames 1 and 5 do not.
        if (sprite.frameTicks != 0) {
            return;
        }
        if (sprite.frameIndex < firstFrame) {
            return;
        }
        if (sprite.frameIndex > lastFrame) {
            return;
        }
        // Slot 0 is always spawned, even if sequences[0] is 99. So xs, ys and spriteSets must be
        // non-empty and sequences needs at least five entries. Only xs and extraXs lengths are
        // checked; ys and extraYs must be at least as long. Slots 3 and 4 need spriteSets[1].
        this.spawnSpriteAt(spriteSets[0], xs[0], ys[0], (byte)3, sequences[0]);
        if (sequences[1] != 99 && xs.length >= 2) {
            this.spawnSpriteAt(spriteSets[0], xs[1], ys[1], (byte)3, sequences[1]);
        }
        if (sequences[2] != 99 && xs.length >= 3) {
            this.spawnSpriteAt(spriteSets[0], xs[2], ys[2], (byte)3, sequences[2]);
        }
        if (sequences[3] != 99 && extraXs.length >= 1) {
            this.spawnSpriteAt(spriteSets[1], extraXs[0], extraYs[0], (byte)3, sequences[3]);
        }
        if (sequences[4] != 99 && extraXs.length >= 2) {
            this.spawnSpriteAt(spriteSets[1], extraXs[1], extraYs[1], (byte)3, sequences[4]);
        }
    }

    private final void spawnSpriteAt(final int spriteSet, final int x, final int y, final byte layer, final int sequence) {
        try {
            // The sprite is added to list 4 before its sequence is set. If setSequence throws, the
            // sprite stays listed with its initial sequence. Exceptions are printed and swallowed,
            // so the caller goes on with its remaining spawns.
            final Sprite sprite = Sprite.create(spriteSet, x, y, layer);
            AudioPlayer.addSprite(4, sprite);
            sprite.setSequence(sequence, 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Per-tick update for a sprite in list 4, where index is its position for removeSprite. It
     * branches on spriteSet and then sequence; sequences not listed for a set are left untouched.
     */
    private final void updatePlayerShot(final Sprite sprite, final int index) {
        if (this.player == null || !isInsideArea(sprite)) {
            spriteGroups.remove(sprite);
            return;
        }
        switch (sprite.spriteSet) {
            case 1:
            case 2: {
                switch (sprite.sequence) {
                    case 0:
                    case 1:
                    case 2: {
                        // Sets 1 and 2 play once and are removed from list 4 when advanceFrame
                        // returns true.
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (sprite.sequence) {
                    case 0:
                    case 1:
                    case 2: {
                        // The move runs before the position reset, so only its vertical part
                        // survives. The next line overwrites posX each tick. Example: player posX
                        // 100, getLeft(2) -8, getBoxWidth(2) 16 gives 100 - 8 + 8 = 100.
                        sprite.move();
                        // keep the sprite horizontally centred on the player
                        sprite.setPosition(this.player.posX + this.player.getLeft(2) + this.player.getBoxWidth(2) / 2, sprite.posY);
                        // The sprite follows the player's velocity only while the static
                        // edgeClamped is true, and clampToBounds is what sets it. Otherwise the
                        // sprite is stopped on both axes.
                        if (edgeClamped) {
                            if (this.player != null) {
                                sprite.deltaX = this.player.deltaX;
                                sprite.deltaY = this.player.deltaY;
                            }
                        }
                        else {
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                        }
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                this.applyHits(sprite, 2, 5, 1, true, (short)2);
                this.applyHits(sprite, 2, 10, 1, true, (short)2);
                switch (sprite.sequence) {
                    case 0: {
                        sprite.deltaY = -15;
                        // Sequence 0 sets velocity before move, so this tick already moves at -15.
                        // Sequences 1 and 2 move first, so their first tick uses whatever velocity
                        // the sprite already had.
                        sprite.cycleFrame();
                        sprite.move();
                        return;
                    }
                    case 1: {
                        sprite.move();
                        sprite.deltaY = -20;
                        sprite.deltaX = -20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 2: {
                        sprite.move();
                        sprite.deltaY = -20;
                        sprite.deltaX = 20;
                        sprite.cycleFrame();
                        break;
                    }
                }
                break;
            }
            case 5: {
                this.applyHits(sprite, 2, 5, 1, true, (short)2);
                this.applyHits(sprite, 2, 10, 1, true, (short)2);
                switch (sprite.sequence) {
                    case 0: {
                        sprite.deltaY = -15;
                        sprite.cycleFrame();
                        sprite.move();
                        return;
                    }
                    case 1: {
                        sprite.move();
                        sprite.deltaY = -20;
                        sprite.deltaX = -20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 2: {
                        sprite.move();
                        sprite.deltaY = -20;
                        sprite.deltaX = 20;
                        sprite.cycleFrame();
                        break;
                    }
                }
                break;
            }
            case 6: {
                this.applyHits(sprite, 2, 5, 1, true, (short)8);
                this.applyHits(sprite, 2, 10, 1, true, (short)8);
                switch (sprite.sequence) {
                    case 0: {
                        // Sequences 0, 2 and 4 are slow lead-ins at speed 3. When advanceFrame
                        // reports the end, they hand over to 1, 3 or 5, which loop with cycleFrame
                        // at speed 15.
                        sprite.move();
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(1, 0);
                        }
                        sprite.deltaY = -3;
                        return;
                    }
                    case 1: {
                        sprite.deltaY = -15;
                        sprite.cycleFrame();
                        sprite.move();
                        return;
                    }
                    case 2: {
                        sprite.move();
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(3, 0);
                        }
                        sprite.deltaY = -3;
                        sprite.deltaX = -3;
                        return;
                    }
                    case 3: {
                        sprite.move();
                        sprite.deltaY = -15;
                        sprite.deltaX = -15;
                        sprite.cycleFrame();
                        return;
                    }
                    case 4: {
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(5, 0);
                        }
                        sprite.move();
                        sprite.deltaY = -3;
                        sprite.deltaX = 3;
                        return;
                    }
                    case 5: {
                        sprite.move();
                        sprite.deltaY = -15;
                        sprite.deltaX = 15;
                        sprite.cycleFrame();
                        break;
                    }
                }
                break;
            }
            case 7: {
                this.applyHits(sprite, 2, 5, 1, true, (short)2);
                this.applyHits(sprite, 2, 10, 1, true, (short)2);
                switch (sprite.sequence) {
                    case 0: {
                        sprite.move();
                        // Threshold example: CANVAS_H 321 gives 321 * 3 / 4 = 240, since the
                        // multiply comes first. With player posY 1000 the test passes below 760.
                        // The test applies only while playerHurt is false.
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaX = -4;
                        sprite.deltaY = -10;
                        sprite.cycleFrame();
                        return;
                    }
                    case 1: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaX = -2;
                        sprite.deltaY = -11;
                        sprite.cycleFrame();
                        return;
                    }
                    case 2: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaY = -12;
                        sprite.cycleFrame();
                        return;
                    }
                    case 3: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaY = -11;
                        sprite.deltaX = 2;
                        sprite.cycleFrame();
                        return;
                    }
                    case 4: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaY = -10;
                        sprite.deltaX = 4;
                        sprite.cycleFrame();
                        return;
                    }
                    case 5: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaX = -15;
                        sprite.deltaY = -6;
                        sprite.cycleFrame();
                        return;
                    }
                    case 6: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaX = -13;
                        sprite.deltaY = -9;
                        sprite.cycleFrame();
                        return;
                    }
                    case 7: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaY = -12;
                        sprite.deltaX = -12;
                        sprite.cycleFrame();
                        return;
                    }
                    case 8: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaY = -13;
                        sprite.deltaX = -9;
                        sprite.cycleFrame();
                        return;
                    }
                    case 9: {
                        // Unlike the other sequences, this one tests before moving, so it judges
                        // the previous tick's position.
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.move();
                        sprite.deltaY = -15;
                        sprite.deltaX = -6;
                        sprite.cycleFrame();
                        return;
                    }
                    case 10: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaX = 6;
                        sprite.deltaY = -15;
                        sprite.cycleFrame();
                        return;
                    }
                    case 11: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaX = 9;
                        sprite.deltaY = -13;
                        sprite.cycleFrame();
                        return;
                    }
                    case 12: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaY = -12;
                        sprite.deltaX = 12;
                        sprite.cycleFrame();
                        return;
                    }
                    case 13: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaY = -9;
                        sprite.deltaX = 13;
                        sprite.cycleFrame();
                        return;
                    }
                    case 14: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4 && !this.playerHurt && sprite != null) {
                            spriteGroups.remove(sprite);
                        }
                        sprite.deltaY = -6;
                        sprite.deltaX = 15;
                        sprite.cycleFrame();
                        break;
                    }
                }
                break;
            }
            case 8: {
                this.applyHits(sprite, 2, 5, 1, true, (short)8);
                this.applyHits(sprite, 2, 10, 1, true, (short)8);
                switch (sprite.sequence) {
                    case 0:
                    case 1:
                    case 2: {
                        // The player's velocity is copied before move, so the sprite moves with
                        // the player on the same tick.
                        sprite.deltaX = this.player.deltaX;
                        sprite.deltaY = this.player.deltaY;
                        sprite.move();
                        if (sprite.advanceFrame()) {
                            spriteGroups.remove(sprite);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                this.applyHits(sprite, 2, 5, 1, true, (short)8);
                this.applyHits(sprite, 2, 10, 1, true, (short)8);
                switch (sprite.sequence) {
                    case 0: {
                        // Each sequence is pinned to a position built from the bound fields. It is
                        // removed as soon as the player's sequence leaves its pair (63/69, 64/70,
                        // 65/71) or its animation ends.
                        sprite.setPosition(this.boundLeft + this.boundHalfWidth, this.boundBottom);
                        if (this.player.sequence != 63 && this.player.sequence != 69) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                    case 1: {
                        sprite.setPosition(this.boundRight, this.boundTop + this.hitOffsetY);
                        if (this.player.sequence != 64 && this.player.sequence != 70) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                    case 2: {
                        sprite.setPosition(this.boundLeft + this.boundHalfWidth, this.boundTop + this.hitOffsetY);
                        if (this.player.sequence != 65 && this.player.sequence != 71) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 10: {
                this.applyHits(sprite, 2, 5, 1, true, (short)2);
                this.applyHits(sprite, 2, 10, 1, true, (short)2);
                switch (sprite.sequence) {
                    case 0: {
                        // Spawns object 38 at the sprite's position once it is more than three
                        // quarters of the canvas height above the player. There is no boss test
                        // here. The test runs before move, so it uses last tick's position.
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            spriteGroups.remove(sprite);
                        }
                        sprite.move();
                        sprite.deltaY = -15;
                        sprite.cycleFrame();
                        return;
                    }
                    case 1: {
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            spriteGroups.remove(sprite);
                        }
                        sprite.move();
                        sprite.deltaY = -20;
                        sprite.deltaX = -20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 2: {
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            spriteGroups.remove(sprite);
                        }
                        sprite.move();
                        sprite.deltaY = -10;
                        sprite.deltaX = -20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 3: {
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            spriteGroups.remove(sprite);
                        }
                        sprite.move();
                        sprite.deltaY = -20;
                        sprite.deltaX = 20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 4: {
                        if (sprite.posY < this.player.posY - GameCanvas.CANVAS_H * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            spriteGroups.remove(sprite);
                        }
                        sprite.move();
                        sprite.deltaY = -10;
                        sprite.deltaX = 20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 5: {
                        // Sequence 5 has no movement; it only plays its frames.
                        if (sprite.advanceFrame()) {
                            spriteGroups.remove(sprite);
                        }
                        break;
                    }
                }
                return;
            }
        }
    }

    // Flips the sprite when it faces against the given horizontal velocity.
    private static boolean bounceOffWall(final Sprite sprite, final int velocity) {
        // Flips only when flipState is 0 with negative velocity, or flipState is 1 with positive
        // velocity. Zero velocity and any other flipState never flip. Returns true only when a
        // flip happened.
        if ((sprite.flipState != 0 || velocity >= 0) && (sprite.flipState != 1 || velocity <= 0)) {
            return false;
        }
        sprite.toggleFlip(1);
        return true;
    }

    private final boolean clampSprite(final Sprite sprite, final int x, final int y, final boolean flag) {
        // Always returns true.
        return this.clampToBounds(sprite, true);
    }

    // On level 1 the sprite is held vertically inside the play area.
    private final boolean clampToBounds(final Sprite sprite, final boolean applyOrigin) {
        // world.updateSprite runs first, so the level-1 checks see the sprite as that call leaves
        // it. On other levels nothing is clamped and the result is still true.
        if (applyOrigin) {
            this.world.updateSprite(sprite);
        }
        if (GameCanvas.screenState == 1) {
            // Tests the position one velocity step ahead, before the sprite moves. It snaps to the
            // edge and zeroes deltaY so the next move cannot cross it. Example: originY 40,
            // viewHeight 200 gives bottom 240; player height 30 gives top 70.
            final int nextY = sprite.posY + sprite.deltaY;
            final int bottom = GameConfig.originY + GameConfig.viewHeight;
            // The top edge uses the player's height even when another sprite is clamped, so player
            // must be non-null on level 1. If top is at or below bottom, both tests can hit and
            // the top snap, which runs second, wins.
            final int top = GameConfig.originY + this.player.getBoxHeight(1);
            if (nextY >= bottom) {
                sprite.setPosition(sprite.posX, bottom);
                sprite.deltaY = 0;
                // Sets the shared static flag and never clears it here.
                edgeClamped = true;
            }
            if (nextY <= top) {
                sprite.setPosition(sprite.posX, top);
                sprite.deltaY = 0;
                edgeClamped = true;
            }
        }
        return true;
    }

    private final void spawnEnemy(final int type, final int x, final int y, final int flip, final byte layer, final short defaultHealth) {
        final Sprite sprite;
        (sprite = Sprite.create(type, x, y, layer)).extraData = new short[6];
        short health = defaultHealth;
        // Values: 12 is 20, 13 and 14 are 30, 17 is 500, and 15, 16 and 18 are 1000.
        switch (type) {
            case 12: {
                health = 20;
                sprite.extraData[3] = -1;
                break;
            }
            case 13: {
                health = 30;
                sprite.extraData[3] = -1;
                // Nothing here catches exceptions, so a failure in Sprite.create reaches the
                // caller, unlike spawnSpriteAt.
                break;
            }
            case 14: {
                health = 30;
                sprite.extraData[3] = -1;
                break;
            }
            case 15: {
                health = 1000;
                sprite.extraData[3] = -1;
                break;
            }
            case 16: {
                health = 1000;
                sprite.extraData[3] = -1;
                break;
            }
            case 17: {
                health = 500;
                sprite.extraData[3] = -1;
                break;
            }
            case 18: {
                health = 1000;
                sprite.extraData[3] = -1;
                break;
            }
        }
        sprite.extraData[2] = health;
        // Only a flip of exactly 1 mirrors the sprite; any other value leaves it as created.
        if (flip == 1) {
            sprite.toggleFlip(1);
        }
        AudioPlayer.addSprite(5, sprite);
    }
   

    private final void updateSpriteOffscreen(final Sprite sprite, final int index) {
        // Flags and state are updated before the removal test, so the test uses the position after
        // updateEnemy. Example: originY 40, viewHeight 200 removes the sprite once posY exceeds
        // 260.
        this.applySpriteFlags(sprite, 0, 0);
        this.updateEnemy(sprite, index);
        if (index >= AudioPlayer.groups[5].length || AudioPlayer.groups[5][index] != sprite) {
            return;
        }
        // drop the sprite once it has fallen 20 pixels below the play area
        if (sprite.posY - GameConfig.originY > GameConfig.viewHeight + 20) {
            AudioPlayer.removeSprite(5, index);
        }
    }

    /**
     * Runs one update tick for a single enemy, picking the behaviour by sprite.spriteSet (12 to 18) and
     * then by sprite.sequence. extraData[2] is read as health: once it drops below zero the sprite
     * moves to its dying state, and the last dying frame removes the sprite from group 5 at
     * index. Other types get no behaviour here, only the final moveSprite.
     */
    private final void updateEnemy(Sprite sprite, int index) {
        switch (sprite.spriteSet) {
            case 12:
                {
                    // The death check sits outside the state switch and is skipped once the sprite
                    // is in state 8. That way the death state is entered once, not set again on
                    // every tick while health stays negative.
                    if (sprite.extraData[2] < 0 && sprite.sequence != 8) {
                        applyActionFlags(sprite, 8, 0, 0);
                    }
                    // This is the per-tick countdown used by every enemy type. A positive value
                    // drops by one and anything else is pinned at -1, so 3 becomes 2, then 1, then
                    // 0, then -1, and it stays at -1.
                    sprite.extraData[3] = sprite.extraData[3] > 0 ? (short) (sprite.extraData[3] - 1) : -1;
                    int left = sprite.computeLeft(2);
                    int top = sprite.computeTop(2);
                    // PakLoader.ticks is taken modulo small numbers as a shared running counter.
                    // With % 40, steer and applyBehavior run on one tick in forty.
                    boolean everyFortyTicks = PakLoader.ticks % 40 == 0;
                    switch (sprite.sequence) {
                        case 0:
                            // State 0 switches to state 1 right away, but this tick still runs the
                            // same steer and applyBehavior checks as states 1 to 3.
                            applyActionFlags(sprite, 1, 0, 0);
                            if (everyFortyTicks) {
                                steer(sprite);
                            }
                            // Approach only happens while the sprite's y is above the bottom of
                            // the viewport (GameConfig.originY + GameConfig.viewHeight).
                            if (everyFortyTicks && sprite.posY < GameConfig.originY + GameConfig.viewHeight) {
                                applyBehavior(sprite);
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            if (everyFortyTicks) {
                                steer(sprite);
                            }
                            if (everyFortyTicks && sprite.posY < GameConfig.originY + GameConfig.viewHeight) {
                                applyBehavior(sprite);
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                            // The shot fires on every tick where the frame index equals the last
                            // frame of the animation, not once per state.
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                spawnAt(11, left, top, (byte) 2, 0);
                            }
                            break;
                        case 7:
                        case 9:
                            // A deltaX of 0 and a deltaY of -1 move the sprite one unit toward smaller y
                            // each tick.
                            sprite.deltaX = 0;
                            sprite.deltaY = -1;
                            break;
                        case 8:
                            // Dying sprites blink, shown only when the counter mod 3 is 1. For
                            // counter values 0, 1, 2 that gives hidden, shown, hidden.
                            sprite.visible = PakLoader.ticks % 3 == 1;
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                AudioPlayer.removeSprite(5, index);
                                spawnDrop(sprite);
                            }
                            break;
                        case 11:
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                // State 11 spawns effect 39 and removes the sprite from group 5 on
                                // its last frame, but spawns no drop.
                                spawnObject(39, sprite.posX, sprite.posY, (byte) 2, 0);
                                AudioPlayer.removeSprite(5, index);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 13:
                // For type 13 the countdown also drives blinking: while it is positive the sprite
                // shows only on even counter values, and once it runs out the sprite is pinned at
                // -1 and shown.
                if (sprite.extraData[3] > 0) {
                    sprite.extraData[3]--;
                    sprite.visible = PakLoader.ticks % 2 == 0;
                } else {
                    sprite.extraData[3] = -1;
                    sprite.visible = true;
                }
                // As with type 12, the death check is guarded by the current state, so the shake,
                // effect and applyActionFlags happen once.
                if (sprite.extraData[2] < 0 && sprite.sequence != 5) {
                    shakeScreen((byte) 8, (byte) 8);
                    spawnObject(35, sprite.posX, sprite.posY - sprite.getBoxHeight(1) / 2, (byte) 3, 2);
                    applyActionFlags(sprite, 5, 0, 0);
                }
                switch (sprite.sequence) {
                    case 0:
                        // State 0 patrols every tick, while state 1 patrols and approaches only on
                        // one tick in twenty.
                        steer(sprite);
                        break;
                    case 1:
                        if (PakLoader.ticks % 20 == 0) {
                            steer(sprite);
                            applyBehavior(sprite);
                        }
                        break;
                    case 2:
                        if (PakLoader.ticks % 20 == 0) {
                            applyBehavior(sprite);
                        }
                        if (sprite.frameIndex == sprite.frames.length - 1) {
                            int left = sprite.computeLeft(2);
                            int top = sprite.computeTop(2);
                            int halfWidth = sprite.getBoxWidth(2) / 2;
                            // flipState picks the volley: direction indices 6 to 8 when flipState is 1,
                            // otherwise 0 to 2. State 4 uses the opposite mapping.
                            if (sprite.flipState == 1) {
                                // All three bullets start at the same point, shifted left by half
                                // the box width; only the direction index differs. With computeLeft
                                // 100 and getBoxWidth 30, they spawn at x 85.
                                spawnAt(46, left - halfWidth, top, (byte) 3, 6);
                                spawnAt(46, left - halfWidth, top, (byte) 3, 7);
                                spawnAt(46, left - halfWidth, top, (byte) 3, 8);
                            } else {
                                spawnAt(46, left - halfWidth, top, (byte) 3, 0);
                                spawnAt(46, left - halfWidth, top, (byte) 3, 1);
                                spawnAt(46, left - halfWidth, top, (byte) 3, 2);
                            }
                        }
                        break;
                    case 3:
                        if (PakLoader.ticks % 20 == 0) {
                            applyBehavior(sprite);
                        }
                        if (sprite.frameIndex == sprite.frames.length - 1) {
                            int left = sprite.computeLeft(2);
                            int top = sprite.computeTop(2);
                            int halfWidth = sprite.getBoxWidth(2) / 2;
                            // State 3 fires directions 3 to 5 whatever the facing.
                            spawnAt(46, left - halfWidth, top, (byte) 3, 3);
                            spawnAt(46, left - halfWidth, top, (byte) 3, 4);
                            spawnAt(46, left - halfWidth, top, (byte) 3, 5);
                        }
                        break;
                    case 4:
                        if (PakLoader.ticks % 20 == 0) {
                            applyBehavior(sprite);
                        }
                        if (sprite.frameIndex == sprite.frames.length - 1) {
                            int left = sprite.computeLeft(2);
                            int top = sprite.computeTop(2);
                            int halfWidth = sprite.getBoxWidth(2) / 2;
                            if (sprite.flipState == 1) {
                                spawnAt(46, left - halfWidth, top, (byte) 3, 0);
                                spawnAt(46, left - halfWidth, top, (byte) 3, 1);
                                spawnAt(46, left - halfWidth, top, (byte) 3, 2);
                            } else {
                                spawnAt(46, left - halfWidth, top, (byte) 3, 6);
                                spawnAt(46, left - halfWidth, top, (byte) 3, 7);
                                spawnAt(46, left - halfWidth, top, (byte) 3, 8);
                            }
                        }
                        break;
                    case 5:
                        sprite.visible = PakLoader.ticks % 3 == 1;
                        if (sprite.frameIndex == sprite.frames.length - 1) {
                            AudioPlayer.removeSprite(5, index);
                            spawnDrop(sprite);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                {
                    sprite.extraData[3] = sprite.extraData[3] > 0 ? (short) (sprite.extraData[3] - 1) : -1;
                    // At health 10 or below, this type is shown only when the counter is a
                    // multiple of 5.
                    if (sprite.extraData[2] <= 10) {
                        sprite.visible = PakLoader.ticks % 5 == 0;
                    }
                    switch (sprite.sequence) {
                        case 0:
                            // This type paces on its own sprite.frameTicks rather than the shared
                            // counter, so sprites of the same type need not act on the same tick.
                            if (sprite.frameTicks % 20 == 0) {
                                steer(sprite);
                            }
                            if (sprite.posY < GameConfig.originY + GameConfig.viewHeight && sprite.frameTicks % 20 == 0) {
                                applyBehavior(sprite);
                            }
                            // Type 14 checks for death inside each of states 0, 1 and 2. State 3,
                            // the dying state, has no such check.
                            if (sprite.extraData[2] < 0) {
                                shakeScreen((byte) 8, (byte) 8);
                                spawnObject(35, sprite.posX, sprite.posY - sprite.getBoxHeight(1) / 2, (byte) 3, 2);
                                applyActionFlags(sprite, 3, 0, 0);
                            }
                            break;
                        case 1:
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                spawnAt(11, sprite.computeLeft(2), sprite.computeTop(2), (byte) 3, 1);
                            }
                            if (sprite.extraData[2] < 0) {
                                shakeScreen((byte) 8, (byte) 8);
                                spawnObject(35, sprite.posX, sprite.posY - sprite.getBoxHeight(1) / 2, (byte) 3, 2);
                                applyActionFlags(sprite, 3, 0, 0);
                            }
                            break;
                        case 2:
                            {
                                int left = sprite.computeLeft(2);
                                int top = sprite.computeTop(2);
                                // The shot fires on frames 5, 8 and 11, so three times per pass
                                // through the animation.
                                if (sprite.frameIndex == 5 || sprite.frameIndex == 8 || sprite.frameIndex == 11) {
                                    spawnAt(11, left, top, (byte) 3, 2);
                                }
                                if (sprite.extraData[2] < 0) {
                                    shakeScreen((byte) 8, (byte) 8);
                                    spawnObject(35, sprite.posX, sprite.posY - sprite.getBoxHeight(1) / 2, (byte) 3, 2);
                                    applyActionFlags(sprite, 3, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            sprite.visible = PakLoader.ticks % 3 == 1;
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                AudioPlayer.removeSprite(5, index);
                                spawnDrop(sprite);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 15:
                {
                    sprite.extraData[3] = sprite.extraData[3] > 0 ? (short) (sprite.extraData[3] - 1) : -1;
                    switch (sprite.sequence) {
                        case 0:
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            // From idle, the chance to start walking is rolled only on every tenth
                            // counter tick.
                            if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                                applyActionFlags(sprite, 1, 0, 0);
                            }
                            // Unlike type 12, this approaches on every tick while above the bottom
                            // of the viewport.
                            if (sprite.posY < GameConfig.originY + GameConfig.viewHeight) {
                                applyBehavior(sprite);
                            }
                            if (sprite.extraData[2] < 0) {
                                // The talk page depends on the level: level 8 opens page 7 and
                                // level 11 opens page 11. Because state 5 has no health check, the
                                // talk starts only on the tick the sprite enters state 5.
                                if (level == 8) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 7);
                                }
                                if (level == 11) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 11);
                                }
                                applyActionFlags(sprite, 5, 0, 0);
                            }
                            break;
                        case 1:
                            if (PakLoader.ticks % 20 == 0 && PakLoader.roll(0, 4) == 1) {
                                applyActionFlags(sprite, 0, 0, 0);
                            }
                            steer(sprite);
                            if (sprite.posY < GameConfig.originY + GameConfig.viewHeight) {
                                applyBehavior(sprite);
                            }
                            if (sprite.extraData[2] < 0) {
                                if (level == 8) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 7);
                                }
                                if (level == 11) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 11);
                                }
                                applyActionFlags(sprite, 5, 0, 0);
                            }
                            break;
                        case 2:
                            {
                                // applyHits runs before the dash velocity is assigned, so any deltaX
                                // or deltaY it sets this tick is replaced by the lines below.
                                applyHits(sprite, 1, 3, 1, true, (short) 4);
                                // Dash diagonally toward the player
                                if (sprite.posX < player.posX) {
                                    // When x or y equals the player's, the else branches apply, so
                                    // the sprite moves toward smaller x or smaller y on that axis.
                                    if (sprite.posY < player.posY) {
                                        sprite.deltaX = speedBonus(sprite, 10);
                                        sprite.deltaY = speedBonus(sprite, 10);
                                    } else {
                                        sprite.deltaX = speedBonus(sprite, 10);
                                        sprite.deltaY = -speedBonus(sprite, 10);
                                    }
                                } else if (sprite.posY < player.posY) {
                                    sprite.deltaX = -speedBonus(sprite, 10);
                                    sprite.deltaY = speedBonus(sprite, 10);
                                } else {
                                    sprite.deltaX = -speedBonus(sprite, 10);
                                    sprite.deltaY = -speedBonus(sprite, 10);
                                }
                                // The shake is tied to the fourth-from-last frame of the dash
                                // animation.
                                if (sprite.frameIndex == sprite.frames.length - 4) {
                                    shakeScreen((byte) 8, (byte) 8);
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 8) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 7);
                                    }
                                    if (level == 11) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 11);
                                    }
                                    applyActionFlags(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            {
                                int left = sprite.computeLeft(2);
                                int right = sprite.computeRight(2);
                                int top = sprite.computeTop(2);
                                int bottom = sprite.computeBottom(2);
                                // On frames 2, 5, 8 and 11, three projectiles are spawned: one at
                                // each top corner of the box and one at its bottom centre.
                                if (sprite.frameIndex == 2 || sprite.frameIndex == 5 || sprite.frameIndex == 8 || sprite.frameIndex == 11) {
                                    spawnSprite(40, left, top, (byte) 2, 0, 0, 6);
                                    spawnSprite(40, sprite.posX, bottom, (byte) 2, 1, 0, 6);
                                    spawnSprite(40, right, top, (byte) 2, 0, 0, 6);
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 8) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 7);
                                    }
                                    if (level == 11) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 11);
                                    }
                                    applyActionFlags(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 4:
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                // The four tests split the plane around the player: 0 is right of
                                // or level with the player and smaller y, 1 is left with smaller
                                // y, 2 is left with equal or larger y, and 3 is right with equal
                                // or larger y. The four bullets below are spawned only after
                                // bossShotQuadrant has been written.
                                if (sprite.posX >= player.posX && sprite.posY < player.posY) {
                                    bossShotQuadrant = 0;
                                }
                                if (sprite.posX < player.posX && sprite.posY < player.posY) {
                                    bossShotQuadrant = 1;
                                }
                                if (sprite.posX < player.posX && sprite.posY >= player.posY) {
                                    bossShotQuadrant = 2;
                                }
                                if (sprite.posX > player.posX && sprite.posY >= player.posY) {
                                    bossShotQuadrant = 3;
                                }
                                int left = sprite.computeLeft(2);
                                int top = sprite.computeTop(2);
                                int halfWidth = sprite.getBoxWidth(2) / 2;
                                spawnAt(41, left - halfWidth, top, (byte) 3, 0);
                                spawnAt(41, left - halfWidth, top, (byte) 3, 1);
                                spawnAt(41, left - halfWidth, top, (byte) 3, 2);
                                spawnAt(41, left - halfWidth, top, (byte) 3, 3);
                            }
                            if (sprite.extraData[2] < 0) {
                                if (level == 8) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 7);
                                }
                                if (level == 11) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 11);
                                }
                                applyActionFlags(sprite, 5, 0, 0);
                            }
                            break;
                        case 5:
                            sprite.visible = PakLoader.ticks % 3 == 1;
                            // The death sequence bursts on every third frame from 2 to 35, twelve
                            // times in all. Each burst places two effects mirrored around sprite.posX
                            // at a random point inside box 1, halving the x offset.
                            if (sprite.frameIndex == 2 || sprite.frameIndex == 5 || sprite.frameIndex == 8 || sprite.frameIndex == 11 || sprite.frameIndex == 14 || sprite.frameIndex == 17
                                    || sprite.frameIndex == 20 || sprite.frameIndex == 23 || sprite.frameIndex == 26 || sprite.frameIndex == 29 || sprite.frameIndex == 32 || sprite.frameIndex == 35) {
                                int offsetX = PakLoader.roll(0, sprite.getBoxWidth(1));
                                int offsetY = PakLoader.roll(0, sprite.getBoxHeight(1));
                                shakeScreen((byte) 8, (byte) 4);
                                spawnObject(35, sprite.posX - offsetX / 2, sprite.posY - offsetY, (byte) 3, 1);
                                spawnObject(35, sprite.posX + offsetX / 2, sprite.posY - offsetY, (byte) 3, 1);
                            }
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                AudioPlayer.removeSprite(5, index);
                                // The bonus passed on removal differs by type: 15 here, 20 for
                                // type 16, and 10 for types 17 and 18.
                                spawnMoneyBurst(sprite, 15);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 16:
                {
                    sprite.extraData[3] = sprite.extraData[3] > 0 ? (short) (sprite.extraData[3] - 1) : -1;
                    switch (sprite.sequence) {
                        case 0:
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                                applyActionFlags(sprite, 1, 0, 0);
                            }
                            if (sprite.posY < GameConfig.originY + GameConfig.viewHeight) {
                                applyBehavior(sprite);
                            }
                            if (sprite.extraData[2] < 0) {
                                // Type 16 opens a talk page only on level 5.
                                if (level == 5) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 5);
                                }
                                applyActionFlags(sprite, 5, 0, 0);
                            }
                            break;
                        case 1:
                            if (PakLoader.ticks % 20 == 0 && PakLoader.roll(0, 4) == 1) {
                                applyActionFlags(sprite, 0, 0, 0);
                            }
                            // While walking, the screen shakes on frames 2 and 7.
                            if (sprite.frameIndex == 2 || sprite.frameIndex == 7) {
                                shakeScreen((byte) 4, (byte) 4);
                            }
                            steer(sprite);
                            if (sprite.posY < GameConfig.originY + GameConfig.viewHeight) {
                                applyBehavior(sprite);
                            }
                            if (sprite.extraData[2] < 0) {
                                if (level == 5) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 5);
                                }
                                applyActionFlags(sprite, 5, 0, 0);
                            }
                            break;
                        case 2:
                            {
                                applyHits(sprite, 2, 3, 1, true, (short) 4);
                                // The shake in states 2 and 3 is tied to the third-from-last
                                // frame.
                                if (sprite.frameIndex == sprite.frames.length - 3) {
                                    shakeScreen((byte) 4, (byte) 4);
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 5) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 5);
                                    }
                                    applyActionFlags(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            {
                                applyHits(sprite, 2, 3, 1, true, (short) 4);
                                if (sprite.frameIndex == sprite.frames.length - 3) {
                                    shakeScreen((byte) 4, (byte) 4);
                                }
                                // Two bullets are placed on either side of the player at the same
                                // y offset. With player.posX 100 and offsetX 30, they land at x 130
                                // and x 70.
                                if (sprite.frameIndex == sprite.frames.length - 5) {
                                    int offsetX = PakLoader.roll(20, 40);
                                    int offsetY = PakLoader.roll(-25, 25);
                                    spawnAt(44, player.posX + offsetX, player.posY + offsetY, (byte) 2, 0);
                                    spawnAt(44, player.posX - offsetX, player.posY + offsetY, (byte) 2, 0);
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 5) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 5);
                                    }
                                    applyActionFlags(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 4:
                            {
                                int left = sprite.computeLeft(2);
                                int right = sprite.computeRight(2);
                                int top = sprite.computeTop(2);
                                // On frames 3, 7 and 11, a bullet spawns at each top corner. The
                                // same jitter is subtracted on the left and added on the right, so
                                // the pair widens or narrows around the box.
                                if (sprite.frameIndex == 3 || sprite.frameIndex == 7 || sprite.frameIndex == 11) {
                                    int offsetX = PakLoader.roll(-5, 5);
                                    spawnAt(42, left - offsetX, top, (byte) 2, 0);
                                    spawnAt(42, right + offsetX, top, (byte) 2, 0);
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 5) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 5);
                                    }
                                    applyActionFlags(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 5:
                            sprite.visible = PakLoader.ticks % 3 == 1;
                            if (sprite.frameIndex == 2 || sprite.frameIndex == 5 || sprite.frameIndex == 8 || sprite.frameIndex == 11 || sprite.frameIndex == 14 || sprite.frameIndex == 17) {
                                int offsetX = PakLoader.roll(0, sprite.getBoxWidth(1));
                                int offsetY = PakLoader.roll(0, sprite.getBoxHeight(1));
                                shakeScreen((byte) 8, (byte) 4);
                                spawnObject(35, sprite.posX - offsetX / 2, sprite.posY - offsetY, (byte) 3, 1);
                                spawnObject(35, sprite.posX + offsetX / 2, sprite.posY - offsetY, (byte) 3, 1);
                            }
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                AudioPlayer.removeSprite(5, index);
                                spawnMoneyBurst(sprite, 20);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 17:
                {
                    sprite.extraData[3] = sprite.extraData[3] > 0 ? (short) (sprite.extraData[3] - 1) : -1;
                    switch (sprite.sequence) {
                        case 0:
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                                applyActionFlags(sprite, 1, 0, 0);
                            }
                            // Type 17 approaches only while its y is less than the player's, not
                            // while above the bottom of the viewport as types 12 to 16 do.
                            if (sprite.posY < player.posY) {
                                applyBehavior(sprite);
                            }
                            if (sprite.extraData[2] < 0) {
                                if (level == 2) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 1);
                                }
                                if (level == 11) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 9);
                                }
                                applyActionFlags(sprite, 5, 0, 0);
                            }
                            break;
                        case 1:
                            if (PakLoader.ticks % 20 == 0 && PakLoader.roll(0, 4) == 1) {
                                applyActionFlags(sprite, 0, 0, 0);
                            }
                            steer(sprite);
                            if (sprite.posY < player.posY) {
                                applyBehavior(sprite);
                            }
                            if (sprite.extraData[2] < 0) {
                                if (level == 2) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 1);
                                }
                                if (level == 11) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 9);
                                }
                                applyActionFlags(sprite, 5, 0, 0);
                            }
                            break;
                        case 2:
                            {
                                // When applyHits returns true the sprite stops; otherwise it moves
                                // 5 units per tick toward larger y.
                                if (applyHits(sprite, 2, 3, 1, true, (short) 4)) {
                                    sprite.deltaX = 0;
                                    sprite.deltaY = 0;
                                } else {
                                    sprite.deltaX = 0;
                                    sprite.deltaY = 5;
                                }
                                if (sprite.frameIndex == sprite.frames.length - 3) {
                                    shakeScreen((byte) 4, (byte) 4);
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 2) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 1);
                                    }
                                    if (level == 11) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 9);
                                    }
                                    applyActionFlags(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            {
                                int left = sprite.computeLeft(2);
                                int top = sprite.computeTop(2);
                                sprite.deltaX = 0;
                                sprite.deltaY = 0;
                                // Two groups of four shots fire, on frames 14 to 26 and 36 to 48
                                // in steps of 4, each shot with a small random x jitter.
                                if (sprite.frameIndex == 14 || sprite.frameIndex == 18 || sprite.frameIndex == 22 || sprite.frameIndex == 26 || sprite.frameIndex == 36 || sprite.frameIndex == 40
                                        || sprite.frameIndex == 44 || sprite.frameIndex == 48) {
                                    spawnSprite(45, left - PakLoader.roll(-5, 5), top, (byte) 3, 0, 0, 10);
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 2) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 1);
                                    }
                                    if (level == 11) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 9);
                                    }
                                    applyActionFlags(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 4:
                            {
                                sprite.deltaX = 0;
                                sprite.deltaY = 0;
                                int left = sprite.computeLeft(2);
                                int top = sprite.computeTop(2);
                                int halfWidth = sprite.getBoxWidth(2) / 2;
                                // These frames sit one before those of state 3 (13 to 25 and 35 to
                                // 47). Each one spawns a five-way burst with direction indices 0
                                // to 4.
                                if (sprite.frameIndex == 13 || sprite.frameIndex == 17 || sprite.frameIndex == 21 || sprite.frameIndex == 25 || sprite.frameIndex == 35 || sprite.frameIndex == 39
                                        || sprite.frameIndex == 43 || sprite.frameIndex == 47) {
                                    spawnAt(43, left - halfWidth, top, (byte) 3, 0);
                                    spawnAt(43, left - halfWidth, top, (byte) 3, 1);
                                    spawnAt(43, left - halfWidth, top, (byte) 3, 2);
                                    spawnAt(43, left - halfWidth, top, (byte) 3, 3);
                                    spawnAt(43, left - halfWidth, top, (byte) 3, 4);
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 2) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 1);
                                    }
                                    if (level == 11) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 9);
                                    }
                                    applyActionFlags(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 5:
                            // Motion is cleared on every tick of the death sequence.
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            sprite.visible = PakLoader.ticks % 3 == 1;
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                AudioPlayer.removeSprite(5, index);
                                spawnMoneyBurst(sprite, 10);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 18:
                {
                    sprite.extraData[3] = sprite.extraData[3] > 0 ? (short) (sprite.extraData[3] - 1) : -1;
                    switch (sprite.sequence) {
                        case 0:
                            steer(sprite);
                            if (sprite.posY < player.posY) {
                                applyBehavior(sprite);
                            }
                            // Type 18 uses state 3 for dying instead of 5, and on level 11 it
                            // opens talk page 14.
                            if (sprite.extraData[2] < 0) {
                                if (level == 11) {
                                    startTalk(sprite.posX, sprite.posY - 10, (byte) 14);
                                }
                                applyActionFlags(sprite, 3, 0, 0);
                            }
                            break;
                        case 1:
                            {
                                int left = sprite.computeLeft(2);
                                int right = sprite.computeRight(2);
                                int top = sprite.computeTop(2);
                                int halfWidth = sprite.getBoxWidth(2) / 2;
                                // On each of frames 8, 9 and 10 a fresh roll picks either a
                                // seven-bullet fan or a flanking pair. The fan uses directions 0
                                // to 6 on frames 8 and 10 and 7 to 13 on frame 9.
                                if (sprite.frameIndex == 8) {
                                    if (PakLoader.roll(1, 10) <= 5) {
                                        for (int direction = 0; direction < 7; direction++) {
                                            spawnAt(48, left - halfWidth, top, (byte) 3, direction);
                                        }
                                    } else {
                                        int offsetX = PakLoader.roll(1, 25);
                                        spawnAt(47, left - offsetX, top, (byte) 3, 0);
                                        spawnAt(47, right + offsetX, top, (byte) 3, 0);
                                    }
                                }
                                if (sprite.frameIndex == 9) {
                                    if (PakLoader.roll(1, 10) <= 5) {
                                        for (int direction = 7; direction < 14; direction++) {
                                            spawnAt(48, left - halfWidth, top, (byte) 3, direction);
                                        }
                                    } else {
                                        int offsetX = PakLoader.roll(1, 25);
                                        spawnAt(47, left - offsetX, top, (byte) 3, 0);
                                        spawnAt(47, right + offsetX, top, (byte) 3, 0);
                                    }
                                }
                                if (sprite.frameIndex == 10) {
                                    if (PakLoader.roll(1, 10) <= 5) {
                                        for (int direction = 0; direction < 7; direction++) {
                                            spawnAt(48, left - halfWidth, top, (byte) 3, direction);
                                        }
                                    } else {
                                        int offsetX = PakLoader.roll(1, 25);
                                        spawnAt(47, left - offsetX, top, (byte) 3, 0);
                                        spawnAt(47, right + offsetX, top, (byte) 3, 0);
                                    }
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 11) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 14);
                                    }
                                    applyActionFlags(sprite, 3, 0, 0);
                                }
                                break;
                            }
                        case 2:
                            {
                                int left = sprite.computeLeft(2);
                                int right = sprite.computeRight(2);
                                int top = sprite.computeTop(2);
                                // On odd frames 1 to 13 a roll picks either directions 14 to 16
                                // from both top corners, six bullets in all, or a flanking pair
                                // jittered by 1 to 25.
                                if (sprite.frameIndex == 1 || sprite.frameIndex == 3 || sprite.frameIndex == 5 || sprite.frameIndex == 7 || sprite.frameIndex == 9 || sprite.frameIndex == 11
                                        || sprite.frameIndex == 13) {
                                    if (PakLoader.roll(1, 10) <= 5) {
                                        for (int direction = 14; direction < 17; direction++) {
                                            spawnAt(48, left, top, (byte) 3, direction);
                                            spawnAt(48, right, top, (byte) 3, direction);
                                        }
                                    } else {
                                        int offsetX = PakLoader.roll(1, 25);
                                        spawnAt(47, left - offsetX, top, (byte) 3, 0);
                                        spawnAt(47, right + offsetX, top, (byte) 3, 0);
                                    }
                                }
                                if (sprite.extraData[2] < 0) {
                                    if (level == 11) {
                                        startTalk(sprite.posX, sprite.posY - 10, (byte) 14);
                                    }
                                    applyActionFlags(sprite, 3, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            sprite.visible = PakLoader.ticks % 3 == 1;
                            // Four effect bursts on frames 2, 5, 8 and 11 are placed the same way
                            // as the type 15 death.
                            if (sprite.frameIndex == 2 || sprite.frameIndex == 5 || sprite.frameIndex == 8 || sprite.frameIndex == 11) {
                                int offsetX = PakLoader.roll(0, sprite.getBoxWidth(1));
                                int offsetY = PakLoader.roll(0, sprite.getBoxHeight(1));
                                shakeScreen((byte) 8, (byte) 4);
                                spawnObject(35, sprite.posX - offsetX / 2, sprite.posY - offsetY, (byte) 3, 1);
                                spawnObject(35, sprite.posX + offsetX / 2, sprite.posY - offsetY, (byte) 3, 1);
                            }
                            if (sprite.frameIndex == sprite.frames.length - 1) {
                                AudioPlayer.removeSprite(5, index);
                                spawnMoneyBurst(sprite, 10);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            default:
                break;
        }
        // This runs for every sprite type after its branch has set state and velocity, so changes
        // made above take effect in this step.
        moveSprite(sprite, true);
    }

    /**
     * Returns 10 only for frameIndex 7 through 11. Every other frame gives 0, whatever the
     * difficulty.
     */
    private static int speedBonus(Sprite sprite, int difficulty) {
        return (sprite.frameIndex > 6 && sprite.frameIndex < 12) ? 10 : 0;
    }

    // Switches the sprite's action sequence depending on where the player is, then picks a direction.
    private final void steer(final Sprite sprite) {
        // Spritesets other than 12 and 13 go straight to chooseDirection.
        switch (sprite.spriteSet) {
            case 12: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                // absDist and j are distX and distY with the sign flipped, so positive absDist
                // means the player is to the left.
                final int absDist = sprite.posX - player.posX;
                final int j = sprite.posY - player.posY;
                // These tests are not exclusive. A later match overwrites the sequence set by an
                // earlier one, so the last matching test decides this tick. Each sequence guard
                // stops applyActionFlags from being called again for a sequence that is already
                // running. The 100 here is a fixed distance, not a fraction of the view.
                if (distY > 100 && sprite.sequence != 1) {
                    this.applyActionFlags(sprite, 1, 0, 0);
                }
                if (distY <= 100 && Math.abs(distX) < GameConfig.viewWidth / 6 && distY > 0 && sprite.sequence != 1) {
                    this.applyActionFlags(sprite, 1, 0, 0);
                }
                if (distY <= 100 && distX > GameConfig.viewWidth / 6 && Math.abs(distY) < GameConfig.viewHeight / 8 && sprite.sequence != 3) {
                    // Facing rule for sequence 3: flipState is 1 while the player is to the right
                    // and 0 while the player is to the left. toggleFlip runs only when the current
                    // state is the wrong one.
                    if (sprite.flipState == 0) {
                        sprite.toggleFlip(1);
                    }
                    this.applyActionFlags(sprite, 3, 0, 0);
                }
                if (distY <= 100 && absDist > GameConfig.viewWidth / 6 && Math.abs(distY) < GameConfig.viewHeight / 8 && sprite.sequence != 3) {
                    if (sprite.flipState == 1) {
                        sprite.toggleFlip(1);
                    }
                    this.applyActionFlags(sprite, 3, 0, 0);
                }
                if (j > GameConfig.viewHeight / 8 && sprite.sequence != 2) {
                    this.applyActionFlags(sprite, 2, 0, 0);
                }
                if (j > 0 && j < GameConfig.viewHeight / 8 && Math.abs(distX) < GameConfig.viewWidth / 6 && sprite.sequence != 2) {
                    this.applyActionFlags(sprite, 2, 0, 0);
                }
                break;
            }
            case 13: {
                if (sprite.sequence == 0) {
                    // Heads for the horizontal middle of the world. In a world 400 wide, a sprite
                    // at posX 100 gets +3 and one at 300 gets -3. Exactly at 200 it counts as the
                    // right half and gets -3.
                    sprite.deltaX = ((sprite.posX < world.worldWidth / 2) ? 3 : -3);
                    sprite.deltaY = 0;
                    this.applyHits(sprite, 1, 9, 1, false, (short) 0);
                    // chooseDirection returns at once for spriteSet 13, so the velocities set in
                    // this case are the ones that stand.
                    this.chooseDirection(sprite);
                    return;
                }
                if (sprite.sequence == 1) {
                    sprite.deltaX = 0;
                    sprite.deltaY = 0;
                    this.chooseDirection(sprite);
                    return;
                }
                this.chooseDirection(sprite);
                return;
            }
            default:
                break;
        }
        this.chooseDirection(sprite);
    }

    // Sets the sprite's velocity from its position relative to the player.
    private final void chooseDirection(final Sprite sprite) {
        // Spritesets without a case here keep their current velocity.
        switch (sprite.spriteSet) {
            case 12: {
                // Any sprite that passes this test also has distY below viewHeight / 8, since
                // distY is negative here. So the branch below always runs as well and returns.
                // deltaX ends the same either way, and deltaY stays -3 only if the second
                // roll does not set it to -6.
                if (sprite.posY - player.posY > GameConfig.viewHeight / 10) {
                    if (sprite.posX < player.posX) {
                        sprite.deltaX = 2;
                    } else {
                        sprite.deltaX = -2;
                    }
                    if (PakLoader.roll(1, 10) > 5) {
                        sprite.deltaY = -3;
                    }
                }
                int distX = player.posX - sprite.posX;
                int distY = player.posY - sprite.posY;
                int i = sprite.posX - player.posX;
                int j = sprite.posY - player.posY;
                if (distY < GameConfig.viewHeight / 8) {
                    if (i < 0) {
                        sprite.deltaX = 2;
                    } else {
                        sprite.deltaX = -2;
                    }
                    if (PakLoader.roll(1, 10) > 5) {
                        sprite.deltaY = -6;
                    }
                    return;
                }
                // Reached only when player.posY exceeds sprite.posY by at least viewHeight / 8.
                if (sprite.posY < GameConfig.originY) {
                    if (i < 0) {
                        sprite.deltaX = 2;
                    } else {
                        sprite.deltaX = -2;
                    }
                    sprite.deltaY = 2;
                    return;
                }
                // With a view width of 240, the sprite closes in horizontally once it is more than
                // 80 away. The vertical step then moves it toward the player's side of posY.
                if (distX > GameConfig.viewWidth / 3) {
                    sprite.deltaX = 2;
                    if (j < 0) {
                        sprite.deltaY = 2;
                        return;
                    }
                    sprite.deltaY = -2;
                    return;
                } else if (i > GameConfig.viewWidth / 3) {
                    sprite.deltaX = -2;
                    if (j < 0) {
                        sprite.deltaY = 2;
                        return;
                    }
                    sprite.deltaY = -2;
                    return;
                } else {
                    // Velocity is re-rolled only on ticks divisible by 20. Between rolls the last
                    // velocity is kept, so the sprite keeps drifting the same way.
                    if (PakLoader.ticks % 20 == 0) {
                        // Results 0, 5, 6 and 7 all stop the sprite. Any value not listed leaves
                        // the current velocity as it is.
                        switch (PakLoader.roll(1, 7)) {
                            case 1: {
                                sprite.deltaX = 0;
                                sprite.deltaY = 2;
                                break;
                            }
                            case 2: {
                                sprite.deltaX = 0;
                                sprite.deltaY = -2;
                                break;
                            }
                            case 3: {
                                sprite.deltaX = -2;
                                sprite.deltaY = 0;
                                break;
                            }
                            case 4: {
                                sprite.deltaX = 2;
                                sprite.deltaY = 0;
                                break;
                            }
                            case 0:
                            case 5:
                            case 6:
                            case 7: {
                                sprite.deltaX = 0;
                                sprite.deltaY = 0;
                                break;
                            }
                        }
                    }
                    return;
                }
            }
            case 13:
                return;
            case 14: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                // When extraData[2] is above 10, the sprite keeps a position relative to the player.
                // At 10 or below it charges diagonally at speed 3, and applyBehavior runs its
                // applyHits check instead of the random switches.
                if (sprite.extraData[2] > 10) {
                    // The band between viewHeight / 8 and viewHeight / 6 is tested first. The next
                    // test then catches every distY below viewHeight / 8, including all negative
                    // values.
                    if (GameConfig.viewHeight / 6 > distY && distY > GameConfig.viewHeight / 8) {
                        if (distX > 0) {
                            sprite.deltaX = 2;
                        } else {
                            sprite.deltaX = -2;
                        }
                        sprite.deltaY = -3;
                        return;
                    }
                    if (distY < GameConfig.viewHeight / 8) {
                        if (distX > 0) {
                            sprite.deltaX = 2;
                        } else {
                            sprite.deltaX = -2;
                        }
                        if (PakLoader.roll(1, 10) > 5) {
                            sprite.deltaY = -6;
                        }
                        return;
                    }
                    if (distY > GameConfig.viewHeight / 2) {
                        sprite.deltaX = 0;
                        sprite.deltaY = 3;
                        return;
                    }
                    if (distX > GameConfig.viewWidth / 3) {
                        sprite.deltaX = 3;
                        sprite.deltaY = 0;
                        return;
                    }
                    if (absDist > GameConfig.viewWidth / 3) {
                        sprite.deltaX = -3;
                        sprite.deltaY = 0;
                        return;
                    }
                    // Same 20-tick rule: velocity changes only on the roll and holds in between.
                    if (PakLoader.ticks % 20 == 0) {
                        switch (PakLoader.roll(0, 4)) {
                            case 0: {
                                sprite.deltaX = 0;
                                sprite.deltaY = 0;
                                break;
                            }
                            case 1: {
                                sprite.deltaX = 0;
                                sprite.deltaY = 3;
                                break;
                            }
                            case 2: {
                                sprite.deltaX = 0;
                                sprite.deltaY = -3;
                                break;
                            }
                            case 3: {
                                sprite.deltaX = -3;
                                sprite.deltaY = 0;
                                break;
                            }
                            case 4: {
                                sprite.deltaX = 3;
                                sprite.deltaY = 0;
                                break;
                            }
                        }
                    }
                    return;
                }
                // Ties go to the negative side: distX == 0 gives deltaX -3, and distY == 0
                // gives deltaY -3.
                if (distX > 0) {
                    if (distY > 0) {
                        sprite.deltaX = 3;
                        sprite.deltaY = 3;
                        return;
                    }
                    sprite.deltaX = 3;
                    sprite.deltaY = -3;
                    return;
                } else if (distY > 0) {
                    sprite.deltaX = -3;
                    sprite.deltaY = 3;
                    return;
                } else {
                    sprite.deltaX = -3;
                    sprite.deltaY = -3;
                    return;
                }
            }
            case 15: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                // This test covers every sprite level with or below the player, because distY is
                // then zero or negative.
                if (distY < GameConfig.viewHeight / 3) {
                    if (sprite.posX < player.posX) {
                        sprite.deltaX = 2;
                    } else {
                        sprite.deltaX = -2;
                    }
                    sprite.deltaY = -3;
                    return;
                }
                // Multiplying before dividing keeps precision. With a view height of 320, 320 * 2
                // / 3 is 213, whereas 320 / 3 * 2 would be 212.
                if (distY > GameConfig.viewHeight * 2 / 3) {
                    sprite.deltaX = 0;
                    sprite.deltaY = 3;
                    return;
                }
                if (distX > GameConfig.viewWidth / 3) {
                    sprite.deltaX = 3;
                    sprite.deltaY = 0;
                    return;
                }
                if (absDist > GameConfig.viewWidth / 3) {
                    sprite.deltaX = -3;
                    sprite.deltaY = 0;
                    return;
                }
                if (PakLoader.ticks % 20 == 0) {
                    switch (PakLoader.roll(0, 4)) {
                        case 0: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 1: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 3;
                            break;
                        }
                        case 2: {
                            sprite.deltaX = 0;
                            sprite.deltaY = -3;
                            break;
                        }
                        case 3: {
                            sprite.deltaX = -3;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 4: {
                            sprite.deltaX = 3;
                            sprite.deltaY = 0;
                            break;
                        }
                    }
                    return;
                }
                return;
            }
            case 16: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                // Spriteset 16 holds a tighter vertical band than 15, 17 and 18: from viewHeight /
                // 4 to viewHeight / 3, instead of from viewHeight / 3 to two thirds.
                if (distY < GameConfig.viewHeight / 4) {
                    if (sprite.posX < player.posX) {
                        sprite.deltaX = 2;
                    } else {
                        sprite.deltaX = -2;
                    }
                    sprite.deltaY = -3;
                    return;
                }
                if (distY > GameConfig.viewHeight / 3) {
                    sprite.deltaX = 0;
                    sprite.deltaY = 3;
                    return;
                }
                if (distX > GameConfig.viewWidth / 3) {
                    sprite.deltaX = 3;
                    sprite.deltaY = 0;
                    return;
                }
                if (absDist > GameConfig.viewWidth / 3) {
                    sprite.deltaX = -3;
                    sprite.deltaY = 0;
                    return;
                }
                if (PakLoader.ticks % 20 == 0) {
                    switch (PakLoader.roll(0, 4)) {
                        case 0: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 1: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 3;
                            break;
                        }
                        case 2: {
                            sprite.deltaX = 0;
                            sprite.deltaY = -3;
                            break;
                        }
                        case 3: {
                            sprite.deltaX = -3;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 4: {
                            sprite.deltaX = 3;
                            sprite.deltaY = 0;
                            break;
                        }
                    }
                    return;
                }
                return;
            }
            case 17: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                // Unlike 15 and 18, deltaY changes only on a roll above 5. Otherwise the
                // previous deltaY is kept.
                if (distY < GameConfig.viewHeight / 3) {
                    if (sprite.posX < player.posX) {
                        sprite.deltaX = 2;
                    } else {
                        sprite.deltaX = -2;
                    }
                    if (PakLoader.roll(1, 10) > 5) {
                        sprite.deltaY = -6;
                    }
                    return;
                }
                if (distY > GameConfig.viewHeight * 2 / 3) {
                    sprite.deltaX = 0;
                    sprite.deltaY = 3;
                    return;
                }
                if (distX > GameConfig.viewWidth / 3) {
                    sprite.deltaX = 3;
                    sprite.deltaY = 0;
                    return;
                }
                if (absDist > GameConfig.viewWidth / 3) {
                    sprite.deltaX = -3;
                    sprite.deltaY = 0;
                    return;
                }
                if (PakLoader.ticks % 20 == 0) {
                    switch (PakLoader.roll(0, 4)) {
                        case 0: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 1: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 3;
                            break;
                        }
                        case 2: {
                            sprite.deltaX = 0;
                            sprite.deltaY = -3;
                            break;
                        }
                        case 3: {
                            sprite.deltaX = -3;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 4: {
                            sprite.deltaX = 3;
                            sprite.deltaY = 0;
                            break;
                        }
                    }
                    return;
                }
                return;
            }
            case 18: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                if (distY < GameConfig.viewHeight / 3) {
                    if (sprite.posX < player.posX) {
                        sprite.deltaX = 2;
                    } else {
                        sprite.deltaX = -2;
                    }
                    sprite.deltaY = -3;
                    return;
                }
                if (distY > GameConfig.viewHeight * 2 / 3) {
                    sprite.deltaX = 0;
                    sprite.deltaY = 3;
                    return;
                }
                if (distX > GameConfig.viewWidth / 3) {
                    sprite.deltaX = 3;
                    sprite.deltaY = 0;
                    return;
                }
                if (absDist > GameConfig.viewWidth / 3) {
                    sprite.deltaX = -3;
                    sprite.deltaY = 0;
                    return;
                }
                if (PakLoader.ticks % 20 == 0) {
                    switch (PakLoader.roll(0, 4)) {
                        case 0: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 1: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 3;
                            break;
                        }
                        case 2: {
                            sprite.deltaX = 0;
                            sprite.deltaY = -3;
                            break;
                        }
                        case 3: {
                            sprite.deltaX = -3;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 4: {
                            sprite.deltaX = 3;
                            sprite.deltaY = 0;
                            break;
                        }
                    }
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    // Randomly switches the sprite's action sequence, partly depending on how close the player is.
    private final void applyBehavior(final Sprite sprite) {
        // Spritesets 12 and 14 switch only from particular current sequences, while 15 to 18 roll
        // whatever sequence is running.
        switch (sprite.spriteSet) {
            case 12: {
                if (sprite.sequence == 1) {
                    // Switches are considered only on ticks divisible by 10. On other ticks the
                    // current sequence is left alone.
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    break;
                }
                if (sprite.sequence == 2) {
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 5, 0, 0);
                    }
                    break;
                }
                if (sprite.sequence == 3) {
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 6, 0, 0);
                    }
                    break;
                }
                break;
            }
            case 14: {
                if (sprite.sequence != 0) {
                    break;
                }
                if (sprite.extraData[2] > 10) {
                    // The near test here and in 15 to 18 sums the full getBoxWidth(1) values, twice
                    // the half-width band used by spriteSet 13.
                    if (Math.abs(sprite.posX - player.posX) < sprite.getBoxWidth(1) + player.getBoxWidth(1)) {
                        // Both rolls can pass on the same tick. When they do, the second call
                        // replaces sequence 1 with 2.
                        if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 8) == 1) {
                            this.applyActionFlags(sprite, 1, 0, 0);
                        }
                        if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 2) {
                            this.applyActionFlags(sprite, 2, 0, 0);
                            break;
                        }
                        break;
                    } else {
                        if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                            this.applyActionFlags(sprite, 1, 0, 0);
                        }
                        if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 8) == 2) {
                            this.applyActionFlags(sprite, 2, 0, 0);
                            break;
                        }
                        break;
                    }
                } else {
                    // Runs only while sequence is 0. When applyHits returns true, the notification
                    // and spawn happen, and then sequence 3 stops this branch from repeating until
                    // the sequence returns to 0.
                    if (this.applyHits(sprite, 1, 3, 1, true, (short) 0)) {
                        this.shakeScreen((byte) 8, (byte) 8);
                        // The object spawns half of getBoxHeight(1) above posY. For example, height
                        // 40 at posY 200 puts it at 180.
                        this.spawnObject(35, sprite.posX, sprite.posY - sprite.getBoxHeight(1) / 2, (byte) 3, 2);
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 13: {
                if (sprite.sequence == 3) {
                    // The side tests use <= and >=, while the overlap test uses <. A gap of
                    // exactly the half-width sum therefore counts as clear, and at most one of
                    // these tests matches.
                    if (sprite.posX + sprite.getBoxWidth(1) / 2 + player.getBoxWidth(1) / 2 <= player.posX) {
                        // With the player fully to the right, flipState 1 picks sequence 2 and
                        // flipState 0 picks 4. The left-side test below mirrors this.
                        this.applyActionFlags(sprite, (sprite.flipState == 1) ? 2 : 4, 0, 0);
                    }
                    if (sprite.posX - sprite.getBoxWidth(1) / 2 - player.getBoxWidth(1) / 2 >= player.posX) {
                        this.applyActionFlags(sprite, (sprite.flipState == 1) ? 4 : 2, 0, 0);
                        break;
                    }
                    break;
                } else if (sprite.sequence == 2) {
                    // This needs a strict gap and flipState 1. In sequence 2 with flipState 0, the
                    // sprite leaves only through the overlap test.
                    if (sprite.posX - sprite.getBoxWidth(1) / 2 - player.getBoxWidth(1) / 2 > player.posX && sprite.flipState == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (Math.abs(sprite.posX - player.posX) < sprite.getBoxWidth(1) / 2 + player.getBoxWidth(1) / 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                } else if (sprite.sequence == 4) {
                    if (sprite.posX + sprite.getBoxWidth(1) / 2 + player.getBoxWidth(1) / 2 <= player.posX && sprite.flipState == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    if (Math.abs(sprite.posX - player.posX) < sprite.getBoxWidth(1) / 2 + player.getBoxWidth(1) / 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (sprite.sequence != 1) {
                        break;
                    }
                    if (sprite.posX + sprite.getBoxWidth(1) / 2 + player.getBoxWidth(1) / 2 <= player.posX) {
                        this.applyActionFlags(sprite, (sprite.flipState == 1) ? 2 : 4, 0, 0);
                    }
                    if (sprite.posX - sprite.getBoxWidth(1) / 2 - player.getBoxWidth(1) / 2 >= player.posX) {
                        this.applyActionFlags(sprite, (sprite.flipState == 1) ? 4 : 2, 0, 0);
                    }
                    if (Math.abs(sprite.posX - player.posX) < sprite.getBoxWidth(1) / 2 + player.getBoxWidth(1) / 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 15: {
                if (Math.abs(sprite.posX - player.posX) < sprite.getBoxWidth(1) + player.getBoxWidth(1)) {
                    // Each check rolls separately, so several can pass on one tick. The last
                    // passing call sets the sequence.
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 6) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 6) == 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 16: {
                if (Math.abs(sprite.posX - player.posX) < sprite.getBoxWidth(1) + player.getBoxWidth(1)) {
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 6) == 1) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 2) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 6) == 2) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 17: {
                if (Math.abs(sprite.posX - player.posX) < sprite.getBoxWidth(1) + player.getBoxWidth(1)) {
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 6) == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 6) == 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 18: {
                if (Math.abs(sprite.posX - player.posX) < sprite.getBoxWidth(1) + player.getBoxWidth(1)) {
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 6) == 1) {
                        this.applyActionFlags(sprite, 1, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 4) == 2) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 1, 0, 0);
                    }
                    if (PakLoader.ticks % 10 == 0 && PakLoader.roll(0, 6) == 2) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                        break;
                    }
                    break;
                }
            }
            default:
                break;
        }
    }

    private final void spawnSprite(int type, int x, int y, byte layer, int sequence, int velX, int velY) {
        try {
            Sprite s;
            (s = Sprite.create(type, x, y, layer)).extraData = new short[6];
            // Type 11 stores a step towards the player's centre
            if (player != null && type == 11) {
                final int computeLeft = player.computeLeft(1);
                final int computeTop = player.computeTop(1);
                final int halfWidth = player.getBoxWidth(1) >> 1;
                // The heading is worked out once, at spawn, towards the point at computeTop
                // horizontally centred on the player. It does not follow later player movement.
                // Both steps lie in -4..4, so the byte cast keeps them unchanged.
                s.extraData[0] = (byte) stepX(x, y, computeLeft + halfWidth, computeTop);
                s.extraData[1] = (byte) stepY(x, y, computeLeft + halfWidth, computeTop);
            }
            s.deltaX = velX;
            s.deltaY = velY;
            s.setSequence(sequence, 0);
            AudioPlayer.addSprite(6, s);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final void spawnAt(int type, int x, int y, byte layer, int sequence) {
        spawnSprite(type, x, y, layer, sequence, 0, 0);
    }

    // Horizontal step of at most 4 towards (toX, toY), scaled by the slope
    private final int stepX(final int fromX, final int fromY, final int toX, final int toY) {
        // stepDistX and stepDistY are instance fields used as scratch space. stepX and stepY both
        // overwrite them, so after a call they hold only that call's distances. From (0,0) towards
        // (3,12): stepDistX is 3 and stepDistY is 12, so the step is 4*3/12 = 1.
        this.stepDistX = Math.abs(fromX - toX);
        this.stepDistY = Math.abs(fromY - toY);
        // A zero vertical distance becomes 1 so the division below never divides by zero. stepDistX
        // is then at least 1, so the full step of 4 is returned.
        if (this.stepDistY == 0) {
            this.stepDistY = 1;
        }
        int step;
        if (fromX - toX < 0) {
            step = 4;
        }
        else {
            step = -4;
        }
        if (this.stepDistX < this.stepDistY) {
            // Integer division truncates towards zero, so -4*3/12 gives -1. A horizontal distance
            // under a quarter of the vertical one gives 0.
            return step * this.stepDistX / this.stepDistY;
        }
        return step;
    }

    // Vertical step of at most 4 towards (toX, toY), scaled by the slope
    private final int stepY(final int fromX, final int fromY, final int toX, final int toY) {
        this.stepDistX = Math.abs(fromX - toX);
        this.stepDistY = Math.abs(fromY - toY);
        // A zero horizontal distance becomes 1 so the division below never divides by zero.
        if (this.stepDistX == 0) {
            this.stepDistX = 1;
        }
        int step;
        if (fromY - toY < 0) {
            step = 4;
        }
        else {
            step = -4;
        }
        // This mirrors stepX: the longer axis gets the full 4. For (0,0) towards (3,12) this
        // returns 4, so stepX and stepY together give (1, 4). Equal distances give 4 on both axes.
        if (this.stepDistX < this.stepDistY) {
            return step;
        }
        return step * this.stepDistY / this.stepDistX;
    }

    private final void updateEnemyShot(final Sprite sprite, final int index) {
        // A sprite outside the area goes to spriteGroups.remove and skips the rest of this tick.
        if (!isInsideArea(sprite)) {
            spriteGroups.remove(sprite);
            return;
        }
        applyHits(sprite, 2, 3, 1, true, (short)1);
        applyHits(sprite, 2, 10, 1, true, (short)0);
        switch (sprite.spriteSet) {
            case 47: {
                switch (sprite.sequence) {
                    case 0: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 3;
                        // The sprite falls at 3 until the last frame of sequence 0, then switches
                        // to sequence 1, which falls at 15.
                        if (sprite.frameIndex == -1 + sprite.frames.length) {
                            sprite.setSequence(1, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 15;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 44: {
                if (sprite.advanceFrame() && index < AudioPlayer.groups[6].length && AudioPlayer.groups[6][index] == sprite) {
                    // Removal is by index; skipped when applyHits already took this sprite out of group 6.
                    AudioPlayer.removeSprite(6, index);
                }
                break;
            }
            case 46: {
                sprite.deltaX = this.pathTable[sprite.sequence][0];
                sprite.deltaY = this.pathTable[sprite.sequence][1];
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 42:
            case 45:
            case 40: {
                sprite.deltaX = 0;
                sprite.deltaY = 6;
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 43: {
                sprite.deltaX = this.fallTable[sprite.sequence][0];
                sprite.deltaY = this.fallTable[sprite.sequence][1];
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 48: {
                sprite.deltaX = this.bulletOffsets[sprite.sequence][0];
                sprite.deltaY = this.bulletOffsets[sprite.sequence][1];
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 41: {
                // bossShotQuadrant picks the path set shared by every type-41 sprite. Both bossShotQuadrant and
                // sequence must stay within enemyPaths.
                sprite.deltaX = this.enemyPaths[ResultScreen.bossShotQuadrant][sprite.sequence][0];
                sprite.deltaY = this.enemyPaths[ResultScreen.bossShotQuadrant][sprite.sequence][1];
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 11: {
                // Frame and move run before the velocity is set, so each tick moves with the
                // previous tick's velocity. The first tick uses the velX and velY given at spawn.
                sprite.cycleFrame();
                sprite.move();
                switch (sprite.sequence) {
                    case 0:
                    case 1: {
                        // Sequences 0 and 1 replay the step stored by spawnSprite. extraData[0]
                        // and [1] are filled only when a player existed at spawn, otherwise they
                        // stay 0.
                        sprite.deltaX = sprite.extraData[0];
                        sprite.deltaY = sprite.extraData[1];
                        break;
                    }
                    case 2: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 4;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    // Pushes the player out of the overlap with sprite
    private void separateFromPlayer(Sprite sprite, Sprite other, final int threshold) {
        if (AudioPlayer.collides(sprite, 1, other, 1)) {
            // This is the horizontal gap between the boxes: centre distance minus both half
            // widths, negative when they overlap. With centres 10 apart and both 20 wide the gap
            // is -10. With threshold = 4 that overlap is deeper than 4, so the push is vertical; a
            // shallower overlap is pushed sideways.
            if (Math.abs(sprite.posX - other.posX) - sprite.getBoxWidth(1) / 2 - this.player.getBoxWidth(1) / 2 < -Math.abs(threshold)) {
                if (sprite.posY < other.posY) {
                    this.player.deltaY = -(Math.abs(sprite.posY - other.posY) - this.player.getBoxHeight(1));
                }
                else {
                    this.player.deltaY = Math.abs(sprite.posY - other.posY) - sprite.getBoxHeight(1);
                }
            }
            else if (sprite.posX > other.posX) {
                this.player.deltaX = Math.abs(sprite.posX - other.posX) - sprite.getBoxWidth(1) / 2 - this.player.getBoxWidth(1) / 2;
            }
            else {
                this.player.deltaX = -(Math.abs(sprite.posX - other.posX) - sprite.getBoxWidth(1) / 2 - this.player.getBoxWidth(1) / 2);
            }
            // The correction always moves this.player, whatever the second argument is. It moves
            // once, and its velocity is reset to 0 so the push does not carry into later ticks.
            this.player.move();
            this.player.deltaX = 0;
            this.player.deltaY = 0;
        }
    }

    private final void spawnProp(final int type, final int x, final int y, final int flip, final byte layer, final int sequence) {
        Sprite s;
        (s = Sprite.create(type, x, y, layer)).extraData = new short[6];
        // extraData[2] starts at 10. The enemy ticks treat a negative value as destroyed.
        s.extraData[2] = 10;
        // Only flip == 0 flips the sprite, and spawnDrop and spawnMoneyBurst always pass 0.
        if (flip == 0) {
            s.toggleFlip(1);
        }
        s.setSequence(sequence, 0);
        AudioPlayer.addSprite(10, s);
    }

    private final void updateProp(final Sprite sprite, final int index) {
        // Unlike updateEnemyShot and updateEffect, a prop outside the area is not released, only
        // skipped for this tick.
        if (!isInsideArea(sprite)) {
            return;
        }
        switch (sprite.spriteSet) {
            case 29: {
                switch (sprite.sequence) {
                    case 0: {
                        // extraData[3] counts down. While it is positive the sprite shows only on
                        // even ticks. Once it reaches 0 it is pinned at -1 and the sprite
                        // stays shown. The same pattern repeats for the other enemy types below.
                        if (sprite.extraData[3] > 0) {
                            sprite.extraData[3]--;
                            sprite.visible = (PakLoader.ticks % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        // It drifts diagonally down at 2 per tick, to the left when not flipped.
                        sprite.deltaX = ((sprite.flipState == 0) ? -2 : 2);
                        sprite.deltaY = 2;
                        // The sprite is removed once it is 40 pixels below the bottom of the view.
                        // Otherwise a negative extraData[2] or an applyHits hit starts sequence 1,
                        // which stands still until its animation ends.
                        if (sprite.posY > GameConfig.originY + GameConfig.viewHeight + 40) {
                            AudioPlayer.removeSprite(10, index);
                        }
                        else if (sprite.extraData[2] < 0 || applyHits(sprite, 2, 3, 1, true, (short)4)) {
                            sprite.setSequence(1, 0);
                        }
                        // shakeScreen(4, 4) fires on one tick in five while this sprite is in
                        // sequence 0.
                        if (PakLoader.ticks % 5 == 1) {
                            shakeScreen((byte)4, (byte)4);
                        }
                        sprite.cycleFrame();
                        sprite.move();
                        break;
                    }
                    case 1: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        sprite.visible = true;
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(10, index);
                        }
                        sprite.move();
                        break;
                    }
                }
                break;
            }
            case 28: {
                switch (sprite.sequence) {
                    case 0: {
                        if (sprite.extraData[3] > 0) {
                            sprite.extraData[3]--;
                            sprite.visible = (PakLoader.ticks % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        if (sprite.extraData[2] < 0) {
                            sprite.setSequence(1, 0);
                            shakeScreen((byte)4, (byte)4);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.visible = true;
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 27:
            case 26: {
                switch (sprite.sequence) {
                    case 0: {
                        if (sprite.extraData[3] > 0) {
                            sprite.extraData[3]--;
                            sprite.visible = (PakLoader.ticks % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        if (sprite.extraData[2] < 0) {
                            sprite.setSequence(1, 0);
                            shakeScreen((byte)4, (byte)4);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.visible = true;
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 32: {
                switch (sprite.sequence) {
                    case 0: {
                        if (sprite.extraData[3] > 0) {
                            sprite.extraData[3]--;
                            sprite.visible = (PakLoader.ticks % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        if (sprite.extraData[2] < 0) {
                            // Explosions around the sprite at fixed steps of the burst
                            if (ResultScreen.burstStep == 5) {
                                shakeScreen((byte)4, (byte)8);
                                spawnObject(35, sprite.posX, sprite.posY + sprite.getBoxHeight(1) / 4, (byte)3, 1);
                            }
                            if (ResultScreen.burstStep == 10) {
                                shakeScreen((byte)4, (byte)8);
                                spawnObject(35, sprite.posX - sprite.getBoxWidth(1) / 4, sprite.posY, (byte)3, 1);
                            }
                            if (ResultScreen.burstStep == 15) {
                                shakeScreen((byte)4, (byte)8);
                                spawnObject(35, sprite.posX, sprite.posY - sprite.getBoxHeight(1) / 4, (byte)3, 1);
                            }
                            if (ResultScreen.burstStep == 20) {
                                shakeScreen((byte)4, (byte)8);
                                spawnObject(35, sprite.posX + sprite.getBoxWidth(1) / 4, sprite.posY, (byte)3, 1);
                            }
                            // At 23 the counter resets to 0 and the sequence moves on. The
                            // increment below then makes the next burst start from 1.
                            if (ResultScreen.burstStep > 22) {
                                ResultScreen.burstStep = 0;
                                sprite.setSequence(1, 0);
                            }
                            ++ResultScreen.burstStep;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.visible = true;
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 30: {
                switch (sprite.sequence) {
                    case 0: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        sprite.cycleFrame();
                        sprite.move();
                        break;
                    }
                }
                break;
            }
            case 31: {
                switch (sprite.sequence) {
                    case 0: {
                        // The sprite swaps between sequences 0 and 1 each time an animation
                        // finishes. Only sequence 1 calls applyHits.
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(1, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        applyHits(sprite, 2, 3, 1, true, (short)1);
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(0, 0);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 20: {
                switch (sprite.sequence) {
                    case 0: {
                        if (sprite.extraData[3] > 0) {
                            sprite.extraData[3]--;
                            sprite.visible = (PakLoader.ticks % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        if (sprite.extraData[2] < 0) {
                            sprite.setSequence(1, 0);
                            shakeScreen((byte)4, (byte)4);
                            spawnObject(35, sprite.posX, sprite.posY, (byte)3, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        sprite.visible = true;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 25: {
                switch (sprite.sequence) {
                    case 0: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        break;
                    }
                    case 1: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        if (sprite.frameIndex == -1 + sprite.frames.length) {
                            sprite.setSequence(0, 0);
                            break;
                        }
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 24: {
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 23: {
                if (sprite.extraData[3] > 0) {
                    sprite.extraData[3]--;
                    sprite.visible = (PakLoader.ticks % 2 == 0);
                }
                else {
                    sprite.extraData[3] = -1;
                    sprite.visible = true;
                }
                separateFromPlayer(sprite, this.player, ResultScreen.lastMoveX);
                if (sprite.extraData[2] < 0) {
                    shakeScreen((byte)4, (byte)4);
                    spawnObject(35, sprite.posX, sprite.posY, (byte)3, 0);
                    spawnDrop(sprite);
                    AudioPlayer.removeSprite(10, index);
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 19: {
                // Type 19 counts extraData[3] down but never blinks; its visibility is left as it
                // is.
                if (sprite.extraData[3] > 0) {
                    sprite.extraData[3]--;
                }
                else {
                    sprite.extraData[3] = -1;
                }
                separateFromPlayer(sprite, this.player, ResultScreen.lastMoveX);
                // Type 19 also runs separateFromPlayer against group-5 sprites of sets 0, 1 and 2
                // with a fixed threshold of 2. It is destroyed only while in sequence 1.
                for (int i = 0; i < AudioPlayer.groups[5].length; ++i) {
                    final Sprite sprite2;
                    switch ((sprite2 = AudioPlayer.groups[5][i]).spriteSet) {
                        case 0:
                        case 1:
                        case 2: {
                            separateFromPlayer(sprite, sprite2, 2);
                            break;
                        }
                    }
                }
                switch (sprite.sequence) {
                    case 0: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        break;
                    }
                    case 1: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        if (sprite.extraData[2] < 0) {
                            shakeScreen((byte)8, (byte)8);
                            spawnObject(35, sprite.posX, sprite.posY, (byte)2, 2);
                            spawnDrop(sprite);
                            AudioPlayer.removeSprite(10, index);
                            break;
                        }
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 22: {
                if (sprite.extraData[3] > 0) {
                    sprite.extraData[3]--;
                    sprite.visible = (PakLoader.ticks % 2 == 0);
                }
                else {
                    sprite.extraData[3] = -1;
                    sprite.visible = true;
                }
                switch (sprite.sequence) {
                    case 0: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        if (sprite.extraData[2] < 0) {
                            shakeScreen((byte)4, (byte)4);
                            spawnObject(35, sprite.posX, sprite.posY, (byte)3, 0);
                            sprite.setSequence(1, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.deltaX = 0;
                        sprite.deltaY = 0;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 21: {
                if (sprite.extraData[3] > 0) {
                    sprite.extraData[3]--;
                    sprite.visible = (PakLoader.ticks % 2 == 0);
                }
                else {
                    sprite.extraData[3] = -1;
                    sprite.visible = true;
                }
                separateFromPlayer(sprite, this.player, ResultScreen.lastMoveX);
                if (sprite.extraData[2] < 0) {
                    shakeScreen((byte)4, (byte)4);
                    spawnObject(35, sprite.posX, sprite.posY, (byte)3, 0);
                    spawnDrop(sprite);
                    AudioPlayer.removeSprite(10, index);
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            // default sits before cases 34 and 33, which are still reached through their own
            // labels.
            default: {
                break;
            }
            case 34: {
                // An applyHits hit adds 2 to the player's extraData[1], capped at 24: 23 becomes
                // 25, then 24. This sprite never calls move().
                if (applyHits(sprite, 2, 3, 1, true, (short)0)) {
                    this.player.extraData[1] += 2;
                    if (this.player.extraData[1] > 24) {
                        this.player.extraData[1] = 24;
                    }
                    AudioPlayer.removeSprite(10, index);
                }
                sprite.cycleFrame();
                break;
            }
            case 33: {
                if (applyHits(sprite, 2, 3, 1, true, (short)0)) {
                    AudioPlayer.removeSprite(10, index);
                    // money is static and grows by 100 per pickup. Type 54 appears one
                    // player height above the player.
                    ResultScreen.money += 100;
                    spawnObject(54, this.player.posX, this.player.posY - this.player.getBoxHeight(1), (byte)3, 0);
                }
                sprite.cycleFrame();
                break;
            }
        }
        // This is a catch-all removal for sprites more than two view heights below originY.
        if (sprite.posY - GameConfig.originY > GameConfig.viewHeight * 2) {
            AudioPlayer.removeSprite(10, index);
        }
    }

    private void spawnDrop(Sprite sprite) {
        // A roll above 30 spawns type 33; 30 or below spawns type 34.
        if (PakLoader.roll(1, 100) > 30) {
            spawnProp(33, sprite.posX, sprite.posY, 0, (byte)2, 0);
            return;
        }
        spawnProp(34, sprite.posX, sprite.posY, 0, (byte)2, 0);
    }

    private void spawnMoneyBurst(final Sprite sprite, final int count) {
        for (int i = 0; i < count; ++i) {
            // This spawns count type-33 sprites, up to 30 pixels to either side and 10 to 40 pixels
            // above the source.
            final int randomRange = PakLoader.roll(-30, 30);
            spawnProp(33, sprite.posX + randomRange, sprite.posY - PakLoader.roll(10, 40), 0, (byte)2, 0);
        }
    }

    private final void spawnObject(final int type, final int x, final int y, final byte layer, final int sequence) {
        final Sprite sprite = Sprite.create(type, x, y, layer);
        // Type 50 only sets scrollLocked. The created sprite is dropped and never added to group 9.
        if (type == 50) {
            ResultScreen.scrollLocked = true;
            return;
        }
        sprite.setSequence(sequence, 0);
        AudioPlayer.addSprite(9, sprite);
    }

    private final void updateEffect(final Sprite sprite, final int index) {
        if (!isInsideArea(sprite)) {
            spriteGroups.remove(sprite);
            return;
        }
        switch (sprite.spriteSet) {
            case 54: {
                sprite.deltaY = -5;
                if (sprite.advanceFrame()) {
                    AudioPlayer.removeSprite(9, index);
                }
                sprite.move();
                break;
            }
            case 37: {
                if (sprite.advanceFrame()) {
                    AudioPlayer.removeSprite(9, index);
                    return;
                }
                break;
            }
            case 51: {
                // The level ends only with a player present, an applyHits hit, an empty group 5,
                // and the player within its own height plus 20 of the view top.
                if (this.player != null && applyHits(sprite, 1, 3, 1, true, (short)0) && AudioPlayer.groups[5].length <= 0 && this.player.posY - GameConfig.originY < this.player.getBoxHeight(1) + 20) {
                    this.stageCleared = true;
                    return;
                }
                break;
            }
            case 39: {
                applyHits(sprite, 2, 5, 1, true, (short)0);
                applyHits(sprite, 2, 3, 1, true, (short)4);
                switch (sprite.sequence) {
                    case 0: {
                        // The shooter wanders during sequence 0. When sequence 1's animation
                        // finishes it is removed and leaves a drop.
                        this.updateShooter(sprite);
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(1, 0);
                            return;
                        }
                        break;
                    }
                    case 1: {
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(9, index);
                            spawnDrop(sprite);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 38: {
                if (sprite.advanceFrame()) {
                    AudioPlayer.removeSprite(9, index);
                    return;
                }
                break;
            }
            case 50: {
                return;
            }
            case 49: {
                return;
            }
            case 36: {
                if (sprite.advanceFrame()) {
                    AudioPlayer.removeSprite(9, index);
                    return;
                }
                break;
            }
            case 35: {
                switch (sprite.sequence) {
                    case 1: {
                        applyHits(sprite, 2, 5, 1, true, (short)8);
                        applyHits(sprite, 2, 10, 1, true, (short)8);
                        applyHits(sprite, 2, 11, 1, true, (short)8);
                        break;
                    }
                    case 2: {
                        applyHits(sprite, 2, 3, 1, true, (short)4);
                        applyHits(sprite, 2, 5, 1, true, (short)4);
                        applyHits(sprite, 2, 10, 1, true, (short)4);
                        applyHits(sprite, 2, 11, 1, true, (short)4);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (sprite.advanceFrame()) {
                    AudioPlayer.removeSprite(9, index);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    // Every tenth frame picks a random direction for the shooter, then keeps it in bounds
    private void updateShooter(final Sprite sprite) {
        switch (sprite.spriteSet) {
            case 39: {
                // A new heading is rolled only when ticks is a multiple of 10. Between rolls
                // the last heading is kept.
                if (PakLoader.ticks % 10 == 0) {
                    switch (PakLoader.roll(0, 4)) {
                        case 0: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 1: {
                            sprite.deltaX = 0;
                            sprite.deltaY = 6;
                            break;
                        }
                        case 2: {
                            sprite.deltaX = 0;
                            sprite.deltaY = -6;
                            break;
                        }
                        case 3: {
                            sprite.deltaX = -6;
                            sprite.deltaY = 0;
                            break;
                        }
                        case 4: {
                            sprite.deltaX = 6;
                            sprite.deltaY = 0;
                            break;
                        }
                    }
                }
                break;
            }
        }
        // Clamping runs on every call, also for sprite sets other than 39.
        this.world.updateSprite(sprite);
    }

	/**
	 * Applies a hit by src to every sprite of the given layer that it reaches:
	 * spawns hit effects, lowers the targets' values and changes their sequences.
	 * Returns whether any sprite was reached.
	 */
	private final boolean applyHits(Sprite src,int srcBox,int targetGroup,int maxCount,boolean skipFirst,short damage)
	{
		byte[] indices=AudioPlayer.resolveTargets(src,srcBox,
		                                                         AudioPlayer.groups[targetGroup],maxCount,skipFirst);
		boolean matched=false;
		// With no targets, nothing is spawned, scored or passed to spriteGroups.remove, and the method
		// returns false.
		if(indices.length>0)
		{
			// Targets are handled from the last index returned by resolveTargets down to the
			// first.
			for(int i=indices.length-1;i>=0;i--)
			{
				int idx=indices[i];
				Sprite t=AudioPlayer.groups[targetGroup][idx];
				// matched becomes true for every resolved target, even when no branch below
				// handles the target's spriteSet or the src's spriteSet. So any non-empty result
				// from resolveTargets makes the method return true.
				matched=true;
				switch(t.spriteSet)
				{
					case 0:
						switch(src.spriteSet)
						{
							case 11:
							case 15:
							case 16:
							case 17:
							case 29:
							case 31:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								// Targets of spriteSet 0 lose extraData[1], not extraData[2]. The
								// guard accepts zero as well as negative extraData[3], and targets
								// already in sequence 74 or 75 are not hit again.
								if(t.extraData[3]<=0 && t.sequence!=75 && t.sequence!=74)
								{
									if(src.spriteSet==47)
									{
										shakeScreen((byte)4,(byte)4);
										// Source 47 also calls shakeScreen(4,4) and spawns
										// object 35 at the src position, as source 6 does for
										// other target kinds.
										spawnObject(35,src.posX,src.posY,(byte)3,1);
									}
									t.extraData[1]-=damage;
									// Each spriteSet 0 target that passes the guard adds 4 to
									// player.extraData[2], so reaching several targets adds 4 per
									// target.
									if(!bombActive)
									{
										this.player.extraData[2]+=4;
									}
									// These src and sequence pairs put the target into sequence
									// 74, which the guard above then excludes from later hits. All
									// other hits use 73, which stays hittable.
									if(src.spriteSet==44 || src.spriteSet==29
									   || (src.spriteSet==15 && src.sequence==2)
									   || (src.spriteSet==16 && (src.sequence==2 || src.sequence==3))
									   || (src.spriteSet==17 && src.sequence==2))
									{
										t.setSequence(74,0);
									}
									else
									{
										t.setSequence(73,0);
									}
								}
								break;
						}
						// This second switch runs once per reached target, so a src that reaches
						// three targets is passed to spriteGroups.remove three times. It also runs
						// when the guard above skipped the damage.
						switch(src.spriteSet)
						{
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.spriteGroups.remove(src);
								break;
						}
						break;
					case 12:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
							case 39:
								if(!bombActive)
								{
									++this.player.extraData[2];
								}
								// Source spriteSet 8 spawns no effect here and skips the ungated
								// damage on the next lines. Its damage comes only from the gated
								// branch below, which sets the gate to 3.
								if(src.spriteSet!=8)
								{
									spawnObject(36,src.posX,src.posY-t.getBoxHeight(1)/2,(byte)3,0);
								}

								if(src.spriteSet!=8)
								{	t.extraData[2]-=damage;}
								
								// Sources 9 and 39 give the target action 11. The check skips the
								// call when the target's sequence is already 11.
								if(src.spriteSet==9 || src.spriteSet==39)
								{
									if(t.sequence!=11)
									{applyActionFlags(t,11,0,0);}
								}
								else if(src.spriteSet==9)
								{
									if(src.sequence==2)
									{
										if(t.sequence!=11)
										{applyActionFlags(t,11,0,0);}
									}
									else
									{
										spawnObject(36,src.posX,
										            src.posY-t.getBoxHeight(1)/2,(byte)3,0);
										t.extraData[2]-=damage;
										if(t.sequence!=7)
										{applyActionFlags(t,7,0,0);}
									}
								}
								else if(src.spriteSet==8)
								{
									if(t.extraData[3]<0)
									{
										if(t.sequence!=9)
										{applyActionFlags(t,9,0,0);}
										t.extraData[2]-=damage;
										t.extraData[3]=3;
									}
								}
								else if(src.spriteSet==6)
								{
									shakeScreen((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
									if(t.sequence!=7)
									{applyActionFlags(t,7,0,0);}
								}
								else
								{
									// The sequence check keeps a repeated hit from reapplying
									// action 7 to a target already in sequence 7.
									if(t.sequence!=7)
									{
										applyActionFlags(t,7,0,0);
									}
								}
								
								switch(src.spriteSet)
								{
									case 4:
									case 5:
									case 6:
									case 7:
									case 10:
										this.spriteGroups.remove(src);
										break;
								}
								break;
						}
						break;
					case 13:
					case 18:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(!bombActive)
								{
									// This reward check reads extraData[3] before the damage step
									// further down sets it to 6. It must stay ahead of that step,
									// or sources 8 and 9 would never earn the 4 points.
									if(src.spriteSet==9 || src.spriteSet==8)
									{
										if(t.extraData[3]<0)
										{
											this.player.extraData[2]+=4;
										}
									}else
									this.player.extraData[2]+=1;
								}

								// Source 6 spawns object 35 and calls shakeScreen instead of
								// spawning the positioned effect 38.
								if(src.spriteSet==6)
								{
									shakeScreen((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								else
								{
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);	
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(38,
										            src.posX,
										            ( src.posY-
										                    t.getBoxHeight
										                    (1)/2 )
										            ,(byte)3,
										            (byte)0);
									}											
										
								}
								}
								// Damage lands only while extraData[3] is negative. Writing 6
								// blocks further hits from this method until extraData[3] is
								// negative again. For example, extraData[2]=20 with damage=5
								// leaves 15, and a second hit before the gate clears still leaves
								// 15.
								if(t.extraData[3]<0)
								{
									t.extraData[2]-=damage;
									 t.extraData[3]=6;
								}
								break;
						}
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
								this.spriteGroups.remove(src);
								break;
						}
						break;
					case 14:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(!bombActive)
								{
									// Sources 6 and 8 earn 4 only while the target's gate is
									// negative. All other listed sources earn 1 on every hit.
									if(src.spriteSet==6 || src.spriteSet==8)
									{

										if(t.extraData[3]<0)
										{
											this.player.extraData[2]+=4;
										}
									}
									else{
											this.player.extraData[2]+=1;
									}
									
									
								}
								if(src.spriteSet==6)
								{
									shakeScreen((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
									// Source 6 damages a spriteSet 14 target on every hit,
									// ignoring the gate.
									t.extraData[2]-=(damage);
								
								}
								else if(src.spriteSet==9)
								{
									if(t.extraData[3]<0)
									{
										t.extraData[2]-=(damage);
										t.extraData[3]=6;
									}
								}
								else if(src.spriteSet==8)
								{
									if(t.extraData[3]<0)
									{
										spawnObject(36,src.posX,src.posY-t.getBoxHeight(1)/2,(byte)3,0);
										t.extraData[2]-=(damage);
										t.extraData[3]=3;
									}
								}
								else
								{
									spawnObject(36,src.posX,src.posY-t.getBoxHeight(1)/2,(byte)3,0);
								t.extraData[2]-=(damage);}
								
								break;
						}
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
								this.spriteGroups.remove(src);
								break;
						}
						break;
					case 19:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(src.spriteSet==6)
								{
									shakeScreen((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								else
								{
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);	
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
													                    (1)/2),
										            (byte)3,
										            (byte
												                    )0);	
									}											
										
								}
								}
									if(src.spriteSet==9 || src.spriteSet==8 || src.spriteSet==35)
									{
										if(t.extraData[3]<0)
										{
											t.extraData[2]-=damage;
											t.extraData[3]=6;
											// Once extraData[2] falls below 8, the target is set
											// to sequence 1. For example, 10 minus a damage of 3
											// gives 7, which triggers it. The sequence is set
											// again on every later hit that leaves the value under
											// 8.
											if(	t.extraData[2]<8)
											{	t.setSequence(1,0);}
										}
									}else
									{
									// Sources other than 8, 9 and 35 damage a spriteSet 19 target
									// on every hit, without the extraData[3] gate.
									t.extraData[2]-=(damage);
									if(	t.extraData[2]<8)
									{	t.setSequence(1,0);}
									}
									
							break;
							
						}
						
						// Unlike the first switch, this list also includes spriteSets 11 and 40 to
						// 48. Those sources deal no damage and spawn no effect on a spriteSet 19
						// target, but are still passed to spriteGroups.remove.
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.spriteGroups.remove(src);
								break;
						}
						break;

					case 49 :
						switch(src.spriteSet)
					{
						case 13:
							// Here the src, not the target, is given action 1, and only for src
							// spriteSet 13. The target is left untouched and nothing is removed.
							applyActionFlags(src,1,0,0);
					}
					break;
					case 20:
					case 27:
					case 22:
					case 26:
					case 28:
					case 29:
					case 30:
					case 31:
					case 32:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										// Sequence 1 places the effect at src.posX minus
										// src.getBoxWidth(2), and sequence 2 at posX plus it. Both
										// are raised by src.getBoxHeight(2). With posX=100 and
										// getBoxWidth(2)=16, they land at x=84 and x=116.
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										// A spriteSet 32 target places the effect a quarter of its
										// height above src.posY instead of half. For example, with
										// getBoxHeight(1)=40 the effect sits 10 pixels up instead of
										// 20.
										if(t.spriteSet==32)
										{
											spawnObject(38,
											            src.posX,
											            (src.posY-
												            t.getBoxHeight
														                    (1)/4
											              ),
										       (byte)3,(byte)0);
										}
										else
										{
											// This branch measures from the target's posY, not the
											// src's.
											spawnObject(38,
											            src.posX,
											            (t.posY-t.getBoxHeight
											                    (1)/2),
										                    (byte)3,(byte)0);
										}
										
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/4),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									// For spriteSet 7, sequences 5 to 9 use the minus-width offset
									// and 10 to 14 the plus-width offset. Any other sequence
									// spawns the effect at src.posX.
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
													                    (1)/4),
										            (byte)3,
										            (byte
												                    )0);	
									}											
										
								}else 	if(src.spriteSet==6)
								{
									shakeScreen((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								
								if(t.extraData[3]<0)
								{
									t.extraData[2]-=(damage);
									t.extraData[3]=6;
								}
								break;
						}
						
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.spriteGroups.remove(src);
								break;
						}
						break;
					case 21:
					case 23:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										// For these targets the fallback effect is raised by the
										// target's full getBoxHeight(1), not half of it.
										spawnObject(38,
										            src.posX,
										            (src.posY-(t.getBoxHeight
										                    (1))),
										            (byte)3,
										            (byte
										                    )0);
										
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
													                    (1)/2),
										            (byte)3,
										            (byte
												                    )0);	
									}											
										
								}else if(src.spriteSet==6)
								{
									shakeScreen((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								if(t.extraData[3]<0)
								{
									t.extraData[2]-=(damage);
									t.extraData[3]=6;
								}
								break;
						}
						
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.spriteGroups.remove(src);
								break;
						}
						break;
					// Targets of spriteSet 24 take no damage and give no reward. Hits spawn effect
					// 37 instead of 38, and sources 8, 9 and 35 spawn nothing here.
					case 24:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(37,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										
										spawnObject(37,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(37,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);	
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(37,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(37,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(37,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										
										spawnObject(37,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									
									}
									else{
										spawnObject(37,
										            src.posX,
										            (src.posY-t.getBoxHeight
													                    (1)/2),
										            (byte)3,
										            (byte
												                    )0);	
									}											
										
								}else 	if(src.spriteSet==6)
								{
									shakeScreen((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								break;
						}
						
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.spriteGroups.remove(src);
								break;
						}
						break;

					case 25:
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 35:
								if(src.spriteSet==4 || src.spriteSet==5)
								{
									if(src.sequence==1)
									{
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==2)
									{
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==10)
								{
									if(src.sequence==0)
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
										
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            src.posY,
										            (byte)3,
										            (byte
										                    )0);
									}
								}
								else if(src.spriteSet==7)
								{
									if(src.sequence==5 ||
									   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
									{
										spawnObject(38,
										            src.posX-src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else if(src.sequence==10||
									        src.sequence==11||src.sequence==12||
									        src.sequence==13||src.sequence==14)
									{
										spawnObject(38,
										            src.posX+src.getBoxWidth
										                    (2),
										            (src.posY-src.getBoxHeight(2)),
										            (byte)3,
										            (byte
										                    )0);
									}
									else
									{
										spawnObject(38,
										            src.posX,
										            (src.posY-t.getBoxHeight
										                    (1)/2),
										            (byte)3,
										            (byte
										                    )0);
									}
								}else if(src.spriteSet==6)
								{
									shakeScreen((byte)4,(byte)4);
									spawnObject(35,src.posX,src.posY,(byte)3,1);
								}
								// SpriteSet 25 targets take no damage. Any listed source moves
								// them into sequence 1, and the check avoids resetting a target
								// already in sequence 1.
								if(t.sequence!=1)
								t.setSequence(1,0);
								break;
						}
						switch(src.spriteSet)
						{
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
							case 11:
							case 40:
							case 41:
							case 42:
							case 43:
							case 44:
							case 45:
							case 46:
							case 47:
							case 48:
								this.spriteGroups.remove(src);
								break;
						}
						break;
					case 15:
					case 16:
					case 17:
						// For spriteSets 15 to 17 the removal runs inside each case. Sources 8, 9
						// and 35 can damage the target but are never passed to spriteGroups.remove.
						switch(src.spriteSet)
					{
						case 4:
						case 5:
							if(!bombActive)
							{
								++this.player.extraData[2];
							}
							
							if(src.sequence==1)
							{
								spawnObject(36,
								            src.posX-src.getBoxWidth
								                    (2),
								            (src.posY-src.getBoxHeight(2)),
								            (byte)3,
								            (byte
								                    )0);
							}
							else if(src.sequence==2)
							{
								
								spawnObject(36,
								            src.posX+src.getBoxWidth
								                    (2),
								            (src.posY-src.getBoxHeight(2)),
								            (byte)3,
								            (byte
								                    )0);
							}
							else
							{
								spawnObject(36,
								            src.posX,
								            (src.posY-t.getBoxHeight
								                    (1)/2),
								            (byte)3,
								            (byte
								                    )0);	
							}
							if(t.extraData[3]<0)
							{
								t.extraData[2]-=(damage);
								t.extraData[3]=3;
							}
							this.spriteGroups.remove(src);
							break;
						case 6:
							if(!bombActive)
							{
								this.player.extraData[2]+=4;
							}
							shakeScreen((byte)4,(byte)4);
							spawnObject(35,src.posX,src.posY,(byte)3,1);
							// Source spriteSet 6 damages without the extraData[3] gate, and adds 4
							// to the player's extraData[2] on every hit unless bombActive is
							// set.
							t.extraData[2]-=(damage);
							this.spriteGroups.remove(src);
							break;
						case 7:
						if(!bombActive)
							{
								++this.player.extraData[2];
							}
						
						if(src.sequence==5 ||
						   src.sequence==6||src.sequence==7||src.sequence==8||src.sequence==9)
						{
							spawnObject(36,
							            src.posX-src.getBoxWidth
							                    (2),
							            (src.posY-src.getBoxHeight(2)),
							            (byte)3,
							            (byte)0);
						}
						else if(src.sequence==10||
								src.sequence==11||src.sequence==12||
								src.sequence==13||src.sequence==14)
						{
							
							spawnObject(36,
							            src.posX+src.getBoxWidth
							                    (2),
							            (src.posY-src.getBoxHeight(2)),
							            (byte)3,
							            (byte
							                    )0);
							
						}
						else{
							spawnObject(36,
							            src.posX,
							            (src.posY-t.getBoxHeight
							                    (1)/2),
							            (byte)3,
							            (byte
							                    )0);	
						}											
						if(t.extraData[3]<0)
						{
							t.extraData[2]-=(damage);
							t.extraData[3]=3;
						}
						this.spriteGroups.remove(src);
						break;
						case 9:
							if(!bombActive)
							{
								++this.player.extraData[2];
							}
							
							// Source 9 sets the gate to 6, while the other sources in this group
							// set 3.
							if(t.extraData[3]<0)
							{
								t.extraData[2]-=damage;
								t.extraData[3]=6;
							}
							// The effect for source 9 is measured from the target's posY, and it
							// is spawned even when the gate blocked the damage.
							spawnObject(36,src.posX,
							            (t.posY-t.getBoxHeight(1)/2),
							      (byte)3,(byte)0);
								
							break;
						case 8:
							if(t.extraData[3]<0)
							{	
								// For source 8, both the 4-point reward and the effect depend on
								// the gate, so a blocked hit spawns nothing and scores nothing.
								if(!bombActive)
								{
									this.player.extraData[2]+=4;
								}
							spawnObject(36,src.posX,
							                         src.posY,
							      (byte)3,(byte)0);
							t.extraData[2]-=damage;
							t.extraData[3]=3;
							}
							break;
						case 10:
						if(!bombActive)
						{
							++this.player.extraData[2];
						}
						
						if(src.sequence==0)
						{
							spawnObject(36,src.posX,
							            (src.posY-t.getBoxHeight(1)/2),
							      (byte)3,(byte)0);
						}
						else
						{
							spawnObject(36,src.posX,
							            (src.posY),
							      (byte)3,(byte)0);	
						}
						
						if(t.extraData[3]<0)
							{
								t.extraData[2]-=(damage);
								t.extraData[3]=3;
							}
						this.spriteGroups.remove(src);
						break;
						case 35:
							if(t.extraData[3]<0)
							{
								spawnObject(36,src.posX,src.posY-t.getBoxHeight(1)/2,
								      (byte)3,(byte)0);
								t.extraData[2]-=(damage);
								t.extraData[3]=3;
							}
							break;
					}
						break;
				}
			}
		}
		return matched;
	}

    /**
     * Acts only when flag is set. After world.updateSprite, level 1 sprites of sets 15 to 18 are
     * kept between the map bounds.
     */
    private final void moveSprite(Sprite sprite, boolean flag) {
        if (flag) {
            world.updateSprite(sprite);
            if (GameCanvas.screenState == 1) {
                if (sprite.spriteSet == 15 || sprite.spriteSet == 16 || sprite.spriteSet == 17 || sprite.spriteSet == 18) {
                    // Tests the position one more deltaY step ahead. On reaching either bound
                    // the sprite is placed on it and its vertical velocity is zeroed.
                    int nextY = sprite.posY + sprite.deltaY;
                    int maxY = GameConfig.originY + GameConfig.viewHeight;                    // 地图像上限
                    int minY = GameConfig.originY + sprite.getBoxHeight(1);         // 地图像下限
                    if (nextY <= minY) {
                        sprite.setPosition(sprite.posX, minY);
                        sprite.deltaY = 0;
                    }
                    if (nextY >= maxY) {
                        sprite.setPosition(sprite.posX, maxY);
                        sprite.deltaY = 0;
                    }
                }
            }
        }
    }

    private final void shakeScreen(byte amplitude, byte frames) {
        world.shake(amplitude, frames);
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
            updatePlayerShot(AudioPlayer.groups[4][i], i);
        }
    }

    private final void updateGroupFive() {
        for (int i = AudioPlayer.groups[5].length; --i >= 0; ) {
            updateSpriteOffscreen(AudioPlayer.groups[5][i], i);
        }
    }

    private final void updateGroupSix() {
        for (int i = AudioPlayer.groups[6].length; --i >= 0; ) {
            updateEnemyShot(AudioPlayer.groups[6][i], i);
        }
    }

    private final void updateGroupNine() {
        for (int i = AudioPlayer.groups[9].length; --i >= 0; ) {
            updateEffect(AudioPlayer.groups[9][i], i);
        }
    }

    private final void updateGroupTen() {
        for (int i = AudioPlayer.groups[10].length; --i >= 0; ) {
            updateProp(AudioPlayer.groups[10][i], i);
        }
    }

    public final void drawScreen(Graphics g) {
        GameCanvas.fillScreen(g, 0xFF000000);
        // The screen is cleared to black first. State 6 shows only endingText, 20 the game-over
        // text, and states with no case keep just the black fill.
        switch (GameCanvas.screenState) {
            case 6:
                this.endingText.paint(g, screenLeft, screenTop, screenWidth, screenHeight, 3);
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
                this.world.paint(g);
                this.drawHud(g);
                if (GameCanvas.screenState == 8) {
                    this.drawShopTabs(g);
                }
                // These levels show the single-button confirm panel while canReviveWithItem,
                // isGameOver or a non-zero shopTab holds, and the yes/no panel otherwise.
                if (GameCanvas.screenState == 9 || GameCanvas.screenState == 13
                        || GameCanvas.screenState == 16 || GameCanvas.screenState == 14
                        || GameCanvas.screenState == 15 || GameCanvas.screenState == 17
                        || GameCanvas.screenState == 19) {
                    if (canReviveWithItem || isGameOver || shopTab != 0) {
                        paintConfirm(g);
                    } else {
                        this.drawYesNoMenuWithBox(g);
                    }
                }
                if (GameCanvas.screenState == 2) {
                    drawYesNoMenu(g);
                }
                if (GameCanvas.screenState == 12) {
                    paintReturn(g);
                }

                if (GameCanvas.screenState == 18) {
                    paintReturnAlt(g);
                }
                if (GameCanvas.screenState == 10) {
                    drawConfirmMenu(g);
                }
                if (GameCanvas.screenState == 11) {
                    drawConfirmMenu(g);
                }
                if (GameCanvas.screenState == 7) {
                    drawCharacterPortrait(g);
                }
                break;
            case 20:
                GameCanvas.fillScreen(g, 0xFF000000);
                PakLoader.drawString(g, "游戏结束", 0xFFFF0000, 0xFF000000, screenLeft, (screenHeight >> 1) - 30, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.HCENTER);
                PakLoader.drawString(g, "谢谢支持", 0xFFFF0000, 0xFF000000, screenLeft, screenHeight >> 1, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.HCENTER);
                PakLoader.drawString(g, "按任意键跳过", 0xFFFF0000, 0xFF000000, screenLeft, (screenHeight >> 1) + 30, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.HCENTER);
                break;
        }

        // The menu and pause overlay are drawn after the level content so they sit on top.
        if (GameCanvas.menu != null) {
            GameCanvas.drawCurrentMenu(g);
        }
        // Runs on every repaint while paused, so pause is called repeatedly. The bar is 20 px
        // high and centred vertically.
        if (GameCanvas.isPaused) {
            SoundManager.pause();
            PakLoader.fillRect(g, screenLeft, screenTop + screenHeight / 2 - 10, screenWidth, 20, 0xFF000000);
            PakLoader.drawString(g, "游戏暂停", 0xFFFFFFFF, 0xFF000000, screenLeft, screenTop, screenWidth, screenHeight, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * The talk script is loaded before the type-53 sprite is added to group 9 and registered with
     * spriteGroups.
     */
    private void startTalk(int x, int y, byte talk) {
        Sprite sprite = Sprite.create(53, x, y, (byte) 1);
        this.loadTalkScript(talk);
        AudioPlayer.addSprite(9, sprite);
        this.spriteGroups.register(9, sprite);
    }


    private void loadTalkScript(int page) {
        this.talkPage = page;
        // Entry talkPage + 2 of /talk.pak is split into lines, so page 0 reads entry 2.
        this.talkLines = PakLoader.split(PakLoader.loadString("/talk.pak", this.talkPage + 2), '\n');
        GameCanvas.setPendingArg(7);
    }

    private void advanceTalk() {
        // Nothing moves on until talkText reports that its current text has finished.
        if (this.talkText.isFinished()) {
            // Ends the talk once every pair has been shown: it hands pending argument 1 to
            // GameCanvas and turns off all four HUD blink highlights. Each step reads introStep +
            // 1, so the script needs an even line count; with three lines the second pass would
            // read index 3.
            if (this.introStep >= this.talkLines.length) {
                GameCanvas.setPendingArg(1);
                this.showHealthBlink = false;
                this.showEnergyBlink = false;
                this.showBadgeBlink = false;
                this.showAmmoBlink = false;
            } else {
                this.talkText.setText(this.talkLines[this.introStep + 1]);
                this.introStep += 2;
            }
        }
    }

    private void drawCharacterPortrait(Graphics g) {
        PakLoader.fillRect(g, screenLeft, screenTop + screenHeight - 50 - this.hudRowHeight,
                screenWidth, 50, 0xFF253150);
        if (this.panelAtlas != null) {
            PakLoader.drawTiled(g, this.panelAtlas.images[6], screenLeft,
                    screenTop + screenHeight - 50 - this.hudRowHeight - this.panelAtlas.heightOf(5),
                    GameCanvas.CANVAS_W, this.panelAtlas.heightOf(5), 0);
            PakLoader.drawTiled(g, this.panelAtlas.images[10], screenLeft, screenTop + screenHeight - 50 - this.hudRowHeight,
                    GameCanvas.CANVAS_W, 50, 0);
            PakLoader.drawRect(g, screenLeft, screenTop + screenHeight - 50 - this.hudRowHeight,
                    GameCanvas.CANVAS_W, 50, 1, 0xFF2B62A6);
            PakLoader.drawRect(g, screenLeft + 1, screenTop + screenHeight - 50 - this.hudRowHeight,
                    GameCanvas.CANVAS_W - 2, 50 - 2, 1, 0xFF00FFFC);
            this.panelAtlas.drawPiece(g, 5, screenLeft,
                    screenTop + screenHeight - 50 - this.hudRowHeight - this.panelAtlas.heightOf(5),
                    GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0, Graphics.TOP | Graphics.LEFT);
            this.panelAtlas.drawPiece(g, 5, screenLeft,
                    screenTop + screenHeight - 50 - this.hudRowHeight - this.panelAtlas.heightOf(5),
                    GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.RIGHT);
        }
        if (this.talkText != null) {
            this.talkText.paint(g, screenLeft + 4, screenTop + screenHeight - 50 - this.hudRowHeight + 4,
                    screenWidth - 8, 50 - 8, 20);
        }
        // 台词行首字母决定头像
        switch (this.talkLines[this.introStep - 2].toUpperCase().toCharArray()[0]) {
            case 'J':
                this.portraitAtlas.drawPiece(g, 0, screenLeft, screenTop, screenWidth,
                        screenHeight - 50 - this.hudRowHeight - this.panelAtlas.heightOf(5),
                        0, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 'P':
                this.portraitAtlas.drawPiece(g, 1, screenLeft, screenTop, screenWidth,
                        screenHeight - 50 - this.hudRowHeight - this.panelAtlas.heightOf(5),
                        0, Graphics.BOTTOM | Graphics.LEFT);
                break;
        }
    }

    /**
     * The upper box, panelHeight high, holds the widget text, and the strip below it, bottomHeight
     * high, holds the buttons. choice 0 highlights 是 and 1 highlights 否. Needs layoutMenu to have
     * run and panelAtlas loaded.
     */
    private void drawYesNoMenu(Graphics g) {
        PakLoader.drawTiled(g, this.panelAtlas.images[10], this.panelX, this.panelY,
                this.panelWidth, this.panelHeight, 0);
        PakLoader.drawRect(g, this.panelX, this.panelY,
                this.panelWidth, this.panelHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.panelX + 1, this.panelY,
                this.panelWidth - 2, this.panelHeight - 2, 1, 0xFF00FFFC);
        PakLoader.drawTiled(g, this.panelAtlas.images[10], this.panelX, this.panelY + this.panelHeight,
                this.panelWidth, this.bottomHeight, 0);
        PakLoader.drawRect(g, this.panelX, this.panelY + this.panelHeight,
                this.panelWidth, this.bottomHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.panelX + 1, this.panelY + this.panelHeight,
                this.panelWidth - 2, this.bottomHeight - 2, 1, 0xFF00FFFC);
        PakLoader.drawString(g, "是", 0xFFFFFFFF, choice == 0 ? 0xFFFF0000 : 0xFF000000,
                this.panelX + this.buttonGap, this.panelY + this.panelHeight,
                GameCanvas.CANVAS_W, this.bottomHeight - 2, 0xAA, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawString(g, "否", 0xFFFFFFFF, choice == 1 ? 0xFFFF0000 : 0xFF000000,
                this.panelX + this.buttonGap * 2 + this.buttonSpacing,
                this.panelY + this.panelHeight, GameCanvas.CANVAS_W,
                this.bottomHeight - 2, 0xAA, Graphics.TOP | Graphics.LEFT);
        this.messageBox.paint(g, this.panelX + 4, this.panelY + 5,
                this.panelWidth - 8, this.panelHeight - 10, 20);
    }

    /**
     * Same layout as drawYesNoMenu, with weaponOfferText supplying the text.
     */
    private void drawYesNoMenuWithBox(Graphics g) {
        PakLoader.drawTiled(g, this.panelAtlas.images[10], this.panelX, this.panelY,
                this.panelWidth, this.panelHeight, 0);
        PakLoader.drawRect(g, this.panelX, this.panelY,
                this.panelWidth, this.panelHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.panelX + 1, this.panelY,
                this.panelWidth - 2, this.panelHeight - 2, 1, 0xFF00FFFC);
        PakLoader.drawTiled(g, this.panelAtlas.images[10], this.panelX, this.panelY + this.panelHeight,
                this.panelWidth, this.bottomHeight, 0);
        PakLoader.drawRect(g, this.panelX, this.panelY + this.panelHeight,
                this.panelWidth, this.bottomHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.panelX + 1, this.panelY + this.panelHeight,
                this.panelWidth - 2, this.bottomHeight - 2, 1, 0xFF00FFFC);
        PakLoader.drawString(g, "是", 0xFFFFFFFF, choice == 0 ? 0xFFFF0000 : 0xFF000000,
                this.panelX + this.buttonGap, this.panelY + this.panelHeight,
                GameCanvas.CANVAS_W, this.bottomHeight - 2, 0xAA, Graphics.TOP | Graphics.LEFT);
        PakLoader.drawString(g, "否", 0xFFFFFFFF, choice == 1 ? 0xFFFF0000 : 0xFF000000,
                this.panelX + this.buttonGap * 2 + this.buttonSpacing,
                this.panelY + this.panelHeight, GameCanvas.CANVAS_W,
                this.bottomHeight - 2, 0xAA, Graphics.TOP | Graphics.LEFT);
        this.weaponOfferText.paint(g, this.panelX + 4, this.panelY + 5,
                this.panelWidth - 8, this.panelHeight - 10, 20);
    }

    /**
     * Same panel with a single 确定 button and shopResultText text.
     */
    private void drawConfirmMenu(Graphics g) {
        PakLoader.drawTiled(g, this.panelAtlas.images[10], this.panelX, this.panelY,
                this.panelWidth, this.panelHeight, 0);
        PakLoader.drawRect(g, this.panelX, this.panelY,
                this.panelWidth, this.panelHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.panelX + 1, this.panelY,
                this.panelWidth - 2, this.panelHeight - 2, 1, 0xFF00FFFC);
        PakLoader.drawTiled(g, this.panelAtlas.images[10], this.panelX, this.panelY + this.panelHeight,
                this.panelWidth, this.bottomHeight, 0);
        PakLoader.drawRect(g, this.panelX, this.panelY + this.panelHeight,
                this.panelWidth, this.bottomHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.panelX + 1, this.panelY + this.panelHeight,
                this.panelWidth - 2, this.bottomHeight - 2, 1, 0xFF00FFFC);
        PakLoader.drawString(g, "确定", 0xFFFFFFFF, 0xFFFF0000,
                this.panelX + this.buttonGap, this.panelY + this.panelHeight,
                GameCanvas.CANVAS_W, this.bottomHeight - 2, 0xAA, Graphics.TOP | Graphics.LEFT);
        this.shopResultText.paint(g, this.panelX + 4, this.panelY + 5,
                this.panelWidth - 8, this.panelHeight - 10, 20);
    }

    /**
     * Must run after margin, marginY, panelHeight, buttonSpacing, weaponIcons and panelAtlas are set, since
     * the panel and shop draw methods read every field computed here. panelX and
     * panelY hold the panel's left and top.
     */
    private void layoutMenu() {
        this.panelX = screenLeft + this.margin;
        this.panelY = screenTop + this.marginY + this.panelAtlas.heightOf(1);
        this.panelWidth = GameCanvas.CANVAS_W - this.margin * 2;
        this.tabWidth = this.panelAtlas.widthOf(0);
        this.tabHeight = this.panelAtlas.heightOf(0);
        // Fits three item rows with four equal vertical gaps into the panel. panelHeight 160 and a
        // frame height of 40 give (160 - 120) / 4 = 10, so the row pitch itemRowStep is 50.
        this.itemGapY = (this.panelHeight - this.weaponIcons.heightOf(0) * 3) / 4;
        this.itemInsetX = 20;
        // Two columns: the 20 px left inset and two frame widths are taken out and the rest is
        // split in two. itemColumnStep is the column pitch.
        this.itemGapX = (GameCanvas.CANVAS_W - this.margin * 2 - this.itemInsetX - this.weaponIcons.widthOf(0) * 2) / 2;
        this.itemX = this.panelX + this.itemInsetX;
        this.itemY = this.panelY + this.itemGapY;
        this.itemColumnStep = this.itemGapX + this.weaponIcons.widthOf(0);
        this.itemRowStep = this.itemGapY + this.weaponIcons.heightOf(0);
        this.itemIconWidth = this.weaponIcons.widthOf(0);
        // Two buttons, each buttonSpacing wide, with three equal gaps. Canvas 240, margin 10 and
        // spacing 40 give (240 - 20 - 80) / 3 = 46. 否 sits at 2 * buttonGap + buttonSpacing.
        this.buttonGap = (GameCanvas.CANVAS_W - this.margin * 2 - this.buttonSpacing * 2) / 3;
    }

    private void drawShopTabs(Graphics g) {
        PakLoader.drawTiled(g, this.panelAtlas.images[10], this.panelX, this.panelY,
                this.panelWidth, this.panelHeight, 0);
        PakLoader.drawRect(g, this.panelX, this.panelY,
                this.panelWidth, this.panelHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.panelX + 1, this.panelY,
                this.panelWidth - 2, this.panelHeight - 2, 1, 0xFF00FFFC);
        String[] tabs = new String[]{"武器", "增值服务"};
        // With cameraFollow set, both tabs are drawn side by side, each tabWidth wide, and the
        // one at shopTab is highlighted; otherwise only the first tab is drawn. The list below
        // follows shopTab either way.
        if (this.cameraFollow) {
            for (int tab = 0; tab < 2; ++tab) {
                this.panelAtlas.drawPiece(g, shopTab == tab ? 0 : 1,
                        this.panelX + this.tabWidth * tab,
                        screenTop + this.marginY, GameCanvas.CANVAS_W,
                        GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
                PakLoader.drawString(g, tabs[tab], 0xFFFFFFFF, 0xFFFF0000,
                        this.panelX + this.tabWidth * tab,
                        screenTop + this.marginY + 2, this.tabWidth, this.tabHeight, 0xAA, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            this.panelAtlas.drawPiece(g, 0,
                    this.panelX,
                    screenTop + this.marginY,
                    GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
            PakLoader.drawString(g, tabs[0], 0xFFFFFFFF, 0xFFFF0000,
                    this.panelX,
                    screenTop + this.marginY + 2, this.tabWidth, this.tabHeight, 0xAA, Graphics.TOP | Graphics.HCENTER);
        }
        PakLoader.drawTiled(g, this.panelAtlas.images[10], this.panelX, this.panelY + this.panelHeight,
                this.panelWidth, this.bottomHeight, 0);
        PakLoader.drawRect(g, this.panelX, this.panelY + this.panelHeight,
                this.panelWidth, this.bottomHeight, 1, 0xFF2B62A6);
        PakLoader.drawRect(g, this.panelX + 1, this.panelY + this.panelHeight,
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
            this.weaponIcons.drawPiece(g, slot,
                    this.itemX + this.itemColumnStep * (slot / 3),
                    this.itemY + this.itemRowStep * (slot % 3),
                    GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
            PakLoader.drawString(g, names[slot], 0xFFFFFFFF, weaponRow == slot ? 0xFFFF0000 : 0xFF000000,
                    this.itemX + this.itemIconWidth + this.itemColumnStep * (slot / 3),
                    this.itemY + this.itemRowStep * (slot % 3),
                    GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0xAA, Graphics.TOP | Graphics.LEFT);
            // Slot 0 never shows a price or the frame-11 overlay; other slots show both only while
            // itemPurchased is 0. itemPurchased and weaponPrices need at least six entries.
            if (slot > 0) {
                if (itemPurchased[slot] == 0) {
                    PakLoader.drawString(g,
                            new StringBuffer().append(weaponPrices[slot][0]).toString(),
                            0xFFFFFFFF, 0xFF000000,
                            this.itemX + this.itemIconWidth + this.itemColumnStep * (slot / 3),
                            this.itemY + this.itemRowStep * (slot % 3) + this.buttonSpacing,
                            GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 0xAA, Graphics.TOP | Graphics.LEFT);
                }
                if (itemPurchased[slot] == 0) {
                    this.panelAtlas.drawPiece(g, 11,
                            this.itemX + this.itemColumnStep * (slot / 3),
                            this.itemY + this.itemRowStep * (slot % 3),
                            GameCanvas.CANVAS_W, GameCanvas.CANVAS_H, 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // weaponRow indexes both the highlight and weaponFeatures, so it must stay within
        // 0..5 and within weaponFeatures.
        PakLoader.drawString(g, weaponFeatures[weaponRow],
                0xFFFFFFFF, 0xFFFF0000,
                this.panelX + 1, this.panelY + this.panelHeight,
                this.panelWidth - 2, this.bottomHeight - 2, 0xAA, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Each cheatItems row holds a label at [0] and a description at [1]. Row n sits buttonSpacing
     * * (n + 1) below the panel top, and menuRow must be a valid row.
     */
    private void drawOptionList(Graphics g) {
        for (int row = 0; row < cheatItems.length; ++row) {
            PakLoader.drawString(g, this.cheatItems[row][0],
                    0xFFFFFFFF, menuRow == row ? 0xFF0000FF : 0xFF000000,
                    this.panelX,
                    this.panelY + this.buttonSpacing + this.buttonSpacing * row,
                    this.panelWidth, GameCanvas.CANVAS_H, 0xAA, Graphics.TOP | Graphics.HCENTER);
        }
        PakLoader.drawString(g, this.cheatItems[menuRow][1],
                0xFFFFFFFF, 0xFFFF0000,
                this.panelX + 1, this.panelY + this.panelHeight,
                this.panelWidth - 2, this.bottomHeight - 2, 0xAA, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Must run after hudAtlas and the hudLeft and hudRight offsets are set. hudTop holds the HUD
     * bar top and hudMeterX the meter's left. Rows 2 and 3 sit 13 and 38 px below the bar top, the
     * ammo frame is aligned to the bottom right, and frame 10 is centred horizontally.
     */
    private void layoutHud() {
        UiAtlas atlas = this.hudAtlas;
        this.hudRowHeight = atlas.heightOf(0);
        this.hudTop = screenTop + screenHeight - atlas.heightOf(0);
        // Spreads 12 meter icons over hudLeftWidth with 11 equal gaps. For a width of 120 and
        // icons 8 wide the gap is (120 - 96) / 11 = 2 and the step is 10. Integer division drops
        // leftover pixels, and a width narrower than 12 icons gives a negative gap, so the icons
        // overlap.
        int gap = (this.hudLeftWidth - atlas.widthOf(2) * 12) / 11;
        this.hudMeterX = screenLeft + this.hudLeftX;
        this.hudMeterStep = gap + atlas.widthOf(2);
        this.hudMeterY = screenTop + screenHeight - atlas.heightOf(0) + this.hudLeftY;
        this.hudRow2Y = screenTop + screenHeight - atlas.heightOf(0) + 13;
        this.hudRow3Y = screenTop + screenHeight - atlas.heightOf(0) + 38;
        this.hudEnergyX = screenLeft + this.hudRightX;
        this.hudEnergyY = screenTop + screenHeight - atlas.heightOf(0) + this.hudRightY;
        this.hudAmmoX = screenLeft + screenWidth - atlas.widthOf(1);
        this.hudAmmoY = screenTop + screenHeight - atlas.heightOf(1);
        this.hudBadgeX = screenLeft + (screenWidth - atlas.widthOf(10)) / 2;
    }

    private void drawHud(Graphics g) {
        if (this.hudAtlas == null) return;
        UiAtlas atlas = this.hudAtlas;
        atlas.drawPiece(g, 0, screenLeft, this.hudTop, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
        if (this.showHealthBlink) {
            // Blink highlights show on one frame in five, when ticks % 5 == 1.
            if (PakLoader.ticks % 5 == 1) {
                PakLoader.drawRect(g, this.hudMeterX - 4, this.hudMeterY - 2,
                        this.hudLeftWidth + 8, this.hudLeftHeight,
                        1, 0xFFFF0000);
            }
        }
        // One meter icon per two points, rounded up: 5 gives 3 icons, and 0 gives none.
        for (int i = 0; i < (player.extraData[1] + 1) / 2; ++i) {
            atlas.drawPiece(g, 2, this.hudMeterX + this.hudMeterStep * i,
                    this.hudMeterY, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
        }
        // Cycles frames 4 to 7 with the frame count.
        atlas.drawPiece(g, 4 + (PakLoader.ticks % 4), 14, this.hudRow2Y, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
        atlas.drawPiece(g, 8, 14, this.hudRow3Y, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
        if (this.showEnergyBlink) {
            if (PakLoader.ticks % 5 == 1) {
                PakLoader.drawRect(g, this.hudEnergyX - 4, this.hudEnergyY - 2,
                        this.hudRightWidth + 8, this.hudRightHeight,
                        2, 0xFFFFFF00);
            }
        }
        // extraData[2] is written back clamped to maxEnergy, so the player's value does not stay above
        // it after a draw. fullEnergy follows it only while at the cap. At the cap frame 9 is hidden on
        // frames where ticks % 4 == 1, giving a blink.
        if (player.extraData[2] >= this.maxEnergy) {
            player.extraData[2] = (short) this.maxEnergy;
            this.fullEnergy = player.extraData[2];
            if (PakLoader.ticks % 4 != 1) {
                atlas.drawPiece(g, 9, this.hudEnergyX, this.hudEnergyY, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // maxEnergy divided by the frame-9 width is computed first and truncates. maxEnergy 64 and width
            // 32 give a factor of 2, so a value of 40 fills 40 * 2 / 16 = 5 px. If maxEnergy is smaller
            // than that width the factor is 0, and nothing shows until the cap.
            PakLoader.drawTiled(g, atlas.images[3], this.hudEnergyX, this.hudEnergyY,
                    player.extraData[2] * (this.maxEnergy / atlas.widthOf(9)) / 16,
                    atlas.heightOf(3), 0);
        }
        atlas.drawPiece(g, 1, this.hudAmmoX, this.hudAmmoY, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
        UiAtlas weapon = this.weaponIcons;
        int weaponW = weapon.widthOf(this.currentGunType);
        int weaponH = weapon.heightOf(this.currentGunType);
        if (this.showAmmoBlink) {
            if (PakLoader.ticks % 5 == 1) {
                PakLoader.drawRect(g, this.hudAmmoX + 10 - 2, this.hudAmmoY + 9 - 2,
                        weaponW + 4, weaponH + 4, 2, 0xFFFF0000);
            }
        }
        // drawFrames is static and goes up on every drawHud call that gets past the null check.
        // The first two calls draw a white block the size of the weapon frame instead of the icon.
        if (drawFrames > 1) {
            weapon.drawPiece(g, this.currentGunType, this.hudAmmoX + 10, this.hudAmmoY + 9,
                    screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            PakLoader.fillRect(g, this.hudAmmoX + 10, this.hudAmmoY + 9, weaponW, weaponH, 0xFFFFFFFF);
        }
        atlas.drawPiece(g, 10, this.hudBadgeX, screenTop, screenWidth, screenHeight, 0, Graphics.TOP | Graphics.LEFT);
        if (this.showBadgeBlink) {
            if (PakLoader.ticks % 5 == 1) {
                PakLoader.drawRect(g, this.hudBadgeX - 2, screenTop,
                        this.hudBadgeWidth + 4, this.hudBadgeHeight, 1, 0xFFFF0000);
            }
        }
        this.drawScore(g, money);
        ++drawFrames;
    }

    private void drawScore(Graphics g, int score) {
        // 数值变化时才重新拆成九位数字
        if (this.cachedScore != score) {
            if (score > 999999999) score = 999999999;
            if (score < 0) score = 0;
            // Each field holds one decimal digit whatever its name says. For 123456789 the fields
            // from hundredMillionsDigit down to onesDigit get 1 through 9. tensDigit is the
            // tens digit, hundredsDigit hundreds, thousandsDigit thousands, tenThousandsDigit
            // ten-thousands and millionsDigit millions.
            this.onesDigit = score % 100000000 % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 % 10;
            this.tensDigit = score % 100000000 % 10000000 % 1000000 % 100000 % 10000 % 1000 % 100 / 10;
            this.hundredsDigit = score % 100000000 % 10000000 % 1000000 % 100000 % 10000 % 1000 / 100;
            this.thousandsDigit = score % 100000000 % 10000000 % 1000000 % 100000 % 10000 / 1000;
            this.tenThousandsDigit = score % 100000000 % 10000000 % 1000000 % 100000 / 10000;
            this.hundredThousandsDigit = score % 100000000 % 10000000 % 1000000 / 100000;
            this.millionsDigit = score % 100000000 % 10000000 / 1000000;
            this.tenMillionsDigit = score % 100000000 / 10000000;
            this.hundredMillionsDigit = score / 100000000;
            this.cachedScore = score;
        }
        // Always nine characters with leading zeros, so a score of 42 is drawn as 000000042. The
        // digits start 5 px right of the badge's left edge.
        PakLoader.drawDigits(g, this.digitAtlas, '0', 1,
                new StringBuffer()
                        .append(this.hundredMillionsDigit)
                        .append(this.tenMillionsDigit)
                        .append(this.millionsDigit)
                        .append(this.hundredThousandsDigit)
                        .append(this.tenThousandsDigit)
                        .append(this.thousandsDigit)
                        .append(this.hundredsDigit)
                        .append(this.tensDigit)
                        .append(this.onesDigit)
                        .toString(),
                screenLeft + (screenWidth - this.hudAtlas.widthOf(10)) / 2 + 5,
                screenTop, screenWidth, screenHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * This method only sets the flags to true and does not clear them, so a stored value that no
     * longer matches leaves an earlier true in place. Slot 15 equal to 2 marks every weapon
     * purchased, which needs itemPurchased allocated first. Slot 18 equal to 2 fills extraData[2]
     * to the frame-9 width when a player exists.
     */
    private void loadSettings() {
        if (GameCanvas.getSaveGameInt(15) == 2) {
            for (int i = 0; i < itemPurchased.length; i++) itemPurchased[i] = 1;
        }
        if (GameCanvas.getSaveGameInt(16) == 1) {
            hasLoadedSave = true;
        }
        if (GameCanvas.getSaveGameInt(18) == 2) {
            if (this.player != null) {
                this.player.extraData[2] = (short) this.hudAtlas.widthOf(9);
            }
            hasLevelUnlock = true;
        }
        lives = GameCanvas.getSaveGameInt(14);
        savedSlot15 = GameCanvas.getSaveGameInt(15);
        gems = GameCanvas.getSaveGameInt(16);
        keys = GameCanvas.getSaveGameInt(17);
        energyPurchases = GameCanvas.getSaveGameInt(18);
        credits = GameCanvas.getSaveGameInt(19);
    }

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
                itemName = "\u8d2d\u4e70\u91d1\u94b1";
                payPassword = "123456";
                // Popup width is the screen less both margins and 8 px; for a 240 px screen with
                // margin 10 that is 212.
                messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                // The counter plus one is the ordinal of the message about to go out; a counter of
                // 2 shows 3.
                int sms = GameCanvas.getSaveGameInt(14) + 1;
                messagePopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 13;
                break;
            }
            case 1: {
                String tip = itemNames[1];
                itemName = "\u8d2d\u4e70\u6b66\u5668";
                payPassword = "123456";
                messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                int sms = GameCanvas.getSaveGameInt(15) + 1;
                messagePopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 14;
                break;
            }
            case 2: {
                String tip = itemNames[2];
                itemName = "\u8d2d\u4e70\u751f\u547d";
                payPassword = "123456";
                messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                int sms = GameCanvas.getSaveGameInt(16) + 1;
                messagePopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 15;
                break;
            }
            case 3: {
                String tip = itemNames[3];
                itemName = "\u8d2d\u4e70\u5f39\u836f";
                payPassword = "123456";
                messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                int sms = GameCanvas.getSaveGameInt(17) + 1;
                messagePopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 16;
                break;
            }
            case 4: {
                String tip = itemNames[4];
                itemName = "\u8d2d\u4e70\u80fd\u91cf";
                payPassword = "123456";
                messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                int sms = GameCanvas.getSaveGameInt(18) + 1;
                messagePopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 17;
                break;
            }
            case 5: {
                String tip = itemNames[5];
                itemName = "\u6fc0\u6d3b\u6e38\u620f";
                payPassword = "123456";
                messagePopup = new Widget(0, GameCanvas.CANVAS_W - margin * 2 - 8, panelHeight, -44032, -1, 0, 0);
                int sms = GameCanvas.getSaveGameInt(19) + 1;
                messagePopup.setText(new StringBuffer(String.valueOf(tip)).append("\u73b0\u5728\u53d1\u9001\u7684\u662f\u7b2c").append(sms).append("\u6761\u77ed\u4fe1\u3002").toString());
                targetScreen = 19;
                break;
            }
            default:
                return;
        }
        // Only a recognised id reaches here; an unknown id returns above with the result fields
        // already cleared by resetState().
        GameCanvas.setPendingArg(targetScreen);
    }

    private static void resetState() {
        messagePopup = null;
        itemName = null;
        payPassword = null;
    }

    // Returns 1 when the purchase went through, 2 when it was declined, 0 otherwise.
    private static int resolveChoice() {
        int newChoice;
        // Moving past either end wraps the choice only on a later call, because the range checks
        // sit in the else branches; after that choice stays within 0..1.
        if (GameCanvas.isKeyHit(16384)) {
            newChoice = choice - 1;
            choice = newChoice;
        } else if (choice < 0) {
            newChoice = 1;
            choice = newChoice;
        } else if (GameCanvas.isKeyHit(32768)) {
            newChoice = choice + 1;
            choice = newChoice;
        } else if (choice > 1) {
            newChoice = 0;
            choice = newChoice;
        }
        if (choice == 0) {
            if (GameCanvas.isKeyHit(262176)) {
                // Hotspots are cleared while the message is sent. They are put back only when the
                // send does not return 1; on success they stay cleared.
                Hotspot[] savedHotspots = GameCanvas.hotspots;
                GameCanvas.clearHotspots();
                if (PakLoader.sendMessage(itemName, payPassword) == 1) {
                    return 1;
                }
                GameCanvas.hotspots = savedHotspots;
            }
        } else if (GameCanvas.isKeyHit(262176)) {
            return 2;
        }
        return 0;
    }

    /**
     * Draws two stacked panels: the message area, panelHeight high, at (panelX, panelY),
     * and the button row, bottomHeight high, directly beneath it. Each panel gets an outer border
     * plus an inner border inset 1 px horizontally and 2 px shorter.
     */
    private void paintConfirm(Graphics graphics) {
        PakLoader.drawTiled(graphics, panelAtlas.images[10], panelX, panelY, panelWidth, panelHeight, 0);
        PakLoader.drawRect(graphics, panelX, panelY, panelWidth, panelHeight, 1, -13933914);
        PakLoader.drawRect(graphics, panelX + 1, panelY, panelWidth - 2, panelHeight - 2, 1, -16711684);
        PakLoader.drawTiled(graphics, panelAtlas.images[10], panelX, panelY + panelHeight, panelWidth, bottomHeight, 0);
        PakLoader.drawRect(graphics, panelX, panelY + panelHeight, panelWidth, bottomHeight, 1, -13933914);
        PakLoader.drawRect(graphics, panelX + 1, panelY + panelHeight, panelWidth - 2, bottomHeight - 2, 1, -16711684);
        // The label matching choice gets the highlight colour; the other is drawn in the plain
        // colour.
        PakLoader.drawString(graphics, "\u662f", -1, choice == 0 ? -65536 : -16777216, panelX + buttonGap, panelY + panelHeight, GameCanvas.CANVAS_W, bottomHeight - 2, 170, Graphics.TOP | Graphics.LEFT);
        // The second button sits one extra gap plus buttonSpacing to the right of the first.
        PakLoader.drawString(graphics, "\u5426", -1, choice == 1 ? -65536 : -16777216, panelX + buttonGap * 2 + buttonSpacing, panelY + panelHeight, GameCanvas.CANVAS_W, bottomHeight - 2, 170, Graphics.TOP | Graphics.LEFT);
        if (messagePopup != null) {
            // The popup is inset 4 px on each side inside the top panel.
            messagePopup.paint(graphics, panelX + 4, panelY, panelWidth - 8, panelHeight, 20);
        }
    }

    /**
     * Same layout as paintConfirm, but with a single button that is highlighted only while choice
     * is 0.
     */
    private void paintReturn(Graphics graphics) {
        PakLoader.drawTiled(graphics, panelAtlas.images[10], panelX, panelY, panelWidth, panelHeight, 0);
        PakLoader.drawRect(graphics, panelX, panelY, panelWidth, panelHeight, 1, -13933914);
        PakLoader.drawRect(graphics, panelX + 1, panelY, panelWidth - 2, panelHeight - 2, 1, -16711684);
        PakLoader.drawTiled(graphics, panelAtlas.images[10], panelX, panelY + panelHeight, panelWidth, bottomHeight, 0);
        PakLoader.drawRect(graphics, panelX, panelY + panelHeight, panelWidth, bottomHeight, 1, -13933914);
        PakLoader.drawRect(graphics, panelX + 1, panelY + panelHeight, panelWidth - 2, bottomHeight - 2, 1, -16711684);
        PakLoader.drawString(graphics, "\u8fd4\u56de", -1, choice == 0 ? -65536 : -16777216, panelX + buttonGap, panelY + panelHeight, GameCanvas.CANVAS_W, bottomHeight - 2, 170, Graphics.TOP | Graphics.LEFT);
        if (messagePopup != null) {
            messagePopup.paint(graphics, panelX + 4, panelY, panelWidth - 8, panelHeight, 20);
        }
    }

    private void paintReturnAlt(Graphics graphics) {
        PakLoader.drawTiled(graphics, panelAtlas.images[10], panelX, panelY, panelWidth, panelHeight, 0);
        PakLoader.drawRect(graphics, panelX, panelY, panelWidth, panelHeight, 1, -13933914);
        PakLoader.drawRect(graphics, panelX + 1, panelY, panelWidth - 2, panelHeight - 2, 1, -16711684);
        PakLoader.drawTiled(graphics, panelAtlas.images[10], panelX, panelY + panelHeight, panelWidth, bottomHeight, 0);
        PakLoader.drawRect(graphics, panelX, panelY + panelHeight, panelWidth, bottomHeight, 1, -13933914);
        PakLoader.drawRect(graphics, panelX + 1, panelY + panelHeight, panelWidth - 2, bottomHeight - 2, 1, -16711684);
        PakLoader.drawString(graphics, "\u8fd4\u56de", -1, choice == 0 ? -65536 : -16777216, panelX + buttonGap, panelY + panelHeight, GameCanvas.CANVAS_W, bottomHeight - 2, 170, Graphics.TOP | Graphics.LEFT);
        if (messagePopup != null) {
            messagePopup.paint(graphics, panelX + 4, panelY, panelWidth - 8, panelHeight, 20);
        }
    }

    /**
     * The left edge is 20 px outside the camera and the right edge matches it (x - 20 + width +
     * 20). The top is 10 px above, and the bottom reaches 40 px below (y - 10 + height + 50).
     */
    public static final boolean isInsideArea(Sprite sprite) {
        return PakLoader.collidesWithPoint(sprite.posX, sprite.posY, GameConfig.originX - 20, GameConfig.originY - 10, GameConfig.viewWidth + 20, GameConfig.viewHeight + 50);
    }
}
