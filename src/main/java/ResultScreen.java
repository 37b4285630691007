/**
 * Two instance initializer blocks fill every lookup table and layout value, in the order they
 * appear, before the constructor body runs.
 */
public final class ResultScreen implements Screen, SpriteConfig, Tickable {
    public GameConfig origin;
    public AudioPlayer callback;
    public Sprite player;
    /**
     * These take the GameCanvas values once, when this class is initialised.
     */
    public static final int keyLeft = GameCanvas.originX;
    public static final int cellWidth = GameCanvas.originY;
    public static final int screenWidth = GameCanvas.canvasWidth;
    public static final int screenHeight = GameCanvas.canvasHeight;
    public boolean cameraFollow = false;
    public int count;
    public int bestLevel;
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
    public static boolean confirmed;
    public static int lastStage;
    public static boolean hasBoss;

    public int[][][] actionTable;
    /**
     * Because it is final, it must be assigned exactly once, in the initializer below, and nothing
     * else may reassign it. Its rows can still be written.
     */
    public final int[][][] stateTable;
    private boolean isLoading;
    private int mapWidth;
    public static int frameCounter = 0;
    public static int lastMoveX;
    public static boolean paused;
    private boolean bossAlive;
    private static boolean cheatEnabled;
    private int currentGunType;
    public int boundLeft;
    public int boundTop;
    public int boundRight;
    public int boundBottom;
    public int bonusCount;
    public int hitOffsetY;
    public static boolean altMode;
    public int deltaX;
    public int moveX;

    public int[][] bulletOffsets;
    public int[][][] enemyPaths;
    public int[][] pathTable;
    public int[][] fallTable;
    public static int aiPhase;
    public static boolean musicPlaying;
    public static int selectedIndex;
    private static int gameTick;
    private static boolean canReviveWithItem;

    // 每把武器：{武器售价, 子弹单价}
    private int[][] stagePrices;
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
    private static int coinBalance;
    private static int bulletCount;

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
        int[][][] actions = new int[55][][];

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
        int[][][] states = new int[55][][];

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
        bonusCount = 0;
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
        stagePrices = new int[][]{{1000, 10}, {4000, 20}, {2000, 30}, {18000, 40}, {11000, 50}, {9000, 60}};

        // This text is built from stagePrices when this block runs, so stagePrices must be
        // assigned first. Later price changes do not reach it. Row 0 writes its bullet price as a
        // literal, and the 2000 maximum is a literal in every row.
        weaponDescriptions = new String[][]{{"沙鹰", "沙鹰：子弹价格10"}, {"散射枪:范围大，但威力低。售价" + stagePrices[1][0] + "，快来拥有这支强大的武器吧。", "散射枪：子弹价格" + stagePrices[1][1] + "每发，最大购买数量" + 2000 + ""}, {"火神炮:射速高，火力强劲。售价" + stagePrices[2][0] + "，快来拥有这支强大的武器吧。", "火神炮：子弹价格" + stagePrices[2][1] + "每发，最大购买数量" + 2000 + ""}, {"火箭筒:威力大，范围远。售价" + stagePrices[3][0] + "，快来拥有这支强大的武器吧。", "火箭筒：子弹价格" + stagePrices[3][1] + "每发，最大购买数量" + 2000 + ""}, {"镭射枪:威力大，有穿透力。售价" + stagePrices[4][0] + "，快来拥有这支强大的武器吧。", "镭射枪：子弹价格" + stagePrices[4][1] + "每发，最大购买数量" + 2000 + ""}, {"喷火器:持续的火焰攻击。售价" + stagePrices[5][0] + "，快来拥有这支强大的武器吧。", "喷火器：子弹价格" + stagePrices[5][1] + "每发，最大购买数量" + 2000 + ""}};

        // The index order is fixed: 0 weapon bought, 1 bullets bought, 2 not enough money, 3
        // bullets already full, 4 weapon already owned.
        menuTexts = new String[]{"恭喜你购买武器成功，快去体验这把武器的强大威力吧！", "恭喜你购买子弹成功", "金额不足，购买失败。", "子弹数量已满，不需要购买。", "已经购买过此武器"};

        weaponFeatures = new String[]{"无限子弹，威力小", "范围大，但威力低", "射速高，火力强劲", "威力大，范围远", "威力大，有穿透力", "持续的火焰攻击"};

        margin = 15;
        marginY = 30;
        bottomY = 180;
        bottomHeight = 30;

        // These five entries follow the order of the first five in itemNames.
        cheatItems = new String[][]{{"获得金钱", "点击获得100000金钱"}, {"获得所有武器", "开启所有武器"}, {"不死之身", "成为无敌战士"}, {"无限弹药", "点击获得无限弹药"}, {"无限能量", "点击获得无限能量"}};

        buttonSpacing = 25;

        hudLeftX = 27;
        hudLeftY = 18;
        hudLeftWidth = 46;
        hudLeftHeight = 11;
        enemyX = 22;
        enemyY = 38;
        hudRightWidth = 60;
        hudRightHeight = 8;
        hudBarWidth = 101;
        frameDelay = 13;

        // Only endY is set here; endX keeps its default of 0.
        endY = 240;

        onesDigit = 0;
        ammoPurchased = 0;
        healthPurchased = 0;
        energyPurchased = 0;
        shieldPurchased = 0;
        hundredThousandsDigit = 0;
        bonusPurchased = 0;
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
}
